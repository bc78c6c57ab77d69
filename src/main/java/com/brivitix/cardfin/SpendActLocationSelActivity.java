/*
 * Map picker that lets the user place a point and returns it to the caller. It opens at the point
 * passed as a string in the "location" extra and shows a draggable marker there. point stays in
 * step with the marker, updated when a drag ends or when the map is tapped. The done menu item
 * sends point back as a string under "location" with RESULT_OK; leaving any other way sets no
 * result, so the caller sees RESULT_CANCELED.
 */
package com.brivitix.cardfin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.brivitix.core.app.ActivityBase;
import com.brivitix.core.utils.JSONUtils;

public class SpendActLocationSelActivity extends ActivityBase implements
		BaiduMap.OnMapClickListener {

	MapView mMapView = null;
	private BaiduMap mBaiduMap;

	/**
	 * Current choice; it starts from the caller's extra, which must be present because the marker
	 * and camera are placed at it.
	 */
	private LatLng point = null;
	private Marker mMarker = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.spend_act_location_sel_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()) {
		case R.id.item_spendact_location_sel_done:
			Bundle bundle = new Bundle();
			// Same string form as the input extra, so the caller can pass it back here unchanged
			// on a later pick.
			bundle.putString("location", JSONUtils.getLatLngString(point));

			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);

			this.finish();

			consumed = true;
			break;
		}
		return consumed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String pointString = getIntent().getStringExtra("location");
		point = JSONUtils.getLatLng(pointString);

		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.spend_act_location_sel);

		mMapView = (MapView) findViewById(R.id.bmapLocationView);

		// 获取地图控制器
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.place);
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions option = new MarkerOptions().position(point)
				.icon(bitmap).draggable(true);
		// 在地图上添加Marker，并显示
		mMarker = (Marker) mBaiduMap.addOverlay(option);

		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// Only the final position counts; intermediate drag steps don't change point.
				point = marker.getPosition();
			}

			@Override
			public void onMarkerDragStart(Marker marker) {
			}
		});

		mBaiduMap.setOnMapClickListener(this);

		// 将地图移到到最后一个经纬度位置
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, 16);
		mBaiduMap.animateMapStatus(u);
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onMapClick(LatLng latlng) {
		// A tap moves the marker and point together, so a later drag or done action starts from
		// the tapped spot.
		mMarker.setPosition(latlng);
		point = latlng;

	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

}
