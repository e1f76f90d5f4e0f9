/*
 * Reports the device's last known location by broadcast and is run repeatedly by an alarm.
 * setServiceAlarm schedules or cancels the alarm, each firing runs onHandleIntent on
 * IntentService's worker thread, and isServiceAlarmOn checks for the matching PendingIntent.
 */
package oner.mapnew.app;

import static oner.mapnew.bean.Constant.RECEIVER_CURRENT_LOCATION_KEY;
import static oner.mapnew.bean.Constant.RECEIVER_LOCATION_CHANGE;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public class LocationChangeService extends IntentService {
	private static final String TAG = "LocationChangeService";
	/**
	 * Milliseconds between alarm firings: 5000 is five seconds.
	 */
	private static final int POLL_INTERVAL = 5000;

	private Location mCurrentLocation;

	private LocationManager mLocationManager;
	private String mProvider;

	public LocationChangeService() {
		super(TAG);
		init();
	}

	public LocationChangeService(String name) {
		super(name);
		init();
	}

	private void init() {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mLocationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		// 通过GPS定位
		mProvider = LocationManager.GPS_PROVIDER;
		// Only reads the cached fix; no updates are requested, so the value may be old.
		mCurrentLocation = mLocationManager.getLastKnownLocation(mProvider);
		if (mCurrentLocation == null) {
			// 通过网络定位
			mProvider = LocationManager.NETWORK_PROVIDER;
			mCurrentLocation = mLocationManager.getLastKnownLocation(mProvider);
		}
		Intent intentBroadcast = new Intent(RECEIVER_LOCATION_CHANGE);
		// Sent even when neither provider had a fix, in which case the extra is null.
		intentBroadcast.putExtra(RECEIVER_CURRENT_LOCATION_KEY, mCurrentLocation);
		sendBroadcast(intentBroadcast);
	}

	public static void setServiceAlarm(Context context, boolean isOn) {
		Intent intent = new Intent(context, LocationChangeService.class);
		// Same intent and request code 0 as in isServiceAlarmOn, so both methods refer to the same
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (isOn) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), POLL_INTERVAL, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
			// Cancelling the PendingIntent as well is what makes isServiceAlarmOn, which uses
			// FLAG_NO_CREATE, return false afterwards.
			pendingIntent.cancel();
		}
	}

	public static boolean isServiceAlarmOn(Context context) {
		Intent i = new Intent(context, LocationChangeService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_NO_CREATE);
		return pendingIntent != null;
	}
}
