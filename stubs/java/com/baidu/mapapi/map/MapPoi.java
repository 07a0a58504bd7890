// Stand-in for the Baidu map SDK (a renderer on Baidu's servers, not rebuilt here): only the
// members that the app calls, over a small table of real places.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A place on the map that a tap hit. */
public class MapPoi {

    private final LatLng mPosition;

    MapPoi(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
