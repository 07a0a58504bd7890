// Stand-in for the Baidu map SDK (a renderer on Baidu's servers, not rebuilt here): only the
// members that the app calls, over a small table of real places.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** A view shown over the map at a point. */
public class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    final View view;
    final LatLng position;

    public InfoWindow(View view, LatLng position, final OnInfoWindowClickListener listener) {
        this.view = view;
        this.position = position;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInfoWindowClick();
            }
        });
    }
}
