// Stand-in for the Baidu map SDK's PoiResult: the places found by one PoiSearch.searchInCity.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {

    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
    }

    public int getTotalPoiNum() {
        return allPoi.size();
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
