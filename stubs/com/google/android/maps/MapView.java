/*
 * Stand-in for the Google Maps (add-on) class of the same name (a map renderer that no registry
 * serves): a plain view group that draws no map; pins are its children, each placed at a GeoPoint
 * through MapView.LayoutParams.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapController controller = new MapController();
    private boolean builtInZoomControls;

    public MapView(Context context, AttributeSet attrs) {
        // Any Context works here; the real MapView throws unless created inside a MapActivity.
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public void setBuiltInZoomControls(boolean on) {
        // Only stored; no zoom buttons appear.
        builtInZoomControls = on;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int MODE_MAP = 0;
        public static final int BOTTOM_CENTER = 81;

        public int mode = MODE_MAP;
        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
