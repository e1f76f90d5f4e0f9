/*
 * Holds one device's latest position and readings as strings, filled either from a JSON object by
 * setDevice or field by field through the setters.
 */
package oner.mapnew.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {
	private String mDeviceName;
	private String mDeviceId;
	private String mLatitude;
	private String mLongitude;
	private String mMileage;
	private String mSpeed;
	private String mTime;
	/**
	 * Starts false and changes only through setAvailable.
	 */
	private boolean isAvailable = false;

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String mDeviceName) {
		this.mDeviceName = mDeviceName;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(String mDeviceId) {
		this.mDeviceId = mDeviceId;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public void setLatitude(String mLatitude) {
		this.mLatitude = mLatitude;
	}

	public String getLongitude() {
		return mLongitude;
	}

	public void setLongitude(String mLongitude) {
		this.mLongitude = mLongitude;
	}

	public String getMileage() {
		return mMileage;
	}

	public void setMileage(String mMileage) {
		this.mMileage = mMileage;
	}

	public String getSpeed() {
		return mSpeed;
	}

	public void setSpeed(String mSpeed) {
		this.mSpeed = mSpeed;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String mTime) {
		this.mTime = mTime;
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
	
	/**
	 * Fills fields in order and stops at the first missing key. Earlier fields keep their new
	 * values and later ones keep their old values. isAvailable is never set here.
	 */
	public void setDevice(JSONObject object){
		try {
			setDeviceName(object.getString("device_name"));
			setDeviceId(object.getString("device_id"));
			// getString turns numbers into text, so a JSON latitude of 31.2 is stored as "31.2"; a
			// missing key throws and ends the loading early.
			setLatitude(object.getString("latitude"));
			setLongitude(object.getString("longitude"));
			setMileage(object.getString("mileage"));
			setSpeed(object.getString("speed"));
			// The JSON key read here is data_time.
			setTime(object.getString("data_time"));	
		} catch (JSONException e) {
			// The error is only printed, so callers get no signal that the object is partly
			// filled.
			e.printStackTrace();
		}
	}
}
