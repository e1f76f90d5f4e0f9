/*
 * Supplies the Google Maps info window for markers, filled with one device's details. The map
 * first calls getInfoWindow, and because that returns null, the map keeps its default window frame
 * and calls getInfoContents for the body. getInfoContents inflates the tooltip layout, stretches
 * it to the screen width and copies the MarkerInfo strings given to the constructor into its text
 * views.
 */
package oner.mapnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import oner.mapnew.map.MarkerInfo;
import oner.mapnew.ui.R;
import oner.mapnew.utils.CommonUtils;

public class CustomWindowAdapter implements GoogleMap.InfoWindowAdapter {
	private Context mContext;
	/**
	 * Shared by every marker this adapter serves: the marker argument is never read, so every
	 * window shows these same details.
	 */
	private MarkerInfo mMarkerInfo;
	LayoutInflater inflater = null;

	public CustomWindowAdapter(Context activity, LayoutInflater inflater, MarkerInfo markerInfo) {
		this.mContext = activity;
		this.inflater = inflater;
		this.mMarkerInfo = markerInfo;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View popup = inflater.inflate(R.layout.marker_tooltip, null);
		// 设置内容布局的宽为屏幕宽度
		LinearLayout.LayoutParams layout =new LinearLayout.LayoutParams(CommonUtils.getDisplaySize(mContext)[0],LinearLayout.LayoutParams.WRAP_CONTENT);  
		popup.setLayoutParams(layout);
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View popup = inflater.inflate(R.layout.marker_tooltip, null);
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Width in pixels from the default display, e.g. 1080 on a 1080x1920 screen, so the popup
		// spans the whole screen while its height still wraps the content.
		int width = wm.getDefaultDisplay().getWidth();
		// 设置内容布局的宽为屏幕宽度
		LinearLayout.LayoutParams layout =new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);  
		popup.setLayoutParams(layout);
		
		// With no MarkerInfo, the popup is returned with whatever text the layout itself defines.
		if (mMarkerInfo != null) {// 绑定数据
			// 设备ID
			TextView tvId = (TextView) popup.findViewById(R.id.tv_marker_id);
			tvId.setText(mMarkerInfo.getStringId());
			// 设备名称
			TextView tvName = (TextView) popup.findViewById(R.id.tv_marker_name);
			tvName.setText(mMarkerInfo.getStringName());
			// 设备纬度
			TextView tvLatitude = (TextView) popup.findViewById(R.id.tv_marker_latitude);
			tvLatitude.setText(mMarkerInfo.getStringLatitude());
			// 设备经度
			TextView tvLongitude = (TextView) popup.findViewById(R.id.tv_marker_longtitude);
			tvLongitude.setText(mMarkerInfo.getStringLongitude());
			// 设备状态
			TextView tvStatus = (TextView) popup.findViewById(R.id.tv_marker_status);
			tvStatus.setText(mMarkerInfo.getStringStatus());
			// 车速
			TextView tvSpeed = (TextView) popup.findViewById(R.id.tv_marker_speed);
			tvSpeed.setText(mMarkerInfo.getStringSpeed());
			// 油量
			TextView tvFuelLevel = (TextView) popup.findViewById(R.id.tv_marker_fuel_level);
			tvFuelLevel.setText(mMarkerInfo.getStringFuelLevel());
			// 里程
			TextView tvMileage = (TextView) popup.findViewById(R.id.tv_marker_mileage);
			tvMileage.setText(mMarkerInfo.getStringMileage());
			// 上传时间
			TextView tvTime = (TextView) popup.findViewById(R.id.tv_marker_time);
			tvTime.setText(mMarkerInfo.getStringTime());
		}
		// A fresh view is inflated on each call, so nothing carries over from one opening to the
		// next.
		return popup;
	}
}
