/*
 * Turns each forwarded push intent into a saved message and a notification, one intent at a time
 * on the IntentService worker thread. A data message with text is written to the private file
 * pushMessage.txt. It is then posted as a notification whose tap opens DriverLogin with the text
 * in the "push" extra.
 */
package com.fenvorio.driver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvorio.driver2.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles a push message: saves its text to pushMessage.txt, which DriverTabs shows, and posts a
 * notification that opens DriverLogin with the text in the "push" extra.
 */
public class GcmIntentService extends IntentService {
	/**
	 * One fixed id, so each new push replaces the earlier notification instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 2;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String text = intent.getStringExtra(DriverLogin.EXTRA_MESSAGE);
		// Only a regular data message that has the text extra goes on; any other message type, or
		// a message without that extra, is dropped.
		if (text == null || !GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(
				GoogleCloudMessaging.getInstance(this).getMessageType(intent)))
			return;
		try {
			// MODE_PRIVATE overwrites the file, so it holds only the latest text. A write failure
			// is only printed, and the notification still goes out.
			FileOutputStream fos = openFileOutput("pushMessage.txt", Context.MODE_PRIVATE);
			fos.write(text.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent open = new Intent(this, DriverLogin.class);
		open.putExtra("push", text);
		// Needed because the activity is started from a notification, outside any existing task.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification(R.drawable.icon, text, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// FLAG_UPDATE_CURRENT puts the new text into an existing pending intent, so a tap always
		// carries the latest message.
		notification.setLatestEventInfo(this, getString(R.string.app_name), text,
				PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
