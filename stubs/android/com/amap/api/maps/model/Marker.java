package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's Marker (the SDK isn't served by any registry): a marker added to
 * the map. The MapView stand-in shows it as an ImageView whose tag is this Marker.
 */
public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
