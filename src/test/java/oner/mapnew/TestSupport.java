/*
 * Test helpers shared by the Robolectric tests. They read the database settings from system
 * properties with local defaults, store those settings in the app's preferences with the password
 * encrypted, run setup SQL over JDBC, and drive the main looper until a condition holds.
 */
package oner.mapnew;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.function.BooleanSupplier;

import oner.mapnew.utils.EncrypAES;

import org.robolectric.RuntimeEnvironment;

/** The database on this machine (set by -Ddb.ip, -Ddb.user, -Ddb.password) and waiting for results. */
public final class TestSupport {
	public static final String DB_IP = System.getProperty("db.ip", "127.0.0.1");
	public static final String DB_USER = System.getProperty("db.user", "mapnew");
	public static final String DB_PASSWORD = System.getProperty("db.password", "mapnew");

	/** Writes the database setting as the login screen's settings dialog does. */
	public static void setDatabase(String ip, String user, String password) {
		Context context = RuntimeEnvironment.getApplication();
		// Uses the preference file and keys the tests read back; commit writes synchronously, so
		// an activity started next sees the values.
		context.getSharedPreferences("User_Info", Context.MODE_PRIVATE).edit()
				.putString("Database_ip", ip).putString("Database_UserName", user)
				.putString("Database_Password", new EncrypAES().EncryptorString(password)).commit();
	}

	public static void setDatabase() {
		setDatabase(DB_IP, DB_USER, DB_PASSWORD);
	}

	public static void sql(String statement, Object... args) throws SQLException {
		// Each call opens its own connection and closes it with the statement. The args bind to ?
		// placeholders in order, starting at index 1.
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://" + DB_IP
				+ ":3306/new_oner?useSSL=false", DB_USER, DB_PASSWORD);
				PreparedStatement st = conn.prepareStatement(statement)) {
			for (int i = 0; i < args.length; i++) {
				st.setObject(i + 1, args[i]);
			}
			st.execute();
		}
	}

	public static void clearTables() throws SQLException {
		for (String table : new String[] { "oner_user", "oner_group", "oner_device",
				"oner_device_status", "oner_device_status_history" }) {
			sql("delete from " + table);
		}
	}

	/** Runs the main looper until the condition holds; false after 20 seconds. */
	public static boolean await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Each pass first runs every queued main-thread task, so callbacks posted by
			// background work run before the condition is checked. The 20 ms sleep gives that work
			// time to go on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
