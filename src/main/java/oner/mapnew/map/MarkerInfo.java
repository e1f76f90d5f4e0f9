/*
 * Holds one device's details as strings, filled from a JSON object with the keys device_id,
 * device_name, latitude, longitude, speed, mileage and data_time. Status, fuel level and address
 * are not read from JSON and are set to empty strings. Map passes an instance to
 * CustomWindowAdapter, and every field also has a plain getter and setter.
 */
package oner.mapnew.map;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkerInfo {

    private static final String TAG = "MarkerInfo";

    private String mStringId;
    private String mStringName;
    private String mStringLatitude;
    private String mStringLongitude;
    private String mStringStatus;
    private String mStringSpeed;
    private String mStringFuelLevel;
    private String mStringMileage;
    private String mStringTime;
    private String mStringAddress;

    public MarkerInfo() {}

    /**
     * Ignores the boolean result; on failure the object is left partly filled, so call
     * setMarkerInfo directly when success must be known.
     */
    public MarkerInfo(JSONObject jsonObject) {
        setMarkerInfo(jsonObject);
    }

    /**
     * set the info
     *
     * @param jsonObject
     * @return
     */
    public boolean setMarkerInfo(JSONObject jsonObject) {
        // Fields are assigned in order, so when a key is missing getString throws, the fields
        // before it hold new values, the fields after it keep their earlier ones, and false is
        // returned. Android's getString converts numbers to text, so a numeric latitude of 31.2 is
        // stored as "31.2".
        try {
            mStringId = jsonObject.getString("device_id");
            mStringName = jsonObject.getString("device_name");
            mStringLatitude = jsonObject.getString("latitude");
            mStringLongitude = jsonObject.getString("longitude");
            // Reset to empty on every call, overwriting any value set through the setters.
            mStringStatus = "";
            mStringSpeed = jsonObject.getString("speed");
            mStringFuelLevel = "";
            mStringMileage = jsonObject.getString("mileage");
            mStringTime = jsonObject.getString("data_time");
            mStringAddress = "";
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "MarkerInfo set failed.");
            return false;
        }
    }

    public String getStringId() {
        return mStringId;
    }

    public void setStringId(String stringId) {
        this.mStringId = stringId;
    }

    public String getStringName() {
        return mStringName;
    }

    public void setStringName(String stringName) {
        this.mStringName = stringName;
    }

    public String getStringLatitude() {
        return mStringLatitude;
    }

    public void setStringLatitude(String stringLatitude) {
        this.mStringLatitude = stringLatitude;
    }

    public String getStringLongitude() {
        return mStringLongitude;
    }

    public void setStringLongitude(String stringLongitude) {
        this.mStringLongitude = stringLongitude;
    }

    public String getStringStatus() {
        return mStringStatus;
    }

    public void setStringStatus(String stringStatus) {
        this.mStringStatus = stringStatus;
    }

    public String getStringSpeed() {
        return mStringSpeed;
    }

    public void setStringSpeed(String stringSpeed) {
        this.mStringSpeed = stringSpeed;
    }

    public String getStringFuelLevel() {
        return mStringFuelLevel;
    }

    public void setStringFuelLevel(String stringFuelLevel) {
        this.mStringFuelLevel = stringFuelLevel;
    }

    public String getStringMileage() {
        return mStringMileage;
    }

    public void setStringMileage(String stringMileage) {
        this.mStringMileage = stringMileage;
    }

    public String getStringTime() {
        return mStringTime;
    }

    public void setStringTime(String stringTime) {
        this.mStringTime = stringTime;
    }

    public String getStringAddress() {
        return mStringAddress;
    }

    public void setStringAddress(String stringAddress) {
        this.mStringAddress = stringAddress;
    }
}
