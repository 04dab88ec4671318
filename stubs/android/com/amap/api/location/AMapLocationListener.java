package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's AMapLocationListener (the SDK isn't served by any
 * registry): receives the fixes of an AMapLocationClient.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
