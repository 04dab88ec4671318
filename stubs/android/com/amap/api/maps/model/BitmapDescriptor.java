package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's BitmapDescriptor (the SDK isn't served by any registry): a marker
 * icon, kept as the drawable resource id that the MapView stand-in shows.
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
