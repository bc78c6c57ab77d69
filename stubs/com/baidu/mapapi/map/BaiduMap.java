/*
 * Stand-in for the Baidu map SDK, a map renderer: no map is drawn here. MapView is a plain solid
 * view; its BaiduMap keeps the overlays, the status and the listeners that it is given. Map taps
 * and marker drags come from the host calling those listeners.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final View view;
    final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private int mapType;
    MapStatusUpdate mapStatus;
    OnMapClickListener mapClickListener;
    OnMarkerDragListener markerDragListener;

    BaiduMap(View view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public Overlay addOverlay(OverlayOptions options) {
        overlays.add(options);
        return options.newOverlay();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update;
    }

    /**
     * Hands the callback the map view as it shows.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

}
