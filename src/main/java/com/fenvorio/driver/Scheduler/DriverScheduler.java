package com.fenvorio.driver.Scheduler;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Checks its task list once a second and starts each due task on a thread of its own.
 */
public class DriverScheduler extends Thread {
	private static final String LogKey = "DriverScheduler";
	static DriverScheduler _instance = null;
	
	private List<ScheduledTask> _requests;
	
	public DriverScheduler() {
		Log.d(LogKey, "DriverScheduler.Constructor()");
		_instance = this;
		_requests = new LinkedList<ScheduledTask>();
	}
	
	private void put(ScheduledTask _request) {
		synchronized (_requests) {
			_requests.add(_request);
			_requests.notifyAll();
		}
	}
	
	public void clear() {
		synchronized (_requests) {
			_requests.clear();
		}
	}

	public void remove(DriverSchedulerCallback _cb) {
		synchronized (_requests) {
			ScheduledTask _st = null;
			//removes the first task with this callback
			for (Iterator<ScheduledTask> iterator = _requests.iterator(); iterator.hasNext();) {
				_st = iterator.next();
				if (_st._callback.equals(_cb) == true) {
					// Breaking right after this removal keeps the iterator from advancing over a
					// changed list.
					_requests.remove(_st);
					break;
				}
			}
		}
	}
	
	/**
	 * A DriverScheduler must be constructed first. Tasks go to the most recently constructed one.
	 */
	public static void AddTask(ScheduledTask r) {
		Log.d(LogKey, "DriverScheduler.AddTask()");
		_instance.put(r);
	}
	
	public void run() {
		Log.d(LogKey, "DriverScheduler.Run()");
		while (!isInterrupted()) {
			synchronized (_requests) {
				for (ScheduledTask _st: _requests) {
					//если пришло время, по интервалу, тогда запускаем.
					long _ct=System.currentTimeMillis();
					// Times are in milliseconds. Because of the one-second sleep, a 5000 ms task
					// runs on the first pass at least 5 s after its previous run ended. Stamping the
					// start keeps a run that outlasts a poll from being started again meanwhile.
					if (_ct - _st._last_call_time >= _st._interval) { 
						_st._last_call_time = _ct;
						new runSchedule(_st).start();
					}
				}
			}
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt during the sleep ends the loop, and the queue is emptied.
				break;
			}
		}
		clear();
	}
	
	private class runSchedule extends Thread {
		ScheduledTask _st;
		
		public runSchedule(ScheduledTask st) {
			this._st = st;
		}

		@Override
		public void run() {
			if (_st != null) {
				Log.d(LogKey, "DriverScheduler.runSchedule()");
				_st._callback.doSchedule();
				// Stamped after doSchedule returns, so the interval counts from the end of a run.
				_st._last_call_time = System.currentTimeMillis();
				_st = null;
			}
		}
	}
	
}
