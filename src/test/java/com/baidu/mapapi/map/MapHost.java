package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Plays the phone's part on the stand-in map: a tap at a point, or a drag of the marker that ends
 * at a new place, delivered to the listeners that the screen gave the map.
 */
public final class MapHost {

    private MapHost() {
    }

    public static void tap(MapView view, LatLng point) {
        view.getMap().mapClickListener.onMapClick(point);
    }

    public static void drag(MapView view, LatLng to) {
        BaiduMap.OnMarkerDragListener listener = view.getMap().markerDragListener;
        Marker marker = new Marker(to);
        listener.onMarkerDragStart(marker);
        listener.onMarkerDrag(marker);
        listener.onMarkerDragEnd(marker);
    }
}
