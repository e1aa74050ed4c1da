/* Stand-in for the Google Maps Android API class of the same name (not served by any registry): a marker the map keeps, drawn nowhere. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final MarkerOptions options;

    /**
     * Public here; real markers come only from GoogleMap.addMarker.
     */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }
}
