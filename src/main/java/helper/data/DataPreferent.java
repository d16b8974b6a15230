/*
 * Wraps an Android SharedPreferences store in typed put/get pairs, with one lazily created shared
 * instance. Each put opens an editor, commits at once and returns the shared static instance so
 * calls can be chained. Each get reads straight from the store and returns the caller's default
 * when the key is absent.
 */
package helper.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DataPreferent {
	/**
	 * Created by whichever getInstance overload runs first, and kept for the life of the process.
	 */
	private static DataPreferent instance;
	private SharedPreferences shared;

	public static DataPreferent getInstance(Context ctx) {
		if (instance == null) {
			instance = new DataPreferent(ctx);
		}
		return instance;
	}
	
	/**
	 * The name only matters on the first call; once an instance exists, it is returned no matter
	 * which name is passed or which overload created it.
	 */
	public static DataPreferent getInstance(Context ctx, String name) {
		if (instance == null) {
			instance = new DataPreferent(ctx,name);
		}
		return instance;
	}

	public DataPreferent(Context ctx) {
		// Uses the app's default preferences file, so this store differs from any named one.
		shared = PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
	public DataPreferent(Context ctx,String name ) {
		// MODE_PRIVATE keeps the named file readable only by this app.
		shared = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * commit() writes synchronously and blocks until the write is done; synchronized stops two
	 * puts on one object from overlapping.
	 */
	public synchronized DataPreferent putString(String key, String values) {
		shared.edit().putString(key, values).commit();
		return instance;
	}

	public String getString(String key, String defaultValues) {
		return shared.getString(key, defaultValues);
	}

	public synchronized DataPreferent putLong(String key, long values) {
		shared.edit().putLong(key, values).commit();
		return instance;
	}

	public long getLong(String key, long defaultValues) {
		return shared.getLong(key, defaultValues);
	}

	public synchronized DataPreferent putInt(String key, int values) {
		shared.edit().putInt(key, values).commit();
		return instance;
	}

	public int getInt(String key, int defaultValues) {
		return shared.getInt(key, defaultValues);
	}
	
	public synchronized DataPreferent putFloat(String key, float values) {
		shared.edit().putFloat(key, values).commit();
		return instance;
	}

	public float getFloat(String key, float defaultValues) {
		return shared.getFloat(key, defaultValues);
	}

	public synchronized DataPreferent putBoolean(String key, boolean values) {
		shared.edit().putBoolean(key, values).commit();
		return instance;
	}

	public boolean getBoolean(String key, boolean defaultValues) {
		return shared.getBoolean(key, defaultValues);
	}
}
