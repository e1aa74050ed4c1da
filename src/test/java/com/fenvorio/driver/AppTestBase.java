/*
 * Base class for the app's Robolectric tests. Before each test it resets HistoryDB's static
 * helper, starts a DispatchServer on a free loopback port from the seed file, points Utils.openUrl
 * at it through the server property, and stubs media playback. After each test it stops the app's
 * schedules and waits until requests stop arriving before stopping the server. The helpers log in
 * through the real screens, find screens in the Current tab's group, and poll conditions while
 * idling the main looper.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvorio.driver.DB.HistoryDB;
import com.fenvorio.driver.Services.DriverService;
import com.fenvorio.driver2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import dispatch.DispatchServer;

/**
 * Runs each test against a fresh dispatch server replacement on a free loopback port, with the
 * app pointed at it; the helpers drive the real screens and idle the main looper while the app's
 * worker threads talk to the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new server for every test; its received() list of logged requests is what the assertions
     * and requests() match against.
     */
    protected DispatchServer server;

    @Before
    public void startServer() throws Exception {
        // a new process on a device: the database helper that HistoryDB keeps in a static starts anew
        ReflectionHelpers.setStaticField(HistoryDB.class, "DBHelper", null);
        new HistoryDB(RuntimeEnvironment.getApplication());
        // Port 0 lets the server take any free port, which getPort reads back. The seed file path
        // is relative to the working directory.
        server = DispatchServer.start(0, Paths.get("stubs/dispatch/dispatch-data.txt"));
        // From here on, every openUrl call goes to the stub, whatever host the app's URLs name.
        // Tests overwrite the property to make the server unreachable and restore it afterwards.
        System.setProperty(Utils.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        // The host's media player: every sound the app plays (res/raw) is a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        hostDriverService();
    }

    /** As on a device, a bind without BIND_AUTO_CREATE reaches DriverService only while it runs; here it never does. */
    protected void hostDriverService() {
        // Once DriverService is declared unbindable, binds to it fail, so the app runs as if the
        // service were stopped. A subclass can override this method to change that.
        app().declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), DriverService.class));
    }

    @After
    public void stopServer() throws InterruptedException {
        // let the app's last requests and their answers finish within this test
        DriverApplication._instance.clearSchedules();
        // Ends once the request count stays the same across one 300 ms sleep plus a looper idle.
        // Because seen starts at -1, at least one round always runs.
        for (int seen = -1; seen != server.received().size(); ShadowLooper.idleMainLooper()) {
            seen = server.received().size();
            Thread.sleep(300);
        }
        server.stop();
    }

    protected static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the condition holds, failing after ten seconds, or the seconds given. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        idleUntil(10, condition);
    }

    protected static void idleUntil(int seconds, BooleanSupplier condition) throws InterruptedException {
        // Deadline in milliseconds; the long literal keeps seconds * 1000 from overflowing an int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Idling first runs the callbacks that worker threads have posted, so the condition
            // sees their results.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            // Checked after the condition, so a condition that becomes true right at the deadline
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The next activity the app started with this action, waiting for it. */
    protected static Intent nextStarted(String action) throws InterruptedException {
        // A one-element array lets the lambda keep a match across polls.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i;
            // Drains every queued started intent on each poll, matching either the action or the
            // component's class name, so DriverTabs.class.getName() finds explicit intents. The
            // last match wins, and the other drained intents are discarded.
            while ((i = app().getNextStartedActivity()) != null)
                if (action.equals(i.getAction()) || (i.getComponent() != null && action.equals(i.getComponent().getClassName())))
                    found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The latest shown alert that says this, or null. */
    protected static AlertDialog alertSaying(String message) {
        AlertDialog found = null;
        // Walks every dialog shown since the last ShadowDialog.reset, so a later match replaces an
        // earlier one.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null
                    && message.equals(shadowOf((AlertDialog) d).getMessage().toString()))
                found = (AlertDialog) d;
        return found;
    }

    protected static DriverLogin typeLogin(String phone, String password, boolean remember) {
        // setup takes the login screen through create, start and resume before the fields are
        // filled in.
        DriverLogin login = Robolectric.buildActivity(DriverLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile_number)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_remember)).setChecked(remember);
        // The click only starts the login; callers wait for its outcome themselves.
        login.findViewById(R.id.b_login).performClick();
        return login;
    }

    /** Logs John Smith in through the login screen and opens the tab screen it starts. */
    protected static DriverTabs loginToTabs() throws InterruptedException {
        typeLogin("0400000001", "secret", false);
        Intent tabs = nextStarted(DriverActions.ACTION_TABS_ACTIVITY);
        // The started intent is only recorded, so a DriverTabs is built here from it to run the
        // tab screen.
        return Robolectric.buildActivity(DriverTabs.class, tabs).setup().get();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The screen the Current tab's group runs under this id. */
    protected static Activity rentScreen(String id) {
        // Null when no screen runs under that id.
        return DriverRentGroup._instance.getLocalActivityManager().getActivity(id);
    }

    protected static DriverMainActivity map() {
        // The screen under this id is not always the map: CurrentRentTest finds a
        // DriverCurrentRentActivity there, and this cast then throws.
        return (DriverMainActivity) rentScreen("DriverMainActivity");
    }

    /** Logs in and waits until the map shows the five waiting customers of the seed data. */
    protected static DriverTabs loginToMap() throws InterruptedException {
        DriverTabs tabs = loginToTabs();
        // Five is the number of waiting clients in the seed data.
        idleUntil(() -> DriverApplication._instance.getClients().size() == 5);
        return tabs;
    }

    protected long requests(String prefix) {
        // Matches by prefix, so a prefix that stops partway through the parameters matches
        // whatever follows.
        return server.received().stream().filter(r -> r.startsWith(prefix)).count();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
