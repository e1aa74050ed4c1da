/*
 * Tracks device location in the background and reports it. onCreate starts a listener that
 * requests network and GPS updates, then a sender thread that calls sendPosition every 20 s while
 * logged in with the listener enabled. Otherwise the thread checks every 5 s and, if the listener
 * is disabled, posts a restart message to the handler, which requests the providers again. Each
 * fix is filtered by isBetterLocation; accepted fixes are stored in the application and announced
 * to the callback a bound client installs through LocalBinder. onDestroy stops the thread first,
 * then pending restarts, then the listener.
 */
package com.fenvorio.driver.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.fenvorio.driver.DriverApplication;

public class DriverService extends Service {
	private static final String LogKey = "DriverService";

	/**
	 * The listener reports through these hooks; in _l_cb only gotLocation acts, and the other
	 * three only log.
	 */
	public abstract static class ServiceLocationResult{
		public abstract void gotLocation(Location location);
		public abstract void disableProvider();
		public abstract void GPSUnavailable();
		public abstract void updatesTimedOut();
	}

	abstract public static class ServiceUpdatedPosition {
		public abstract void onPositionUpdated();
	}

	DriverPositionSender _position_updater;
	DriverServiceLocationListener _csll;
	
	private final IBinder mBinder = new LocalBinder();

	ServiceUpdatedPosition _sup_callback;
	
    /**
     * Message code for the handler; it only has to differ from any other what value the handler
     * receives.
     */
    private static final int RESTART_PROVIDER = 10000;
	
	public class LocalBinder extends Binder {
		/**
		 * Package-private, so only code in this package can reach the service instance through the
		 * binder.
		 */
		DriverService getService() {
			return DriverService.this;
		}
	}
	
	/**
	 * The constant two minutes in milliseconds
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	
	/**
	 * Built during field initialisation, so it is tied to the looper of the thread that creates
	 * the service. Messages posted from the sender thread therefore run getLocation on that looper
	 * thread, and requestLocationUpdates without an explicit Looper needs to be called from a
	 * thread that has one.
	 */
	Handler _mh = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case RESTART_PROVIDER: 
				Log.d(LogKey,">>>>>>>>>>>>>>>>>>>>>>>>>>>>> Handler.RESTART_PROVIDER <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				_csll.getLocation(_l_cb);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
    ServiceLocationResult _l_cb = new ServiceLocationResult() {
    	// Best fix accepted so far; it lives as long as this callback object, which is as long as
    	// the service.
    	Location _last_location = null;
    	
		@Override
		public void gotLocation(Location location) {
	    	// The first non-null fix is always accepted. A null fix, such as getLastKnownLocation
	    	// returning nothing, is rejected.
	    	if (isBetterLocation(location, _last_location)) {
	    		_last_location = location;
	    		DriverApplication._instance.setCurrentLocation(location);
	    		// Stays null until a bound client installs its callback, so fixes that arrive
	    		// earlier are stored but not announced.
	    		if (_sup_callback != null) {
					Log.d(LogKey,">>>>>>>>>>>>>>>>>>>>>>>>>>>>> DriverServiceLocationResult.gotLocation() <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
	    			_sup_callback.onPositionUpdated();
	    		}
	    	}
		}
		
		@Override
		public void disableProvider() {
			Log.d(LogKey,">>>>>>>>>>>>>>>>>>>>>>>>>>>>> DriverServiceLocationResult.disableProvider() <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		}

		@Override
		public void GPSUnavailable() {
			Log.d(LogKey,">>>>>>>>>>>>>>>>>>>>>>>>>>>>> DriverServiceLocationResult.GPSUnavailable() <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		}

		@Override
		public void updatesTimedOut() {
			Log.d(LogKey,">>>>>>>>>>>>>>>>>>>>>>>>>>>>> DriverServiceLocationResult.updatesTimedOut() <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		}
    };
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LogKey,"onCreate()");
		// The listener must exist before the sender starts, because the sender's first pass reads
		// _csll.isEnabled().
		startLocator();
		_position_updater = new DriverPositionSender();
		_position_updater.start();
		_sup_callback = null;
	}
	
	public void setCallback(ServiceUpdatedPosition _cb) {
		_sup_callback = _cb;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again later.
		return true;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
	}
	
	@Override
	public void onDestroy() {
		if (_position_updater != null) {
			// The sender thread stops at its next sleep. Waiting for it keeps it from reading the
			// listener nulled below or posting a restart after the queue is cleared.
			_position_updater.interrupt();
			try { _position_updater.join(); } catch (InterruptedException e) { }
		}
		// Drops any restart posted before the sender stopped, so getLocation cannot run on a
		// listener that is being torn down.
		_mh.removeMessages(RESTART_PROVIDER);
		if (_csll != null) {
			_csll.cancel();
			_csll = null;
			System.gc();
		}
		super.onDestroy();
	}
	
	/**
	 * Network is tried first and then GPS, so the enabled state afterwards reflects the GPS
	 * attempt.
	 */
	public void startLocator() {
		_csll = new DriverServiceLocationListener();
		_csll.getLocation(_l_cb);
	}
	
	private class DriverPositionSender extends Thread {
		
		public void run() {
			while (!isInterrupted()) {
				try {
					if (DriverApplication.isLoggedIn() == true && _csll.isEnabled()) {
						if (DriverApplication._instance != null) {
							Log.d(LogKey,"DriverPositionSender.updatePosition()");
							DriverApplication._instance.sendPosition();
						}
						// 20 s between position sends.
						sleep(20000); 
					}
					else {
						// The thread sleeps before checking, so at most one restart is posted per
						// 5 s pass. A restart is posted whether or not anyone is logged in.
						sleep(5000);
						if (!_csll.isEnabled()) {
							//restart provider
							_mh.obtainMessage(RESTART_PROVIDER).sendToTarget(); 
						}
					}
				} catch (InterruptedException e) {
					// Catching the interrupt clears the thread's interrupted flag, so without this
					// break the loop condition would stay true and the thread would keep running.
					e.printStackTrace();
					break;
				}
			}
		}
	}
	
    /**
     * Example with the same provider: a new fix 30 s newer with 50 m accuracy against 20 m gives
     * delta 30. That is less accurate but not by more than 200, and newer, so it is accepted. From
     * a different provider it is rejected. A fix more than two minutes newer wins no matter its
     * accuracy.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
    	boolean result = false;
        if (location == null) {
        	result = false;
        }
        else if (currentBestLocation == null) {
            // A new location is always better than no location
        	result = true;
        }
        else {
	        // Check whether the new location fix is newer or older
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
	        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	        boolean isNewer = timeDelta > 0;
	        // If it's been more than two minutes since the current location, use the new location
	        // because the user has likely moved
	        if (isSignificantlyNewer) {
	            result = true;
	        // If the new location is more than two minutes older, it must be worse
	        } else if (isSignificantlyOlder) {
	            result = false;
	        } else {
	
		        // Check whether the new location fix is more or less accurate
		        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		        boolean isLessAccurate = accuracyDelta > 0;
		        boolean isMoreAccurate = accuracyDelta < 0;
		        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		
		        // Check if the old and new location are from the same provider
		        boolean isFromSameProvider = isSameProvider(location.getProvider(),
		                currentBestLocation.getProvider());
		
		        // Determine location quality using a combination of timeliness and accuracy
		        if (isMoreAccurate) {
		            result = true;
		        } else if (isNewer && !isLessAccurate) {
		            result = true;
		        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		            result = true;
		        }
	        }
        }
        return result;
    }    
	
    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }
    
	private class DriverServiceLocationListener implements LocationListener {
		private static final String LogKey = "DriverServiceLocationListener";
		LocationManager lm;
		ServiceLocationResult locationResult;
		/**
		 * Overwritten by every enableProvider call, so it holds the outcome of the most recent
		 * provider attempt. cancel also clears it.
		 */
		boolean locator_enabled;
		
		private boolean GPS_ENABLED = false;
		private boolean NETWORK_ENABLED = false;

		private LocationManager getLocationManager() {
			if (lm == null) {
				lm = (LocationManager) DriverService.this.getSystemService(Context.LOCATION_SERVICE);
			}
			return lm;
		}
		
		public boolean isEnabled() {
			return locator_enabled;
		}
		
		/**
		 * The callback must be stored before the providers are enabled, because enableProvider
		 * delivers the last known fix to it at once.
		 */
		public boolean getLocation(ServiceLocationResult result) {
			Log.d(LogKey,"getLocation()");
			//save the callback for use in onLocationChanged
			locationResult = result;
			
			if (lm == null) {
				lm = (LocationManager) DriverService.this.getSystemService(Context.LOCATION_SERVICE);
			}
			
			String provider;
			provider = LocationManager.NETWORK_PROVIDER;
			enableProvider(provider);
			provider = LocationManager.GPS_PROVIDER;
			enableProvider(provider);
			return locator_enabled;
		}
		
		@Override
		public void onLocationChanged(Location location) {
			locationResult.gotLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Only reported to the callback; the enabled flags and locator_enabled are left
			// unchanged.
			locationResult.disableProvider();
		}

		@Override
		public void onProviderEnabled(String provider) {
			enableProvider(provider);
		}
		
		/**
		 * Updates are requested at most every 60000 ms or every 10 m of movement. If either call
		 * throws, cancel removes every registration of this listener, so a failed GPS attempt also
		 * drops an earlier network registration.
		 */
		private boolean enableProvider(String provider) {
			boolean result = true;
			try {
				//receive gps/network provider data
				getLocationManager().requestLocationUpdates(provider, 60000, 10, this);
				Location loc = getLocationManager().getLastKnownLocation(provider);
				locationResult.gotLocation(loc);
				// Flags are set only after both the request and the last-known read succeed.
				setEnableFlags(provider);
				result = true;
			} catch (Exception e) {
				setDisableFlags(provider);
				e.printStackTrace();
				cancel();
				result = false;
			}
			locator_enabled = result;
			return result;
		}
		
		private void setEnableFlags(String provider) {
			if (provider.equals(LocationManager.NETWORK_PROVIDER))  {
				NETWORK_ENABLED = true;
			}
			else {
				GPS_ENABLED = true;
			}
			// Both flags are copied into the application on every change, so it always sees the
			// full pair.
			DriverApplication._instance.location_status_gps = GPS_ENABLED;
			DriverApplication._instance.location_status_wireless = NETWORK_ENABLED;
		}
		
		private void setDisableFlags(String provider) {
			if (provider.equals(LocationManager.NETWORK_PROVIDER))  {
				NETWORK_ENABLED = false;
			}
			else {
				GPS_ENABLED = false;
			}
			DriverApplication._instance.location_status_gps = GPS_ENABLED;
			DriverApplication._instance.location_status_wireless = NETWORK_ENABLED;
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		
		public void cancel() {
			try{
				lm.removeUpdates(this);
				lm.removeUpdates(this);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			// Once this is false, the sender thread posts a restart within about 5 s.
			locator_enabled = false;
		}
	}
	
}
