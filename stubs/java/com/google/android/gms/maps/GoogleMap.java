package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' map: keeps the camera, markers and UI settings, and draws nothing.
 */
public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Returns nothing and keeps options without a position, where Play services returns the Marker
     * and throws IllegalArgumentException on a missing position.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public static class UiSettings {
        private boolean scrollGesturesEnabled = true;

        public void setScrollGesturesEnabled(boolean enabled) {
            scrollGesturesEnabled = enabled;
        }

        public boolean isScrollGesturesEnabled() {
            return scrollGesturesEnabled;
        }
    }
}
