// Stand-in for the Baidu map SDK's MarkerOptions: a marker to add to a map, here only its
// position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions {

    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
