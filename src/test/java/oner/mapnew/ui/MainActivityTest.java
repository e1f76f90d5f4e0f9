/*
 * Tests the map screen under Robolectric against database rows written before each test. The
 * screen is started as login leaves it: the Application's current user holds the id and database
 * settings, and the connection is open. The tests reach the private popup menu and auto-refresh
 * through reflection and pick items by position in the menu's two lists. They check the menu rows,
 * the JSON kept in ACache, the map's markers and camera, toasts, back-key handling and location
 * updates.
 */
package oner.mapnew.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oner.mapnew.TestSupport;
import oner.mapnew.app.AppContext;
import oner.mapnew.bean.ACache;
import oner.mapnew.bean.User;
import oner.mapnew.menu.PopupWindowMenu;
import oner.mapnew.utils.AutoRefresh;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private PopupWindowMenu menu;
	private GoogleMap map;

	/** Rows of a user (7) with three groups, and devices in two of them; one other user's group. */
	public static void writeRows() throws Exception {
		TestSupport.clearTables();
		TestSupport.sql("insert into oner_user (user_id, user_name, password) values (?, ?, md5(?))", 7, "alice", "secret");
		// Group 3 belongs to another user and group 4 has no devices, so the menu should list
		// three groups, one of them with no devices.
		for (Object[] group : new Object[][] { { 1, "North", 7 }, { 2, "South", 7 }, { 3, "Other", 8 }, { 4, "Empty", 7 } }) {
			TestSupport.sql("insert into oner_group (group_id, group_name, user_id) values (?, ?, ?)", group);
		}
		// D2 gets no status row and D9 sits in the other user's group. The quoted name checks that
		// quote characters survive the JSON cache and the menu.
		for (Object[] device : new Object[][] { { "D1", "Truck 1", 1, 120.5 }, { "D2", "Truck \"2\"", 1, 80 },
				{ "D3", "Van 3", 2, 33 }, { "D9", "Bus 9", 3, 1 } }) {
			TestSupport.sql("insert into oner_device (device_id, device_name, group_id, mileage) values (?, ?, ?, ?)", device);
		}
		// Positions are stored unsigned, with E/W and N/S sides; the map test expects D3's W and S
		// to become a negative longitude and latitude.
		for (Object[] status : new Object[][] { { "D1", 113.9, "E", 22.5, "N", 90, 40, "2026-12-16 10:00:00" },
				{ "D3", 151.2, "W", 33.8, "S", 180, 12.5, "2026-12-16 11:30:00" } }) {
			TestSupport.sql("insert into oner_device_status (device_id, longitude, longitude_side, latitude,"
					+ " latitude_side, angle, speed, data_time) values (?, ?, ?, ?, ?, ?, ?, ?)", status);
		}
	}

	/** MainActivity as the login leaves it: the user set in AppContext and connected. */
	public static ActivityController<MainActivity> startMain() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		User user = app.getCurrentUser();
		user.setUserNameId("7");
		user.setDatabaseIp(TestSupport.DB_IP);
		user.setDatabaseUserName(TestSupport.DB_USER);
		user.setDatabasePassword(TestSupport.DB_PASSWORD);
		// ConnectSQL connects in the background, so the await holds back building the activity
		// until the connection exists.
		app.getDatabaseSQL().ConnectSQL(user);
		assertTrue(TestSupport.await(() -> app.getDatabaseSQL().getConnection() != null));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		// getDeclaredField looks only at the object's own class, so fields declared in a
		// superclass are not found; the caller's type parameter fixes the unchecked cast.
		return (T) field.get(object);
	}

	/** Opens the device menu with the first menu button and waits for its refresh to end. */
	public static PopupWindowMenu openMenu(MainActivity main) throws Exception {
		PopupWindowMenu menu = field(main, "mPopupWindowMenu");
		main.findViewById(R.id.myimg_btn_menu1).performClick();
		assertTrue(menu.getPopupWindowMenu().isShowing());
		// The popup can show before its background query ends, so the rows are read only after
		// getRefresh turns false.
		assertTrue(TestSupport.await(() -> !menu.getRefresh()));
		return menu;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add((String) list.getAdapter().getItem(i));
		}
		return rows;
	}

	@Before
	public void setUp() throws Exception {
		writeRows();
		controller = startMain();
		main = controller.get();
		menu = field(main, "mPopupWindowMenu");
		map = ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private void choose(int group, int device) {
		// The position is passed as both position and id, with no view. The first list picks a
		// group, which fills the second list with that group's devices, and the second list picks
		// a device.
		menu.getListViewPrev().performItemClick(null, group, group);
		menu.getListViewSecon().performItemClick(null, device, device);
	}

	@Test
	public void deviceMenuListsTheUsersGroupsAndTheirDevices() throws Exception {
		openMenu(main);
		assertEquals(Arrays.asList("North", "South", "Empty"), rows(menu.getListViewPrev()));
		JSONArray details = ACache.get(main).getAsJSONArray("Device_Details");
		assertEquals("Truck 1", details.getJSONObject(0).getString("device_name"));
		// The cached JSON keeps values as text, so the mileage reads back as the string 120.5.
		assertEquals("120.5", details.getJSONObject(0).getString("mileage"));
		assertEquals(4, ACache.get(main).getAsJSONArray("SeconMenu2").length());

		menu.getListViewPrev().performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("Truck 1", "Truck \"2\""), rows(menu.getListViewSecon()));
		menu.getListViewPrev().performItemClick(null, 2, 2);
		// Position 2 is the empty group; it leaves the device list empty rather than showing the
		// previous group's devices.
		assertEquals(Arrays.asList(), rows(menu.getListViewSecon()));

		// A second refresh ends too, and shows what the database now holds.
		TestSupport.sql("update oner_group set group_name = ? where group_id = ?", "West", 2);
		menu.startRefresh(menu.getOnRefreshListenerPrev(), 1);
		assertTrue(TestSupport.await(() -> !menu.getRefresh()));
		// The renamed group shows that the second refresh read the database rather than the cache.
		assertEquals(Arrays.asList("North", "West", "Empty"), rows(menu.getListViewPrev()));

		// An empty list of ids matches no row.
		JSONArray[] none = { null };
		((AppContext) main.getApplication()).getDatabaseSQL().QueryOnerDevice(new String[] { "device_id" },
				"group_id", new String[0], result -> none[0] = result);
		assertTrue(TestSupport.await(() -> none[0] != null));
		assertEquals(0, none[0].length());
	}

	@Test
	public void menuComesFromTheCacheUntilItExpires() throws Exception {
		// A one-second entry whose group name is not in the database, so a menu showing it must
		// have read the cache.
		ACache.get(main).put("PrevMenu", new JSONArray("[{\"group_id\":\"1\",\"group_name\":\"Cached\"}]"), 1);
		main.findViewById(R.id.myimg_btn_menu1).performClick();
		// A cache hit starts no refresh, so the rows are there right after the click.
		assertFalse(menu.getRefresh());
		assertEquals(Arrays.asList("Cached"), rows(menu.getListViewPrev()));

		// After 1.1 seconds the entry has expired, ACache deletes it on read, and the reopened
		// menu refreshes from the database.
		Thread.sleep(1100);
		menu.getPopupWindowMenu().dismiss();
		openMenu(main);
		assertEquals(Arrays.asList("North", "South", "Empty"), rows(menu.getListViewPrev()));
	}

	@Test
	public void choosingADeviceShowsItOnTheMapWithItsInfoWindow() throws Exception {
		openMenu(main);
		choose(1, 0);
		assertFalse(menu.getPopupWindowMenu().isShowing());
		assertEquals(1, map.getMarkers().size());
		LatLng position = map.getMarkers().get(0).getPosition();
		// D3's status is 33.8 S and 151.2 W, which become latitude -33.8 and longitude -151.2 for
		// both the marker and the camera target.
		assertEquals(-33.8, position.latitude, 1e-9);
		assertEquals(-151.2, position.longitude, 1e-9);
		assertEquals(-33.8, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(-151.2, map.getCameraPosition().target.longitude, 1e-9);

		map.getMarkers().get(0).showInfoWindow();
		// The info window shows latitude and longitude without signs, the device's mileage, and
		// the time as the timestamp's text with .0 on the end.
		String[] expected = { "D3", "Van 3", "33.8", "151.2", "12.5", "33", "2026-12-16 11:30:00.0" };
		int[] ids = { R.id.tv_marker_id, R.id.tv_marker_name, R.id.tv_marker_latitude,
				R.id.tv_marker_longtitude, R.id.tv_marker_speed, R.id.tv_marker_mileage, R.id.tv_marker_time };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], ((TextView) main.findViewById(ids[i])).getText().toString());
		}

		choose(0, 1);
		// Group 0, device 1 is D2, which has no status row, so choosing it gives only this toast.
		assertEquals(main.getString(R.string.no_device_position_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoRefreshMovesTheDeviceWhenItsPositionChanges() throws Exception {
		openMenu(main);
		choose(1, 0);
		assertEquals(1, map.getMarkers().size());
		AutoRefresh autoRefresh = field(main, "mAutoRefresh");
		((Spinner) main.findViewById(R.id.spinner_refresh_time)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Spinner position 1 selects a 30-second interval, read from the private mAutoTime after
		// the looper runs the selection callback.
		assertEquals(30000L, (long) field(autoRefresh, "mAutoTime"));

		CheckBox box = main.findViewById(R.id.checkBox_auto_refresh);
		TestSupport.sql("update oner_device_status set speed = ? where device_id = ?", 55, "D3");
		box.setChecked(true);
		assertTrue(TestSupport.await(() -> ACache.get(main).getAsJSONArray("Device_Details")
				.toString().contains("\"55\"")));
		long end = System.currentTimeMillis() + 300;
		TestSupport.await(() -> System.currentTimeMillis() > end);
		// A change of speed alone updates the cached details but still leaves one marker after the
		// short wait.
		assertEquals(1, map.getMarkers().size());

		TestSupport.sql("update oner_device_status set latitude = ? where device_id = ?", 33.9, "D3");
		box.setChecked(false);
		box.setChecked(true);
		// Unchecking and checking again restarts the refresh, which reads the new latitude and
		// leaves a second marker on the map.
		assertTrue(TestSupport.await(() -> map.getMarkers().size() == 2));
		// The new marker keeps the W and S signs.
		assertEquals(-33.9, map.getMarkers().get(1).getPosition().latitude, 1e-9);
		assertEquals(-151.2, map.getMarkers().get(1).getPosition().longitude, 1e-9);
		box.setChecked(false);
		assertFalse(autoRefresh.getIsAutoRefresh());

		box.setChecked(true);
		controller.pause().stop().destroy();
		// Destroying the activity while the box is checked also stops the timer.
		assertFalse(autoRefresh.getIsAutoRefresh());

		// A stop and a start within one interval leave one timer running.
		int[] ticks = { 0 };
		// A standalone one-second timer that is stopped and restarted at once: after its third
		// tick no further tick may arrive within the next 300 ms.
		AutoRefresh timer = new AutoRefresh(() -> ticks[0]++);
		timer.setAutoTime(1000);
		timer.startAutoRefresh();
		timer.stopAutoRefresh();
		timer.startAutoRefresh();
		assertTrue(TestSupport.await(() -> ticks[0] >= 3));
		long later = System.currentTimeMillis() + 300;
		TestSupport.await(() -> System.currentTimeMillis() > later);
		timer.stopAutoRefresh();
		assertEquals(3, ticks[0]);
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.doubleclick_exit), ShadowToast.getTextOfLatestToast());
		// Moving the looper's clock on 2.1 seconds lets the two-second window lapse, so the second
		// press only shows another toast. The third press comes within the window and finishes the
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void mapFollowsThePhonesLocationWhileTheScreenIsOpen() {
		LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// Creating the screen registers exactly one location listener, and destroy removes it.
		assertEquals(1, shadowOf(manager).getRequestLocationUpdateListeners().size());
		Location location = new Location(LocationManager.PASSIVE_PROVIDER);
		location.setLatitude(31.2);
		location.setLongitude(121.5);
		shadowOf(manager).simulateLocation(location);
		// The simulated fix at 31.2, 121.5 moves the camera only once the looper runs the
		// listener's callback.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(31.2, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(121.5, map.getCameraPosition().target.longitude, 1e-9);

		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(manager).getRequestLocationUpdateListeners().size());
	}
}
