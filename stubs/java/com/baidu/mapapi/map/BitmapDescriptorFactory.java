// Stand-in for the Baidu map SDK (a renderer on Baidu's servers, not rebuilt here): only the
// members that the app calls, over a small table of real places.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
