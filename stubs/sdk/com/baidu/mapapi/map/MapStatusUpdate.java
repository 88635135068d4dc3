// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of a map's state, here only the
// position to centre on.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
