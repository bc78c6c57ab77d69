/*
 * Converts map coordinates to and from JSON text with latitude and longitude keys, so a location
 * can be stored as a string and read back as a LatLng. The BDLocation overload copies its
 * coordinates into a LatLng and reuses the LatLng serializer.
 */
package com.brivitix.core.utils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    
    static final String LAT = "latitude";
    static final String LNG = "longitude";
    
    public static LatLng getLatLng(String location) {
        LatLng resultObj = null;
        
        if (location != null) {
            // A missing key or a non-numeric value throws JSONException, which is logged and
            // leaves the result null.
            try {
                JSONObject result = new JSONObject(location);
                resultObj = new LatLng(result.getDouble(LAT), result.getDouble(LNG));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            
        return resultObj;
    }
              
    public static String getLatLngString(LatLng latlng) {
        // Stays empty if put fails, for example on NaN or infinite coordinates, which JSONObject
        // rejects.
        String result = "";
        
        JSONObject object = new JSONObject();
        try {
            object.put(LAT, latlng.latitude);
            object.put(LNG, latlng.longitude);
            // Produces text such as {"latitude":39.9,"longitude":116.4}, which getLatLng parses
            // back.
            result = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    public static String getLatLngString(BDLocation savedLocation) {
        // Null input gives null, unlike the LatLng overload, which gives an empty string on
        // failure.
        String result = null;
        if (savedLocation != null) {
            LatLng latlng = new LatLng(savedLocation.getLatitude(), savedLocation.getLongitude());
            result = getLatLngString(latlng);
        }
        return result;
    }

}
