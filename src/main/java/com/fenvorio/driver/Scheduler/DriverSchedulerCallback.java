/*
 * Base class for work handed to DriverScheduler; doSchedule runs on its own new thread.
 */
package com.fenvorio.driver.Scheduler;

public abstract class DriverSchedulerCallback {
	protected abstract void doSchedule();
}
