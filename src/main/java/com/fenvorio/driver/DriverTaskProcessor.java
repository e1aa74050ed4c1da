/*
 * Runs queued server requests one at a time on a single background thread. Callers queue a
 * DriverTask through AddTask, and run() takes the oldest task and posts its data to the endpoint
 * chosen by the task code. It then turns the reply into a Bundle and sends that to the task's
 * handler, with the task code as the message code. A progress dialog is shown and hidden through
 * the same handler. Consecutive failures set the connection status, and once two failures come
 * more than ten minutes after the last success, the driver is logged out.
 */
package com.fenvorio.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenvorio.driver.XMLParsers.XMLParseClients;
import com.fenvorio.driver.XMLParsers.XMLParseUserData;
import com.fenvorio.driver2.R;

import java.util.LinkedList;
import java.util.List;

public class DriverTaskProcessor extends Thread {

	/**
	 * The most recently constructed processor. AddTask goes through it, so AddTask throws a
	 * NullPointerException if no processor has been constructed yet.
	 */
	static DriverTaskProcessor _instance = null;
	/**
	 * Tasks in arrival order. Only put and get touch this list, and both are synchronized on the
	 * processor.
	 */
	private List<DriverTask>	_requests;
	private final static String LogKey = "DriverTaskProcessor";
	
	public DriverTaskProcessor() {
		Log.d(LogKey,"DriverTaskProcessor.Constructor()");
		_instance = this;
		
		_requests = new LinkedList<DriverTask>();
	}
	
	/**
	 * Appends the task and wakes the thread blocked in get, so the task is picked up without
	 * polling.
	 */
	private synchronized void put(DriverTask _request) {
		_requests.add(_request);
		_instance.notifyAll();
	}
	
	/**
	 * Blocks until at least one task is queued and then removes the oldest one. An interrupt is
	 * swallowed and the loop keeps waiting, so get never returns null.
	 */
	private synchronized DriverTask get() {
		while (_requests.size() == 0) {
			try {
				_instance.wait();
				Log.i(LogKey, "instance wait");
			} catch (InterruptedException e) {
			}
		}
		Log.d(LogKey,"DriverTaskProcessor.get() new task received , remove 0");
		return _requests.remove(0);
	}
	
	/**
	 * Static entry point that any thread can call. It only queues the task, and the request runs
	 * later on the processor thread.
	 */
	public static void  AddTask(DriverTask r) {
		_instance.put(r);
	}
	
	/**
	 * True when the reply starts with "FAIL". A reply shorter than four characters makes substring
	 * throw instead of returning false.
	 */
	public boolean hasError(String _response) {
		return (_response.substring(0, 4).equals("FAIL"));
	}
	
	/**
	 * Only non-XML replies are split, on '?', ';' or ':'. "OK:12;34" gives error=false, r="OK",
	 * data=r0="12" and r1=r2="34". "FAIL?SUSPEND" gives error=true, r="FAIL" and
	 * data=r0="SUSPEND"; reading index 2 then throws and is caught, so the keys already put stay.
	 * An XML reply returns an empty bundle.
	 */
	public Bundle parseResponse(String _response) {
		Bundle _result = new Bundle();
		try {
			if (!_response.startsWith("<?xml")) {
				// plain text
				String[] _rparts = _response.split("\\?|\\;|\\:");
				if ( _rparts[0].equals("FAIL") ) {
					_result.putBoolean("error", true);	
				} else {
					_result.putBoolean("error", false);
				}
				if ( _rparts[0] != null) _result.putString("r", new String(_rparts[0]));
				if ( _rparts[1] != null) {
					_result.putString("data", new String(_rparts[1]));
					_result.putString("r0", new String(_rparts[1]));
				}
				if ( _rparts[2] != null) {
					_result.putString("r1", new String(_rparts[2]));
					_result.putString("r2", new String(_rparts[2]));
				}
			}
		} catch (Exception e) {
			Log.i(LogKey, "catch no parseResponce");
		}
		return _result;
	}

	public void run() {
		// Each task gets a bundle of its own: the handler reads it on the main thread after the
		// next task has started.
		Bundle _result = new Bundle();
		while( !isInterrupted() ) {
			if ( _result == null ) _result = new Bundle();
			DriverTask _r = get();
			try {
				// A task without data is dropped before any dialog is shown or any request is
				// sent.
				if (_r._data == null) continue;
				
				if (_r._data != null) {
					Log.d(LogKey,"DUMPING INBOUND DATA -> " + _r._data.toString());
				}
				
				// Counts attempts on the task itself; this loop never queues a task again.
				_r.retry++;

				_result = new Bundle();
				String _response = "";
				
				final Activity _a = DriverApplication._instance.getCurrentActivity();
				// The four background actions (check order, customer position, send position,
				// search clients) run without a dialog. Any other task gets one only if it has a
				// handler, because the dialog is created on that handler's thread.
				if ( _r._task != ServerActions.ACTION_CHECK_ORDER &&  _r._task != ServerActions.ACTION_GET_CUSTOMER_POS  && 
						_r._task != ServerActions.ACTION_SEND_POSITION   && _r._task != ServerActions.ACTION_SEARCH_CLIENTS && _r._handler != null) {
					final Activity _ca = _a;
					_r._handler.post(new Runnable() {
						public void run() {
							try { DriverApplication._instance._t_pd = Utils.progress(_ca,R.string.s_progress,R.string.s_progress); }
							catch (Exception e) { DriverApplication._instance._t_pd = null; }
						}
					});
				}
				String driver_id;
				// Each case posts the task's data bundle to its own endpoint. A task code not
				// listed here leaves the reply empty, which parses to error=false and r="".
				switch (_r._task) {
				case ServerActions.ACTION_LOGIN:
					driver_id = "-1";
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=login",Constants.METHOD,_r._data);
					Log.d(LogKey,"Run() - ACTION_LOGIN, _response = " + _response);
					// A login reply of "OK:42" gives driver_id "42", read from the fourth
					// character on. "FAIL?X" stores "X" under "error". If neither form matches,
					// driver_id stays "-1".
					if (_response.substring(0,2).equals("OK")) {
						driver_id = _response.substring(3);
						Log.d(LogKey,"Run() - DRIVER_ID = " + driver_id);
					} else {
						if ( _response.substring(0,4).equals("FAIL") ) {
							_result.putString("error", _response.substring(5));
						}
					}
					
					_result.putString("driver_id", driver_id);
					break;
				case ServerActions.ACTION_LOAD_DATA:
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=load_data",Constants.METHOD,_r._data);
					// Client data is parsed and added to the application unless the server
					// answered FAIL.
					if (!_response.startsWith("FAIL")) DriverApplication.addClients(new XMLParseUserData().process(_response));
					break;
				case ServerActions.ACTION_CHECK_ORDER:
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=check_order",Constants.METHOD,_r._data);
					// The reply is merged into the task's own data bundle, so the handler gets the
					// request fields together with the parsed reply.
					_result = _r._data;
					break;
				case ServerActions.ACTION_SEARCH_CLIENTS:
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=search_clients",Constants.METHOD,_r._data);
					if (!_response.startsWith("FAIL")) DriverApplication.addClients(new XMLParseClients().process(_response));
					break;
												 	
				case ServerActions.ACTION_SEND_POSITION:
				    _response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=send_position",Constants.METHOD,_r._data);
				    break;			
				case ServerActions.ACTION_SUBMIT_QUOTATION:
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=submit_quotation",Constants.METHOD,_r._data);
					break;
				case ServerActions.ACTION_CANCEL_ORDER:
					Log.d(LogKey,"Run() - ACTION_CANCEL_ORDER");
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=cancel_order",Constants.METHOD,_r._data);
					break;
				case ServerActions.ACTION_CLOSE_ORDER:
					Log.d(LogKey,"Run() - ACTION_CLOSE_ORDER");
					// Passes the order id back so the handler knows which order the reply is for.
					_result.putString("order_id", _r._data.getString("order_id"));
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=close_order",Constants.METHOD,_r._data);
					break;
				case ServerActions.ACTION_STATUS:
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=send_status",Constants.METHOD,_r._data);
					Log.d(LogKey,"Run() - ACTION_STATUS, _response : " + _response);
					break;
				case ServerActions.ACTION_LOGOUT:
					Log.d(LogKey,"Run() - ACTION_LOGOUT");
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=logout",Constants.METHOD,_r._data);
					break;				
				case ServerActions.ACTION_CONFIRM_ORDER:
					Log.d(LogKey,"Run() - ACTION_CONFIRM_ORDER");
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=confirm_order",Constants.METHOD,_r._data);
					break;
				case ServerActions.ACTION_CANCEL_BID:
					Log.d(LogKey,"Run() - ACTION_CANCEL_BID");
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=cancel_bid",Constants.METHOD,_r._data);
					break;
					
				case ServerActions.ACTION_GET_CUSTOMER_POS:  //for get position client
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=get_client_position",Constants.METHOD,_r._data);
					break;
											 
				
				case ServerActions.ACTION_CONFIRM_TRIP:
					Log.d(LogKey,"Run() - ACTION_CONFIRM_TRIP");
					_result.putString("order_id", _r._data.getString("order_id"));
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=confirm_trip",Constants.METHOD,_r._data);
					break;
					
				case ServerActions.ACTION_BEGIN_TRIP:
					Log.d(LogKey,"Run() - ACTION_BEGIN_TRIP");
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=begin_trip",Constants.METHOD,_r._data);
					break;
				
				case ServerActions.ACTION_GET_MONEY:
					Log.d(LogKey,"Run() - ACTION_GET_MONEY");
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=get_money",Constants.METHOD,_r._data);
					break;
				
				case ServerActions.ACTION_DEVICE_ADD:
					Log.d(LogKey,"Run() - ACTION_DEVICE_ADD");
					// Unlike the other actions, this one uses the "caction" parameter and the GET
					// method.
					_response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?caction=device_add",Constants.METHOD_GET,_r._data);
					break;

				}
				Log.d(LogKey,"Response - " + _response);
				// Any request that returns without an exception counts as a success, FAIL replies
				// included.
				DriverApplication._last_success_response = System.currentTimeMillis();
				DriverApplication._last_network_error = false;
					
				_result.putAll(parseResponse(_response));
				// The message code is the task code, so one handler can tell the replies of
				// different actions apart.
				if ( _r._handler != null ) _r._handler.obtainMessage(_r._task,_result).sendToTarget();
				// Any success resets the consecutive-failure count used in the catch block.
				_failed_packets = 0;
				
				if (DriverTabs._instance != null) DriverTabs.updateConnectionStatus(Constants.CONNECTION_STATUS_OK);
			} catch (Exception e) {
				// The dialog is hidden and the thread pauses briefly before the failure is
				// handled.
				hideProgress(_r);
				try { Thread.sleep(100); } catch (InterruptedException e1) { e1.printStackTrace(); }
				switch (_r._task) {
				// A logout task still notifies its handler when the request fails, so the logout
				// flow can go on without the server.
				case ServerActions.ACTION_LOGOUT:
					if ( _r._handler != null )
						_r._handler.obtainMessage(_r._task,_result).sendToTarget();
					break;
				}
				
				// Consecutive failures map to a status: one or two give OK, three gives WARNING, four
				// or more give CRITICAL.
				_failed_packets++;
				int _status = Constants.CONNECTION_STATUS_OK;
				if ( _failed_packets > 3 ) _status = Constants.CONNECTION_STATUS_CRITICAL;
				else if ( _failed_packets > 2 ) _status = Constants.CONNECTION_STATUS_WARNING;
				
				if (DriverTabs._instance != null) DriverTabs.updateConnectionStatus(_status);
				
				// Before login there is no session to end, so only the login screen's indicator is
				// set to critical, on its UI thread.
				if (!DriverApplication.isLoggedIn()) {
					
					if (DriverLogin._instance != null) {
						DriverLogin._instance.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								DriverLogin._instance._cs._updateConnectionStatus(Constants.CONNECTION_STATUS_CRITICAL);
							}
						});
					}
					
				} else {
					// The first failure after a success only sets the flag. On a later failure, if
					// more than 600000 ms (1*60*10*1000, ten minutes) have passed since the last
					// success, the driver is logged out and the login screen opens. That screen is
					// started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
					// needed.
					if (!DriverApplication._last_network_error) {
						DriverApplication._last_network_error = true;
					} else {
						if ( System.currentTimeMillis()-DriverApplication._last_success_response > 1*60*10*1000) {
							DriverApplication.logout();
							if (DriverTabs._instance != null) DriverTabs._instance.finish();
							Intent _i = new Intent(DriverActions.ACTION_LOGIN);
							_i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							DriverApplication._instance.startActivity(_i);
						}
					}
					
				}
				
				
				e.printStackTrace();
			}
			// Runs after both outcomes, so every processed task with a handler gets its dialog
			// dismissed.
			hideProgress(_r);
		}
	}
	
	
	/**
	 * The dismiss is posted to the task's handler and clears the shared dialog reference. It does
	 * nothing when the task has no handler. It is posted even while no dialog is set yet, because
	 * the runnable that creates the dialog may still be queued ahead of it on the same handler.
	 */
	private  void hideProgress(final DriverTask _r) {
		if ( _r._handler != null ) {
			_r._handler.post(new Runnable() {
				public void run() {
					try { DriverApplication._instance._t_pd.dismiss(); }
					catch (Exception e) {
						
					}
					DriverApplication._instance._t_pd = null;
				}
			});
		}
	}
	/**
	 * Consecutive failed requests. Only the processor thread reads or writes it.
	 */
	private int	_failed_packets = 0;
}
