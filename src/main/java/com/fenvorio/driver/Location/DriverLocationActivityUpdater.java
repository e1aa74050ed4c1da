/*
 * Ties a DriverLocation to an activity and a Handler. Each fix is stored in DriverApplication and
 * reported as LOCATION_UPDATED, and GPS trouble is turned into dialog messages while no location
 * is known yet. Location starts in the constructor. onPause stops updates and the restart loop;
 * onResume starts a 30-second loop that calls getLocation again whenever the locator reports it is
 * disabled. onResume must follow onPause for polling to resume.
 */
package com.fenvorio.driver.Location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvorio.driver.DriverApplication;
import com.fenvorio.driver.ServerActions;

public class DriverLocationActivityUpdater {
    DriverLocation _c_location;
    Context _c;
    Handler _handler;
    /**
     * Starts paused, so no restart cycle runs until onResume is called.
     */
    LocationRestarter locationRestarter = new LocationRestarter();

    private static final String LogKey = "DriverLocationActivityUpdater";

    public DriverLocationActivityUpdater(Activity ac, Handler handler) {
        // Uses the parent activity when this one is embedded in another, otherwise the activity
        // itself, as the context for location services.
        Activity c = ac.getParent();
        if (c == null) c = ac;
        _c = c;
        _c_location = new DriverLocation();
        _handler = handler;

        // All field initializers, including locationUpdaterResults declared further down, have
        // already run before this constructor body, so the callback is not null here.
        runUpdateLocation();
    }

    public void onPause() {
        // Pausing before cancel makes any run already queued end without restarting the locator or
        // reposting itself.
        locationRestarter.pause();
        _c_location.cancel();

    }

    public void onResume() {
        locationRestarter.restart();
    }

    // Periodically restarts location updates when the locator has been disabled
    private class LocationRestarter implements Runnable {
        boolean isPaused = true;

        public LocationRestarter() {
            Log.d(LogKey, "LocationRestarter()");
        }

        public void pause() {
            this.isPaused = true;
        }

        /**
         * Each call replaces any run still queued with one delayed run, and run calls restart
         * again, giving a single 30 s cycle while not paused.
         */
        public void restart() {
            this.isPaused = false;
            // locationRestarter is this same instance, so at most one delayed run stays queued.
            _handler.removeCallbacks(locationRestarter);
            _handler.postDelayed(locationRestarter, 30000);
        }

        @Override
        public void run() {
            // A run that was queued before pause() finds the flag set and ends the cycle.
            if (!isPaused) {
                if (!_c_location.isEnabled()) {
                    // Starts the locator again only when it is off, after a failed start or a
                    // disabled provider; a working locator is left alone.
                    runUpdateLocation();
                }

                // Reposts only while still unpaused, keeping one run every 30 seconds.
                if (!this.isPaused)
                    this.restart();
            }
        }
    }

    private void runUpdateLocation() {
        Log.d(LogKey, "runUpdateLocation()");
        _c_location.getLocation(_c, locationUpdaterResults);
    }

    private DriverLocation.LocationResult locationUpdaterResults = new DriverLocation.LocationResult() {
        @Override
        public void gotLocation(Location location) {
            Log.d(LogKey, "LocationResult.gotLocation()");
            // A rejected fix counts as unavailable, yet LOCATION_UPDATED is still sent below.
            if (!DriverApplication._instance.setCurrentLocation(location)) {
                GPSUnavailable();
            }
            // The update message is sent whether or not the fix was accepted.
            if (_handler != null) {
                Message msg = _handler.obtainMessage(ServerActions.LOCATION_UPDATED);
                msg.sendToTarget();
            }
        }


        @Override
        public void updatesTimedOut() {
            Log.d(LogKey, "LocationResult.updatesTimedOut()");
            // DIALOG_GPS_TIMEDOUT and DIALOG_GPS_UNAVAILABLE are sent only while no location has been
            // stored yet.
            if (DriverApplication._instance.last_location == null) {
                Message msg = _handler.obtainMessage(ServerActions.DIALOG_GPS_TIMEDOUT);
                msg.sendToTarget();
            }
        }


        @Override
        public void disableProvider() {
            // DriverLocation has already cancelled updates, so this asks again for the best
            // provider now enabled; if none is enabled, it reports GPSUnavailable and the restart
            // loop tries again later.
            _c_location.getLocation(_c, locationUpdaterResults);
        }


        @Override
        public void GPSUnavailable() {
            Log.d(LogKey, "LocationResult.GPSUnavailable()");
            if (DriverApplication._instance.last_location == null) {
                Message msg = _handler.obtainMessage(ServerActions.DIALOG_GPS_UNAVAILABLE);
                msg.sendToTarget();
            }
        }
    };
}
