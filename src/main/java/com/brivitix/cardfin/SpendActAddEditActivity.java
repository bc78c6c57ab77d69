/*
 * Screen that records one spending entry for the card whose id arrives in the launching intent's
 * "card_id" extra. While the screen is visible, a location client runs and the latest fix is kept.
 * The photo button asks the camera to write a JPEG into a prepared file, and the location button
 * opens the map picker at that fix. The done menu item reads the cost, title and note, attaches
 * the picked point (or else the latest fix) and the photo path, and stamps the current time. It
 * then inserts the row through CommonDbAdapter and closes with RESULT_OK. The capture file and the
 * picked point survive recreation through the saved-instance bundle.
 */
package com.brivitix.cardfin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivitix.cardfin.entity.SpendActivity;
import com.brivitix.core.app.ActivityBase;
import com.brivitix.core.db.CommonDbAdapter;
import com.brivitix.core.utils.ImageUtils;
import com.brivitix.core.utils.JSONUtils;
import com.brivitix.core.utils.Validate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SpendActAddEditActivity extends ActivityBase implements
        View.OnClickListener {
	
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the replies apart by these
	 * and by CardListActivity.RC_SEL_LOCATION_IN_MAP for the map picker, so all three must stay
	 * distinct.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1100;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 1101;

	/**
	 * Built in onCreate, started in onStart and stopped in onStop, so fixes arrive only while the
	 * screen is visible; onStart relies on onCreate having created it first.
	 */
	private LocationClient mLocationClient;
	/**
	 * Latest fix from the listener, null until the first one arrives. It is not written to the
	 * saved-instance bundle, so after recreation it stays null until onStart restarts the client
	 * and a new fix comes in.
	 */
	private BDLocation savedLocation;

	/**
	 * Both values are applied to the client by InitLocation; the coordinate type sets the system
	 * of the latitude/longitude pairs later stored or sent to the map picker.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";

    private static final String KEY_MEDIA_FILE = "media_file";
    private static final String KEY_SELECTED_LOCATION = "selected_location";

    private CommonDbAdapter dbHelper;
    private long cardId;
    /**
     * Point chosen in the map picker, in the string form that activity returns under "location";
     * when set, it wins over savedLocation at save time.
     */
    private String selectedLocationStr;
    private BDLocationListener locationListener;
    /**
     * Capture target, assigned inside getOutputMediaFile before the camera starts; read back for
     * the preview and stored as the entry's ext1 path.
     */
    private File mediaFile;
    /**
     * Uri form of the same file, handed to the camera; unlike mediaFile it is not put in the
     * saved-instance bundle, so later steps read mediaFile instead.
     */
    private Uri fileUri;
    
    @Override
    protected void onStart() {
    	super.onStart();
    	mLocationClient.start();
    }
    
    @Override
    protected void onStop() {
    	mLocationClient.stop();
    	super.onStop();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras() must be non-null, so the screen has to be launched with extras; a missing
		// "card_id" key makes getLong return 0.
		cardId = bundle.getLong("card_id");
		// The system may destroy this screen while the camera or the map picker runs; the capture
		// file and the picked point come back with it.
		if(savedInstanceState != null) {
			String mediaPath = savedInstanceState.getString(KEY_MEDIA_FILE);
			if(mediaPath != null) {
				mediaFile = new File(mediaPath);
			}
			selectedLocationStr = savedInstanceState.getString(KEY_SELECTED_LOCATION);
		}

		setContentView(R.layout.add_or_edit_spendact);
		
		ImageButton btnCamera = (ImageButton) findViewById(R.id.imageButtonPhoto);
		btnCamera.setOnClickListener(this);
		ImageButton btnLocation = (ImageButton) findViewById(R.id.imageButtonLocation);
		btnLocation.setOnClickListener(this);
		
		this.dbHelper = new CommonDbAdapter(this);
        
		// Options and listener are both set up here, so the client is fully configured before
		// onStart calls start().
		mLocationClient = new LocationClient(getApplicationContext());
		InitLocation();
		//注册监听函数
		setupLocationUpdating();
		
	}
	
	private void setupLocationUpdating(){
		// Each non-null fix replaces savedLocation; a null callback returns early, so the previous
		// fix is kept.
		locationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null)
					return;
				savedLocation = location;
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}
			}
		};
		
		mLocationClient.registerLocationListener(locationListener); 
	}
	
	/**
	 * Guarded because the listener exists only after setupLocationUpdating; runs from onDestroy,
	 * after onStop has already stopped the client.
	 */
	private void teardownLocationUpdating(){
		if(locationListener!=null){
			mLocationClient.unRegisterLocationListener(locationListener);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_or_edit_spendact_menu, menu);
		return true;
	}

	protected boolean validated() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_add_or_edit_spendact_done:

			// Cost is the only required field; on failure the toast shows and break leaves the
			// screen open with the typed input kept.
			EditText etTotalCost = (EditText) findViewById(R.id.etSpendActTotalCost);
            if (!Validate.hasText(etTotalCost)) {
                Toast.makeText(this, R.string.valid_cost,
                        Toast.LENGTH_LONG).show();
                break;
            }
            
            EditText etNote = (EditText) findViewById(R.id.etSpendActNote);
            EditText etTitle = (EditText) findViewById(R.id.etSpendActTitle);
            
            // Title and note may be empty strings and are stored as typed.
            String title = etTitle.getText().toString();
            String note = etNote.getText().toString();
            float totalCost;
            try {
                totalCost = Float.parseFloat(etTotalCost.getText()
                        .toString());
            } catch (NumberFormatException e) {
                // Such as a lone "." or "1,5": shown and kept open like an empty cost.
                Toast.makeText(this, R.string.valid_cost,
                        Toast.LENGTH_LONG).show();
                break;
            }

            SpendActivity newSpend = new SpendActivity();
            newSpend.setTotalCost(totalCost);
            newSpend.setNote(note);
            newSpend.setTitle(title);
            
            // Priority: the point picked on the map, else the latest fix converted by
            // JSONUtils.getLatLngString, else the entry gets no location.
            if(selectedLocationStr!=null){
            	newSpend.setLocation(selectedLocationStr);
            }else{
            	if(savedLocation!=null){
                	newSpend.setLocation(JSONUtils.getLatLngString(savedLocation));
                }
            }

            newSpend.setCard_id(cardId);
            // Stored as a plain file path, the form ImageUtils.lessenUriImage reads back on the
            // map screen.
            if(mediaFile!=null){
                //设置拍照文件路径
                Uri uri = Uri.fromFile(mediaFile);
                newSpend.setExt1(uri.getPath());
            }
            
            // Stamped at save time, not when the screen opened; the pattern gives 19 characters
            // with a 24-hour clock in the device's default time zone.
            Calendar c = Calendar.getInstance();
            Date current = c.getTime();
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            newSpend.setActDateTime(sf.format(current));

            // The adapter is opened only around this single insert and closed right after, whether
            // or not the insert succeeded.
            this.dbHelper.open();

            // -1 marks a failed insert; it is reported only by this toast, and the screen still
            // finishes with RESULT_OK below.
            if (this.dbHelper.insertEntry(newSpend) == -1) {
                Toast.makeText(this, R.string.add_cost_failed,
                        Toast.LENGTH_LONG).show();
            }

            this.dbHelper.close();

			// The result carries an empty bundle, so the caller learns only that the done action
			// completed.
			Bundle bundle = new Bundle();

			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);

			this.finish();

			break;
		}
		return true;
	}

	/**
	 * Writes the two keys onCreate reads back; savedLocation and fileUri are not included.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mediaFile != null) {
			outState.putString(KEY_MEDIA_FILE, mediaFile.getPath());
		}
		// Put even when null; restoring it then yields null, which is the same as no pick.
		outState.putString(KEY_SELECTED_LOCATION, selectedLocationStr);
	}

	@Override
	protected void onDestroy() {
		this.teardownLocationUpdating();
		super.onDestroy();
	}
	
	/**
	 * A scan span of 1000 asks for a repeated fix about every second while the client is started,
	 * so savedLocation keeps tracking the device; address details are requested too.
	 */
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		
		//可选，设置定位模式，默认高精度
		option.setLocationMode(tempMode);

		//可选，设置返回经纬度坐标类型，默认gcj02
		option.setCoorType(tempcoor);

		//可选，设置发起定位请求的间隔，int类型，单位ms
		//如果设置为0，则代表单次定位，即仅定位一次，默认为0
		//如果设置非0，需设置1000ms以上才有效
		int span=1000;
		option.setScanSpan(span);
		
		//可选，设置是否需要地址信息，默认不需要
		option.setIsNeedAddress(true);
		
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonPhoto:
			// EXTRA_OUTPUT makes the camera write the full image into the prepared file; if no
			// file could be made, the camera is not started and the toast reports the storage as
			// not ready.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
	        if(fileUri!=null){
	        	intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	        }else{
	        	Toast.makeText(this, R.string.sd_card_not_ready, Toast.LENGTH_LONG).show();
	        }
	        
			break;
            
		case R.id.imageButtonLocation:
			this.chooseLocationInMap();
			break;
		}
	}
	
	/**
	 * 调用地点
	 */
	private void chooseLocationInMap(){
		// Does nothing until a first fix has arrived, because the picker takes its starting point
		// from the "location" extra; its reply comes back under RC_SEL_LOCATION_IN_MAP.
		Intent mapIntent = new Intent(this, SpendActLocationSelActivity.class);
		if(savedLocation!=null){
			mapIntent.putExtra("location", JSONUtils.getLatLngString(savedLocation));
	        startActivityForResult(mapIntent, CardListActivity.RC_SEL_LOCATION_IN_MAP);  
		}
	}
	
	/** Create a file Uri for saving an image or video */
    private Uri getOutputMediaFileUri(int type){
    	
    	// Returns null when getOutputMediaFile fails, which onClick treats as storage not ready.
    	File file = getOutputMediaFile(type);
    	
    	if(file!=null){
    		return Uri.fromFile(file);
    	}else{
    		return null;
    	}
        
    }

    /** Create a File for saving an image or video */
    private File getOutputMediaFile(int type){
    	File file = null;

        // A CardFin folder under the shared public Pictures directory, created on first use; if
        // mkdirs fails, the method returns null and logs under MEDIA_DIR.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                  Environment.DIRECTORY_PICTURES), MEDIA_DIR);

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d(MEDIA_DIR, "failed to create directory");
                return file;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == MEDIA_TYPE_IMAGE){
            // Assigning mediaFile here is a side effect callers depend on; an unknown type returns
            // null and leaves mediaFile unchanged.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
            file = mediaFile;
        } else if(type == MEDIA_TYPE_VIDEO) {
        	mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
            file = mediaFile;
        } else {
            return file;
        }
        
        return file;
    }

    /**
     * Type codes accepted by getOutputMediaFile; MEDIA_DIR is both the folder name and the log
     * tag.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final String MEDIA_DIR = "CardFin";
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The preview reads mediaFile rather than fileUri, because only mediaFile is restored if
        // the screen was recreated while the camera ran. A cancelled capture leaves the preview
        // and icon unchanged.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Image captured and saved to fileUri specified in the Intent
                ImageView photoView = (ImageView)findViewById(R.id.imageViewPhoto);
                ImageButton btnCamera = (ImageButton) findViewById(R.id.imageButtonPhoto);
                btnCamera.setImageResource(R.drawable.ic_action_camera);
                // Reads back the file the camera was told to write, at a reduced size. A file that
                // can't be read leaves the preview empty.
                Bitmap bmp = ImageUtils.lessenUriImage(mediaFile.getPath());
                photoView.setImageBitmap(bmp);
                
            }
        }
        
        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Video captured and saved to fileUri specified in the Intent
                Toast.makeText(this, "Video saved to:n" +
                         data.getData(), Toast.LENGTH_LONG).show();
            }
        }
        
        // The picker's point string is stored as is, and the button icon switches to show that a
        // place is set; a cancelled pick keeps any earlier choice.
        if (requestCode == CardListActivity.RC_SEL_LOCATION_IN_MAP) {
	       if(resultCode==RESULT_OK){
	    	  this.selectedLocationStr = data.getStringExtra("location");
	    	  ImageButton btnLocation = (ImageButton) findViewById(R.id.imageButtonLocation);
	    	  btnLocation.setImageResource(R.drawable.place);   
	       }
        }
    }
}
