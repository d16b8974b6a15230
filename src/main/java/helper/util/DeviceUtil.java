package helper.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import helper.data.DataPreferent;
import helper.data.SaveMgr;

import java.util.UUID;

public class DeviceUtil {

	public static Context context;
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * This device's id: ANDROID_ID where the device has one, else an id made once and kept in
	 * SaveMgr's preferences, so it stays the same on every call and after a restart.
	 */
	public static String generateID() {
		// context must be set before this is called; while it is null this line throws
		// NullPointerException.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			DataPreferent prefs = SaveMgr.getInstance(context, SaveMgr.NAME);
			id = prefs.getString(KEY_DEVICE_ID, "");
			// The UUID is made only when nothing is stored yet, so it stays fixed once written.
			if (id.isEmpty()) {
				id = UUID.randomUUID().toString();
				prefs.putString(KEY_DEVICE_ID, id);
			}
		}
		return id;
	}
}
