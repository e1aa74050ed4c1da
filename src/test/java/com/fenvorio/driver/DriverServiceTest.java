/*
 * Tests DriverService and the location helpers. A real service is hosted so that screens binding
 * to it connect, locations are pushed through the shadow LocationManager, and the service is
 * destroyed after each test. The first test follows a location from the service to the server and
 * on to the bound map. The others check that stopping or pausing leaves no queued restarts,
 * bindings or duplicate retry cycles behind.
 */
package com.fenvorio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.fenvorio.driver.Location.DriverLocationActivityUpdater;
import com.fenvorio.driver.Services.DriverService;
import com.fenvorio.driver.Services.ServiceLocationUpdaterHelper;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

public class DriverServiceTest extends AppTestBase {
    ServiceController<DriverService> service;

    /** The host runs DriverService, so binds to it connect. */
    @Override
    protected void hostDriverService() {
        // Creates the service and registers its binder under its component name, so a later
        // bindService for DriverService receives this instance's binder.
        service = Robolectric.buildService(DriverService.class).create();
        app().setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DriverService.class), service.get().onBind(null));
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /**
     * Simulates a GPS location with an accuracy of 10 m at the given wall time, stamped with the
     * current elapsed realtime. The time argument lets a later location be dated after an earlier
     * one.
     */
    static void fix(double lat, double lng, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(time);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    public void sendsThePositionOnItsCycleAndHandsBetterFixesToBoundScreens() throws Exception {
        fix(-33.9, 151.1, System.currentTimeMillis());
        loginToTabs();
        // the map sends the fix once as it opens; the service's cycle sends it again
        idleUntil(25, () -> server.received().stream().filter(r -> r.startsWith("send_position")
                && r.contains("pos_x=-33.9,") && r.contains("pos_y=151.1")).count() >= 2);

        DriverMainActivity main = map();
        // the service asks for updates at most once a minute
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        fix(-33.8, 151.3, System.currentTimeMillis() + 61000);
        idleUntil(() -> {
            for (Marker m : main._mv.getMarkers())
                if (m.getPosition().latitude == -33.8 && m.getPosition().longitude == 151.3)
                    return true;
            return false;
        });
        // The new point must reach both a map marker and the application's stored latitude.
        assertTrue(DriverApplication._instance.getLat() == -33.8);
    }

    @Test
    public void aProviderRestartStillQueuedWhenTheServiceStopsIsDropped() {
        ServiceController<DriverService> located = Robolectric.buildService(DriverService.class).create();
        // what the sender thread posts while the locator is off, which the host's providers never are
        Handler restarts = ReflectionHelpers.getField(located.get(), "_mh");
        restarts.sendEmptyMessage(ReflectionHelpers.<Integer>getStaticField(DriverService.class, "RESTART_PROVIDER"));
        located.destroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aBindThatNeverConnectedIsReleasedOnStop() {
        ServiceLocationUpdaterHelper helper = new ServiceLocationUpdaterHelper(RuntimeEnvironment.getApplication(), () -> { });
        // Stopping right after starting, with no idling in between, covers a bind whose connection
        // was never delivered; no bound connection may remain afterwards.
        helper.onStart();
        helper.onStop();
        assertTrue(app().getBoundServiceConnections().isEmpty());
    }

    @Test
    public void pausingAndResumingKeepsOneLocationRetryCycle() {
        int[] posts = new int[1];
        // Counts only runnable posts, which arrive with a callback set; plain messages are not
        // counted.
        Handler counting = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                if (msg.getCallback() != null)
                    posts[0]++;
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
        DriverLocationActivityUpdater updater = new DriverLocationActivityUpdater(Robolectric.buildActivity(android.app.Activity.class).setup().get(), counting);
        updater.onResume();
        updater.onPause();
        updater.onResume();
        // The count is reset after the resume, pause, resume sequence so that only the 30 seconds
        // of running are measured. One post shows a single retry chain, whereas a chain left over
        // from the first resume would add more posts.
        posts[0] = 0;
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(1, posts[0]);
    }
}
