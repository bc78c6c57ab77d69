/*
 * Stand-in for the Baidu map SDK, a map renderer: see com.baidu.mapapi.map.BaiduMap.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }

}
