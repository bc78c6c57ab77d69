package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * What the stand-in map was given to show, one line an overlay: "marker lat,lng" or
 * "text TEXT lat,lng".
 */
public final class MapShown {

    private MapShown() {
    }

    public static List<String> overlays(MapView view) {
        List<String> shown = new ArrayList<String>();
        for (OverlayOptions options : view.getMap().overlays) {
            if (options instanceof MarkerOptions) {
                MarkerOptions marker = (MarkerOptions) options;
                shown.add("marker " + at(marker.position));
            } else {
                TextOptions text = (TextOptions) options;
                shown.add("text " + text.text + " " + at(text.position));
            }
        }
        return shown;
    }

    /** Where the map was last moved to, as "lat,lng zoom". */
    public static String status(MapView view) {
        MapStatusUpdate status = view.getMap().mapStatus;
        return at(status.target) + " " + status.zoom;
    }

    private static String at(LatLng point) {
        return point.latitude + "," + point.longitude;
    }
}
