package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

/**
 * Stand-in for the AMap map SDK's AMap controller (the map renderer can't run here): keeps the
 * camera target and zoom; its MapView shows each marker as a clickable icon view (tagged with the
 * Marker) that calls the OnMarkerClickListener.
 */
public final class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 10;
    private OnMarkerClickListener onMarkerClickListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        mapView.placeMarkerViews();
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    // The own-position dot isn't drawn here (AMapLocationClient reports the fixes instead).
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mapView.addMarkerView(marker);
        return marker;
    }

    /** Removes every marker and its view. */
    public void clear() {
        mapView.removeMarkerViews();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    void onMarkerViewClicked(Marker marker) {
        if (onMarkerClickListener != null) {
            // The returned flag is dropped; in AMap, false lets the default click handling, the
            // info window, run.
            onMarkerClickListener.onMarkerClick(marker);
        }
    }
}
