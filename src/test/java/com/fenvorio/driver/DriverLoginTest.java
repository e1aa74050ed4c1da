/*
 * Exercises the login screen through typeLogin against the seeded server. A good login fills the
 * driver record, opens the tab screen, starts DriverService and, depending on the local hour,
 * schedules a daily alarm; bad or empty input ends in an alert instead. The time-zone helpers fake
 * the local hour by replacing the JVM default zone, and loginAt always restores it so later tests
 * see the usual zone.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.fenvorio.driver.Services.DriverService;
import com.fenvorio.driver2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DriverLoginTest extends AppTestBase {

    /** A time zone in which it is now the given hour of the day. */
    static void localHourNow(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The second modulo keeps the offset in 0..23, because Java's % keeps the sign of a
        // negative left side. Offsets above 12 are then shifted down by 24 so the zone stays
        // within -11..+12 hours; for example, 14 becomes -10.
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "test"));
    }

    /** Logs John in at that local hour and returns the tab screen's intent. */
    static Intent loginAt(int hour) throws InterruptedException {
        TimeZone saved = TimeZone.getDefault();
        try {
            localHourNow(hour);
            typeLogin("0400000001", "secret", false);
            // Waiting for the tab intent inside the try keeps the shifted zone in place while the
            // login is handled.
            return nextStarted(DriverActions.ACTION_TABS_ACTIVITY);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void loginLoadsDriverOpensTabsStartsServiceAndSetsNineOClockAlarm() throws Exception {
        assertNotNull(loginAt(4));
        DriverApplication dapp = DriverApplication._instance;
        assertEquals(1, dapp.getDriver().driver_id);
        assertEquals("John", dapp.getDriver().first_name);
        assertEquals("TX1001", dapp.getDriver().plate);
        assertEquals(DriverService.class.getName(), app().getNextStartedService().getComponent().getClassName());
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // At local hour 4 an alarm repeating once a day is expected, while noAlarmAfterNine shows
        // that at hour 15 none is set.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(am).getNextScheduledAlarm().interval);
    }

    @Test
    public void noAlarmAfterNine() throws Exception {
        loginAt(15);
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void wrongPasswordShowsServersError() throws Exception {
        typeLogin("0400000001", "wrong", false);
        String expected = RuntimeEnvironment.getApplication().getString(R.string.DRIVER_NOT_FOUND);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && expected.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // A refused login leaves the driver id at -1.
        assertEquals(-1, DriverApplication._instance.getDriver().driver_id);
    }

    @Test
    public void suspendedDriverIsRefused() throws Exception {
        typeLogin("0400000003", "secret3", false);
        String expected = RuntimeEnvironment.getApplication().getString(R.string.SUSPEND);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && expected.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void emptyFieldAlertsAndSendsNothing() throws Exception {
        typeLogin("", "secret", false);
        ShadowLooper.idleMainLooper();
        assertEquals("Both mobile phone and password must be specified.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The sleep and second idle give any late work time to run. The same message still being
        // the latest alert, with no activity started, shows the empty field led nowhere.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("Both mobile phone and password must be specified.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void loginWorksOnceTheEmptyFieldIsFilled() throws Exception {
        // The same screen that raised the empty-field alert is reused, so this shows the alert
        // leaves the screen able to log in afterwards.
        DriverLogin login = typeLogin("", "secret", false);
        ((EditText) login.findViewById(R.id.et_mobile_number)).setText("0400000001");
        click(login, R.id.b_login);
        assertNotNull(nextStarted(DriverActions.ACTION_TABS_ACTIVITY));
    }

    @Test
    public void theProgressClosesWhenTheAnswerCameBeforeItOpened() throws Exception {
        typeLogin("0400000002", "wrong", false);
        // the answer is handled by the worker before the main thread creates the dialog
        while (requests("login") == 0)
            Thread.sleep(50);
        Thread.sleep(500);
        // The progress dialog reference must end up null even though the answer arrived first.
        idleUntil(() -> DriverApplication._instance._t_pd == null);
    }

    @Test
    public void rememberRefillsTheFieldsNextTime() throws Exception {
        // The third argument of typeLogin asks to remember the credentials, and a freshly built
        // screen must show them again. Logging in later without that flag must clear them.
        typeLogin("0400000001", "secret", true).finish();
        DriverLogin again = Robolectric.buildActivity(DriverLogin.class).setup().get();
        assertEquals("0400000001", ((EditText) again.findViewById(R.id.et_mobile_number)).getText().toString());
        assertEquals("secret", ((EditText) again.findViewById(R.id.et_password)).getText().toString());

        typeLogin("0400000001", "secret", false);
        again = Robolectric.buildActivity(DriverLogin.class).setup().get();
        assertEquals("", ((EditText) again.findViewById(R.id.et_mobile_number)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
    }
}
