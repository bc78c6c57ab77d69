/*
 * Read-only map view of one saved spending entry, looked up by the "_id" extra. onCreate loads the
 * row and places a marker and a red text label (title and currency-formatted cost) at its stored
 * point, or at a fixed fallback point when none is stored. It also shows the entry's photo when it
 * has a path, then zooms in on the point. The share menu item snapshots the map, and shareSpending
 * draws that snapshot with the photo view onto a background image, saves it to the media store and
 * opens a send chooser. The database adapter stays open from onCreate to onDestroy, and the
 * MapView follows the activity's resume, pause and destroy.
 */
package com.brivitix.cardfin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.brivitix.cardfin.entity.SpendActivity;
import com.brivitix.core.app.ActivityBase;
import com.brivitix.core.db.CommonDbAdapter;
import com.brivitix.core.utils.ImageUtils;
import com.brivitix.core.utils.JSONUtils;
import com.brivitix.core.utils.Validate;

import java.text.NumberFormat;

public class SpendActLocationMapActivity extends ActivityBase {

	MapView mMapView = null;
	private BaiduMap mBaiduMap;
	
	private boolean isEdit = false;
	/**
	 * Callers must pass the id of a saved row, since spend is read directly after getEntry.
	 */
	private long spendId = -1;
	private CommonDbAdapter dbHelper;
	private SpendActivity spend = null;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.spending_share_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		
		switch (item.getItemId()) {
		case R.id.item_spending_share:
			 // The snapshot arrives asynchronously; the callback formats share_spending_desc with
			 // spend's cost, title and note and passes the map bitmap to shareSpending along with
			 // the photo view.
			 mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {  
				  
		            @Override  
		            public void onSnapshotReady(Bitmap bmMap) {  
		            	String desc = String.format(SpendActLocationMapActivity.this.getString(R.string.share_spending_desc), spend.getTotalCost(), spend.getTitle(), spend.getNote());
		            	shareSpending(SpendActLocationMapActivity.this, 
		            			SpendActLocationMapActivity.this.findViewById(R.id.imageViewPhoto), 
		            			desc, bmMap);  
		            }  
		        });   
			consumed=true;
			break;
		}
		// Returning false for other items leaves them to the framework.
		return consumed;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		spendId = getIntent().getLongExtra("_id", -1);
		isEdit = spendId!=-1;
		
		this.dbHelper = new CommonDbAdapter(this);
		dbHelper.open();
		spend = this.dbHelper.getEntry(
				SpendActivity.class, spendId);
		
		String location = spend.getLocation();
		// Fixed fallback used when the entry's location is null or only blanks; otherwise the
		// stored string is parsed by JSONUtils.getLatLng.
		LatLng point = new LatLng(39.963175, 116.400244);
		if(location!=null && !(location.trim().equals(""))){
			point = JSONUtils.getLatLng(location);
		}
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
       	setContentView(R.layout.spend_act_location_map);
		mMapView = (MapView) findViewById(R.id.bmapView);
		ImageView image = (ImageView) findViewById(R.id.imageViewPhoto);
		
		//获取地图控制器
		mBaiduMap =mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		// ext1 holds the photo path written by the add screen. An entry without one hides the
		// photo view, while a path that can't be decoded leaves the view visible but empty.
		String path = spend.getExt1();
		if(path!=null){
			Bitmap bitmapPhoto = ImageUtils.lessenUriImage(path);
			if(bitmapPhoto!=null){
				image.setImageBitmap(bitmapPhoto);
			}
		}else{
			image.setVisibility(View.GONE);
		}
		
		//构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
		.fromResource(R.drawable.place);
		//构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions()
		    .position(point)
		    .icon(bitmap);
		//在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
		
		// Formatted in the device locale; with a title the label reads title:cost, e.g. Lunch and
		// 12.5 give Lunch:$12.50 in a US locale, and without one it shows just the cost.
		String totalCost = NumberFormat.getCurrencyInstance().format(spend.getTotalCost());
		String mapText = totalCost;
		if(Validate.validString(spend.getTitle())){
			mapText = String.format("%s:%s", spend.getTitle(), totalCost);
		}
		OverlayOptions ooText= new TextOptions()
	    .fontSize(24)
	    .fontColor(0xFFCC0000)
	    .text(mapText)
	    .rotate(0)
	    .position(point);
		//在地图上添加Text Option，并显示
		mBaiduMap.addOverlay(ooText);
		
		//将地图移到到最后一个经纬度位置
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, 18);
     	mBaiduMap.animateMapStatus(u);
		
	}

	@Override
	protected void onDestroy() {
		// The MapView is torn down before the adapter it doesn't use is closed, then the base
		// class finishes.
		mMapView.onDestroy();
		this.dbHelper.close();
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
	
	/**
	 * Static, so any screen with a Context that can start activities may share. The background
	 * image fixes the output size. v's drawing cache and the map are each fitted to 96% of that
	 * width, centred horizontally and stacked photo above map. The cover image is drawn last over
	 * the top-left corner.
	 */
	public static void shareSpending(Context con,View v, String desc, Bitmap bmMap){
    	String subject = con.getString(R.string.share_spending);
        String content = con.getString(R.string.share_spending)+":"+desc; 
         
    	//从当前activity中获取视图，进行分享;
  	  	v.setDrawingCacheEnabled(true);
        
        Bitmap cacheBitmap = v.getDrawingCache();
        Bitmap bottomBitmap = BitmapFactory.decodeResource(con.getResources(), R.drawable.bottom_wood1);
       
        Bitmap coverBitmap = BitmapFactory.decodeResource(con.getResources(), R.drawable.cover_cardfin_icon);
        
       	int width = bottomBitmap.getWidth();
       	int height = bottomBitmap.getHeight();
        
       	Bitmap outputBitmap = Bitmap.createBitmap(width, height,
        		Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(bottomBitmap, 0, 0, null);
        
        if(cacheBitmap!=null){
        	// With a 1000-pixel-wide background, both images fit to 960 and start at x 20; with a
        	// background 1600 high and images 600 and 700 high, topPadding is 150 and the map
        	// starts at y 750.
        	Bitmap fwBitmap = ImageUtils.fitWidthBitmap(cacheBitmap, (width*96)/100);
            
            int fwWidth = fwBitmap.getWidth();
            int fwHeight = fwBitmap.getHeight();
            
            Bitmap fwBitmap4map = ImageUtils.fitWidthBitmap(bmMap, (width*96)/100);
            
        	int fwWidth4map = fwBitmap4map.getWidth();
            int fwHeight4map = fwBitmap4map.getHeight();
            
            int topPadding = (height-(fwHeight+fwHeight4map))/2;
            
            canvas.drawBitmap(fwBitmap, (width-fwWidth)/2, topPadding, null);
            canvas.drawBitmap(fwBitmap4map, (width-fwWidth4map)/2, topPadding+fwHeight, null);
        }else{
        	// When the view yields no drawing cache, only the map is drawn, centred vertically on
        	// its own.
        	Bitmap fwBitmap4map = ImageUtils.fitWidthBitmap(bmMap, (width*96)/100);
        	int fwWidth4map = fwBitmap4map.getWidth();
            int fwHeight4map = fwBitmap4map.getHeight();
            int topPadding = (height-fwHeight4map)/2;
            canvas.drawBitmap(fwBitmap4map, (width-fwWidth4map)/2, topPadding, null);
        }
        
        canvas.drawBitmap(coverBitmap, 0, 0, null);
        
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        
        //存储图片到SD卡
        String path = MediaStore.Images.Media.insertImage(con.getContentResolver(), 
        		outputBitmap, subject, null);
        if (path == null){
            Toast.makeText(con, R.string.sd_card_not_avaiable, Toast.LENGTH_LONG).show();
        }else{
        	Uri screenshotUri = Uri.parse(path);  
            Intent sendIntent = new Intent(Intent.ACTION_SEND);  
                     
            //发送内容数据
            sendIntent.setType("image/png");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            sendIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            //选择分享方式
            con.startActivity(Intent.createChooser(sendIntent, con.getString(R.string.share_spending)));
        	
        }
    }
}
