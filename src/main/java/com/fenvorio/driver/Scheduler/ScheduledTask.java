/*
 * Pairs a callback with its repeat interval in milliseconds and its last run time, which starts at
 * zero so the first poll runs it.
 */
package com.fenvorio.driver.Scheduler;

public class ScheduledTask {

	DriverSchedulerCallback _callback;
	long _interval;
	long _last_call_time=0;
	
	public ScheduledTask(long interval, DriverSchedulerCallback callback) {
		this._interval=interval;
		this._callback=callback;
	}
}
