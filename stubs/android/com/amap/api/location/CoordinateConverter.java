package com.amap.api.location;

import android.content.Context;

/**
 * Stand-in for the AMap location SDK's CoordinateConverter (the SDK isn't served by any
 * registry): converts a Baidu BD-09 point to GCJ-02, AMap's coordinates, by the published
 * formula.
 */
public class CoordinateConverter {

    public enum CoordType {
        BAIDU
    }

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private CoordType from;
    private DPoint point;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public CoordinateConverter coord(DPoint point) {
        this.point = point;
        return this;
    }

    public DPoint convert() throws Exception {
        // Only BAIDU works here; AMap's converter also takes GPS and other sources.
        if (from != CoordType.BAIDU || point == null) {
            throw new IllegalStateException("needs from(CoordType.BAIDU) and coord(point) first");
        }
        double x = point.getLongitude() - 0.0065;
        double y = point.getLatitude() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new DPoint(z * Math.sin(theta), z * Math.cos(theta));
    }
}
