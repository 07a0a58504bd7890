// Stand-in for the Baidu map SDK (a renderer on Baidu's servers, not rebuilt here): only the
// members that the app calls, over a small table of real places.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The map of a MapView: centre and zoom, listeners, markers and the shown info window. */
public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    final MapView view;
    LatLng center = new LatLng(39.915, 116.404);
    float zoom = 12;
    final List<Marker> markers = new ArrayList<>();
    OnMapClickListener mapClickListener;
    OnMarkerDragListener markerDragListener;
    private InfoWindow mInfoWindow;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.center != null) {
            center = update.center;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        placeInfoWindow();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker(this, (MarkerOptions) options);
        markers.add(marker);
        return marker;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        mInfoWindow = infoWindow;
        view.addView(infoWindow.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            view.removeView(mInfoWindow.view);
            mInfoWindow = null;
        }
    }

    /** Puts the info window's view with its bottom centre at its point. */
    private void placeInfoWindow() {
        if (mInfoWindow != null) {
            Point point = getProjection().toScreenLocation(mInfoWindow.position);
            mInfoWindow.view.measure(0, 0);
            mInfoWindow.view.setTranslationX(point.x - mInfoWindow.view.getMeasuredWidth() / 2f);
            mInfoWindow.view.setTranslationY(point.y - mInfoWindow.view.getMeasuredHeight());
        }
    }
}
