/* Stand-in for the Google Maps Android API class of the same name (not served by any registry): the map's control switches. */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControlsEnabled = true;
    boolean compassEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        // Only stored; nothing on screen changes.
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
