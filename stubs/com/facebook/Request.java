// Stand-in for Facebook SDK 3.x's graph requests and Facebook's graph server, which can't be
// reached here. The server's one account (a profile with id, name and picture, its "friends" and
// "photos") is given as JSON text through setAccount, by a test or a line of the start's input.
// executeAsync answers later on the main thread.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	private static JSONObject account;
	private final Session session;
	private final String graphPath;
	private final Bitmap image;
	private final Callback callback;
	private Object tag;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private Request(Session session, String graphPath, Bitmap image, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.image = image;
		this.callback = callback;
	}

	/** Gives the stand-in server its account as JSON text; null takes it away. */
	public static void setAccount(String json) throws JSONException {
		account = json == null ? null : new JSONObject(json);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, response ->
				callback.onCompleted(response.json == null ? null : new GraphUser(response.json), response));
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, response -> {
			List<GraphUser> users = new ArrayList<>();
			JSONArray data = response.json == null ? new JSONArray() : response.json.optJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				users.add(new GraphUser(data.optJSONObject(i)));
			}
			callback.onCompleted(users, response);
		});
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(session, "me/photos", image, callback);
	}

	/** The stand-in server answers every field it holds, whichever are asked for. */
	public void setParameters(Bundle parameters) {
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Unlike the SDK's executeAsync, this returns no task to wait on or cancel.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer()));
	}

	private Response answer() {
		if (session == null || !session.isOpened()) {
			return new Response(this, null, new FacebookRequestError(190, "The session is not open."));
		}
		if (account == null) {
			return new Response(this, null, new FacebookRequestError(-1, "No account was given to the stand-in."));
		}
		try {
			if (graphPath.equals("me/friends")) {
				JSONArray friends = account.optJSONArray("friends");
				return new Response(this, new JSONObject().put("data", friends == null ? new JSONArray() : friends), null);
			}
			if (graphPath.equals("me/photos")) {
				if (image == null) {
					return new Response(this, null, new FacebookRequestError(324, "No photo to upload."));
				}
				JSONArray photos = account.optJSONArray("photos");
				if (photos == null) {
					photos = new JSONArray();
					account.put("photos", photos);
				}
				JSONObject photo = new JSONObject().put("id", account.optString("id") + "_" + (photos.length() + 1));
				photos.put(photo);
				return new Response(this, photo, null);
			}
			return new Response(this, account, null);
		} catch (JSONException e) {
			return new Response(this, null, new FacebookRequestError(-1, e.getMessage()));
		}
	}
}
