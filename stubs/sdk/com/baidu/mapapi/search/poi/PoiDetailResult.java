// Stand-in for the Baidu map SDK's PoiDetailResult: the detail of one place (never searched for
// here, so never delivered).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
