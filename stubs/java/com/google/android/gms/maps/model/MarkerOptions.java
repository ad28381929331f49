package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' maps: a marker's title, snippet, icon and position.
 */
public class MarkerOptions {
    private String title;
    /**
     * Unlike Play services' MarkerOptions, this stub has no getSnippet or getIcon to read these
     * back.
     */
    private String snippet;
    private BitmapDescriptor icon;
    private LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
