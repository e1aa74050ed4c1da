/*
 * Holds the driver app's shared state as a process-wide singleton: the logged-in driver, client
 * orders keyed by order id, order ids awaiting a check, trip history, future jobs and the last
 * known position. onCreate must run before anything else, because it publishes the static instance
 * that every static helper dereferences, starts the task processor and scheduler threads, and
 * restores saved login fields. Incoming data arrives through addClients, addToHistory and
 * addToFutureJobs, which lock the collection they change. Outgoing requests are queued as
 * DriverTask objects through addTask, as sendPosition does. logout resets the driver, empties the
 * collections, stops the background service and cancels the alarm.
 */
package com.fenvorio.driver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.fenvorio.driver.DB.HistoryDB;
import com.fenvorio.driver.Scheduler.DriverScheduler;
import com.fenvorio.driver.Scheduler.DriverSchedulerCallback;
import com.fenvorio.driver.Scheduler.ScheduledTask;
import com.fenvorio.driver.Services.DriverService;
import com.fenvorio.driver.Types.TAddress;
import com.fenvorio.driver.Types.TClient;
import com.fenvorio.driver.Types.TDriver;
import com.fenvorio.driver.Types.TFutureItem;
import com.fenvorio.driver.Types.TFutureJob;
import com.fenvorio.driver.Types.THistory;
import com.fenvorio.driver.Types.THistoryItem;
import com.fenvorio.driver2.R;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DriverApplication extends Application
{
	private static final String LogKey = "DriverApplication";
	/**
	 * Assigned in onCreate; every static method here dereferences it without a null check, so none
	 * may run before the application is created.
	 */
	public static DriverApplication _instance;
	
	/**
	 * Keyed by order id. clearClients, addClients and clearInvalidClients use this map as their
	 * lock, but findClient and getClients read it without locking.
	 */
	public HashMap<Long, TClient> _clients;
	public TDriver _driver;
	private DriverTaskProcessor _dtp;
	private Activity _currentDriverActivity;
	private  SharedPreferences dPreferences;
	/**
	 * Each order id maps to itself, so the map works as a set and adding an id twice leaves one
	 * entry.
	 */
	private HashMap<Long, Long> _check_orders;
	public static boolean _last_network_error;
	
	private String _device_id;
	private TFutureJob _futureJob;
	
	public ProgressDialog _t_pd;

	
	public static long _last_success_response = 0;	
	
	/**
	 * latitude and longitude keep these starting values until one of the setCurrentLocation
	 * overloads replaces them.
	 */
	double latitude = -33.859972;
	boolean isWaiting = false;
	double longitude= 151.211111;
	
	public boolean _state_restored = false;
	
    public  LatLng getLastPosition()
    {
    	return new LatLng(latitude, longitude);
    }

    public double getLat()
    {
    	return latitude;
    }

    public double getLng()
    {
    	return longitude;
    }
    
	/**
	 * An activity embedded in a parent activity is swapped for that parent, so the stored activity
	 * is always the top-level one.
	 */
	public  void setCurrentActivity(Activity _da)
	{
		if (_da.getParent() != null)
			_currentDriverActivity = _da.getParent();
		else
			_currentDriverActivity = _da;
	}

	public Activity getCurrentActivity()
	{
		return _currentDriverActivity;
	}

	public static DriverApplication getInstance() {
		return _instance;
	}
	
	private THistory _history;
	/**
	 * Runs a Geocoder reverse lookup on the calling thread and always returns a TAddress with _gp
	 * set. If there is no match or the lookup throws, the other fields keep their TAddress
	 * defaults.
	 */
	public TAddress getAddressFromPoint(GeoPoint gp) { 
		TAddress ta = new TAddress();
		ta._gp = gp;
		Geocoder geoCoder = new Geocoder(_instance.getBaseContext(), Locale.getDefault());
		try {
	        // GeoPoint holds microdegrees, so dividing by 1E6 gives degrees: for example,
	        // -33859972 becomes -33.859972. At most one result is requested.
	        List<Address> addresses = geoCoder.getFromLocation(
	            gp.getLatitudeE6()  / 1E6, 
	            gp.getLongitudeE6() / 1E6, 1);
	        
	        if (addresses.size() > 0) {
	        	Address _addr = addresses.get(0);
	        	// This inner try keeps a failure while reading the optional parts from blocking
	        	// the address-line assignments that follow.
	        	try
	        	{
	        		if (_addr.getAdminArea() != null)
	        			ta.admin_area = _addr.getAdminArea();
	        		
	        		// The country name is stored only when the country code is also present.
	        		if (_addr.getCountryCode() != null && _addr.getCountryName() != null)
	        			ta.country = _addr.getCountryName();
	        		
	        		if (_addr.getFeatureName() != null)
	        			ta.street_number = _addr.getFeatureName();
	        		
	        		if (_addr.getSubAdminArea() != null && _addr.getThoroughfare() != null)
	        			ta.street_name = _addr.getThoroughfare();
	        		
	        		// This runs after the feature-name step, so a non-null sub-thoroughfare
	        		// overwrites street_number.
	        		if (_addr.getSubThoroughfare() != null)
	        			ta.street_number = _addr.getSubThoroughfare();
	        		
	        		if (_addr.getPostalCode() != null)
	        			ta.post_code = _addr.getPostalCode();
	        		if (_addr.getLocality() != null)
	        			ta.locality = _addr.getLocality();
	        		
	        		if (_addr.getSubLocality() != null)
	        			ta.subLocality = _addr.getSubLocality();
	        		
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        	ta.address = _addr.getAddressLine(0) + (_addr.getAddressLine(1) != null ? " " + _addr.getAddressLine(1) : "");
	        	ta.addr1 = _addr.getAddressLine(0);
	        	ta.addr2 = _addr.getAddressLine(1);
	        	if (_addr.getLocality() != null)
	        	{
	        		ta.suburb = _addr.getLocality();
	        		ta.address += " " + _addr.getLocality();
	        	}
	            return ta;
	        }
	    } catch (Exception e) {
	        Log.d("TaxiRent.getAddressFromPoint", e.toString());
	    }
	    return ta;
	}
	
	
	public TClient getCurrentOrder()
	{
		// Never returns null. With no current order it returns a new empty TClient, and changes
		// made to that object are not kept anywhere.
		return (_current_order == null ? new TClient() : _current_order);
	}
	public static String getTelephonyDeviceId() {
		// The device id is read once in onCreate.
		return _instance._device_id;
	}
	
	public static MediaPlayer audioPlayer;
	NotificationManager mNotificationManager;
	Notification notification;
	private static final int FUTURE_NOTIFICATION_ID = 1;
	String ns;
	
	public PendingIntent pendingIntent;
	/**
	 * Builds a notification with lights, vibration, sound and auto-cancel. Its text is the
	 * formatted string resource with count filled in, and the same text is passed to DriverLogin
	 * under the "NINE_MSG" extra.
	 */
	public void showNotifications(int count)
	{
		 int icon = R.drawable.icon;        // icon from resources
	     CharSequence tickerText = getString(R.string.app_name);              // ticker-text
	     long when = System.currentTimeMillis();         // notification time
	     Context context = getApplicationContext();      // application Context
	
	     notification = new Notification(icon, tickerText, when);
	     notification.defaults |= Notification.DEFAULT_LIGHTS;
	     notification.ledARGB = 0xff00ff00;
	     notification.ledOnMS = 300;
	     notification.ledOffMS = 1000;
	     notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	     
	     notification.defaults |= Notification.DEFAULT_VIBRATE;
	     notification.defaults |= Notification.DEFAULT_SOUND;
	
	     notification.flags |= Notification.FLAG_AUTO_CANCEL;
    
	     CharSequence contentTitle = getString(R.string.app_name);  // message title
	     CharSequence contentText = getString(R.string.TEXT_FOR_MESSAGE_AT_NINE, count);      // message text
	     
		Intent notificationIntent = new Intent(this, DriverLogin.class);
		Bundle bund = new Bundle();
		bund.putString("NINE_MSG", contentText.toString());
		
		notificationIntent.putExtras(bund);
	     // Tapping the notification opens the login activity.
	
	     PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	
	     notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	     logout();
	     // A fixed id is used, so each new notification replaces the previous one instead of
	     // stacking.
	     mNotificationManager.notify(FUTURE_NOTIFICATION_ID, notification);
	 }
	/**
	 * Formats today's date in the server date format to look up future items, and posts a
	 * notification only if that date has at least one item. Any exception is printed and otherwise
	 * ignored.
	 */
	public void showFutureNotifications()
	{
		try
		{
			Calendar _c = Calendar.getInstance();
			Date _d = new Date(_c.getTimeInMillis());
			String _sc_date = TFutureJob._server_date_format.format(_d);
			List<TFutureItem> _items = getFutureJobs().getFutureItems(_sc_date);
			if (_items != null && _items.size() > 0)
			{
				showNotifications(_items.size());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Order matters here: _driver and dPreferences must exist before loadDriverState, which writes
	 * _driver.driver_id and reads the preferences.
	 */
	public void onCreate()
	{
		super.onCreate();
		new HistoryDB(this);
		_instance = this;

	    ns = Context.NOTIFICATION_SERVICE;
	    mNotificationManager = (NotificationManager) getSystemService(ns);
		
		_dtp = new DriverTaskProcessor();
		_dtp.start();
		
		_task_scheduler = new DriverScheduler();
		_task_scheduler.start();
		
		_driver = new TDriver();
		_driver.status_free = true;
		
		_clients = new HashMap<Long, TClient>();
		_check_orders = new  HashMap<Long, Long>(); 
		_history = new THistory();
		
		_futureJob = new TFutureJob();
		
		// Mode 0 is Context.MODE_PRIVATE.
		dPreferences = getSharedPreferences("DriverState", 0);
		TelephonyManager telephonyManager =((TelephonyManager)getSystemService(TELEPHONY_SERVICE)); 
		_device_id = telephonyManager.getDeviceId();
		
		loadDriverState();
		new FLCI();
	}
	DriverScheduler _task_scheduler;
	public void onTerminate()
	{
		super.onTerminate();
		// Interrupts the task processor thread.
		_dtp.interrupt();
	}
	public HashMap<Long, Long> getCheckOrders()
	{
		return _check_orders;
	}
	public void addOrderToCheck(long order_id)
	{
		_check_orders.put(order_id, order_id);
		
	}
	public void removeCheckOrder(long order_id)
	{
		_check_orders.remove(order_id);
	}
	public void clearCheckList()
	{
		_check_orders.clear();
	}
	public 	String driver_phone = "";
	public 	String driver_password = "";
	public	boolean driver_remember = false;
	
	public boolean location_status_gps = false;
	public boolean location_status_wireless = false;
	
	/**
	 * commit writes synchronously. Because driver_id is saved too, isLoggedIn gives the same
	 * answer after a restart.
	 */
	public void saveDriverState()
	{
		SharedPreferences.Editor _e = dPreferences.edit();
		_e.putString("driver_phone", driver_phone);		
		_e.putString("driver_password", driver_password);
		_e.putBoolean("driver_remember", driver_remember);
		_e.putLong("driver_id", _driver.driver_id);
		_e.commit();
	}
	/**
	 * With nothing saved, driver_id becomes -1, which isLoggedIn treats as logged out.
	 */
	public void loadDriverState()
	{
		SharedPreferences _cs = dPreferences;
		driver_phone = _cs.getString("driver_phone", "");
		driver_password = _cs.getString("driver_password", "");
		driver_remember = _cs.getBoolean("driver_remember", false);
		_driver.driver_id = _cs.getLong("driver_id", -1);
	}
	
	TClient _current_order = null;

	
	/**
	 * Returns null when the order id is unknown.
	 */
	public TClient findClient(long order_id)
	{
		return (_clients.containsKey(order_id) ? _clients.get(order_id) : null);
	}
	/**
	 * Returns the map's live values view, not a copy, so later adds and removals show through it.
	 */
	public Collection<TClient> getClients()
	{
		return _clients.values();
	}

	public void clearClients()
	{
		synchronized(_clients)
		{
			_clients.clear();
			_current_order = null;
		}
	}
	/**
	 * An existing entry is updated in place, so other holders of that object, such as
	 * _current_order, see the new data, and fields not copied here, such as status, are kept.
	 * Setting valid marks the entry as seen for the next clearInvalidClients pass.
	 */
	public void addClient(TClient _c)
	{
		if (_clients.containsKey(_c.order_id))
		{
			
			TClient _tc = _clients.get(_c.order_id);
			_tc.p_from_x= _c.p_from_x;
			_tc.p_from_y= _c.p_from_y;
			_tc.p_to_x = _c.p_to_x;
			_tc.p_to_y = _c.p_to_y;
			_tc.first_name = new String(_c.first_name);
			_tc.last_name = new String(_c.last_name);
			_tc.phone = new String(_c.phone);
			_tc.valid = true;
			_tc.address_from = _c.address_from;
			_tc.address_to = _c.address_to;
		}
		else
		{
			_c.valid = true;
			_clients.put(_c.order_id, _c);
		}
	}
	/**
	 * Same merge as the TClient overload, with the future item's field names. A new entry is
	 * stored as a TClient built from the item, after valid is set on the item itself.
	 */
	public void addClient(TFutureItem _tf)
	{
		if (_clients.containsKey(_tf.id))
		{
			
			TClient _tc = _clients.get(_tf.id);
			_tc.p_from_x= _tf.from_x;
			_tc.p_from_y= _tf.from_y;
			_tc.p_to_x = _tf.to_x;
			_tc.p_to_y = _tf.to_y;
			_tc.first_name = new String(_tf.fname);
			_tc.last_name = new String(_tf.sname);
			_tc.phone = new String(_tf.phone);
			_tc.valid = true;
			_tc.address_from = _tf.address_from;
			_tc.address_to = _tf.address_to;
		}
		else
		{
			_tf.valid = true;
			_clients.put(_tf.id, new TClient(_tf));
		}
	}
	public TDriver getDriver()
	{
		return _driver;
	}
	public void setPhone(String _pn)
	{
		driver_phone = new String(_pn);
	}
	public String getPhone()
	{
		return driver_phone;
	}
	public void setCurrentLocation(double _latitude, double _longitude)
	{
		latitude = _latitude;
		longitude = _longitude;
	}
	/**
	 * Holds the map lock across both the merge and the sweep, so the map is never seen between the
	 * two steps. The parameter hides the field of the same name, which is reached through
	 * _instance. For example, with stored orders 1, 2 and 3 and an incoming list of 1 and 3, order
	 * 2 is removed unless its status is DRIVER_BEGIN_TRIP, and orders 1 and 3 end with valid
	 * false.
	 */
	public static void addClients(List<TClient> _clients)
	{
		synchronized (_instance._clients) 
		{
			for (int i = 0; i < _clients.size(); i ++)
			{
				_instance.addClient(_clients.get(i));
			}
			_instance.clearInvalidClients();
		}
	}
	// Drops clients not refreshed since the last pass (DRIVER_BEGIN_TRIP is kept) and marks the rest for the next one.
	public void clearInvalidClients()
	{
		synchronized(_clients)
		{
			try
			{
				Iterator<TClient> _it = _clients.values().iterator();
				while (_it.hasNext())
				{
					TClient _c = _it.next();
					if (_c.valid == false && _c.status != TClient.DRIVER_BEGIN_TRIP)
					{
						// Removing through the iterator avoids the ConcurrentModificationException
						// that calling remove on the map during the loop would cause.
						_it.remove();
					}
					else
					{
						_c.valid = false;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	boolean location_updated = false;
	
	public Location last_location = null;
	private long last_gps_unavailable_notify = 0;
	private long last_gps_timeout_notify = 0;
	
	
	/**
	 * Times are kept in whole seconds. The gap starts at zero, so the first isNextGPSNotifyTime
	 * call returns true.
	 */
	public void setLastGPSNotify()
	{
		synchronized (this) {
			last_gps_unavailable_notify = System.currentTimeMillis()/1000;
		}
	}
	/**
	 * The check is strictly greater than 300 seconds: after a set at second 1000, second 1300
	 * returns false and second 1301 returns true.
	 */
	public boolean isNextGPSNotifyTime()
	{
		synchronized (this)
		{
			long cur_seconds = System.currentTimeMillis()/1000;
			return (cur_seconds - last_gps_unavailable_notify > 60 * 5);
		}
	}
	/**
	 * Same five-minute throttle as the unavailable notice, with its own separate timestamp.
	 */
	public void setLastGPSTimeout()
	{
		synchronized (this) {
			last_gps_timeout_notify = System.currentTimeMillis()/1000;
		}
	}
	public boolean isNextGPSTimeoutTime()
	{
		synchronized (this)
		{
			long cur_seconds = System.currentTimeMillis()/1000;
			return (cur_seconds - last_gps_timeout_notify > 60 * 5);
		}
	}
	/**
	 * Accepts the first fix, or any fix with a newer timestamp. An older or equal fix is ignored
	 * but still returns true; for example, with a last time of 5000, a fix at 4000 changes
	 * nothing. Returns false only when location is null and no fix has ever been stored.
	 */
	public boolean setCurrentLocation(Location location)
	{
		boolean was_updated=false;
		if (location != null)
		{
			if (last_location == null)
			{
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				location_updated = true;
				was_updated = true;
			}
			else if (location.getTime() > last_location.getTime())
			{
				
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				location_updated = true;
				was_updated = true;
			}
			
			if (was_updated)
			{
				last_location = location;
			}
			
			return true;
		}
		else if (last_location != null)
		{
			return true;
		}
		
		return false;
	}
	/**
	 * Queues on the processor's static queue; the task runs on that thread, not on the caller's.
	 */
	public void addTask(DriverTask _r)
	{
		DriverTaskProcessor.AddTask(_r);
	}
	/**
	 * Adds through the static DriverScheduler.AddTask, while clearSchedules and removeSchedule act
	 * on the instance started in onCreate.
	 */
	public void addSchedule(int interval, DriverSchedulerCallback _cb)
	{
		DriverScheduler.AddTask(new ScheduledTask(interval, _cb));
	}
	public void clearSchedules()
	{
		_task_scheduler.clear();
	}
	public void removeSchedule(DriverSchedulerCallback _cb)
	{
		_task_scheduler.remove(_cb);
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when there is no
	 * manager, no network list, or nothing connected.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	         = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivityManager != null)
	    {
	    	NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
	    	
	    			
	    	if (info == null)
	    		return false;
	    	
	    	for (int i = 0; i < info.length; i++)
	        {
	            if (info[i].getState() == NetworkInfo.State.CONNECTED)
	            {
	                return true;
	            }
	        }
	    	
	    }

	    return false;
	}
	
	/**
	 * The lock covers only the return of the reference; callers then use the object without it.
	 * The same applies to getFutureJobs.
	 */
	public THistory getHistory()
	{
		synchronized (_history) {
			return _history;
		}
	}
	
	
	public void clearHistory()
	{
		synchronized (_history) {
			_history.clear();
		}
	}
	public static void addToHistory(THistoryItem history_item)
	{
		synchronized (_instance._history) {
			_instance._history.addHistoryItem(history_item);			
		}
	}
	public List<String> getHistoryDates()
	{
		synchronized (_history) {
			return _history.getDates();
		}
	}
	
	
	/**
	 * Only ids above zero count as logged in, so both the -1 default and the 0 set by setLoggedOut
	 * mean logged out.
	 */
	public static boolean isLoggedIn()
	{
			Log.i(LogKey, "islogged " + _instance._driver.driver_id);
			return _instance._driver.driver_id > 0;
	}
	public static void setLoggedOut()
	{
		    _instance._driver.driver_id = 0;
			Log.i(LogKey, "setloggedout " + _instance._driver.driver_id);
	}
	public TFutureJob getFutureJobs()
	{
		synchronized (_futureJob) {
			return _futureJob;
		}
	}
	public void clearFutureJobs()
	{
		synchronized (_futureJob) {
			_futureJob.clear();
		}
	}
	
	public String futureTripDate;
	public boolean isFutureTrip = false;
	public static void addToFutureJobs(TFutureItem future_item)
	{
		synchronized (_instance._futureJob) {
			_instance._futureJob.addToFuture(future_item);
			Log.i(LogKey, "addfuturejob " + future_item.from);
		}
	}
	public List<String> getFutureDates()
	{
		synchronized (_futureJob) {
			return _futureJob.getDates();
		}
	}
	/**
	 * Sends the stored latitude as pos_x and longitude as pos_y, all as strings. Does nothing when
	 * logged out.
	 */
	public void sendPosition()
	{
		if (isLoggedIn())
		{
			Bundle b = new Bundle();
			b.putString("driver_id", Long.toString(_driver.driver_id));
			b.putString("pos_x", Double.toString(latitude));
			b.putString("pos_y", Double.toString(longitude));			
			addTask(new DriverTask(null, ServerActions.ACTION_SEND_POSITION, b));
		}
	}
	/**
	 * Replaces the driver with a new TDriver, then saves state, so the stored driver_id becomes
	 * the new object's id while the phone, password and remember fields stay as they were.
	 */
	public static void logout()
	{
		_instance._history.clear();
		_instance._driver = new TDriver();
		_instance._clients.clear();
		_instance._check_orders.clear();
		
		_instance.stopService(new Intent(_instance,DriverService.class));
		AlarmManager am=(AlarmManager)_instance.getSystemService(Context.ALARM_SERVICE);
		am.cancel(_instance.pendingIntent);
		_instance.saveDriverState();		
	}
	public String driver_phone_temp = "";
	
	public void setCurrentOrder(TClient _tc)
	{
		_current_order = _tc;
	}
	
	
	
	/**
	 * Stops and releases any earlier player first, so at most one MediaPlayer is held. isBoing
	 * chooses between the two raw sounds.
	 */
	public void playSound(boolean isLoop, boolean isBoing)
	{
		stopSound();
		if(isBoing)
			audioPlayer = MediaPlayer.create(getApplicationContext(), R.raw.boing);
		else
			audioPlayer = MediaPlayer.create(getApplicationContext(), R.raw.lol);
		audioPlayer.setLooping(isLoop);
		if(!audioPlayer.isPlaying())
			audioPlayer.start();
	}
	/**
	 * Setting the field to null makes repeated calls do nothing.
	 */
	public void stopSound()
	{
		if(audioPlayer!=null)
		{
			audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
		}
	}
	
	/**
	 * Hides the soft keyboard only for an Enter key event and returns true to consume it. Editor
	 * actions with no key event return false, so the default handling still runs.
	 */
	public TextView.OnEditorActionListener _soft_kb_hide = new TextView.OnEditorActionListener()
	{
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	    {
	        boolean _ret = false;
	        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
	        {
	            InputMethodManager in = (InputMethodManager) DriverApplication.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	            in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            _ret = true;
	        }
	        return _ret;
	    }
	};
	
	/**
	 * Reports whether the GPS provider is enabled, not whether a fix is available.
	 */
	public boolean getGPSStatus()
	{
		LocationManager mlocManager;
		mlocManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE); 
		return mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	/**
	 * Reports whether the network location provider is enabled.
	 */
	public boolean getNetworkStatus()
	{
		LocationManager mlocManager;
		mlocManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE); 
		return mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
