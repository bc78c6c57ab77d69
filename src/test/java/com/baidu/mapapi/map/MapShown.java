package com.baidu.mapapi.map;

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
                shown.add("marker " + marker.position.latitude + "," + marker.position.longitude);
            } else {
                TextOptions text = (TextOptions) options;
                shown.add("text " + text.text + " " + text.position.latitude + "," + text.position.longitude);
            }
        }
        return shown;
    }

    /** Where the map was last moved to, as "lat,lng zoom". */
    public static String status(MapView view) {
        MapStatusUpdate status = view.getMap().mapStatus;
        return status.target.latitude + "," + status.target.longitude + " " + status.zoom;
    }
}
