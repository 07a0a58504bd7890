// Stand-in for the Baidu map SDK (a renderer on Baidu's servers, not rebuilt here): only the
// members that the app calls, over a small table of real places.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map's centre or zoom; a null part stays as it is. */
public class MapStatusUpdate {

    final LatLng center;
    final Float zoom;

    MapStatusUpdate(LatLng center, Float zoom) {
        this.center = center;
        this.zoom = zoom;
    }
}
