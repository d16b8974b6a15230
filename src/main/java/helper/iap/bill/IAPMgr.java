/*
 * Runs Google Play in-app purchases of consumable items through IabHelper and reports each outcome
 * to a single PurchaseListener. init creates the helper; once setup succeeds, it queries inventory
 * and consumes leftover purchases. buyItem records the item and server id, then launches the flow
 * with the server id as developer payload. When the flow finishes, a matching payload leads to a
 * fresh inventory query and then a consume, and only a successful consume reports success. The
 * host activity must pass onActivityResult through handleActivityResult, and destroy releases the
 * helper.
 */
package helper.iap.bill;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import helper.iap.util.IabHelper;
import helper.iap.util.IabResult;
import helper.iap.util.Inventory;
import helper.iap.util.Purchase;

public class IAPMgr {

	private static IAPMgr instance;
	private final String TAG = IAPMgr.class.getSimpleName();
	private IabHelper mHelper;
	private Activity mActivity;
	/**
	 * SKU of the purchase in progress; later callbacks compare against it.
	 */
	private String currentItem = "";
	/**
	 * Sent as the developer payload and compared again after purchase and after consume.
	 */
	private String currentServerId = "";
	/**
	 * Set by isVerifyCode from the purchase token and cleared when a new purchase starts.
	 */
	public String currentGGToken = "";
	private PurchaseListener mListener;

	public static IAPMgr getInstance() {
		if (instance == null) {
			instance = new IAPMgr();
		}
		return instance;
	}

	/**
	 * Setup finishes asynchronously; if it fails, nothing is reported and no leftovers are
	 * consumed.
	 */
	public void init(Activity activity, String base64) {
		this.mActivity = activity;
		mHelper = new IabHelper(mActivity, base64);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					resetConsume();
				}
			}
		});
	}

	private void resetConsume() {
		if (mHelper != null) {
			try {
				// If another async operation is already running, the exception is only printed and
				// the cleanup is skipped.
				mHelper.queryInventoryAsync(mResetReceivedInventoryListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		} else {
			if (this.mListener != null) this.mListener.onPerchaseFail();
		}

	}

	// Consumes leftover purchases of the current item and the test item
	IabHelper.QueryInventoryFinishedListener mResetReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Failures here report nothing to the listener, and the consumes below pass a null
			// listener, so their results are dropped.
			if (mHelper == null || !result.isSuccess()) return;

			// currentItem is empty unless buyItem has already run.
			if (inventory.hasPurchase(currentItem)) {
				try {
					mHelper.consumeAsync(inventory.getPurchase(currentItem), null);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
			if (inventory.hasPurchase("android.test.purchased")) {
				try {
					mHelper.consumeAsync(inventory.getPurchase("android.test.purchased"), null);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void buyItem(String iapItem, String serverId) {
		currentItem = iapItem;
		currentServerId = serverId;
		currentGGToken = "";
		if (mActivity != null && mHelper != null) {
			try {
				// Request code 10001 tags this flow so the helper can recognise its result in
				// handleActivityResult.
				mHelper.launchPurchaseFlow(mActivity, iapItem, 10001, mPurchaseFinishedListener, currentServerId);
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}

		} else {
			if (this.mListener != null) this.mListener.onPerchaseFail();
		}
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// The null check comes first, so a failed result with no purchase is reported as
			// cancel, not as a failure.
			if (purchase == null) {
				if (mListener != null) mListener.cancel();
				return;
			}
			if (result.isFailure()) {
				if (mListener != null) mListener.onPerchaseFail();
			} else if (purchase.getSku().equals(currentItem)) {
				if (isVerifyCode(purchase)) {
					consumeItem();
				} else {
					if (mListener != null) mListener.onPerchaseFail();
				}
			}


		}
	};

	/**
	 * Queries inventory again so the item is consumed from a fresh Purchase record.
	 */
	private void consumeItem() {
		if (mHelper != null) {
			try {
				mHelper.queryInventoryAsync(mReceivedInventoryListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		} else {
			if (mListener != null) mListener.onPerchaseFail();
		}
	}

	/**
	 * Stores the token even when the payload does not match, so currentGGToken is set on both
	 * outcomes.
	 */
	private boolean isVerifyCode(Purchase purchase) {
		if (purchase != null) {
			currentGGToken = purchase.getToken();
			return purchase.getDeveloperPayload().equals(currentServerId);
		}
		return false;
	}

	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null || result.isFailure()) {
				if (mListener != null) mListener.onPerchaseFail();
				return;
			}
			try {
				mHelper.consumeAsync(inventory.getPurchase(currentItem), mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Verification runs again on the consumed purchase; a payload mismatch or a failed
			// consume both count as failure.
			if (!isVerifyCode(purchase) || !result.isSuccess()) {

				if (mListener != null) mListener.onPerchaseFail();

			} else {
				Log.d(TAG, "purchase: " + purchase.getDeveloperPayload());
				if (mListener != null)
					mListener.onPurchaseSuccess(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getToken());
			}
		}
	};

	/**
	 * The purchase ends with exactly one of these callbacks, unless an async conflict is only
	 * printed.
	 */
	public interface PurchaseListener {
		void onPurchaseSuccess(String orderId, String originalJson, String signature, String token);

		void onPerchaseFail();

		void cancel();
	}

	/**
	 * Returns false when there is no helper; otherwise the helper decides whether this result
	 * belonged to its purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper == null) return false;
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void destroy() {
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
		// Cleared even when dispose throws, so init must run again before another purchase.
		mHelper = null;
		mListener = null;
	}

	public void addPurchaseListener(PurchaseListener l) {
		// Only one listener is held; a new one replaces the previous one.
		mListener = l;
	}
}
