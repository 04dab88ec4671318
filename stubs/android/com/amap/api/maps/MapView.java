package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Stand-in for the AMap map SDK's MapView (the map renderer can't run here): a plain FrameLayout
 * with no map tiles. Each marker is a clickable ImageView child showing the marker's icon, tagged
 * with its Marker (content description: its title), placed from the view's centre by its Web
 * Mercator offset from the camera target at the camera zoom. A click calls the AMap's
 * OnMarkerClickListener with that Marker.
 */
public class MapView extends FrameLayout {
    private static final int TILE_SIZE_DP = 256;

    private AMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    // No renderer to start, pause or save: the lifecycle calls have nothing to drive but the
    // marker views, which go with the map.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        removeMarkerViews();
    }

    void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(marker.getIcon().getResourceId());
        view.setTag(marker);
        view.setContentDescription(marker.getTitle());
        view.setClickable(true);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMap().onMarkerViewClicked(marker);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        place(view, marker.getPosition());
    }

    void removeMarkerViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() instanceof Marker) {
                removeViewAt(i);
            }
        }
    }

    void placeMarkerViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                place(child, ((Marker) child.getTag()).getPosition());
            }
        }
    }

    private void place(View view, LatLng position) {
        LatLng target = getMap().getCameraTarget();
        double worldSize = TILE_SIZE_DP * getResources().getDisplayMetrics().density
                * Math.pow(2, getMap().getCameraZoom());
        double dx = (position.longitude - target.longitude) / 360 * worldSize;
        double dy = (mercatorY(target.latitude) - mercatorY(position.latitude)) / (2 * Math.PI) * worldSize;
        view.setTranslationX((float) dx);
        view.setTranslationY((float) dy);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }
}
