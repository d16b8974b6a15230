// Stand-in for Play billing's in-app billing helper (the store's billing service can't be had
// here). It shows no purchase screen and answers every purchase unpaid, unless a test's own call
// marked its SKU paid. Answers come later on the main thread, as the real helper's do.
package helper.iap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// The store's side: SKUs whose next purchase is paid, and the purchases not consumed yet.
	private static final Set<String> paid = new HashSet<>();
	private static final Map<String, Purchase> held = new HashMap<>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static class IabAsyncInProgressException extends Exception {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For a test's own call only: the next purchase of this SKU is paid. */
	public static void markPaid(String sku) {
		paid.add(sku);
	}

	/** For a test's own call only: a paid purchase of this SKU is held, not consumed yet. */
	public static void hold(String sku, String developerPayload) {
		held.put(sku, new Purchase(sku, developerPayload));
	}

	public static boolean isHeld(String sku) {
		return held.containsKey(sku);
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK)));
	}

	/**
	 * Never throws here, unlike the real helper while another async call runs.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		final Inventory inventory = new Inventory(new HashMap<>(held));
		handler.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener,
			String developerPayload) throws IabAsyncInProgressException {
		if (!paid.remove(sku)) {
			handler.post(() -> listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), null));
			return;
		}
		final Purchase purchase = new Purchase(sku, developerPayload);
		held.put(sku, purchase);
		handler.post(() -> listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), purchase));
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		// Only the very object held is consumed; any other instance gets ITEM_NOT_OWNED.
		final IabResult result = purchase != null && held.remove(purchase.getSku(), purchase)
				? new IabResult(BILLING_RESPONSE_RESULT_OK)
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED);
		if (listener != null) {
			handler.post(() -> listener.onConsumeFinished(purchase, result));
		}
	}

	/**
	 * Always false here; the real helper claims results carrying its purchase request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() throws IabAsyncInProgressException {
	}
}
