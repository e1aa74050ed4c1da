/* Stand-in for the Google Maps (add-on) class of the same name (not served by any registry): keeps the zoom level. */
package com.google.android.maps;

public class MapController {
    int zoom;

    public int setZoom(int zoomLevel) {
        // Unclamped, unlike the real one.
        zoom = zoomLevel;
        return zoom;
    }
}
