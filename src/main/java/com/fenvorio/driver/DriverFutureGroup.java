/*
 * Hosts the Future tab's screens in one window. onCreate stores the group in the static _instance
 * and then starts the future jobs list. launch hands every start to DriverRentGroup.show, so both
 * tabs share one start-and-show routine.
 */
package com.fenvorio.driver;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the Future tab: the future trips list and the trips it opens are started in this group
 * and shown in its window.
 */
public class DriverFutureGroup extends ActivityGroup {
	public static DriverFutureGroup _instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		// _instance must already be set here, because launch reads it.
		launch("DriverFutureJob", new Intent(DriverActions.ACTION_FUTURE_JOB));
	}

	/** Starts the intent under id in the group, replacing an earlier one of that id, and shows it. */
	public static void launch(String id, Intent intent) {
		DriverRentGroup.show(_instance, id, intent);
	}
}
