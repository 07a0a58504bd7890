// Stand-in for the Baidu map SDK (a renderer on Baidu's servers, not rebuilt here): only the
// members that the app calls, over a small table of real places.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Equirectangular about the map's centre, which is the view's centre; one pixel is
 * 360 / (256 * 2^zoom) degrees.
 */
public class Projection {

    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    private double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, mMap.zoom));
    }

    public Point toScreenLocation(LatLng position) {
        double scale = degreesPerPixel();
        return new Point((int) Math.round(mMap.view.getWidth() / 2.0 + (position.longitude - mMap.center.longitude) / scale),
                (int) Math.round(mMap.view.getHeight() / 2.0 - (position.latitude - mMap.center.latitude) / scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = degreesPerPixel();
        return new LatLng(mMap.center.latitude - (point.y - mMap.view.getHeight() / 2.0) * scale,
                mMap.center.longitude + (point.x - mMap.view.getWidth() / 2.0) * scale);
    }
}
