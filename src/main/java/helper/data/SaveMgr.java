/*
 * Extends DataPreferent to use a named preferences file, and holds constants for that file name
 * and a key prefix.
 */
package helper.data;

import android.content.Context;

public class SaveMgr extends DataPreferent {
	public static String NAME = "vn.com.xvip.AppPreferent";
	public SaveMgr(Context ctx,String name) {
			super(ctx, name);
	}
	public static String PREFIX_KEY_CACHE = "prefix_xvip_";
}
