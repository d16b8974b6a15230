package helper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Session;
import com.valtavik.xvipchoibainhanthe.CasinoMain;

import cardshare.ShadowCasinoMain;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class FbUtilTest {

	private CasinoMain activity;

	@Before
	public void launch() throws Exception {
		activity = Start.launch().get();
		// One profile with a picture and one friend, used by the profile and friend-list tests.
		Request.setAccount("{\"id\":\"1001\",\"name\":\"Lan\",\"picture\":{\"data\":{\"url\":\"http://localhost/lan.png\"}},"
				+ "\"friends\":[{\"id\":\"1002\",\"name\":\"Minh\"}]}");
	}

	private static List<String> replies() {
		shadowOf(Looper.getMainLooper()).idle();
		// A copy is returned because the shared list is cleared next; each call therefore sees
		// only the replies made since the last one.
		List<String> calls = List.copyOf(ShadowCasinoMain.calls);
		ShadowCasinoMain.calls.clear();
		return calls;
	}

	private static JSONObject reply(int cbIndex) throws Exception {
		List<String> calls = replies();
		assertEquals(1, calls.size());
		// Checks that there is exactly one reply and strips the "fbcallback(n, ...)" wrapper,
		// leaving the JSON body to parse.
		return new JSONObject(calls.get(0).replaceFirst("^fbcallback\\(" + cbIndex + ", (.*)\\)$", "$1"));
	}

	@Test
	public void loginOpensTheSessionAndLogoutClosesIt() {
		// Drains whatever launch reported.
		replies();
		FbUtil.login(3);
		List<String> replies = replies();
		assertEquals(List.of("fbcallback(3, {\"status\":\"OPENING\"})",
				"fbcallback(3, {\"status\":\"OPENED\",\"token\":\"" + Session.getActiveSession().getAccessToken() + "\"})"), replies);
		assertEquals("OPENED", FbUtil.getStatus());

		FbUtil.logout(6);
		// The login callback stays registered on the session, so index 3 hears the close first;
		// then index 6 gets a bare CLOSED, not JSON.
		assertEquals(List.of("fbcallback(3, {\"status\":\"CLOSED\"})", "fbcallback(6, CLOSED)"), replies());
		assertEquals("CLOSED", FbUtil.getStatus());
	}

	@Test
	public void profileNeedsAnOpenSessionAndAnAccount() throws Exception {
		replies();
		FbUtil.getMyProfile(4);
		// With no open session, the profile call sends no reply at all.
		assertEquals(List.of(), replies());

		FbUtil.login(3);
		replies();
		FbUtil.getMyProfile(4);
		JSONObject profile = reply(4);
		assertEquals(200, profile.getInt("errCode"));
		assertEquals("1001", profile.getString("sid"));
		assertEquals("Lan", profile.getString("fbName"));
		assertEquals("http://localhost/lan.png", profile.getJSONObject("picture").getJSONObject("data").getString("url"));

		Request.setAccount(null);
		FbUtil.getMyProfile(4);
		// With an open session but no account, the profile reply has errCode -1.
		assertEquals(-1, reply(4).getInt("errCode"));
	}

	@Test
	public void friendListListsTheAccountsFriends() throws Exception {
		FbUtil.login(3);
		replies();
		FbUtil.getFriendList(5);
		JSONObject friends = reply(5);
		assertEquals(200, friends.getInt("errCode"));
		// Friends are copied into friendsList, with each name under fbName.
		assertEquals("Minh", friends.getJSONArray("friendsList").getJSONObject(0).getString("fbName"));
	}

	@Test
	public void photoIsUploadedAfterThePublishPermission() throws Exception {
		FbUtil.login(3);
		replies();
		FbUtil.publish_photo(7, "src/main/res/drawable/icon.png");
		assertEquals(List.of("fbcallback(7, {\"errCode\":200})"), replies());
		// The upload answers with errCode 200 only after the session has gained publish_actions.
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
	}

	@Test
	public void registerIsAnAppEvent() {
		FbUtil.onRegister();
		assertEquals("Register", AppEventsLogger.events.get(AppEventsLogger.events.size() - 1));
	}

	@Test
	public void facebookAppOpensThePageOrTheLink() {
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		facebookApp.versionCode = 3002850;
		shadowOf(activity.getPackageManager()).installPackage(facebookApp);

		activity.XVipCallOut("{\"functionName\":11,\"params\":[0,3,\"https://www.facebook.com/xvip\",\"12345\"]}");
		// With a page id, the page opens in the app.
		assertEquals("fb://page/12345", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.XVipCallOut("{\"functionName\":11,\"params\":[0,3,\"https://www.facebook.com/xvip\",\"\"]}");
		// With an empty page id, the link opens in the app's web view.
		assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/xvip", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
