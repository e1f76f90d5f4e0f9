/*
 * Robolectric tests that drive MainActivity into OperateActivity and back, then check what
 * MainActivity draws on its map and how it watches a fence. setUp seeds the rows and starts
 * MainActivity. openOperate captures the intent that MainActivity starts for a result and builds
 * OperateActivity from it. Each test acts on OperateActivity's buttons and dialogs, and
 * returnResult then feeds its result code and intent back to MainActivity. openOperate must run
 * before any use of operate or request, and returnResult only once operate is finishing.
 */
package oner.mapnew.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import oner.mapnew.TestSupport;
import oner.mapnew.app.LocationChangeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class OperateActivityTest {
	private MainActivity main;
	private GoogleMap map;
	/**
	 * Kept after openOperate so returnResult, later replays of results and a second
	 * OperateActivity can all reuse the same request intent.
	 */
	private ShadowActivity.IntentForResult request;
	private OperateActivity operate;

	@Before
	public void setUp() throws Exception {
		// The rows are written before MainActivity starts, so they already exist when it starts.
		MainActivityTest.writeRows();
		main = MainActivityTest.startMain().get();
		// Same map object the tests later read polylines, markers and circles from.
		map = ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The second menu button, with the device list cached by the first menu's refresh. */
	private void openOperate() throws Exception {
		// Only the menu's side effect is needed here, so its popup is dismissed before the second
		// button is clicked.
		MainActivityTest.openMenu(main).getPopupWindowMenu().dismiss();
		main.findViewById(R.id.myimg_btn_menu2).performClick();
		request = shadowOf(main).getNextStartedActivityForResult();
		// Checking the request code confirms the click really asked for the operate screen.
		assertEquals(MainActivity.REQUEST_CODE_OPERATE, request.requestCode);
		// setup() takes the activity through create, start and resume, so its views and buttons
		// are ready.
		operate = Robolectric.buildActivity(OperateActivity.class, request.intent).setup().get();
	}

	/** Hands OperateActivity's result back to MainActivity. */
	private void returnResult() {
		// The result is only complete once the activity has finished, so this guards against
		// handing back a default result.
		assertTrue(operate.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(operate).getResultCode(),
				shadowOf(operate).getResultIntent());
	}

	private static void tap(TextView view) {
		long now = SystemClock.uptimeMillis();
		// Sends only an ACTION_UP at 0,0, with no ACTION_DOWN before it, and uses the same time
		// for down and event time.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void secondMenuButtonOpensTheOperateScreenWithTheDeviceList() throws Exception {
		main.findViewById(R.id.myimg_btn_menu2).performClick();
		// Before the first menu has refreshed anything, the second button only shows the
		// refresh_cache_no toast.
		assertEquals(main.getString(R.string.refresh_cache_no), ShadowToast.getTextOfLatestToast());

		openOperate();
		TextView name = operate.findViewById(R.id.textView_operate_devicename);
		assertEquals("Truck 1", name.getText().toString());
		operate.findViewById(R.id.imageButton_operate_devicelist).performClick();
		PopupWindow popup = MainActivityTest.field(operate, "mPopupWindow");
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.listView_operate_device);
		assertEquals(4, list.getAdapter().getCount());
		// Position 2 is the third of the four devices, so the shown name changes and the popup
		// closes.
		list.performItemClick(null, 2, 2);
		assertEquals("Van 3", name.getText().toString());
		assertFalse(popup.isShowing());

		operate.findViewById(R.id.imageButton_operate_back).performClick();
		assertTrue(operate.isFinishing());
	}

	@Test
	public void historyRouteIsDrawnForTheChosenDayAndTimes() throws Exception {
		// D1's rows are inserted out of time order. One row at 07:59:59 falls just before the
		// window and one at 12:01:00 just after it, so only three of them fall inside.
		String insert = "insert into oner_device_status_history (device_id, longitude, latitude, data_time) values (?, ?, ?, ?)";
		TestSupport.sql(insert, "D1", 113.93, 22.53, "2026-12-10 10:00:00");
		TestSupport.sql(insert, "D1", 113.91, 22.51, "2026-12-10 08:00:30");
		TestSupport.sql(insert, "D1", 113.92, 22.52, "2026-12-10 09:00:00");
		TestSupport.sql(insert, "D1", 113.80, 22.40, "2026-12-10 07:59:59");
		TestSupport.sql(insert, "D1", 113.99, 22.59, "2026-12-10 12:01:00");
		// D3's longitude side W and latitude side S must come out as negative coordinates.
		TestSupport.sql("insert into oner_device_status_history (device_id, longitude, longitude_side, latitude,"
				+ " latitude_side, data_time) values (?, ?, ?, ?, ?, ?)", "D3", 151.20, "W", 33.80, "S", "2026-12-10 09:30:00");
		openOperate();

		operate.findViewById(R.id.button_operate_history).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText date = dialog.findViewById(R.id.EditText_histroy_route_date);
		EditText time = dialog.findViewById(R.id.EditText_histroy_route_time);
		// The dialog opens on today's date and, for the time, on the whole day from 00:00 to
		// 23:59.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), date.getText().toString());
		String wholeDay = operate.getString(R.string.history_route_time_hint, "00:00", "23:59");
		assertEquals(wholeDay, time.getText().toString());

		tap(date);
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePicker_history_route)).updateDate(2026, 11, 10);
		// DatePicker months count from zero, so month 11 is shown as 12.
		picker.findViewById(R.id.button_history_route_setting).performClick();
		assertEquals("2026-12-10", date.getText().toString());

		tap(time);
		picker = ShadowDialog.getLatestDialog();
		TimePicker start = picker.findViewById(R.id.timePicker_history_start);
		TimePicker end = picker.findViewById(R.id.timePicker_history_end);
		start.setHour(10);
		start.setMinute(30);
		end.setHour(10);
		end.setMinute(15);
		picker.findViewById(R.id.button_history_route_setting).performClick();
		// An end of 10:15 before a start of 10:30 is refused with a toast, and the time text stays
		// unchanged.
		assertEquals(operate.getString(R.string.history_route_settime_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(wholeDay, time.getText().toString());
		start.setHour(8);
		start.setMinute(0);
		end.setHour(12);
		end.setMinute(0);
		picker.findViewById(R.id.button_history_route_setting).performClick();
		assertEquals(operate.getString(R.string.history_route_time_hint, "08:00", "12:00"), time.getText().toString());

		dialog.findViewById(R.id.button_history_route_sure).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(OperateActivity.RESULT_CODE_HISTORY, shadowOf(operate).getResultCode());
		Intent result = shadowOf(operate).getResultIntent();
		assertEquals("D1", result.getStringExtra("Device_Id"));
		// The start minute gets 00 seconds and the end minute gets 59, so the whole of 12:00
		// counts and 12:01:00 does not.
		assertEquals("2026-12-10 08:00:00", result.getStringExtra("Date_Start"));
		assertEquals("2026-12-10 12:00:59", result.getStringExtra("Date_End"));
		returnResult();

		// The route is drawn asynchronously, so the test polls until the polyline appears.
		assertTrue(TestSupport.await(() -> map.getPolylines().size() == 1));
		List<LatLng> points = map.getPolylines().get(0).getPoints();
		// The three points come out in time order: 08:00:30, 09:00 and 10:00, giving latitudes
		// 22.51, 22.52 and 22.53.
		assertEquals(3, points.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(22.51 + i * 0.01, points.get(i).latitude, 1e-9);
			assertEquals(113.91 + i * 0.01, points.get(i).longitude, 1e-9);
		}
		List<Marker> markers = map.getMarkers();
		// One start marker at the first point and one end marker at the last point.
		assertEquals(2, markers.size());
		assertEquals(R.drawable.start2, markers.get(0).getIcon().resourceId);
		assertEquals(22.51, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(R.drawable.end2, markers.get(1).getIcon().resourceId);
		assertEquals(22.53, markers.get(1).getPosition().latitude, 1e-9);

		// A western and southern device's route keeps its signs.
		result.putExtra("Device_Id", "D3").putExtra("Date_Start", "2026-12-10 00:00:00");
		// Replays the same result intent with D3 and a start of midnight. Date_End keeps 12:00:59,
		// so only D3's 09:30 row matches.
		shadowOf(main).receiveResult(request.intent, OperateActivity.RESULT_CODE_HISTORY, result);
		// Index 0 holding a single point shows that the earlier route was replaced, not added to.
		assertTrue(TestSupport.await(() -> map.getPolylines().get(0).getPoints().size() == 1));
		assertEquals(-33.8, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
		assertEquals(-151.2, map.getPolylines().get(0).getPoints().get(0).longitude, 1e-9);

		result.putExtra("Date_Start", "2026-12-11 00:00:00").putExtra("Date_End", "2026-12-11 23:59:59");
		shadowOf(main).receiveResult(request.intent, OperateActivity.RESULT_CODE_HISTORY, result);
		// A day with no rows draws nothing and shows the history_route_no toast.
		assertTrue(TestSupport.await(() -> main.getString(R.string.history_route_no)
				.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void fenceIsSavedDrawnAndWatched() throws Exception {
		openOperate();
		operate.findViewById(R.id.button_operate_setfence).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With no fence saved yet, the latitude field shows 0.0.
		assertEquals("0.0", text(dialog, R.id.editText_fence_latitude));
		((EditText) dialog.findViewById(R.id.editText_fence_latitude)).setText("22.5");
		((EditText) dialog.findViewById(R.id.editText_fence_longitude)).setText("113.9");
		((EditText) dialog.findViewById(R.id.editText_fence_radius)).setText("");
		dialog.findViewById(R.id.button_setfence_sure).performClick();
		// An empty radius is refused with a toast, and the activity stays open.
		assertEquals(operate.getString(R.string.setfence_input_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(operate.isFinishing());
		((EditText) dialog.findViewById(R.id.editText_fence_radius)).setText("200");
		dialog.findViewById(R.id.button_setfence_sure).performClick();
		assertEquals(OperateActivity.RESULT_CODE_SETFENCE, shadowOf(operate).getResultCode());
		returnResult();

		CircleOptions circle = map.getCircles().get(0);
		assertEquals(22.5, circle.getCenter().latitude, 1e-9);
		assertEquals(113.9, circle.getCenter().longitude, 1e-9);
		assertEquals(200, circle.getRadius(), 1e-9);
		assertEquals(113.9, map.getMarkers().get(0).getPosition().longitude, 1e-9);
		// Saving a fence turns on the repeating alarm that watch later fires.
		assertTrue(LocationChangeService.isServiceAlarmOn(main));

		// A fresh OperateActivity built from the same intent reads back the saved fence. The
		// radius shows 200.0, so it is kept as a floating-point value.
		operate = Robolectric.buildActivity(OperateActivity.class, request.intent).setup().get();
		operate.findViewById(R.id.button_operate_setfence).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("22.5", text(dialog, R.id.editText_fence_latitude));
		assertEquals("113.9", text(dialog, R.id.editText_fence_longitude));
		assertEquals("200.0", text(dialog, R.id.editText_fence_radius));

		// The fence watch: each alarm runs the service, whose broadcast the receiver checks.
		ShadowVibrator vibrator = shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE));
		SharedPreferences prefs = main.getSharedPreferences("User_Info", Context.MODE_PRIVATE);
		watch(22.6, 113.9); // about 11 km away: staying outside
		assertFalse(vibrator.isVibrating());
		// The default is true, so reading false proves that false was actually stored.
		assertFalse(prefs.getBoolean("Is_InFence", true));
		watch(22.5005, 113.9); // about 55 m from the centre: entering
		assertTrue(vibrator.isVibrating());
		// Entering the fence vibrates for 500 ms, while leaving it vibrates for 2000 ms.
		assertEquals(500, vibrator.getMilliseconds());
		assertTrue(prefs.getBoolean("Is_InFence", false));
		((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
		watch(22.501, 113.9); // staying inside
		// The vibration was cancelled above, so staying inside must not start a new one.
		assertFalse(vibrator.isVibrating());
		// 0.01 degrees of latitude is about 1.1 km, well beyond the 200 m radius.
		watch(22.51, 113.9); // leaving
		assertTrue(vibrator.isVibrating());
		assertEquals(2000, vibrator.getMilliseconds());
		assertFalse(prefs.getBoolean("Is_InFence", true));
	}

	/** Puts the phone at the position and runs the service as its alarm does. */
	private void watch(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix gets the current time, so it reads as a fresh position.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// There is no alarm to fire unless the fence watch has been turned on.
		assertNotNull(alarm);
		alarms.fireAlarm(alarm);
		// Firing the alarm only records a service start, so the test builds that service itself
		// from the recorded intent.
		Intent started = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(LocationChangeService.class.getName(), started.getComponent().getClassName());
		ServiceController<LocationChangeService> service = Robolectric.buildService(
				LocationChangeService.class, started).create().startCommand(0, 1);
		// Waits until the service stops itself, meaning its work, which may run off the main
		// thread, has finished.
		assertTrue(TestSupport.await(() -> shadowOf(service.get()).getStopSelfId() == 1));
		// Runs the main looper so the service's broadcast reaches the receiver, which vibrates and
		// writes Is_InFence.
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the service lets the next watch call start from a freshly created one.
		service.destroy();
	}
}
