/*
 * Subscribes to updates from the best enabled fine-accuracy provider and forwards every fix to a
 * LocationResult callback. getLocation must run first because it sets the context, manager and
 * callback that the listener methods and cancel use. On start it also reports the provider's last
 * known location, which may be null. locator_enabled is true after a successful request and false
 * after a failed start, cancel, or a disabled provider, and DriverLocationActivityUpdater polls it
 * to decide when to restart.
 */
package com.fenvorio.driver.Location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class DriverLocation implements LocationListener {
    LocationManager lm;
    boolean gps_enabled = false;
    boolean network_enabled = false;
    LocationResult locationResult;
    boolean locator_enabled;
    Context _c;

    private static final String LogKey = "DriverLocation";

    /**
     * Lazily fetches the manager from _c, so it works only after getLocation has stored a context.
     */
    private LocationManager getLocationManager() {
        if (lm == null) {
            lm = (LocationManager) _c.getSystemService(Context.LOCATION_SERVICE);
        }
        return lm;
    }

    public boolean getLocation(Context context, LocationResult result) {

        Log.d(LogKey, "getLocation()");

        _c = context;

        locationResult = result;
        if (lm == null) {
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.ACCURACY_FINE);
        // With enabledOnly true this returns null when no provider is enabled, and
        // requestLocationUpdates then throws, which is handled by the catch below.
        String provider = getLocationManager().getBestProvider(crit, true);
        try {
            // Updates arrive at most every 10 seconds and only after a move of at least 100
            // metres.
            getLocationManager().requestLocationUpdates(provider, 10 * 1000, 100, this);
            Location loc = getLocationManager().getLastKnownLocation(provider);
            locationResult.gotLocation(loc);
        } catch (Exception ex) {
            cancel();
            locationResult.GPSUnavailable();
            locator_enabled = false;
            return false;
        }
        locator_enabled = true;
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(LogKey, "GPS.onLocationChanged()");
        locationResult.gotLocation(location);
    }

    @Override
    public void onProviderDisabled(String arg0) {
        Log.d(LogKey, "GPS.onProviderDisabled()");
        // Updates are removed and the flag is cleared before the callback, so the callback may
        // restart through getLocation.
        cancel();
        locationResult.disableProvider();
    }

    @Override
    public void onProviderEnabled(String arg0) {
        Log.d(LogKey, "GPS.onProviderEnabled()");
    }

    @Override
    public void onStatusChanged(String rovider, int s, Bundle b) {
        Log.d(LogKey, "GPS.onStatusChanged()");
    }


    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);

        public abstract void GPSUnavailable();

        public abstract void disableProvider();

        public abstract void updatesTimedOut();
    }

    public boolean isEnabled() {
        return locator_enabled;
    }

    /**
     * Exceptions from removeUpdates are printed and ignored, for example when getLocation never
     * set lm, and the flag is cleared either way.
     */
    public void cancel() {
        try {
            lm.removeUpdates(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        locator_enabled = false;
    }
}
