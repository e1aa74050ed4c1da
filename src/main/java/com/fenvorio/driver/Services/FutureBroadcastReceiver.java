/*
 * Reacts to any broadcast it receives by showing future notifications through the application
 * instance, but only while the application reports a login; otherwise the broadcast is ignored.
 */
package com.fenvorio.driver.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvorio.driver.DriverApplication;

public class FutureBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (DriverApplication.isLoggedIn() == true) {
			DriverApplication._instance.showFutureNotifications();
		}
	}
}
