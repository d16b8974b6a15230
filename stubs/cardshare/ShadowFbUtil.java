// Stand-in for the native game library libcardshare: a Robolectric shadow of FbUtil's native
// fbcallback, kept with the other native calls in ShadowCasinoMain.calls.
package cardshare;

import helper.util.FbUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FbUtil.class)
public class ShadowFbUtil {

	@Implementation
	public static void fbcallback(int callbackIndex, String params) {
		ShadowCasinoMain.reached("fbcallback(" + callbackIndex + ", " + params + ")");
	}
}
