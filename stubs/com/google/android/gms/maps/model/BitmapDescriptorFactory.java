/* Stand-in for the Google Maps Android API class of the same name (not served by any registry). */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Skips the real factory's initialization check.
        return new BitmapDescriptor(resourceId);
    }
}
