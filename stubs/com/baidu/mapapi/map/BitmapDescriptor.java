/*
 * Stand-in for the Baidu map SDK, a map renderer: see com.baidu.mapapi.map.BaiduMap.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

}
