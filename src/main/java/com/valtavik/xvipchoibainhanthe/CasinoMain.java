/*
 * Hosts a Cocos2d-x card game and bridges it to Android services: the native side calls
 * XVipCallOut with a JSON request of the form {"functionName":n,"params":[...]}, and answers go
 * back through the native XVipCallIn with an action number and a JSON string. The activity also
 * connects the Facebook helper and the in-app billing manager to its lifecycle, and forwards every
 * purchase outcome to native action 2. The static instance is set in onCreate, and the static
 * helpers that read it depend on that having happened. A screen wake lock is held from startup and
 * can be switched by request 14.
 */
package com.valtavik.xvipchoibainhanthe;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.valtavik.xvipgamedanhbai.R;
import com.facebook.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import helper.data.SaveMgr;
import helper.iap.bill.IAPMgr;
import helper.util.DeviceUtil;
import helper.util.EmailUtil;
import helper.util.FbUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CasinoMain extends Cocos2dxActivity {

	private static final String TAG = "CASINOMAIN";
	private FbUtil facebook;
	/**
	 * Null until setScreenLock(true) creates it, and set back to null after each release.
	 */
	private PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The native init call runs first, before the Cocos2d-x base class onCreate sets up the
		// engine.
		XVipCallInit();

		super.onCreate(savedInstanceState);

		// getDeviceId_2 and getVersionCode read this static, so they only work after onCreate has
		// run.
		mInstance = this;
		facebook = new FbUtil(this);
		facebook.onCreate(savedInstanceState);
		setScreenLock(true);

		try {
			// Logs a Base64 SHA-1 digest of each signing certificate under the tag "KeyHash:".
			// Lookup or digest failures are ignored, so startup carries on.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String k = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.i("KeyHash:", k);
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		IAPMgr.getInstance().init(this, "");
		// From here on, every purchase outcome reaches native code through the listener below.
		IAPMgr.getInstance().addPurchaseListener(mBillGoogleListener);
	}


	/**
	 * All three callbacks answer on action 2 with the current token. Result is 0 on success and 1
	 * on failure or cancel. Only success adds sign and iaptoken, and cancel shows no toast.
	 */
	IAPMgr.PurchaseListener mBillGoogleListener = new IAPMgr.PurchaseListener() {

		@Override
		public void onPurchaseSuccess(String packId, String jsonData, String sign, String iaptoken) {
			String s = "Transaction successed, thank you for your payment!";
			Toast.makeText(CasinoMain.this, s, Toast.LENGTH_LONG).show();

			String strReturnData = "{\"token\":\"" + IAPMgr.getInstance().currentGGToken + "\",\"result\":" + 0 + " , \"sign\":\"" + sign
					+ "\", \"iaptoken\":\"" + iaptoken + "\"}";
			XVipCallIn(2, strReturnData);
		}

		@Override
		public void onPerchaseFail() {
			String s = "Transaction failed, please try again!";
			Toast.makeText(CasinoMain.this, s, Toast.LENGTH_LONG).show();

			String strReturnData = "{\"token\":\"" + IAPMgr.getInstance().currentGGToken + "\",\"result\":" + 1 + "}";
			XVipCallIn(2, strReturnData);
		}

		@Override
		public void cancel() {
			String strReturnData = "{\"token\":\"" + IAPMgr.getInstance().currentGGToken + "\",\"result\":" + 1 + "}";
			XVipCallIn(2, strReturnData);
		}
	};

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both the Facebook helper and the billing manager, in that order.
		facebook.onActivityResult(requestCode, resultCode, data);

		IAPMgr.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebook.onSaveInstanceState(outState);
	}

	/**
	 * Reads when isRead is 1, otherwise writes, and answers on action 9 either way. The key is
	 * PREFIX_KEY_CACHE + cacheType + "_" + strKey. For example, cacheType 3 with key "0" and
	 * nothing stored replies {"cacheType":3,"strData":[],"isRead":1,"isUpdate":1}. A write replies
	 * with strData [] and isUpdate 0. The stored text is inserted unquoted as the strData value,
	 * so it must itself be JSON.
	 */
	public void setClientCache(Context context, int cacheType, String strKey, String strData, int isRead) {
		String cacheData = "[]";
		int isUpdate = 0;
		if (isRead == 1) {
			cacheData = SaveMgr.getInstance(context, SaveMgr.NAME).getString(SaveMgr.PREFIX_KEY_CACHE + cacheType + "_" + strKey, "[]");
			if (cacheData.equals("[]")) {
				isUpdate = 1;
			}
		} else {
			SaveMgr.getInstance(context, SaveMgr.NAME).putString(SaveMgr.PREFIX_KEY_CACHE + cacheType + "_" + strKey, strData);
		}
		String strReturnData = "{\"cacheType\":" + cacheType + ",\"strData\":" + cacheData + ",\"isRead\":" + isRead + ",\"isUpdate\":" + isUpdate + "}";
		XVipCallIn(9, strReturnData);
	}

	boolean isNetworkConnectionAvailable() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			// chua co mang
			return false;
		}
		NetworkInfo.State network = info.getState();
		// CONNECTING also counts as available, so a link that is still coming up passes.
		return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
	}

    /**
     * The wake lock is created lazily and reused. Passing false releases it only if it is held,
     * then drops it so the next true creates a fresh one. The lock is not reference counted, so
     * repeated true calls hold it once and a single false releases it.
     */
    protected void setScreenLock(boolean bWake) {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
            // The dim screen lock keeps the screen on but lets it dim. ON_AFTER_RELEASE keeps the
            // screen on a little longer after release.
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "CASINOMAIN"); //$NON-NLS-1$
            mWakeLock.setReferenceCounted(false);
        }
        if (bWake) {
        	mWakeLock.acquire();
        } else {
            if(mWakeLock.isHeld()) 
            	mWakeLock.release();
            mWakeLock = null;
        }
    }

	public static String getDeviceId_2() {
		// Points DeviceUtil at the running activity before it generates the id.
		DeviceUtil.context = mInstance;
		return DeviceUtil.generateID();
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix match is case sensitive. Manufacturer "Samsung" with model "SM-G900" gives
		// "Samsung_SM-G900", and whitespace is removed only in that branch.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return (capitalize(manufacturer) + "_" + model).replaceAll("\\s+", "");
		}
	}

	/**
	 * Uppercases the first letter at the start and after each whitespace character. "lg nexus"
	 * becomes "Lg Nexus". A non-letter does not clear the flag, so "9abc" becomes "9Abc".
	 */
	private static String capitalize(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		char[] arr = str.toCharArray();
		boolean capitalizeNext = true;
		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}
		return phrase;
	}

	public static String getVersionOS() {
		return Build.VERSION.RELEASE.replaceAll("\\s+", "");
	}

	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		// Any code other than SUCCESS, resolvable or not, yields false.
		if (resultCode != ConnectionResult.SUCCESS) {
			apiAvailability.isUserResolvableError(resultCode);
			return false;
		}
		return true;
	}

	public void openStore(String appPackageName) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			// When no app handles the market scheme, the same listing is opened as a web address.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	public void loginCheck() {
		// Being offline only shows a toast. The login reply below is still sent.
		if (this.isNetworkConnectionAvailable() == false) {
			String s = "Mất kết nối mạng, hãy bật Wifi hoặc 3G lên nhé!";
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
		}

		String userName = "";
		int avatarId = 3;
		String gcmToken = "";

		// Answers on action 1 with the device id, an empty user name, avatar 3, an empty gcm token
		// and result 1.
		String strReturnData = "{\"deviceId\":\"" + getDeviceId_2() + "\",\"userName\":\"" + userName + "\",\"avatarId\":" + avatarId
				+ ",\"gcmToken\":\"" + gcmToken + "\",\"newsInfo\":[],\"result\":" + 1 + "}";
		XVipCallIn(1, strReturnData);
	}

	public void openPayment(JSONArray jsonParamArr) {
		try {
			// params[0] is the server id, which travels as the developer payload; params[1] picks the
			// package. The outcome reaches native action 2 through mBillGoogleListener.
			String serverId = jsonParamArr.getString(0);
			int purchaseID = jsonParamArr.getInt(1);
			// purchaseID 5 gives the product id "casino.xvipchoibainhanthe.package5". This runs on
			// the thread that called XVipCallOut, not the UI thread.
			String strPack = "casino.xvipchoibainhanthe.package" + purchaseID;
			Log.d(TAG, "package=" + strPack);
			IAPMgr.getInstance().buyItem(strPack, serverId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void StartOutsideApp(final String packageName, boolean isFinish) {
		PackageManager pm = getApplicationContext().getPackageManager();
		boolean app_installed = false;
		if (app_installed) {
			startActivity(pm.getLaunchIntentForPackage(packageName));
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				}
			});
		}
		// With isFinish true, native action 0 is sent right away, without waiting for the store
		// page.
		if (isFinish) {
			XVipCallIn(0, "");
		}
	}

	public void doExit() {
		// Must run on the UI thread; XVipCallOut posts it there. The dialog cannot be dismissed
		// without a button. Only the positive button sends action 0, and the negative one just
		// closes the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Thông báo");
		alertDialog.setMessage("Bạn thực sự muốn thoát game?");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Đồng ý", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				XVipCallIn(0, "");
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Bỏ qua", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.setCancelable(false);
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		facebook.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		facebook.onResume();
		// activateApp here pairs with deactivateApp in onDestroy.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		facebook.onDestory();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping the activity ends the whole process, so returning to the app starts it afresh.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private static CasinoMain mInstance;

	public static String getVersionCode() {
		PackageInfo pInfo = null;
		try {
			// Goes through the static instance. If the package lookup fails, the result is "0".
			pInfo = mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int version = pInfo != null ? pInfo.versionCode : 0;
		return Integer.toString(version);
	}

	static {
		// Runs when the class loads, so the native methods are bound before onCreate calls
		// XVipCallInit.
		System.loadLibrary("cardshare");
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// CasinoMain should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	/**
	 * Action numbers used here are 0 for exit, 1 for the login reply, 2 for purchase results and 9
	 * for cache replies.
	 */
	private native void XVipCallIn(int action, String returnData);

	private native void XVipCallInit();

	/**
	 * Always returns "". Requests that touch the UI are posted with runOnUiThread, while payment,
	 * cache and request 8 run on the calling thread. For example,
	 * {"functionName":2,"params":["s1",5]} buys package5 with payload "s1". "params" must be
	 * present even for actions that ignore it.
	 */
	public String XVipCallOut(String params) {
		try {

			JSONObject jsonData = new JSONObject(params);
			int actionType = jsonData.getInt("functionName");
			JSONArray jsonParamArr = jsonData.getJSONArray("params");

			if (actionType == 0) { // doExit
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doExit();
					}
				});
			} else if (actionType == 1) { // loginCheck
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loginCheck();
					}
				});
			} else if (actionType == 2) { // openPayment
				openPayment(jsonParamArr);
			} else if (actionType == 12) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			} else if (actionType == 4) {
			} else if (actionType == 6) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			} else if (actionType == 7) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			} else if (actionType == 8) {
				XVipCallIn(0, "");
			} else if (actionType == 5) {
			} else if (actionType == 9) { // setClientCache
				// Reads type from params[0], data from params[2] and the read flag from params[3].
				// The key is fixed to "0", and params[1] is not read.
				setClientCache(this.getApplicationContext(), jsonParamArr.getInt(0), "0", jsonParamArr.getString(2), jsonParamArr.getInt(3));
			} else if (actionType == 10) {
			} else if (actionType == 11) {
				// params[1] selects the kind and params[2] holds its value: 1 is feedback email, 2
				// is a support call, 3 is a Facebook page with params[3], 4 is a store page, and
				// anything else opens params[2] as a link when it is non-empty.
				int nType = jsonParamArr.getInt(1);
				if(nType == 1) {
					String strEmail = jsonParamArr.getString(2);
					EmailUtil.getInstant().feedBackCardPro(this, strEmail);
				}else if(nType == 2) {
					String strTel = jsonParamArr.getString(2);
					EmailUtil.getInstant().callSupport(this, strTel);
				}else if(nType == 3) {
					String strNewsLink = jsonParamArr.getString(2);
					String id_fp_fb = jsonParamArr.getString(3);

					if(!strNewsLink.equals("")) {
						facebook.openFacebookApp(strNewsLink, id_fp_fb);
					}
				}else if(nType == 4) {
					String packagename = jsonParamArr.getString(2);
					openStore(packagename);
				}else {
					String strNewsLink = jsonParamArr.getString(2);
					if(!strNewsLink.equals("")) {
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() {
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strNewsLink));
								startActivity(i);
							}
						});
					}
				}

			} else if (actionType == 13) {
				// Opens params[0] with a VIEW intent on the UI thread.
				String strNewsLink = jsonParamArr.getString(0);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strNewsLink));
						startActivity(i);
					}
				});
			} else if(actionType == 14) { //setScreenLock
				// org.json getBoolean accepts true and false, or the strings "true" and "false".
				boolean bWake = jsonParamArr.getBoolean(0);
				setScreenLock(bWake);
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing key ends up here. The request is dropped and "" is still
			// returned.
			e.printStackTrace();
		}
		return "";
	}
}
