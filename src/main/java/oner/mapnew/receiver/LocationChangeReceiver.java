/*
 * Checks a location broadcast against a geofence whose centre and radius are saved as strings in
 * the "User_Info" preferences. It vibrates when the inside/outside state changes: 2000 ms on
 * leaving and 500 ms on entering. It then saves the new state for the next broadcast. An unset
 * centre or radius reads as "0".
 */
package oner.mapnew.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import oner.mapnew.map.Map;
import oner.mapnew.utils.CommonUtils;
import oner.mapnew.utils.VibratorUtil;

public class LocationChangeReceiver extends BroadcastReceiver {
	
	private static final String TAG = "LocationChangeReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences settings = context.getSharedPreferences("User_Info", Activity.MODE_PRIVATE);
		double lat = Double.valueOf(settings.getString("Latitude", "0"));
		double lon = Double.valueOf(settings.getString("Longitude", "0"));
		double r = Double.valueOf(settings.getString("Radius", "0"));	
		
		boolean bIs_InFence = settings.getBoolean("Is_InFence", false);
		
		// Without a "Current_Location" extra nothing runs, so the saved inside/outside flag stays
		// unchanged.
		Location local = intent.getParcelableExtra("Current_Location");
		if(local!=null) {
			Log.i(TAG, CommonUtils.GetCurrentTime("HH:mm:ss--->")+local.getLatitude()+","+local.getLongitude());
		    float distance = Map.distanceBetween(local.getLatitude(), local.getLongitude(), lat, lon);

		    Log.i(TAG, "Distance--->"+distance);
		    
		    // Example with r = 100: if the flag was true and distance is 150, the first branch
		    // vibrates for 2000 ms. Lines below then store false, so a second reading of 150 does
		    // not vibrate again.
		    if(bIs_InFence && distance >r) {
		    	
		    	//已从围栏出来
		    	VibratorUtil.Vibrate(context, 2000);
		    	
		    } else if(bIs_InFence ==false && distance <=r) {
		    	
		    	//已进入围栏
		    	VibratorUtil.Vibrate(context, 500);
		    }
		    
		    // A distance exactly equal to r counts as inside, which matches the <= test used for
		    // entering.
		    if(distance > r) {
		    	bIs_InFence = false;
		    }else {
		    	bIs_InFence = true;
		    }
		    // commit() writes synchronously, so the next broadcast reads the updated flag.
		    settings.edit().putBoolean("Is_InFence", bIs_InFence).commit();
		}
	}
	
}
