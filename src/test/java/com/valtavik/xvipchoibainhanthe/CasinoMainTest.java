/*
 * Robolectric tests that drive CasinoMain as the native game would. Each test sends a JSON call
 * {functionName, params} through XVipCallOut and idles the main looper. It then checks the replies
 * recorded by the shadowed native methods in ShadowCasinoMain.calls, along with the activities
 * started, toasts, dialogs, the wake lock and Facebook app events. Every test starts from a fresh
 * launcher activity built by Start.launch. The function numbers used are 0 (exit after asking), 1
 * (login check), 8 (exit at once), 9 (client cache), 11 (links, by subtype in params[1]), 13
 * (event page) and 14 (screen lock).
 */
package com.valtavik.xvipchoibainhanthe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;

import com.facebook.AppEventsLogger;
import com.valtavik.xvipgamedanhbai.R;

import cardshare.ShadowCasinoMain;
import helper.util.EmailUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class CasinoMainTest {

	/**
	 * The reply the native side gets when the game exits: action 0 with empty data.
	 */
	private static final String EXIT = "XVipCallIn(0, )";
	/**
	 * Kept beside the activity so the lifecycle test can pause, stop and destroy it.
	 */
	private ActivityController<? extends CasinoMain> controller;
	private CasinoMain activity;

	@Before
	public void launch() throws Exception {
		controller = Start.launch();
		activity = controller.get();
	}

	private List<String> send(String json) {
		// Replies from earlier calls are cleared so the returned list holds only this call's
		// replies; it is the shared list itself, not a copy, so assert on it before the next send.
		ShadowCasinoMain.calls.clear();
		// XVipCallOut answers "" for every call made here, even malformed ones; real answers come
		// only through XVipCallIn.
		assertEquals("", activity.XVipCallOut(json));
		// Runs whatever was posted to the main looper, so replies sent from there are recorded
		// before the list is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowCasinoMain.calls;
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void checkActivities(String... resolvable) {
		// With the check on, an intent that no activity resolves is not started; with no URIs
		// given, nothing resolves at all.
		shadowOf(activity.getApplication()).checkActivities(true);
		for (String uri : resolvable) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "browser";
			info.activityInfo.name = "Browser";
			// Each given URI gets a made-up browser that handles ACTION_VIEW on exactly that URI.
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
		}
	}

	@Test
	public void startCallsNativeInitAndHoldsTheWakeLock() {
		// Launching alone makes exactly one native call.
		assertEquals(List.of("XVipCallInit()"), ShadowCasinoMain.calls);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void exitAsksFirstUnlessSentAtOnce() {
		// Function 0 sends nothing at first; it only shows the confirmation dialog.
		assertEquals(List.of(), send("{\"functionName\":0,\"params\":[]}"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Thông báo", shadowOf(dialog).getTitle());
		assertEquals("Bạn thực sự muốn thoát game?", shadowOf(dialog).getMessage());
		assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
		assertEquals("Bỏ qua", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling the dialog sends no exit.
		assertEquals(List.of(), ShadowCasinoMain.calls);

		send("{\"functionName\":0,\"params\":[]}");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Đồng ý", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(EXIT), ShadowCasinoMain.calls);

		// Function 8 exits without a dialog, giving the same reply as confirming.
		assertEquals(List.of(EXIT), send("{\"functionName\":8,\"params\":[]}"));
	}

	@Test
	public void loginCheckSendsTheDeviceIdAndWarnsWhenOffline() {
		// The device id, an empty user name, avatar 3 and result 1; the reply is the same online
		// and offline.
		String reply = "XVipCallIn(1, {\"deviceId\":\"" + CasinoMain.getDeviceId_2()
				+ "\",\"userName\":\"\",\"avatarId\":3,\"gcmToken\":\"\",\"newsInfo\":[],\"result\":1})";
		assertEquals(List.of(reply), send("{\"functionName\":1,\"params\":[]}"));
		assertNull(ShadowToast.getLatestToast());

		// A null active network stands for being offline; only the toast tells the two cases
		// apart.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(List.of(reply), send("{\"functionName\":1,\"params\":[]}"));
		assertEquals("Mất kết nối mạng, hãy bật Wifi hoặc 3G lên nhé!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clientCacheIsWrittenThenRead() {
		// Params are [cacheType, key, data, isRead]: isRead 0 stores "[1,2]" under "rooms" and
		// answers with empty strData.
		assertEquals(List.of("XVipCallIn(9, {\"cacheType\":5,\"strData\":[],\"isRead\":0,\"isUpdate\":0})"),
				send("{\"functionName\":9,\"params\":[5,\"rooms\",\"[1,2]\",0]}"));
		// isRead 1 for the same type and key reads the stored text back as the JSON array [1,2].
		assertEquals(List.of("XVipCallIn(9, {\"cacheType\":5,\"strData\":[1,2],\"isRead\":1,\"isUpdate\":0})"),
				send("{\"functionName\":9,\"params\":[5,\"rooms\",\"\",1]}"));
		// Type 6 with the same key gives no data and sets isUpdate to 1.
		assertEquals(List.of("XVipCallIn(9, {\"cacheType\":6,\"strData\":[],\"isRead\":1,\"isUpdate\":1})"),
				send("{\"functionName\":9,\"params\":[6,\"rooms\",\"\",1]}"));
	}

	@Test
	public void feedbackMailGoesThroughAChooserOrSaysThereIsNoMailApp() {
		// Subtype 1 sends feedback mail to the address in params[2].
		send("{\"functionName\":11,\"params\":[0,1,\"admin@localhost\"]}");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "admin@localhost" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Góp ý của người dùng", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model (and Product): " + Build.MODEL));
		// Started from the application context, the mail intent carries FLAG_ACTIVITY_NEW_TASK,
		// which Android needs when the caller is not an activity.
		EmailUtil.getInstant().feedBackCardPro(activity.getApplicationContext(), "admin@localhost");
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		// Once nothing resolves, the mail has no handler, and a toast says so in place of the
		// chooser.
		checkActivities();
		send("{\"functionName\":11,\"params\":[0,1,\"admin@localhost\"]}");
		assertEquals("No email client installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksDialAndStorePagesOpen() {
		send("{\"functionName\":11,\"params\":[0,2,\"1900#1\"]}");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The '#' in the number is percent-encoded as %23 in the tel: URI.
		assertEquals("tel:1900%231", dial.getDataString());

		send("{\"functionName\":11,\"params\":[0,3,\"https://www.facebook.com/xvip\",\"12345\"]}");
		// With no Facebook app installed, subtype 3 opens the page link itself; the page id in
		// params[3] is unused here.
		assertEquals("https://www.facebook.com/xvip", started().getDataString());
		send("{\"functionName\":11,\"params\":[0,3,\"\",\"12345\"]}");
		// An empty link starts nothing.
		assertNull(started());

		send("{\"functionName\":11,\"params\":[0,4,\"com.example.game\"]}");
		assertEquals("market://details?id=com.example.game", started().getDataString());

		send("{\"functionName\":11,\"params\":[0,7,\"http://localhost/news\"]}");
		assertEquals("http://localhost/news", started().getDataString());
		send("{\"functionName\":11,\"params\":[0,7,\"\"]}");
		assertNull(started());

		send("{\"functionName\":13,\"params\":[\"http://localhost/event\"]}");
		assertEquals("http://localhost/event", started().getDataString());

		checkActivities("http://play.google.com/store/apps/details?id=com.example.game");
		send("{\"functionName\":11,\"params\":[0,4,\"com.example.game\"]}");
		// When only the web store page resolves, the same call falls back to the http Play address
		// for that package.
		assertEquals("http://play.google.com/store/apps/details?id=com.example.game", started().getDataString());
	}

	@Test
	public void screenLockIsHeldAndReleased() {
		// The lock taken at launch.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertEquals(List.of(), send("{\"functionName\":14,\"params\":[true]}"));
		send("{\"functionName\":14,\"params\":[false]}");
		// false releases the lock that was held.
		assertFalse(lock.isHeld());

		send("{\"functionName\":14,\"params\":[true]}");
		// true takes a new lock, so the latest lock is fetched again.
		lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		send("{\"functionName\":14,\"params\":[\"yes\"]}");
		// A value that is not a boolean leaves the lock as it is.
		assertTrue(lock.isHeld());
	}

	@Test
	public void badCallsAreOnlyLogged() {
		// Malformed JSON, a missing functionName and missing params each produce no reply and no
		// exception.
		assertEquals(List.of(), send("not json"));
		assertEquals(List.of(), send("{\"params\":[]}"));
		assertEquals(List.of(), send("{\"functionName\":8}"));
	}

	@Test
	public void nativeStaticCallsAnswer() throws Exception {
		String id = CasinoMain.getDeviceId_2();
		assertFalse(id.isEmpty());
		activity = Start.launch().get();
		// A second launch reports the same device id.
		assertEquals(id, CasinoMain.getDeviceId_2());

		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("samsung SM-G9");
		// When the model already starts with the manufacturer, only the model is kept, with its
		// first letter capitalised.
		assertEquals("Samsung SM-G9", CasinoMain.getDeviceName());
		ShadowBuild.setManufacturer("htc");
		ShadowBuild.setModel("One M8");
		// Otherwise the name is "Manufacturer_model" with the spaces removed from the model, e.g.
		// htc + "One M8" gives "Htc_OneM8".
		assertEquals("Htc_OneM8", CasinoMain.getDeviceName());

		ShadowBuild.setVersionRelease("4.4 W");
		// Spaces are removed from the release string, so "4.4 W" gives "4.4W".
		assertEquals("4.4W", CasinoMain.getVersionOS());
		assertEquals("1", CasinoMain.getVersionCode());

		activity.StartOutsideApp("com.example.other", false);
		assertEquals("market://details?id=com.example.other", started().getDataString());
		// Opening the store page alone sends nothing to the native side.
		assertEquals(List.of("XVipCallInit()"), ShadowCasinoMain.calls);
		activity.StartOutsideApp("com.example.other", true);
		// With true, the game also exits.
		assertEquals(List.of("XVipCallInit()", EXIT), ShadowCasinoMain.calls);
	}

	@Test
	public void lifeReachesFacebookAndBillingAndStopKillsTheProcess() {
		// Launching logged one app activation.
		assertTrue(AppEventsLogger.events.contains("fb_mobile_activate_app"));
		AppEventsLogger.events.clear();
		// The pause adds no deactivation, since the list holds only the new activation after the
		// resume.
		controller.pause().saveInstanceState(new Bundle()).resume();
		assertEquals(List.of("fb_mobile_activate_app"), AppEventsLogger.events);
		// An activity result with request code 10001, result 0 and no data must be handled without
		// throwing.
		activity.onActivityResult(10001, 0, null);

		controller.pause().stop();
		// Stopping kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		controller.destroy();
		// The deactivation is logged during stop or destroy.
		assertEquals(List.of("fb_mobile_activate_app", "fb_mobile_deactivate_app"), AppEventsLogger.events);
	}
}
