/*
 * Lets the user pick one of the devices passed in as a JSON extra, then either request a history
 * route or set a circular fence, handing the choice back to the caller through setResult and
 * finish. init parses the devices, sets the default time window, builds the device popup and wires
 * the buttons, in that order because the popup and widgets read mDeviceList and mCurrentDevice.
 * The history dialog edits two shared Date fields through nested date and time picker dialogs, and
 * its confirm button formats those fields into the result. The fence dialog prefills from the
 * "User_Info" preferences and saves back to them before returning a FenceCircle.
 */
package oner.mapnew.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oner.mapnew.bean.Device;
import oner.mapnew.bean.FenceCircle;
import oner.mapnew.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作界面
 */
public class OperateActivity extends ActionBarActivity implements
		OnClickListener {
	/**
	 * 返回结果码，传递历史轨迹信息
	 */
	public static final int RESULT_CODE_HISTORY = 100;
	/**
	 * 返回结果码，传递电子围栏信息
	 */
	public static final int RESULT_CODE_SETFENCE = 101;
	/**
	 * 传递电子围栏信息的键
	 */
	public static final String FENCECIRCLE = "FenceCircle";

	private ImageButton mDeviceListButton;
	private PopupWindow mPopupWindow;
	private ArrayAdapter<String> mDeviceAdapter;
	private TextView mDeviceTextView;
	/**
	 * Static, so it holds the inflater of whichever instance ran init last; init sets it before
	 * any dialog inflates through it.
	 */
	private static LayoutInflater mInflater;
	/**
	 * Reassigned each time HistoryRoute inflates its dialog, so the touch listeners always write
	 * to the pair from the latest dialog.
	 */
	private EditText mHistoryRouteDateEditText, mHistoryRouteTimeEditText;
	/**
	 * Start and end of the history window, always on one calendar day; the pickers change the day
	 * and the hour and minute, while the seconds stay at 0 and 59 from initHistoryRouteTime.
	 */
	private Date mHistoryRouteStartTime, mHistoryRouteEndTime;
	/**
	 * Device sent with a history request; it starts as the first parsed device and changes when a
	 * popup row is clicked.
	 */
	private Device mCurrentDevice;
	private List<Device> mDeviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate);
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		mInflater = getLayoutInflater();
		mDeviceList = new ArrayList<Device>();
		// The Device extra is read as a JSON array of objects, each with string fields device_name
		// and device_id.
		String json = getIntent().getStringExtra("Device");
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				Device device = new Device();
				device.setDeviceName(object.getString("device_name"));
				device.setDeviceId(object.getString("device_id"));
				mDeviceList.add(device);
			}
		} catch (JSONException e) {
			// A parse error stops the loop, and any devices added before it stay in the list.
			e.printStackTrace();
		}
		// Needs at least one parsed device: with an empty list, get(0) throws
		// IndexOutOfBoundsException.
		mCurrentDevice = mDeviceList.get(0);
		// initPopupWindow needs the filled mDeviceList, and initWidget shows the name of
		// mCurrentDevice, so both run after parsing.
		initHistoryRouteTime();
		initPopupWindow();
		initWidget();
	}

	/**
	 * 初始化设备列表、后退和操作按钮
	 */
	public void initWidget() {
		mDeviceListButton = (ImageButton) findViewById(R.id.imageButton_operate_devicelist);
		mDeviceListButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the popup anchored below the tapped button.
				mPopupWindow.showAsDropDown(v);
			}
		});
		mDeviceTextView = (TextView) findViewById(R.id.textView_operate_devicename);
		mDeviceTextView.setText(mCurrentDevice.getDeviceName());
		Button historyButton = (Button) findViewById(R.id.button_operate_history);
		historyButton.setOnClickListener(this);
		Button fenceButton = (Button) findViewById(R.id.button_operate_setfence);
		fenceButton.setOnClickListener(this);
		ImageButton backButton = (ImageButton) findViewById(R.id.imageButton_operate_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化设备列表popupwindow
	 */
	public void initPopupWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_operate, null);
		int size[] = CommonUtils.getDisplaySize(this);
		// Sizes the popup at half of the first value from getDisplaySize and a third of the
		// second, so 1080 and 1920 give 540 by 640; the final true makes it focusable.
		mPopupWindow = new PopupWindow(view, size[0] / 2, size[1] / 3, true);
		mPopupWindow.setTouchable(true);
		// 点击外部popueWindow消失
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.color_prev_menu));

		List<String> list = new ArrayList<String>();
		// Names are added in list order, so an adapter position indexes the same device in
		// mDeviceList.
		for (int i = 0; i < mDeviceList.size(); i++) {
			list.add(mDeviceList.get(i).getDeviceName());
		}
		ListView listView = (ListView) view
				.findViewById(R.id.listView_operate_device);
		mDeviceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		listView.setAdapter(mDeviceAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Changes the device for later history requests and the shown name; the fence flow
				// does not read it.
				mCurrentDevice = mDeviceList.get(position);
				mDeviceTextView.setText(mDeviceList.get(position).getDeviceName());
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 初始化时间
	 */
	private void initHistoryRouteTime() {
		// Both start on the current day, spanning 00:00:00 to 23:59:59, which matches the default
		// text HistoryRoute puts in the time box.
		mHistoryRouteStartTime = new Date();
		mHistoryRouteEndTime = new Date();
		mHistoryRouteStartTime.setHours(0);
		mHistoryRouteStartTime.setMinutes(0);
		mHistoryRouteStartTime.setSeconds(0);
		mHistoryRouteEndTime.setHours(23);
		mHistoryRouteEndTime.setMinutes(59);
		mHistoryRouteEndTime.setSeconds(59);
	}

	@Override
	public void onClick(View v) {
		// Only the history and fence buttons register this activity as their listener; the back
		// and device-list buttons have their own.
		switch (v.getId()) {
		case R.id.button_operate_history:
			HistoryRoute();
			break;
		case R.id.button_operate_setfence:
			setFence();
			break;
		default:
			break;
		}
	}

	/**
	 * 历史轨迹，包括设备，时间
	 */
	private void HistoryRoute() {
		// The dialog is rebuilt on every tap, with the date box showing today and the time box
		// showing the full-day range.
		Date date = new Date(System.currentTimeMillis());
		View view = mInflater.inflate(R.layout.dialog_history_route, null);
		mHistoryRouteDateEditText = (EditText) view
				.findViewById(R.id.EditText_histroy_route_date);
		mHistoryRouteTimeEditText = (EditText) view
				.findViewById(R.id.EditText_histroy_route_time);
		Button sureButton = (Button) view
				.findViewById(R.id.button_history_route_sure);
		Button cancelButton = (Button) view
				.findViewById(R.id.button_history_route_cancel);
		String historyDateHint = DateFormat.format("yyyy-MM-dd", date).toString();
		mHistoryRouteDateEditText.setText(historyDateHint);
		mHistoryRouteDateEditText.setSelection(historyDateHint.length());
		String historyTimeHint = String.format(getResources().getString(
				R.string.history_route_time_hint), "00:00", "23:59");
		mHistoryRouteTimeEditText.setText(historyTimeHint);
		// 设置“日期”编辑框
		mHistoryRouteDateEditText.setOnTouchListener(onDateTouchListener);
		// 设置“时间”编辑框
		mHistoryRouteTimeEditText.setOnTouchListener(onTimeTouchListener);

		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.setTitle(R.string.history_route_dialog_tile).create();
		dialog.show();

		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Formats the shared Date fields, so a window left untouched gives times of
				// 00:00:00 and 23:59:59 on the chosen day.
				String startDate = DateFormat.format("yyyy-MM-dd HH:mm:ss",
						mHistoryRouteStartTime).toString();
				String endDate = DateFormat.format("yyyy-MM-dd HH:mm:ss",
						mHistoryRouteEndTime).toString();
				Intent intent = new Intent();
				intent.putExtra("Device_Id", mCurrentDevice.getDeviceId());
				intent.putExtra("Date_Start", startDate);
				intent.putExtra("Date_End", endDate);
				// The caller tells this result apart from the fence result by RESULT_CODE_HISTORY;
				// finish then delivers the intent.
				setResult(RESULT_CODE_HISTORY, intent);
				dialog.dismiss();
				finish();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 设置电子围栏
	 */
	private void setFence() {
		View view = getLayoutInflater().inflate(R.layout.dialog_set_fence, null);
		Button sure = (Button) view.findViewById(R.id.button_setfence_sure);
		Button cancel = (Button) view.findViewById(R.id.button_setfence_cancel);
		final EditText latiEditText = (EditText) view
				.findViewById(R.id.editText_fence_latitude);
		final EditText longiEditText = (EditText) view
				.findViewById(R.id.editText_fence_longitude);
		final EditText radiusEditText = (EditText) view
				.findViewById(R.id.editText_fence_radius);

		// 从本地获取经纬度和半径
		FenceCircle circle = getFenceCircleFromSharedPreferences();
		// Values saved by an earlier confirm reappear here; with nothing saved, the preference
		// defaults are shown.
		latiEditText.setText(String.valueOf(circle.getLatitude()));
		// 设置光标显示在文本末尾
		latiEditText.setSelection(String.valueOf(circle.getLatitude()).length());
		longiEditText.setText(String.valueOf(circle.getLongitude()));
		radiusEditText.setText(String.valueOf(circle.getRadius()));

		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.setTitle(R.string.set_fence).create();
		dialog.show();

		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String latiString = latiEditText.getText().toString();
				String longiString = longiEditText.getText().toString();
				String radiusString = radiusEditText.getText().toString();
				// Only emptiness is checked, and the text goes to the FenceCircle setters as
				// typed. If a box is empty, a toast appears and the dialog stays open.
				if (latiString.length() == 0 || longiString.length() == 0
						|| radiusString.length() == 0) {
					CommonUtils.ShowToast(OperateActivity.this,
							R.string.setfence_input_hint);
				} else {
					FenceCircle circle = new FenceCircle();
					circle.setLatitude(latiString);
					circle.setLongitude(longiString);
					circle.setRadius(radiusString);
					// Saved before finishing so that the next opening of this dialog reads the
					// same values.
					saveFenceTo(circle);
					dialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra(OperateActivity.FENCECIRCLE, circle);
					// Returned under the FENCECIRCLE key with RESULT_CODE_SETFENCE.
					setResult(RESULT_CODE_SETFENCE, intent);
					finish();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 得到保存在本地的电子围栏的基础信息
	 */
	public FenceCircle getFenceCircleFromSharedPreferences() {
		// "User_Info" and the keys Latitude, Longitude and Radius must match saveFenceTo. Missing
		// keys read as "0".
		SharedPreferences preferences = getSharedPreferences("User_Info",
				Activity.MODE_PRIVATE);
		FenceCircle circle = new FenceCircle();
		circle.setLatitude(preferences.getString("Latitude", "0"));
		circle.setLongitude(preferences.getString("Longitude", "0"));
		circle.setRadius(preferences.getString("Radius", "0"));
		return circle;
	}

	/**
	 * 保存电子围栏基础信息
	 */
	private void saveFenceTo(FenceCircle circle) {
		SharedPreferences preferences = getSharedPreferences("User_Info",
				Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("Latitude", String.valueOf(circle.getLatitude()));
		editor.putString("Longitude", String.valueOf(circle.getLongitude()));
		editor.putString("Radius", String.valueOf(circle.getRadius()));
		// commit writes synchronously, so the values are stored before setFence finishes the
		// activity.
		editor.commit();
	}

	/**
	 * “日期”编辑框触摸监听
	 */
	private OnTouchListener onDateTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acting only on ACTION_UP opens one picker per tap, not one for each event of the
			// gesture.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mHistoryRouteDateEditText.requestFocus();
				View viewDate = mInflater.inflate(
						R.layout.dialog_history_route_date, null);
				final DatePicker datePicker = (DatePicker) viewDate
						.findViewById(R.id.datePicker_history_route);
				Button timesetButton = (Button) viewDate
						.findViewById(R.id.button_history_route_setting);
				Button timecancelButton = (Button) viewDate
						.findViewById(R.id.button_history_route_cancel);
				final AlertDialog dialogDate = new AlertDialog.Builder(
						OperateActivity.this).setTitle(R.string.history_route_date)
						.setView(viewDate).create();
				dialogDate.show();
				timesetButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 先置为1号，避免设置年月时因当前日期超出目标月份天数而进位
						mHistoryRouteStartTime.setDate(1);
						mHistoryRouteEndTime.setDate(1);
						// Date years count from 1900 and months from 0, the same base DatePicker's
						// getMonth uses, so only the year is adjusted. For example, with today
						// being the 31st and the 15th of a 30-day month picked, skipping the
						// earlier setDate(1) would roll the date to the 1st of the next month, and
						// then the 15th of that month.
						mHistoryRouteStartTime.setYear(datePicker.getYear()
								- 1900);
						mHistoryRouteEndTime.setYear(datePicker.getYear()
								- 1900);
						mHistoryRouteStartTime.setMonth(datePicker.getMonth());
						mHistoryRouteEndTime.setMonth(datePicker.getMonth());
						mHistoryRouteStartTime.setDate(datePicker
								.getDayOfMonth());
						mHistoryRouteEndTime.setDate(datePicker
								.getDayOfMonth());
						// Both fields share the same date, so formatting the start is enough.
						mHistoryRouteDateEditText.setText(DateFormat.format(
								"yyyy-MM-dd", mHistoryRouteStartTime));
						dialogDate.dismiss();
					}
				});
				timecancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogDate.dismiss();
					}
				});
			}
			// Returning false lets the EditText still handle the touch itself.
			return false;
		}
	};
	/**
	 * “时间”编辑框时间触发监听
	 */
	private OnTouchListener onTimeTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mHistoryRouteTimeEditText.requestFocus();
				View viewTime = mInflater.inflate(
						R.layout.dialog_history_route_time, null);
				final TimePicker timePickerStart = (TimePicker) viewTime
						.findViewById(R.id.timePicker_history_start);
				final TimePicker timePickerEnd = (TimePicker) viewTime
						.findViewById(R.id.timePicker_history_end);
				Button timesetButton = (Button) viewTime
						.findViewById(R.id.button_history_route_setting);
				Button timecancelButton = (Button) viewTime
						.findViewById(R.id.button_history_route_cancel);
				// 24-hour pickers give hours from 0 to 23, which the comparison below and setHours
				// use directly.
				timePickerStart.setIs24HourView(true);
				timePickerEnd.setIs24HourView(true);
				final AlertDialog dialogTime = new AlertDialog.Builder(
						OperateActivity.this).setTitle(R.string.history_route_time)
						.setView(viewTime).create();
				dialogTime.show();
				timesetButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int startH = timePickerStart.getCurrentHour();
						int startM = timePickerStart.getCurrentMinute();
						int endH = timePickerEnd.getCurrentHour();
						int endM = timePickerEnd.getCurrentMinute();
						// The end must not come before the start on the same day: 10:30 to 10:15
						// fails on minutes, 11:00 to 10:59 fails on hours, and equal times pass.
						// On failure the dialog stays open.
						if (startH > endH) {
							CommonUtils.ShowToast(OperateActivity.this,
									R.string.history_route_settime_hint);
						} else if (startH == endH && startM > endM) {
							CommonUtils.ShowToast(OperateActivity.this,
									R.string.history_route_settime_hint);
						} else {
							// Seconds are left unchanged, which is 0 and 59 unless set elsewhere.
							mHistoryRouteStartTime.setHours(startH);
							mHistoryRouteStartTime.setMinutes(startM);
							mHistoryRouteEndTime.setHours(endH);
							mHistoryRouteEndTime.setMinutes(endM);
							String hisTimeHint = String.format(getResources()
									.getString(
											R.string.history_route_time_hint),
									DateFormat.format("HH:mm",
											mHistoryRouteStartTime), DateFormat
											.format("HH:mm",
													mHistoryRouteEndTime));
							mHistoryRouteTimeEditText.setText(hisTimeHint);
							dialogTime.dismiss();
						}
					}
				});
				timecancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogTime.dismiss();
					}
				});
			}
			// As in the date listener, false leaves the EditText's own touch handling in place.
			return false;
		}
	};
}
