// Stand-in for the Baidu map SDK (a renderer on Baidu's servers, not rebuilt here): only the
// members that the app calls, over a small table of real places.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;

/**
 * The map's view. A tap calls onMapPoiClick when a place of the table is within 20 px, else
 * onMapClick with the point under it; a press on a draggable marker, moved and released, drags it.
 */
public class MapView extends FrameLayout {

    private static final int TOUCH_SLOP = 20;

    private final BaiduMap mMap = new BaiduMap(this);
    private Marker mDragging;
    private float mDownX, mDownY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xD8));
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Both onResume and onPause do nothing in this stub, while the SDK's MapView uses them to
     * resume and pause its map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.markers.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point point = new Point((int) event.getX(), (int) event.getY());
        LatLng position = mMap.getProjection().fromScreenLocation(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = null;
                for (Marker marker : mMap.markers) {
                    if (marker.draggable && distance(mMap.getProjection().toScreenLocation(marker.getPosition()), point) <= TOUCH_SLOP) {
                        mDragging = marker;
                        if (mMap.markerDragListener != null) {
                            mMap.markerDragListener.onMarkerDragStart(marker);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag that does not start on a draggable marker leaves the map where it is
                // here, where the SDK's map would pan under it.
                if (mDragging != null) {
                    mDragging.setPosition(position);
                    if (mMap.markerDragListener != null) {
                        mMap.markerDragListener.onMarkerDrag(mDragging);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging != null) {
                    mDragging.setPosition(position);
                    if (mMap.markerDragListener != null) {
                        mMap.markerDragListener.onMarkerDragEnd(mDragging);
                    }
                    mDragging = null;
                } else if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) <= TOUCH_SLOP && mMap.mapClickListener != null) {
                    tap(point, position);
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(Point point, LatLng position) {
        for (PoiInfo place : Places.ALL) {
            if (distance(mMap.getProjection().toScreenLocation(place.location), point) <= TOUCH_SLOP) {
                mMap.mapClickListener.onMapPoiClick(new MapPoi(place.location));
                return;
            }
        }
        mMap.mapClickListener.onMapClick(position);
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
