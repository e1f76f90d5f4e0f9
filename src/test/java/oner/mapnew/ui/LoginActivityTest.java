/*
 * Drives the login screen under Robolectric against a database that is reset before each test to
 * one known user. Each test starts the launcher activity through start, which waits for the
 * connecting dialog to close. The tests then use the settings dialog, the login button or the
 * stored preferences, and check toasts, the Application's connection, the preferences and the next
 * started activity. Results from background work are awaited; checks made right after a click test
 * what the screen does at once.
 */
package oner.mapnew.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import oner.mapnew.TestSupport;
import oner.mapnew.app.AppContext;
import oner.mapnew.utils.EncrypAES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
	/**
	 * The same preference file that TestSupport.setDatabase writes, so the tests can read what the
	 * screen stored.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("User_Info", Context.MODE_PRIVATE);
	private LoginActivity login;
	private Dialog connecting;

	@Before
	public void setUp() throws Exception {
		TestSupport.clearTables();
		// The password column holds MySQL's md5 of the plain text, not the text itself.
		TestSupport.sql("insert into oner_user (user_id, user_name, password) values (7, ?, md5(?))",
				"alice", "secret");
		// Runs before any activity starts, so the launch connects with the default settings.
		TestSupport.setDatabase();
	}

	/** Starts the launcher activity and waits until its connecting dialog closes. */
	private void start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		connecting = ShadowDialog.getLatestDialog();
		assertNotNull(connecting);
		// Fails the test if the dialog is still showing after the 20-second limit.
		assertTrue(TestSupport.await(() -> !connecting.isShowing()));
	}

	private void login(String user, String password) {
		((EditText) login.findViewById(R.id.edit_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	private String text(int id) {
		return login.getString(id);
	}

	@Test
	public void startConnectsToTheDatabaseInTheSettings() {
		start();
		assertNotNull(app.getDatabaseSQL().getConnection());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void settingsDialogSavesTheSettingsThatTheNextConnectionUses() {
		TestSupport.setDatabase(TestSupport.DB_IP, TestSupport.DB_USER, "not-the-password");
		start();
		assertNull(app.getDatabaseSQL().getConnection());

		login.findViewById(R.id.imageButton_login_settings).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The settings dialog reuses the fence dialog's field ids. The database ip, user and
		// password sit in the latitude, longitude and radius fields.
		EditText ip = dialog.findViewById(R.id.editText_fence_latitude);
		EditText user = dialog.findViewById(R.id.editText_fence_longitude);
		EditText password = dialog.findViewById(R.id.editText_fence_radius);
		ip.setText(TestSupport.DB_IP);
		user.setText(TestSupport.DB_USER);
		dialog.findViewById(R.id.button_setfence_sure).performClick();
		// With the password field empty, confirming shows the input hint, keeps the dialog open
		// and leaves the stored password unchanged.
		assertEquals(text(R.string.input_arg_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals("not-the-password",
				new EncrypAES().DecryptorString(prefs.getString("Database_Password", null)));

		password.setText(TestSupport.DB_PASSWORD);
		dialog.findViewById(R.id.button_setfence_sure).performClick();
		assertFalse(dialog.isShowing());
		String stored = prefs.getString("Database_Password", null);
		// The stored value differs from the plain password but decrypts to it, so the dialog
		// encrypts before saving.
		assertNotEquals(TestSupport.DB_PASSWORD, stored);
		assertEquals(TestSupport.DB_PASSWORD, new EncrypAES().DecryptorString(stored));
		assertEquals(TestSupport.DB_USER, prefs.getString("Database_UserName", null));

		login.findViewById(R.id.btn_login).performClick();
		// Clicking login while not connected shows the connecting hint at once, and the connection
		// then comes up with the saved settings.
		assertEquals(text(R.string.link_service_login_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.await(() -> app.getDatabaseSQL().getConnection() != null));

		login.findViewById(R.id.imageButton_login_settings).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button_setfence_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void connectionFailuresToastAndCloseTheDialog() {
		TestSupport.setDatabase(TestSupport.DB_IP, TestSupport.DB_USER, "not-the-password");
		start();
		// A wrong database password toasts username_password_error, while an unreachable host
		// below toasts connect_sql_failed.
		assertEquals(text(R.string.username_password_error), ShadowToast.getTextOfLatestToast());

		// A loopback address where nothing listens on 3306.
		TestSupport.setDatabase("127.0.0.2", TestSupport.DB_USER, TestSupport.DB_PASSWORD);
		start();
		assertEquals(text(R.string.connect_sql_failed), ShadowToast.getTextOfLatestToast());
		assertNull(app.getDatabaseSQL().getConnection());
	}

	@Test
	public void loginOpensMainAndRemembersThePassword() {
		start();
		login("alice", "secret");
		Button button = login.findViewById(R.id.btn_login);
		// The button text switches to login2 as soon as the login begins, before the check ends.
		assertEquals(text(R.string.login2), button.getText().toString());
		assertTrue(TestSupport.await(login::isFinishing));
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("7", app.getCurrentUser().getUserNameId());
		assertEquals("alice", prefs.getString("User_Name", null));
		// The remembered password is kept as 32-character hex text, not as the typed password.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", prefs.getString("Password", null));

		// Remembered: the next start shows the name and the placeholder, which logs in.
		start();
		EditText password = login.findViewById(R.id.edit_password);
		assertEquals("alice", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
		// A remembered password shows as the DEFAULT_PASSWORD placeholder, and logging in with it
		// succeeds. Unchecking remember first makes the third start show an empty field.
		assertEquals(LoginActivity.DEFAULT_PASSWORD, password.getText().toString());
		((CheckBox) login.findViewById(R.id.check_remenber_password)).setChecked(false);
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(TestSupport.await(login::isFinishing));

		// Not remembered: the placeholder does not come back.
		start();
		assertEquals("", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());
	}

	@Test
	public void loginErrorsToast() {
		start();
		Button button = login.findViewById(R.id.btn_login);
		login("alice", "wrong");
		// The counts of 1 and 2 tie each wait to the toast of its own attempt; otherwise an
		// earlier toast would still be the latest.
		assertTrue(TestSupport.await(() -> ShadowToast.shownToastCount() == 1));
		assertEquals(text(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertEquals(text(R.string.login), button.getText().toString());

		login("bob", "secret");
		assertTrue(TestSupport.await(() -> ShadowToast.shownToastCount() == 2));
		assertEquals(text(R.string.username_error), ShadowToast.getTextOfLatestToast());

		// An empty password is rejected at once with the input hint, so no wait is needed and the
		// screen stays open.
		login("alice", "");
		assertEquals(text(R.string.username_password_inputhint), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
