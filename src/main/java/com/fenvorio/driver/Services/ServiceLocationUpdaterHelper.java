/*
 * Binds a component to DriverService and relays its position updates. onStart binds; once
 * connected, the binder yields the service, and the helper installs its own callback, which
 * forwards each update to the ISLUH given at construction. onStop releases the binding, so onStart
 * and onStop are meant to be called in pairs.
 */
package com.fenvorio.driver.Services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class ServiceLocationUpdaterHelper {
	private static final String LogKey = "ServiceLocationUpdaterHelper";
	
	public interface ISLUH {
		void onSVC_UpdatePosition();
	}
	
	Context _c;

	DriverService _cservice;

	ISLUH _activity_callback;

	boolean _bound;
	
	/**
	 * A null activity callback makes each update a silent no-op.
	 */
	private DriverService.ServiceUpdatedPosition _sup_cb = new DriverService.ServiceUpdatedPosition() {
		@Override
		public void onPositionUpdated() {
			Log.d(LogKey,"onPositionUpdated()");
			if (_activity_callback != null) {
				_activity_callback.onSVC_UpdatePosition();
			}
		}
	};

    private ServiceConnection mConnection = new ServiceConnection() {

    	@Override
    	public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(LogKey,"onServiceConnected()");
    		// The cast holds only because the service runs in the same process and returns its
    		// LocalBinder.
    		DriverService.LocalBinder binder = (DriverService.LocalBinder) service;
    		_cservice = binder.getService();
    		_cservice.setCallback(_sup_cb);
    	}

        @Override
        public void onServiceDisconnected(ComponentName name) {
        	Log.d(LogKey,"onServiceDisconnected()");
        	_cservice = null;
        }

    };

    public ServiceLocationUpdaterHelper(Context c, ISLUH _cb) {
    	Log.d(LogKey,"ServiceLocationUpdaterHelper()");
    	this._c = c;
    	this._activity_callback = _cb;
    }
    
	public void onStart() {
		Log.d(LogKey,"onStart()");
		Intent _i = new Intent(this._c, DriverService.class);
		// Without BIND_AUTO_CREATE, the binding does not create the service; it connects only once
		// the service is running. _bound records whether the binding was registered.
		_bound = _c.bindService(_i, mConnection, Context.BIND_DEBUG_UNBIND);
    }
	
    public void onStop() {
    	Log.d(LogKey,"onStop()");
    	// A binding that bindService registered is released whether or not it ever connected.
    	if (_bound) {
    		_c.unbindService(mConnection);
    		_bound = false;
    	}
    }
	
}
