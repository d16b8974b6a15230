// Stand-in for the native game library libcardshare (not in this repository): a Robolectric shadow of
// CasinoMain's native methods. Every call that reaches the native side is kept in order in `calls`
// and printed.
package cardshare;

import com.valtavik.xvipchoibainhanthe.CasinoMain;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(CasinoMain.class)
public class ShadowCasinoMain extends ShadowActivity {

	public static final List<String> calls = new ArrayList<>();

	static void reached(String call) {
		calls.add(call);
		System.out.println("native <- " + call);
	}

	@Implementation
	protected void XVipCallInit() {
		reached("XVipCallInit()");
	}

	@Implementation
	protected void XVipCallIn(int action, String returnData) {
		reached("XVipCallIn(" + action + ", " + returnData + ")");
	}
}
