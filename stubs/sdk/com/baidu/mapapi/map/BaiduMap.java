// Stand-in for the Baidu map SDK's BaiduMap: the state of one MapView, here the position at its
// centre and the positions of its markers, which the MapView draws.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BaiduMap {

    private final MapView mapView;
    LatLng target;
    final ArrayList<LatLng> markers = new ArrayList<LatLng>();

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        target = update.target;
        mapView.invalidate();
    }

    // The SDK takes any OverlayOptions; markers are the only overlays here.
    public void addOverlay(MarkerOptions options) {
        markers.add(options.position);
        mapView.invalidate();
    }
}
