/* Stand-in for the Google Maps Android API class of the same name (not served by any registry): the app only feeds points to its Builder. */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public static final class Builder {
        public Builder include(LatLng point) {
            // Ignores the point, unlike the real one.
            return this;
        }
    }
}
