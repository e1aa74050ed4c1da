/*
 * Stand-in for the Google Maps Android API class of the same name (a map renderer that no registry
 * serves). It draws nothing: it keeps the markers until clear(), the camera and the info-window
 * adapter and listener it is given, and clickInfoWindow lets a click on a marker's info window
 * reach the listener, as a tap on the real map would.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        android.view.View getInfoWindow(Marker marker);

        android.view.View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private boolean myLocationEnabled;
    private LatLng cameraTarget;
    private float zoom;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only records the flag; the real map throws SecurityException when location permission is
        // missing.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps to the target at once; the real map moves the camera over an animation.
        cameraTarget = update.target;
        zoom = update.zoom;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Opens the marker's info window through the adapter, as the real map does on a tap, and returns the view shown. */
    public android.view.View showInfoWindow(Marker marker) {
        if (infoWindowAdapter == null)
            return null;
        android.view.View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    /** A tap on the marker's open info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(marker);
    }
}
