/*
 * Hosts the Current tab. onCreate stores the group in _instance and starts the map under the id
 * DriverMainActivity. Every later screen goes through launch and the shared static show, which
 * starts it in this group and makes its window the group's content.
 */
package com.fenvorio.driver;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the Current tab: the map and every screen it opens are started in this group and shown in
 * its window.
 */
public class DriverRentGroup extends ActivityGroup {
	public static DriverRentGroup _instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		launch("DriverMainActivity", new Intent(DriverActions.ACTION_MAIN_ACTIVITY));
	}

	/** Starts the intent under id in the group, replacing an earlier one of that id, and shows it. */
	public static void launch(String id, Intent intent) {
		show(_instance, id, intent);
	}

	static void show(ActivityGroup group, String id, Intent intent) {
		// The decor view of the activity started under id replaces the group's whole content view,
		// so only one screen of the group shows at a time. show takes the group as a parameter so
		// that DriverFutureGroup can reuse it.
		group.setContentView(group.getLocalActivityManager()
				.startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
	}
}
