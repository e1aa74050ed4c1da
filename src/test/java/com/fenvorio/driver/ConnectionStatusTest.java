/*
 * Tests the connection status panel and the forced logout. Pointing the server property at a
 * closed loopback port makes every request fail. The tests check that the icon steps from ok to
 * warning to critical, that one success brings it back, and that a failure more than ten minutes
 * after the last success returns to login.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.fenvorio.driver2.R;

import org.junit.Test;

public class ConnectionStatusTest extends AppTestBase {
    /**
     * Loopback port 1 normally has no listener, so connections are refused quickly rather than
     * timing out.
     */
    static final String DEAD = "http://127.0.0.1:1";

    static int statusIcon(Activity a) {
        // Compares the resource id that the status drawable was created from.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks Free, which sends one send_status request, and lets it be answered or fail. */
    static void sendStatus(DriverTabs tabs) throws InterruptedException {
        map().findViewById(R.id.b_free).performClick();
        // A fixed pause for the worker thread's request; the callers then idle the looper so the
        // outcome reaches the screen.
        Thread.sleep(300);
    }

    /** Logs in and waits until the map's first requests are answered; its 10 s cycle is held so that only the test's clicks reach the server. */
    DriverTabs loginAndSettle() throws InterruptedException {
        DriverTabs tabs = loginToTabs();
        // The first check_order in the log shows that the map's start-up requests have begun.
        idleUntil(() -> server.received().stream().anyMatch(r -> r.startsWith("check_order")));
        DriverApplication._instance.clearSchedules();
        // Then waits until the request count stays unchanged over 500 ms.
        for (int seen = -1; seen != server.received().size(); Thread.sleep(500))
            seen = server.received().size();
        return tabs;
    }

    @Test
    public void failuresInARowMoveThePanelFromOkToWarningToCriticalAndASuccessBack() throws Exception {
        DriverTabs tabs = loginAndSettle();
        System.setProperty(Utils.SERVER_PROPERTY, DEAD);
        // Four failing sends in a row: the first two still show ok, the third warning and the
        // fourth critical.
        int[] expected = { R.drawable.connection_ok, R.drawable.connection_ok, R.drawable.connection_warning, R.drawable.connection_critical };
        for (int want : expected) {
            sendStatus(tabs);
            // A condition that is already true makes this a single looper idle, which applies the
            // failure's callbacks.
            idleUntil(() -> true);
            assertEquals(want, statusIcon(tabs));
        }
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tv_status_message).getVisibility());
        // Restores the stub; a single success must return the icon to ok and hide the message.
        System.setProperty(Utils.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        sendStatus(tabs);
        idleUntil(() -> statusIcon(tabs) == R.drawable.connection_ok);
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.tv_status_message).getVisibility());
    }

    @Test
    public void serverDownBeforeLoginShowsCriticalOnTheLoginScreen() throws Exception {
        System.setProperty(Utils.SERVER_PROPERTY, DEAD);
        DriverLogin login = typeLogin("0400000001", "secret", false);
        idleUntil(() -> statusIcon(login) == R.drawable.connection_critical);
    }

    @Test
    public void failingForMoreThanTenMinutesLogsOut() throws Exception {
        DriverTabs tabs = loginAndSettle();
        System.setProperty(Utils.SERVER_PROPERTY, DEAD);
        sendStatus(tabs);
        // _last_network_error is set once the failed request has been handled.
        idleUntil(() -> DriverApplication._last_network_error);
        // Moves the last success eleven minutes back, past the ten-minute limit, so the next
        // failure logs out.
        DriverApplication._last_success_response = System.currentTimeMillis() - 11 * 60 * 1000;
        sendStatus(tabs);
        assertNotNull(nextStarted(DriverActions.ACTION_LOGIN));
        assertTrue(tabs.isFinishing());
        assertTrue(!DriverApplication.isLoggedIn());
    }

    @Test
    public void failingForMoreThanTenMinutesLogsOutBeforeTheTabsOpen() throws Exception {
        typeLogin("0400000001", "secret", false);
        nextStarted(DriverActions.ACTION_TABS_ACTIVITY);
        // Clearing it makes the logout run as if no tab screen existed yet.
        DriverTabs._instance = null;
        System.setProperty(Utils.SERVER_PROPERTY, DEAD);
        // Fails a request through the application directly, without any screen.
        DriverApplication._instance.sendPosition();
        idleUntil(() -> DriverApplication._last_network_error);
        DriverApplication._last_success_response = System.currentTimeMillis() - 11 * 60 * 1000;
        DriverApplication._instance.sendPosition();
        assertNotNull(nextStarted(DriverActions.ACTION_LOGIN));
    }

    @Test
    public void hidingThePanelHidesIt() throws Exception {
        DriverTabs tabs = loginToTabs();
        tabs.showPanel(false);
        assertEquals(View.INVISIBLE, tabs.mStatusPanel.getVisibility());
        DriverLogin login = DriverLogin._instance;
        // The login screen keeps its own status panel object in _cs.
        login._cs.showPanel(false);
        assertEquals(View.INVISIBLE, login._cs.mStatusPanel.getVisibility());
    }
}
