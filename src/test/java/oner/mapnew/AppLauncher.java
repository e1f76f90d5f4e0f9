/*
 * Launches the app's launcher activity under Robolectric against the database named by system
 * properties. It waits for the connecting dialog to close and prints each screen's visible text
 * and any toasts. When both user and password are given, it fills the login form, clicks login,
 * waits, and prints the login screen and the next started activity. One counter of printed toasts
 * is shared, so each toast is printed once.
 */
package oner.mapnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import oner.mapnew.app.AppContext;
import oner.mapnew.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric and prints what it shows (not a test: Surefire runs it only by
 * name). mvn test -Dtest=AppLauncher [-Ddb.ip=... -Ddb.user=... -Ddb.password=...] [-Duser=... -Dpassword=...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	/**
	 * Count of toasts already printed. print advances it, and the login wait compares against it
	 * to spot a new toast.
	 */
	private int mToasts;

	@Test
	public void start() throws Exception {
		TestSupport.setDatabase();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity login = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		final Dialog connecting = ShadowDialog.getLatestDialog();
		// A null dialog means there is nothing to wait for. await gives up after 20 seconds, and
		// its result is not checked.
		TestSupport.await(() -> connecting == null || !connecting.isShowing());
		System.out.println("database: " + (((AppContext) login.getApplication()).getDatabaseSQL()
				.getConnection() != null ? "connected" : "not connected"));
		print(login);

		String user = System.getProperty("user");
		String password = System.getProperty("password");
		if (user != null && password != null) {
			((EditText) login.findViewById(R.id.edit_username)).setText(user);
			((EditText) login.findViewById(R.id.edit_password)).setText(password);
			login.findViewById(R.id.btn_login).performClick();
			// Returns once login either finishes the screen or shows a toast that has not been
			// printed yet.
			TestSupport.await(() -> login.isFinishing() || ShadowToast.shownToastCount() > mToasts);
			Intent next = shadowOf(login).getNextStartedActivity();
			print(login);
			if (next != null) {
				// Robolectric records started intents without launching them, so the next activity
				// is built and set up by hand.
				print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get());
			}
		}
	}

	private void print(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName()
				+ (activity.isFinishing() ? " (finished)" : "") + "\n");
		texts(activity.getWindow().getDecorView(), out);
		for (; mToasts < ShadowToast.shownToastCount(); mToasts++) {
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.print(out);
	}

	private static void texts(View view, StringBuilder out) {
		// Only shown TextViews are printed, and their children are not visited. EditText and
		// Button extend TextView, so they print too.
		if (view instanceof TextView && view.isShown()) {
			out.append("  ").append(view.getClass().getSimpleName()).append(": ")
					.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
