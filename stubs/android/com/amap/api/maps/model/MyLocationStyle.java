package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's MyLocationStyle (the map renderer can't run here): how the map
 * would draw the device's own position. Nothing draws it here, so the settings are accepted only.
 */
public final class MyLocationStyle {

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle interval(long interval) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }
}
