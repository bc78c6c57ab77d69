/*
 * Stand-in for the Baidu map SDK, a map renderer: see com.baidu.mapapi.map.BaiduMap.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }

}
