/*
 * Forwards each broadcast it receives to GcmIntentService. It copies the intent, extras included,
 * and retargets it at the service class.
 */
package com.fenvorio.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM's RECEIVE broadcast and hands it to GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, GcmIntentService.class));
	}
}
