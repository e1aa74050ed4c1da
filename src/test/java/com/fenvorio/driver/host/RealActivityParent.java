/*
 * Shadows every Activity, and RealActivityGroup and RealTabActivity extend it, so getParent reads
 * the real field for those activities too.
 */
package com.fenvorio.driver.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setup: Robolectric's ShadowActivity answers getParent() from a field of its own, so an
 * activity embedded in a tab or group would have no parent; this gives the parent that the real
 * Activity.attach recorded, as on a device.
 */
@Implements(Activity.class)
public class RealActivityParent extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected Activity getParent() {
        // mParent is null for a top-level activity, so getParent gives null there as well.
        return ReflectionHelpers.getField(activity, "mParent");
    }
}
