/*
 * Purchase tests: function 2 takes [id, package number] and answers through XVipCallIn action 2,
 * where result 0 means paid and 1 means not paid. Payment state lives in IabHelper, which tests
 * mark as paid or held before launching.
 */
package helper.iap.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtavik.xvipchoibainhanthe.CasinoMain;

import cardshare.ShadowCasinoMain;
import helper.iap.util.IabHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class IAPMgrTest {

	private static List<String> pay(CasinoMain activity, String params) {
		ShadowCasinoMain.calls.clear();
		// The reply, if any, is posted to the main looper, so it is idled before the calls are
		// read.
		activity.XVipCallOut("{\"functionName\":2,\"params\":" + params + "}");
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowCasinoMain.calls;
	}

	@Test
	public void unpaidPurchaseAnswersResultOne() throws Exception {
		assertEquals(List.of("XVipCallIn(2, {\"token\":\"\",\"result\":1})"), pay(Start.launch().get(), "[\"s42\",3]"));
	}

	@Test
	public void paidPurchaseIsConsumedAndAnswered() throws Exception {
		// Package 5 maps to this product id, as the paid reply shows.
		String sku = "casino.xvipchoibainhanthe.package5";
		IabHelper.markPaid(sku);
		List<String> calls = pay(Start.launch().get(), "[\"s42\",5]");
		assertEquals("Transaction successed, thank you for your payment!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, calls.size());
		JSONObject reply = new JSONObject(calls.get(0).replaceFirst("^XVipCallIn\\(2, (.*)\\)$", "$1"));
		assertEquals(0, reply.getInt("result"));
		assertFalse(reply.getString("token").isEmpty());
		// The paid reply carries the purchase token twice, as token and as iaptoken, with a
		// non-empty signature.
		assertEquals(reply.getString("token"), reply.getString("iaptoken"));
		assertFalse(reply.getString("sign").isEmpty());
		// The paid purchase is consumed once it has been answered.
		assertFalse(IabHelper.isHeld(sku));
	}

	@Test
	public void heldTestPurchaseIsConsumedAtSetup() throws Exception {
		IabHelper.hold("android.test.purchased", "");
		assertTrue(IabHelper.isHeld("android.test.purchased"));
		Start.launch();
		// A test purchase left from before launch is consumed during setup once queued work has
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(IabHelper.isHeld("android.test.purchased"));
	}

	@Test
	public void tooShortParamsAreOnlyLogged() throws Exception {
		// With one param the call is only logged, with no reply.
		assertEquals(List.of(), pay(Start.launch().get(), "[\"s42\"]"));
	}
}
