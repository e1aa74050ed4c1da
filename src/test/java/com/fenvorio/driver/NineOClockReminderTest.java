/*
 * Checks the daily future-trip reminder. With a preorder seeded two minutes ahead and the driver
 * logged in, firing the scheduled alarm posts one notification whose text is
 * TEXT_FOR_MESSAGE_AT_NINE filled with a count of 1. After logout, a broadcast to
 * FutureBroadcastReceiver posts none.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class NineOClockReminderTest extends AppTestBase {

    @Test
    public void theAlarmPostsTodaysFutureTripCountWhileLoggedInAndNothingAfter() throws Exception {
        server.seed(DriverTabsTest.ORDER + "|id=121|preorder=1|state=confirmed|driver=1|ordertime=now+120");
        DriverTabs tabs = Robolectric.buildActivity(DriverTabs.class, DriverLoginTest.loginAt(4)).setup().get();
        tabs.getTabHost().setCurrentTab(1);
        idleUntil(() -> DriverApplication._instance.getFutureDates().size() > 0);

        Context context = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the earliest scheduled alarm's PendingIntent at once instead of waiting for its
        // time; idling the main looper then runs what it posted.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(context.getString(com.fenvorio.driver2.R.string.TEXT_FOR_MESSAGE_AT_NINE, 1),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Cleared first, so the zero below counts only what the post-logout broadcast adds.
        nm.cancelAll();
        DriverApplication.logout();
        context.sendBroadcast(new android.content.Intent(context, com.fenvorio.driver.Services.FutureBroadcastReceiver.class));
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
