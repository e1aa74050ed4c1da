/*
 * One queued server request: action code, parameters, reply handler, and a retry count starting at
 * zero.
 */
package com.fenvorio.driver;

import android.os.Bundle;

public class DriverTask {
	public Bundle _data;
	public int _task;
	public DriverServerHandler _handler;
	public int retry = 0;

	DriverTask(DriverServerHandler handler, int task, Bundle data) {
		_data = data;
		_task = task;
		_handler = handler;
		retry = 0;
	}
}
