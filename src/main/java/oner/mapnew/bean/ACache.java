package oner.mapnew.bean;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps JSON arrays by key in files under the app's cache folder. Each file holds the time its
 * entry expires (milliseconds, 0 for never) on the first line and the array after it.
 */
public class ACache {
	private static final String TAG = "ACache";
	private final File mDir;

	private ACache(File dir) {
		mDir = dir;
		mDir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	/**
	 * @param saveTime seconds until the entry expires
	 */
	public void put(String key, JSONArray value, int saveTime) {
		write(key, System.currentTimeMillis() + saveTime * 1000L, value);
	}

	public void put(String key, JSONArray value) {
		write(key, 0, value);
	}

	/**
	 * null when the key is absent or expired.
	 */
	public JSONArray getAsJSONArray(String key) {
		File file = new File(mDir, key);
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			int split = text.indexOf('\n');
			long expiry = Long.parseLong(text.substring(0, split));
			if (expiry != 0 && System.currentTimeMillis() > expiry) {
				file.delete();
				return null;
			}
			return new JSONArray(text.substring(split + 1));
		} catch (IOException | JSONException | RuntimeException e) {
			return null;
		}
	}

	// Written to a temporary file and moved into place, so a reader never sees half an entry.
	private void write(String key, long expiry, JSONArray value) {
		try {
			File temp = File.createTempFile(key, null, mDir);
			Files.write(temp.toPath(), (expiry + "\n" + value.toString()).getBytes(StandardCharsets.UTF_8));
			Files.move(temp.toPath(), new File(mDir, key).toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			Log.e(TAG, "put " + key + " failed.", e);
		}
	}
}
