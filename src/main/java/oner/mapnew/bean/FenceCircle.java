package oner.mapnew.bean;

import java.io.Serializable;

/**
 * Fence centre and radius in metres; the setters take the text of the fence dialog's fields.
 */
public class FenceCircle implements Serializable {
	private static final long serialVersionUID = 1L;
	private double mLatitude;
	private double mLongitude;
	private double mRadius;

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(String latitude) {
		this.mLatitude = Double.valueOf(latitude);
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(String longitude) {
		this.mLongitude = Double.valueOf(longitude);
	}

	public double getRadius() {
		return mRadius;
	}

	public void setRadius(String radius) {
		this.mRadius = Double.valueOf(radius);
	}
}
