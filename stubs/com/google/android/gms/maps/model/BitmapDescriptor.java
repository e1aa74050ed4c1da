/* Stand-in for the Google Maps Android API class of the same name (not served by any registry): names the drawable a marker shows. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /**
     * Absent from the real class.
     */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
