// Stand-in for the Baidu map SDK (a renderer on Baidu's servers, not rebuilt here): only the
// members that the app calls, over a small table of real places.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

    private final BaiduMap mMap;
    private LatLng mPosition;
    final boolean draggable;

    Marker(BaiduMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.position;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    void setPosition(LatLng position) {
        mPosition = position;
    }

    public void remove() {
        mMap.markers.remove(this);
    }
}
