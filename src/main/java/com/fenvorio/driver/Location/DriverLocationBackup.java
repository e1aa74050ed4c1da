/*
 * Gets a location in one attempt from the GPS and network providers. It checks which of the two
 * are enabled and reports each one's last known location at once. It then listens on both, and the
 * first fresh fix from either stops both listeners and the timer. A 20-second timer ends the wait:
 * it removes both listeners and reports the newer of the two last known locations, or null if
 * neither has one. getLocation sets lm, locationResult and t_cron, which the listeners, the
 * timeout and cancel all share, so it must run first.
 */
package com.fenvorio.driver.Location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class DriverLocationBackup
{
	LocationManager lm;
	boolean gps_enabled = false;
	boolean network_enabled = false;
	LocationResult locationResult;
	
	private static final String LogKey = "DriverLocation";
	
	public boolean getLocation( Context context, LocationResult result )
	 {
		Log.d( LogKey, "getLocation()" );
		locationResult = result;
		if( lm ==null )
			lm = (LocationManager) context .getSystemService(Context.LOCATION_SERVICE);
		
		//exceptions will be thrown if provider is not permitted.
		try{ gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER); }catch(Exception ex){}
		try{ network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER); }catch(Exception ex){}
		  
		//don't start listeners if no provider is enabled
		if( !gps_enabled && !network_enabled )
		{
			// Returns before any listener or timer is started, so nothing needs cancelling.
			locationResult.GPSUnavailable();
			return false;
		}
		 
		if ( gps_enabled )
		{
			// Last known locations are reported at once, so the callback may run twice before any
			// fresh fix.
			Location _l = lm.getLastKnownLocation( LocationManager.GPS_PROVIDER );
			if ( _l != null )
				locationResult.gotLocation( _l );
			// A zero time and distance deliver fixes as often as the provider can; only the first
			// one is used.
			lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps );
		}
		
		if ( network_enabled )
		{
			Location _l = lm.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
			if ( _l != null )
				locationResult.gotLocation( _l );
			lm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork );
		}
		
		t_cron = new Timer();
		// The timeout is the fallback when neither listener gets a fix within 20 seconds.
		t_cron.schedule( new checkLocationTimeout(), 20000 );
		return true;
	}
	
	LocationListener locationListenerGps = new LocationListener()
	{
		public void onLocationChanged( Location location )
		{
			Log.d( LogKey, "GPS.onLocationChanged()" );
			// Cancelling the Timer drops the pending timeout task, so the callback is not called
			// again from it.
			t_cron.cancel();
			locationResult.gotLocation( location );
			lm.removeUpdates( this );
			lm.removeUpdates( locationListenerNetwork );
		}
		public void onProviderDisabled( String provider )
		{
			Log.d( LogKey, "GPS.onProviderDisabled()" );
			// Only reports the disabled provider; both listeners and the timer keep running.
			locationResult.GPSUnavailable();
		}
		
		public void onProviderEnabled( String provider ){ Log.d( LogKey, "GPS.onProviderEnabled()" ); }
		public void onStatusChanged( String provider, int status, Bundle extras ){ Log.d( LogKey, "GPS.onStatusChanged()" ); }
	};
	 
	LocationListener locationListenerNetwork = new LocationListener()
	{
		public void onLocationChanged( Location location )
		{
			Log.d( LogKey, "Network.onLocationChanged()" );
			t_cron.cancel();
			locationResult.gotLocation( location );
			lm.removeUpdates( this );
			lm.removeUpdates( locationListenerGps );
		}
		public void onProviderDisabled( String provider )
		{
			Log.d( LogKey, "Network.onProviderDisabled()" );
			locationResult.GPSUnavailable();
		}
		public void onProviderEnabled( String provider ){ Log.d( LogKey, "Network.onProviderEnabled()" ); }
		public void onStatusChanged( String provider, int status, Bundle extras ){ Log.d( LogKey, "Network.onStatusChanged()" ); }
	};
	
	Timer t_cron;
	
	/**
	 * Runs on the Timer's background thread, so callbacks from here arrive off the main thread.
	 */
	class checkLocationTimeout extends TimerTask
	{
		@Override
		public void run()
		{
			Log.d( LogKey, "checkLocationTimeout.run()" );
			
			// Both listeners are removed first, so no listener fix can follow the timeout's
			// result.
			lm.removeUpdates( locationListenerGps );
			lm.removeUpdates( locationListenerNetwork );
			
			Location net_location=null, gps_location=null;
			if(gps_enabled)
				gps_location=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(network_enabled)
				net_location=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
			//если обнаружили хоть какую-то локацию, то передаем ее
			if(gps_location!=null && net_location!=null)
			{
				// getTime is the fix's time in milliseconds, so the newer fix wins: GPS at 1000
				// and network at 2000 reports network, and a tie also goes to network.
				if(gps_location.getTime() > net_location.getTime())
					locationResult.gotLocation(gps_location);
				else
					locationResult.gotLocation(net_location);
				return;
			}
			if(gps_location!=null)
			{
				locationResult.gotLocation(gps_location);
				return;
			}
			if(net_location!=null)
			{
				locationResult.gotLocation(net_location);
				return;
			}
			// Reached when neither provider has a location, so gotLocation must accept null.
			locationResult.gotLocation(null);
		}
	}
	
	public static abstract class LocationResult
	{
		public abstract void gotLocation( Location location );
		public abstract void GPSUnavailable();
		public abstract void updatesTimedOut();
	}

	public void cancel()
 	{
		// The exception handler also covers cancel being called before getLocation, when lm or
		// t_cron is still null.
		try
		{
			lm.removeUpdates( locationListenerGps );
			lm.removeUpdates( locationListenerNetwork );
			t_cron.cancel();
		}
		catch ( Exception ex ){ ex.printStackTrace(); }
	}

}
