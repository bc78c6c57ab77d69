/*
 * Stand-in for the Baidu map SDK, a map renderer: see com.baidu.mapapi.map.BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Solid fill here; the real SDK draws map tiles.
        setBackgroundColor(0xFFB9D7A8);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

}
