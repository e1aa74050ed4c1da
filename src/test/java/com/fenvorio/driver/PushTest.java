/*
 * Follows a push message through the app. After login, the registration id is written to
 * preferences and to regid.txt and is sent to the server as device_add. A GCM RECEIVE broadcast
 * starts GcmIntentService, which saves the text to pushMessage.txt and posts a notification.
 * DriverTabs then shows the text in an alert, and so does the DriverLogin opened from that
 * notification's intent.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

public class PushTest extends AppTestBase {

    @Test
    public void registrationIsStoredAndSentAndAPushShowsOnTabsAndLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        loginToTabs();
        File regid = new File(context.getFilesDir(), "regid.txt");
        // the registration is stored in the background, the file after the preferences
        idleUntil(() -> regid.length() > 0);
        String token = new String(Files.readAllBytes(regid.toPath()));
        assertEquals(token, context.getSharedPreferences("DriverLogin", 0).getString(DriverLogin.PROPERTY_REG_ID, null));
        // The server log line must hold this exact token, so the id sent is the same one that was
        // stored.
        idleUntil(() -> server.received().contains("device_add {caction=device_add, did=1, token=" + token + ", type=1}"));

        // the test sends GCM's broadcast, so it holds GCM's permission
        app().grantPermissions("com.google.android.c2dm.permission.SEND");
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.fenvorio.driver")
                .putExtra("message", "Pick up at gate 3"));
        ShadowLooper.idleMainLooper();
        Intent started;
        // Robolectric only records started services, so this skips any others until it reaches
        // GcmIntentService's intent.
        do
            started = app().getNextStartedService();
        while (!started.getComponent().getClassName().equals(GcmIntentService.class.getName()));
        // Runs that service by hand with the captured intent, since nothing else starts it here.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        idleUntil(() -> new File(context.getFilesDir(), "pushMessage.txt").exists());

        Robolectric.buildActivity(DriverTabs.class).setup();
        assertTrue(alertSaying("Pick up at gate 3").isShowing());

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID) != null);
        Intent open = shadowOf(shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID).contentIntent).getSavedIntent();
        // Forgets the dialogs shown so far, so the alert found next must come from the login
        // screen.
        ShadowDialog.reset();
        Robolectric.buildActivity(DriverLogin.class, open).setup();
        assertTrue(alertSaying("Pick up at gate 3").isShowing());
    }

    /**
     * An empty saved message must still let the tabs open with all four tabs.
     */
    @Test
    public void anEmptySavedMessageDoesNotHoldUpTheTabs() throws Exception {
        RuntimeEnvironment.getApplication().openFileOutput("pushMessage.txt", 0).close();
        assertEquals(4, loginToTabs().getTabWidget().getTabCount());
    }
}
