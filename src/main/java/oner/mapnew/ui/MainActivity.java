/*
 * Shows tracked devices on a map and lets the user pick one from a two-level popup menu of groups
 * and their devices. The menus are fed by SQL queries whose JSON results are kept in an ACache. A
 * pull-to-refresh runs three queries: groups for the current user, devices, and the latest device
 * status. Each default result handle caches its array and counts in isFinishRefresh, and the third
 * result posts MSG_REFRESH_FINISH to mhandler, which redraws the menus from cache. Menu clicks
 * read only from cache, an optional timed auto-refresh moves the last chosen device's marker, and
 * results from OperateActivity draw a history route or a fence circle.
 */
package oner.mapnew.ui;

import static oner.mapnew.bean.Constant.*;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import oner.mapnew.app.AppContext;
import oner.mapnew.app.LocationChangeService;
import oner.mapnew.bean.ACache;
import oner.mapnew.bean.Device;
import oner.mapnew.bean.FenceCircle;
import oner.mapnew.database.DatabaseSQL;
import oner.mapnew.map.Map;
import oner.mapnew.map.MarkerInfo;
import oner.mapnew.menu.PopupWindowMenu;
import oner.mapnew.menu.PrevMenu;
import oner.mapnew.menu.SeconMenu;
import oner.mapnew.utils.AutoRefresh;
import oner.mapnew.utils.CommonUtils;
import oner.mapnew.utils.DoubleClickExitHelper;
import oner.mapnew.widget.MyImageButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click listener for the four bottom buttons, though onClick has cases for the first two
 * only; a click on the third or fourth does nothing.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener {

	private static final String TAG = "Main";
	public static final String DATABASE = "Database";
	/**
	 * Passed to startActivityForResult for OperateActivity; onActivityResult handles only results
	 * carrying this code.
	 */
	public static final int REQUEST_CODE_OPERATE = 100;

	/**
	 * Created in initMap, the last step of onCreate. The same MarkerInfo is handed to Map and is
	 * filled by updateDeviceLocation before the map moves.
	 */
	private Map mMap;
	private MarkerInfo mMarkerInfo;

	// after this time, cache file will be cleared
	private static final int mCacheTime = 5 * 60;
	/**
	 * Holds JSON arrays under the keys PrevMenu, SeconMenu, SeconMenu2 and Device_Details. Each is
	 * written with the 300 second mCacheTime except SeconMenu2, which is stored without a
	 * lifetime.
	 */
	private ACache mCache;
	// return back exit
	private DoubleClickExitHelper mDoubleClickExitHelper;

	/**
	 * Number of query results that close one refresh: group, device and device status.
	 * mRefreshsign counts the results of the current refresh and is reset to 0 when it reaches
	 * this.
	 */
	private static final int mRefreshComplete = 3;
	private int mRefreshsign;

	private Spinner mAutoSpinner;
	private AutoRefresh mAutoRefresh;

	private AppContext mAppContext;

	// Set four menu of main.xml
	private MyImageButton MyImgBtnMenu1;
	private MyImageButton MyImgBtnMenu2;
	private MyImageButton MyImgBtnMenu3;
	private MyImageButton MyImgBtnMenu4;

	// Set menu1 - 1
	private PrevMenu mPrevMenu;
	private SeconMenu mSeconMenu;
	private PopupWindowMenu mPopupWindowMenu;
	/**
	 * Its availability is set on each second-menu click, and the auto-refresh callback does
	 * nothing while it is false.
	 */
	private Device mDeviceLast;// 最后一个手表状态信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The init order matters: initData creates the cache, context and mDeviceLast that the
		// listeners read, and initRefresh attaches its listeners to the popup built by
		// initPopupWindowMenu.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		initWidget();// 初始化控件
		initData();// 初始化数据
		initPopupWindowMenu();
		initRefresh();
		initAutoRefresh();
		initMap();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Destroy.");
		// Undoes the location registration made in initMap, closes the SQL connection held by
		// AppContext when one exists, and stops the timer so autoRefresh no longer fires.
		mMap.unregLocationManager();
		// Close the SQL server connection.
		if (mAppContext.getDatabaseSQL() != null) {
			mAppContext.getDatabaseSQL().CloseSQLConnection();
		}
		mAutoRefresh.stopAutoRefresh();
	}

	public void initWidget() {
		MyImgBtnMenu1 = (MyImageButton) this.findViewById(R.id.myimg_btn_menu1);
		MyImgBtnMenu2 = (MyImageButton) this.findViewById(R.id.myimg_btn_menu2);
		MyImgBtnMenu3 = (MyImageButton) this.findViewById(R.id.myimg_btn_menu3);
		MyImgBtnMenu4 = (MyImageButton) this.findViewById(R.id.myimg_btn_menu4);

		MyImgBtnMenu1.setImageResource(R.drawable.menu1c);
		MyImgBtnMenu1.setText(R.string.main_menu1);
		MyImgBtnMenu2.setImageResource(R.drawable.menu2c);
		MyImgBtnMenu2.setText(R.string.main_menu2);
		MyImgBtnMenu3.setImageResource(R.drawable.menu3c);
		MyImgBtnMenu3.setText(R.string.main_menu3);
		MyImgBtnMenu4.setImageResource(R.drawable.menu4c);
		MyImgBtnMenu4.setText(R.string.main_menu4);

		MyImgBtnMenu1.setOnClickListener(this);
		MyImgBtnMenu2.setOnClickListener(this);
		MyImgBtnMenu3.setOnClickListener(this);
		MyImgBtnMenu4.setOnClickListener(this);
	}

	public void initData() {
		// Must run before initPopupWindowMenu and initAutoRefresh, whose listeners read mCache,
		// mAppContext and mDeviceLast.
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		mAppContext = (AppContext) this.getApplication();
		mCache = ACache.get(this);
		mDeviceLast = new Device();
	}

	/**
	 * 初始化地图
	 */
	public void initMap() {
		mMarkerInfo = new MarkerInfo();
		mMap = new Map(this, mMarkerInfo);
		// Each fix from the phone's location provider is stored in mMap and shown through
		// updateToNewLocation with a null name and angle, unlike device positions, which pass
		// both.
		mMap.setLocationListener(new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				Log.e(TAG, "onStatusChanged called.");
			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.e(TAG, "onProviderEnabled called.");
			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.e(TAG, "onProviderdisabled called.");
			}

			@Override
			public void onLocationChanged(Location location) {
				Log.e(TAG, "onLocationChanged.");
				mMap.setLocation(location);
				mMap.updateToNewLocation(mMap.getLocation(), null, null);
			}
		});
		mMap.regLocationManager();
	}

	/**
	 * 初始化 PopupWindowMenu
	 */
	public void initPopupWindowMenu() {
		mPrevMenu = new PrevMenu();
		mSeconMenu = new SeconMenu();

		// The popup receives its lists from mPrevMenu and mSeconMenu. Every later upDate on those
		// objects is followed by notifyDataSetChanged on the matching adapter so the list on
		// screen is redrawn.
		mPopupWindowMenu = new PopupWindowMenu(MainActivity.this, mPrevMenu.getPrevName(), mSeconMenu.getListSeconName(), 360, 400);
		mPopupWindowMenu.setPrevOnItemClickListener(new PopupWindowMenu.onItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// 正在刷新 不响应用户的事件
				if (mPopupWindowMenu.getRefresh()) {
					CommonUtils.ShowToast(MainActivity.this, R.string.refreshing_no_handle);
				} else {
					// 此时 SwipeRefreshLayout 处于隐藏状态 可以释放出来刷新
					mPopupWindowMenu.getSwipeRefreshLayoutSecon().setVisibility(View.VISIBLE);
					// 设置被选择的 Menu_prev/adapter 位置并且刷新显示
					mPopupWindowMenu.getAdapterPrev().setSelectedPosition(position);
					mPopupWindowMenu.getAdapterPrev().notifyDataSetChanged();

					// 只从缓存中获取数据
					// 如果没有数据则进行刷新
					JSONArray jsonArray = mCache.getAsJSONArray("SeconMenu");
					if (jsonArray != null) {
						String match_id = "group_id";
						String whereClause = mPrevMenu.getPrevId().get(position);
						mSeconMenu.upDate(jsonArray, match_id, whereClause);
						mPopupWindowMenu.getAdapterSecon().notifyDataSetChanged();
						Log.e(TAG, "SeconMenu from cache.");
					} else {
						mPopupWindowMenu.startRefresh(mPopupWindowMenu.getOnRefreshListenerPrev(), 2);
					}
				}
			}
		});

		mPopupWindowMenu.setSeconOnItemClickListener(new PopupWindowMenu.onItemClickListener() {
			@Override
			public void onItemClick(int position) {
				if (mPopupWindowMenu.getRefresh()) {
					CommonUtils.ShowToast(MainActivity.this, R.string.refreshing_no_handle);
				} else {
					// 设置被选择的 Menu_secon/adapter 位置
					mPopupWindowMenu.getAdapterSecon().setSelectedPosition(position);

					// 只从缓存中获取数据
					// 取设备详细信息数据 并更新手表信息
					JSONArray jsonArray = mCache.getAsJSONArray("Device_Details");
					if (jsonArray != null) {
						// 设备Id
						String Id = mSeconMenu.getListSeconId().get(position);
						JSONObject deviceInforCache = getDeviceInforFromCache(jsonArray, Id);
						if (deviceInforCache != null) {
							updateDeviceLocation(deviceInforCache);
							// 更新最后一个手表信息
							mDeviceLast.setDevice(deviceInforCache);
							mDeviceLast.setAvailable(true);
							Log.e(TAG, "Device detail from cache.");
						} else {
							mDeviceLast.setAvailable(false);
							CommonUtils.ShowToast(MainActivity.this, R.string.no_device_position_info);
						}
					} else {
						// A missing Device_Details entry only shows a toast; mDeviceLast keeps its
						// previous state.
						CommonUtils.ShowToast(MainActivity.this, R.string.refresh_cache_no);
					}
				}
			}
		});
	}

	/**
	 * 初始化刷新
	 */
	public void initRefresh() {

		// One Runnable is shared by both swipe listeners, so a pull on either level issues the
		// same three queries, each of whose default handles adds one to mRefreshsign. With no
		// database the refresh is stopped at once and nothing is counted.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 检查数据库连接
				if (mAppContext.getDatabaseSQL() == null) {
					CommonUtils.ShowToast(MainActivity.this, R.string.connect_sql_not);
					mPopupWindowMenu.stopRefresh();
				} else {
					// Query the group-information of the customer.
					QueryOnerGroup("user_id", new String[] { mAppContext.getCurrentUser().getUserNameId() }, null);
					// Query the device information of group.
					QueryOnerDevice(null);
					// Query the newest device state of the device.
					QueryOnerDeviceStatus(null);
				}
			}
		};

		mPopupWindowMenu.setOnRefreshListenerPrev(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Posting through a new Handler defers the queries until onRefresh has returned,
				// on the thread that called it.
				new Handler().post(runnable);
			}
		});
		mPopupWindowMenu.setOnRefreshListenerSecon(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().post(runnable);
			}
		});
	}

	/**
	 * 初始化自动刷新、自动刷新时间选择控件
	 */
	public void initAutoRefresh() {
		// Each timer tick re-queries the status of every device, merges names and mileage into the
		// cache, and checks only the device held in mDeviceLast.
		mAutoRefresh = new AutoRefresh(new AutoRefresh.AutoRefreshHandle() {
			@Override
			public void autoRefresh() {
				// 只有当有最近一个手表定位成功时才会去更新
				if (mDeviceLast.isAvailable()) {
					// 刷新所有设备最近的信息
					QueryOnerDeviceStatus(new DatabaseSQL.DatabaseResultHandle() {
						@Override
						public void resultHandle(JSONArray jsonArray) {
							// 缓存最新的信息
							mCache.put("Device_Details", jsonArray, mCacheTime);
							// 手表电量，里程等
							updateDeviceInforCache();
							// 取设备详细信息数据 只更新当前手表的信息
							JSONArray latestDetails = mCache.getAsJSONArray("Device_Details");
							JSONObject deviceInforCache = getDeviceInforFromCache(latestDetails, mDeviceLast.getDeviceId());
							if (deviceInforCache != null) {
								try {
									String _Latitude = deviceInforCache.getString("latitude");
									String _Longitude = deviceInforCache.getString("longitude");
									String _Angle = deviceInforCache.getString("angle");
									Log.e(TAG, _Latitude + "---" + _Longitude);

									// The comparison uses the raw text stored in mDeviceLast,
									// before any W or S sign is applied; a marker is sent only
									// when either coordinate text differs.
									if (_Latitude.equals(mDeviceLast.getLatitude()) && _Longitude.equals(mDeviceLast.getLongitude())) {
										Log.e(TAG, "相同");
									} else {
										// W and S turn the value negative, as in updateDeviceLocation.
										if (deviceInforCache.getString("longitude_side").equalsIgnoreCase("W"))
											_Longitude = String.valueOf(-Double.valueOf(_Longitude));
										// Example: latitude "33.9" with side "S" becomes "-33.9"
										// after going through Double and back to text.
										if (deviceInforCache.getString("latitude_side").equalsIgnoreCase("S"))
											_Latitude = String.valueOf(-Double.valueOf(_Latitude));
										// The new position goes to mhandler as
										// MSG_MAP_ADD_MARKER, which places the marker
										// through addMarkerToMap.
										Bundle bundle = new Bundle();
										bundle.putString("latitude", _Latitude);
										bundle.putString("longitude", _Longitude);
										bundle.putString("angle", _Angle);
										Message msg = new Message();
										msg.what = MSG_MAP_ADD_MARKER;
										msg.setData(bundle);
										mhandler.sendMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		});
		CheckBox mCheckBox = (CheckBox) findViewById(R.id.checkBox_auto_refresh);
		// startAutoRefresh and stopAutoRefresh are switched only by this box, apart from the stop
		// in onDestroy.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mAutoRefresh.startAutoRefresh();
				} else {
					mAutoRefresh.stopAutoRefresh();
				}
			}
		});
		initAutoSpinner();
	}

	/**
	 * 初始化自动刷新时间选择控件
	 */
	public void initAutoSpinner() {
		mAutoSpinner = (Spinner) findViewById(R.id.spinner_refresh_time);
		// Labels come from refresh_time and the intervals from refresh_time_int, matched by
		// position.
		String[] autoRefreshTime = getResources().getStringArray(R.array.refresh_time);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < autoRefreshTime.length; i++) {
			list.add(autoRefreshTime[i]);
		}
		// 数组适配器
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAutoSpinner.setAdapter(mAdapter);
		mAutoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: picking the third entry gives position 2 and the interval
				// autoRefreshTime[2]. Positions above 3 match no case and leave the interval
				// unchanged.
				int[] autoRefreshTime = getResources().getIntArray(R.array.refresh_time_int);
				switch (position) {
				case 0:
					mAutoRefresh.setAutoTime(autoRefreshTime[0]);
					break;
				case 1:
					mAutoRefresh.setAutoTime(autoRefreshTime[1]);
					break;
				case 2:
					mAutoRefresh.setAutoTime(autoRefreshTime[2]);
					break;
				case 3:
					mAutoRefresh.setAutoTime(autoRefreshTime[3]);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Does nothing.
			}
		});
	}

	/**
	 * 更新设备位置信息
	 * 
	 * @param deviceInforCache
	 */
	public void updateDeviceLocation(JSONObject deviceInforCache) {
		// 根据信息更新Marker的显示内容 localtion等
		if (mMarkerInfo.setMarkerInfo(deviceInforCache)) {
			double _Longitude = 0;
			double _Latitude = 0;
			String _Angle;
			try {
				_Longitude = Double.valueOf(deviceInforCache.getString("longitude"));
				_Latitude = Double.valueOf(deviceInforCache.getString("latitude"));
				String _Longitude_Side = deviceInforCache.getString("longitude_side");
				String _Latitude_Side = deviceInforCache.getString("latitude_side");
				// Example: longitude "120.5" with side "W" becomes -120.5. Only exact "W"/"w" and
				// "S"/"s" flip the sign; any other side text keeps the value positive.
				if (_Longitude_Side.equals("W") || _Longitude_Side.equals("w"))
					_Longitude *= (-1);
				if (_Latitude_Side.equals("S") || _Latitude_Side.equals("s"))
					_Latitude *= (-1);
				_Angle = deviceInforCache.getString("angle");
			} catch (NumberFormatException e) {
				Log.e(TAG, "updateToNewLocation failed." + e);
				return;
			} catch (JSONException e) {
				Log.e(TAG, "updateToNewLocation failed." + e);
				return;
			}
			if (mMap.getLocation() != null) {
				// The device coordinates are written into mMap's Location and shown with the
				// selected second-menu name and the angle text.
				mMap.getLocation().setLongitude(_Longitude);
				mMap.getLocation().setLatitude(_Latitude);
				mMap.updateToNewLocation(mMap.getLocation(), mPopupWindowMenu.getMenuSeconSelectedName(), _Angle);
			} else {
				// With no Location yet, only the toast and setLocation() run, and the device
				// coordinates are not shown.
				CommonUtils.ShowToast(this, R.string.map_init_failed);
				// 地图没有初始化
				mMap.setLocation();
			}
			// Reached in both branches once the row has been accepted and parsed.
			mPopupWindowMenu.getPopupWindowMenu().dismiss();
		}
	}

	/**
	 * 活动回调函数 在本程序中实现历史采定历史轨迹<br>
	 * 
	 * <p>
	 * 针对 Marker 上的控件点击进入地图不同activity：<br>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_OPERATE:
			// 判断 从历史轨迹进入
			if (OperateActivity.RESULT_CODE_HISTORY == resultCode) {
				// The device id and the two date strings are passed on with the device_id and
				// data_time columns. The rows come back to mhandler as
				// MSG_SQL_QUERY_DEVICE_STATUS_HISTORY.
				String device_id = data.getStringExtra("Device_Id");
				String startDate = data.getStringExtra("Date_Start");
				String endDate = data.getStringExtra("Date_End");
				QueryOnerDeviceStatusHistory("device_id", new String[] { device_id }, "data_time", startDate, endDate);
				Log.i(TAG, startDate + "  " + endDate);
			}
			// 判断 从电子栅栏进入
			else if (OperateActivity.RESULT_CODE_SETFENCE == resultCode) {
				FenceCircle fenceCircle = (FenceCircle) data.getSerializableExtra("FenceCircle");
				// The circle is drawn from the serialized FenceCircle extra, and the
				// LocationChangeService alarm is then switched on.
				mMap.drawCircle(fenceCircle);
				LocationChangeService.setServiceAlarm(this, true);
			}
			break;
		}
	}

	/**
	 * 监听返回键，双击退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key other than back falls through to the default handling.
		boolean onComplete = false;
		switch (keyCode) {
		// Back is always consumed here, so leaving goes through DoubleClickExitHelper only.
		case KeyEvent.KEYCODE_BACK:
			mDoubleClickExitHelper.onKeyDown(keyCode, event);
			onComplete = true;
			break;
		}

		if (!onComplete) {
			return super.onKeyDown(keyCode, event);
		} else
			return true;
	}

	/**
	 * onClick listener
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myimg_btn_menu1:// 在线设备表菜单
			// 有缓存则直接更新一级菜单，否则刷新
			JSONArray jsonArray = mCache.getAsJSONArray("PrevMenu");
			if (jsonArray != null) {
				mPrevMenu.upDate(jsonArray);
				mPopupWindowMenu.getAdapterPrev().notifyDataSetChanged();
				Log.e(TAG, "PrevMenu from cache.");
			} else {
				mPopupWindowMenu.startRefresh(mPopupWindowMenu.getOnRefreshListenerPrev(), 1);
			}
			mPopupWindowMenu.getPopupWindowMenu().showAsDropDown(v);
			break;
		case R.id.myimg_btn_menu2:// 操作界面
			// SeconMenu2 has no lifetime, so it can still be present after the timed entries
			// expire. The whole device list goes to OperateActivity as JSON text under "Device".
			JSONArray devices = mCache.getAsJSONArray("SeconMenu2");
			if (devices != null) {
				Intent intent = new Intent(this, OperateActivity.class);
				intent.putExtra("Device", devices.toString());
				startActivityForResult(intent, REQUEST_CODE_OPERATE);
			} else {
				CommonUtils.ShowToast(this, R.string.refresh_cache_no);
			}
			break;
		}
	}

	// **************************************************************************************************
	// 从数据库查询数据 生成两级菜单
	// **************************************************************************************************
	/**
	 * 查询用户的分组信息 group_id 和 group_name
	 */
	private void QueryOnerGroup() {
		// 检查数据库连接
		if (mAppContext.getDatabaseSQL() == null) {
			CommonUtils.ShowToast(MainActivity.this, R.string.connect_sql_not);
		} else {
			// Unlike the overload that takes a result handle, this one hands mhandler to the
			// database, so its results arrive as messages.
			String[] columns = { "group_id", "group_name" };
			mAppContext.getDatabaseSQL().QueryOnerGroup(mhandler, columns, null, null);
		}
	}

	/**
	 * 查询分组下的设备信息<br>
	 * device_id、device_name、group_id(用于将二级菜单归入相应一级菜单内)、mileage(手表里程)
	 */
	private void QueryOnerDevice() {
		// 检查数据库连接
		if (mAppContext.getDatabaseSQL() == null) {
			CommonUtils.ShowToast(MainActivity.this, R.string.connect_sql_not);
		} else {
			// Same columns as the handle-based device query, but the results go to mhandler.
			String[] columns = { "device_id", "device_name", "group_id", "mileage" };
			mAppContext.getDatabaseSQL().QueryOnerDevice(mhandler, columns, null, null);
		}
	}

	/**
	 * 查询当前最新的手表信息<br>
	 * 设备的最新状态 device_id、longitude和latitude的度、速度speed、时间data_time
	 */
	private void QueryOnerDeviceStatus() {
		// 检查数据库连接
		if (mAppContext.getDatabaseSQL() == null) {
			CommonUtils.ShowToast(MainActivity.this, R.string.connect_sql_not);
		} else {
			// Requests five columns, without the side and angle columns that the handle-based
			// status query asks for.
			String[] columns = { "device_id", "longitude", "latitude", "speed", "data_time" };
			mAppContext.getDatabaseSQL().QueryOnerDeviceStatus(mhandler, columns, null, null);
		}
	}

	/**
	 * 查询用户的设备历史信息 device_id、longitude、longitude_side、latitude、latitude_side
	 */
	private void QueryOnerDeviceStatusHistory(String device_id, String[] device_id_match, String data_time, String DateStart, String DateEnd) {
		// 检查数据库连接
		if (mAppContext.getDatabaseSQL() == null) {
			CommonUtils.ShowToast(MainActivity.this, R.string.connect_sql_not);
		} else {
			// The result rows arrive at mhandler, which reads their count from arg2.
			String[] columns = { "device_id", "longitude", "longitude_side", "latitude", "latitude_side" };
			mAppContext.getDatabaseSQL().QueryOnerDeviceStatusHistory(mhandler, columns, device_id, device_id_match, data_time, DateStart, DateEnd);
		}
	}

	/** Handles SQL query results and refresh events. */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj is cast for every message. MSG_MAP_ADD_MARKER and MSG_REFRESH_FINISH are built
			// here without obj, so for them the cast gives null and nothing reads it.
			JSONArray jsonArrayResult = (JSONArray) msg.obj;
			// For MSG_SQL_QUERY_DEVICE_STATUS_HISTORY the number of points read is taken from arg2,
			// not from the array length.
			int count = msg.arg2;
			switch (msg.what) {
			// A failed query forces the refresh closed, a finished refresh redraws the menus from
			// cache, a history result draws a route and MSG_MAP_ADD_MARKER places a live marker.
			case MSG_SQL_QUERY_FAILED:
				finishRefresh();
				break;
			case MSG_REFRESH_FINISH:
				mPopupWindowMenu.stopRefresh();
				finishRefreshNotify();
				break;
			case MSG_SQL_QUERY_DEVICE_STATUS_HISTORY:
				try {
					List<LatLng> routePoints = new ArrayList<LatLng>();
					// Example: a row with latitude "22.3", side "S", and longitude "114.1", side
					// "E" gives LatLng(-22.3, 114.1).
					for (int i = 0; i < count; i++) {
						JSONObject jsonObject = jsonArrayResult.getJSONObject(i);
						Double latitude = Double.valueOf(jsonObject.getString("latitude"));
						Double longitude = Double.valueOf(jsonObject.getString("longitude"));
						// W and S turn the value negative, as in updateDeviceLocation.
						if (jsonObject.getString("longitude_side").equalsIgnoreCase("W"))
							longitude = -longitude;
						if (jsonObject.getString("latitude_side").equalsIgnoreCase("S"))
							latitude = -latitude;
						Log.d(TAG, latitude + "," + longitude);
						LatLng latLng = new LatLng(latitude, longitude);
						routePoints.add(latLng);
					}
					// A count of 0 shows a toast instead of drawing a route.
					if (routePoints.size() > 0) {
						mMap.drawRoute(routePoints);
					} else {
						CommonUtils.ShowToast(MainActivity.this, R.string.history_route_no);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_MAP_ADD_MARKER:
				// The bundle carries the text that the auto-refresh callback already signed for W
				// and S.
				Bundle data = msg.getData();
				String latitude = data.getString("latitude");
				String longitude = data.getString("longitude");
				String angle = data.getString("angle");
				addMarkerToMap(latitude, longitude, angle);
				break;
			}
		}
	};

	/**
	 * 根据 SQL Query 不同进行相应的数据库查询 并执行 JSONArray ResultHandle
	 * 
	 * @param match_id
	 * @param whereClause
	 * @param resultHandle
	 */
	private void QueryOnerGroup(String match_id, String[] whereClause, DatabaseSQL.DatabaseResultHandle resultHandle) {
		// 检查数据库连接
		if (mAppContext.getDatabaseSQL() == null) {
			CommonUtils.ShowToast(MainActivity.this, R.string.connect_sql_not);
		} else {
			// A null handle gets the default, which caches the groups as PrevMenu and counts one
			// result toward the refresh. A caller's handle replaces both steps.
			if (resultHandle == null) {
				resultHandle = new DatabaseSQL.DatabaseResultHandle() {
					@Override
					public void resultHandle(JSONArray jsonArray) {
						// 将第一级菜单存到 ACache 缓存中
						mCache.put("PrevMenu", jsonArray, mCacheTime);
						Log.e(TAG, "PrevMenu from SQL.");
						isFinishRefresh();
					}
				};
			}
			// 一级菜单调用
			String[] columns = { "group_id", "group_name" };
			// match_id and whereClause are passed on as given; initRefresh passes user_id and the
			// current user's id.
			mAppContext.getDatabaseSQL().QueryOnerGroup(columns, match_id, whereClause, resultHandle);
		}
	}

	/**
	 * 根据 SQL Query 不同进行相应的数据库查询 并执行 JSONArray ResultHandle
	 * 
	 * @param resultHandle
	 */
	private void QueryOnerDevice(DatabaseSQL.DatabaseResultHandle resultHandle) {
		// 检查数据库连接
		if (mAppContext.getDatabaseSQL() == null) {
			CommonUtils.ShowToast(MainActivity.this, R.string.connect_sql_not);
		} else {
			// SeconMenu, with a lifetime, is filtered per group on menu clicks. SeconMenu2,
			// without one, keeps the full list for OperateActivity and updateDeviceInforCache.
			if (resultHandle == null) {
				resultHandle = new DatabaseSQL.DatabaseResultHandle() {
					@Override
					public void resultHandle(JSONArray jsonArray) {
						// 将第二级菜单存到 ACache 缓存中
						mCache.put("SeconMenu", jsonArray, mCacheTime);
						// 不随菜单选择更新
						mCache.put("SeconMenu2", jsonArray);
						Log.e(TAG, "SeconMenu from SQL.");
						isFinishRefresh();
					}
				};
			}
			// 二级菜单调用
			String[] columns = { "device_id", "device_name", "group_id", "mileage" };
			// No filter is passed, so every device row is fetched and grouping happens later
			// through group_id.
			mAppContext.getDatabaseSQL().QueryOnerDevice(columns, null, null, resultHandle);
		}
	}

	/**
	 * 根据 SQL Query 不同进行相应的数据库查询 并执行 JSONArray ResultHandle
	 * 
	 * @param resultHandle
	 */
	private void QueryOnerDeviceStatus(DatabaseSQL.DatabaseResultHandle resultHandle) {
		// 检查数据库连接
		if (mAppContext.getDatabaseSQL() == null) {
			CommonUtils.ShowToast(MainActivity.this, R.string.connect_sql_not);
		} else {
			// Status rows carry no device_name; updateDeviceInforCache adds it and the mileage
			// once the third refresh result arrives.
			if (resultHandle == null) {
				resultHandle = new DatabaseSQL.DatabaseResultHandle() {
					@Override
					public void resultHandle(JSONArray jsonArray) {
						// 将设备详细信息存到 ACache 缓存中
						mCache.put("Device_Details", jsonArray, mCacheTime);
						Log.e(TAG, "Device detail from SQL.");
						isFinishRefresh();
					}
				};
			}
			// 二级菜单点击调用
			String[] columns = { "device_id", "longitude", "longitude_side", "latitude", "latitude_side", "angle", "speed", "data_time" };
			// The side and angle columns are the ones read by updateDeviceLocation and the
			// auto-refresh callback.
			mAppContext.getDatabaseSQL().QueryOnerDeviceStatus(columns, null, null, resultHandle);
		}
	}

	/**
	 * Variant of the history query that draws the route inside its callback and counts rows by
	 * array length rather than by arg2.
	 */
	private void QueryOnerDeviceStatusHistoryWithResultHandle(String device_id, String[] device_id_match, String data_time, String DateStart, String DateEnd) {
		// 检查数据库连接
		if (mAppContext.getDatabaseSQL() == null) {
			CommonUtils.ShowToast(MainActivity.this, R.string.connect_sql_not);
		} else {
			// The route uses the latitude and longitude text, negative for W and S. Rows with no
			// parseable number end the loop through NumberFormatException.
			DatabaseSQL.DatabaseResultHandle resultHandle = new DatabaseSQL.DatabaseResultHandle() {
				@Override
				public void resultHandle(JSONArray jsonArray) {
					try {
						List<LatLng> routePoints = new ArrayList<LatLng>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Double latitude = Double.valueOf(jsonObject.getString("latitude"));
							Double longitude = Double.valueOf(jsonObject.getString("longitude"));
							if (jsonObject.getString("longitude_side").equalsIgnoreCase("W"))
								longitude = -longitude;
							if (jsonObject.getString("latitude_side").equalsIgnoreCase("S"))
								latitude = -latitude;
							LatLng latLng = new LatLng(latitude, longitude);
							routePoints.add(latLng);
						}
						if (routePoints.size() > 0) {
							mMap.drawRoute(routePoints);
						} else {
							CommonUtils.ShowToast(MainActivity.this, R.string.history_route_no);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// 历史轨迹调用
			String[] columns = { "device_id", "longitude", "longitude_side", "latitude", "latitude_side" };
			mAppContext.getDatabaseSQL().QueryOnerDeviceStatusHistory(columns, device_id, device_id_match, data_time, DateStart, DateEnd, resultHandle);
		}
	}

	// **************************************************************************************************
	// 更新菜单
	// **************************************************************************************************
	/**
	 * 通知是否刷新完毕
	 */
	private synchronized void isFinishRefresh() {
		// 只有在刷新状态下才计数
		if (mPopupWindowMenu.getRefresh()) {
			// The method is synchronized, so result callbacks count one at a time. Example: group,
			// device and status results take the count to 1, 2 and 3, and the third runs the merge
			// and posts the finish. Outside a refresh, results are not counted.
			mRefreshsign++;
			// 分组表、设备表、设备详细信息表三个查询必须执行完毕才关闭刷新
			if (mRefreshsign >= mRefreshComplete) {
				// 查询设备详细信息表 更新缓存中的 device_name、mileage
				updateDeviceInforCache();
				// Reset before the message is sent, so the next refresh starts its count at 0.
				mRefreshsign = 0;
				// The refresh is stopped and the menus are redrawn from mhandler as
				// MSG_REFRESH_FINISH, on the main thread, rather than directly here.
				Message msg = new Message();
				msg.what = MSG_REFRESH_FINISH;
				mhandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 停止刷新
	 */
	private void finishRefresh() {
		// Jumping to mRefreshComplete makes the next count 4, so during a refresh a failed query
		// closes it at once after the cached rows are merged.
		mRefreshsign = mRefreshComplete;
		isFinishRefresh();
	}

	/**
	 * 将缓存内的最新分组、设备表更新到Menu中并显示（只更新被选择状态）
	 */
	private void finishRefreshNotify() {
		// 缓存是否有数据，详见 QueryOnerGroup 和 QueryOnerDevice 中的 ResultHandle
		JSONArray jsonArrayPre = mCache.getAsJSONArray("PrevMenu");
		JSONArray jsonArraySecon = mCache.getAsJSONArray("SeconMenu");
		if (jsonArrayPre != null && jsonArraySecon != null) {
			mPrevMenu.upDate(jsonArrayPre);
			mPopupWindowMenu.getAdapterPrev().notifyDataSetChanged();
			// 二级菜单数据只更新为当前选择状态
			int PrevSelectedPosition = mPopupWindowMenu.getAdapterPrev().getSelectedPosition();
			// -1 means no group is selected, and the second level is then left as it is.
			if (PrevSelectedPosition != -1) {
				String whereClause = mPrevMenu.getPrevId().get(PrevSelectedPosition);
				mSeconMenu.upDate(jsonArraySecon, "group_id", whereClause);
				mPopupWindowMenu.getAdapterSecon().notifyDataSetChanged();
			}
		} else {
			CommonUtils.ShowToast(this, R.string.refresh_cache_no);
		}
	}

	/**
	 * 将二级菜单缓存内的device_name、mileage更新到device_details的缓存数据中(查询设备详细信息表SQL中不含有device_name，需要在二级菜单中查询到，并且mileage数据需要更新)
	 */
	private void updateDeviceInforCache() {
		// Both arrays are read from cache, so this must run after Device_Details is stored. Each
		// status row takes device_name and mileage from the first SeconMenu2 row that has the same
		// device_id.
		JSONArray Details = mCache.getAsJSONArray("Device_Details");
		JSONArray SeconMenu = mCache.getAsJSONArray("SeconMenu2");
		try {
			for (int i = 0; i < Details.length(); i++) {
				JSONObject detailObject = Details.getJSONObject(i);
				for (int j = 0; j < SeconMenu.length(); j++) {
					JSONObject seconObject = SeconMenu.getJSONObject(j);
					String detailId = detailObject.getString("device_id");
					String seconId = seconObject.getString("device_id");
					// 当两表被同一个ID匹配上时才能取device_name和mileage字段
					if (detailId.equals(seconId)) {
						detailObject.put("device_name", seconObject.getString("device_name"));
						detailObject.put("mileage", seconObject.getString("mileage"));
						// The merged row is put back at its own index in Details.
						Details.put(i, detailObject);
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Storing the array again gives Device_Details a fresh 300 second lifetime.
		mCache.put("Device_Details", Details, mCacheTime);
	}

	/**
	 * 判断是否存在指定id的手表信息<br>
	 * 
	 * @param jsonArray
	 *            设备详细信息数组
	 * @param id
	 *            设备ID
	 * @return deviceInforCache手表详细信息数据
	 */
	private JSONObject getDeviceInforFromCache(JSONArray jsonArray, String id) {
		// Linear search returning the first row whose device_id equals id. It returns null for a
		// null array or when no row matches; a row without device_id also returns null and ends
		// the search.
		JSONObject jsonObject = null;
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					jsonObject = jsonArray.getJSONObject(i);
					String device_id = jsonObject.getString(("device_id"));
					if (id.equals(device_id)) {
						return jsonObject;
					}
				} catch (JSONException e) {
					Log.e(TAG, "setSeconOnItemClickListener " + e);
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * 在地图 mMap 上进行操作
	 * 
	 * @param latitude
	 * @param longitude
	 * @param angle
	 */
	private void addMarkerToMap(String latitude, String longitude, String angle) {
		// 根据位置实例化 Marker 并交给地图显示
		MarkerOptions markerOptions = new MarkerOptions();
		// Parsed from the MSG_MAP_ADD_MARKER text, which already carries the W and S signs; the
		// marker also gets the selected second-menu name and the angle text.
		double _Latitude = Double.valueOf(latitude);
		double _Longitude = Double.valueOf(longitude);
		markerOptions.position(new LatLng(_Latitude, _Longitude));
		mMap.addMarkerToMap(markerOptions, mPopupWindowMenu.getMenuSeconSelectedName(), angle);
	}
}
