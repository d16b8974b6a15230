/*
 * Connects a native layer to the Facebook SDK session API. Native code calls the static entry
 * points with a callback index, and results come back as strings, mostly JSON, through the native
 * fbcallback. Login, friend list and profile requests are posted to a Handler built in onCreate,
 * so they run on that thread. Logout and photo publishing run directly on the caller's thread.
 * State is shared through the static instance, set by the latest constructor, and through cbIndex,
 * pendingAction and data. The host must construct the object, then call onCreate before any entry
 * point, and then forward its lifecycle events.
 */
package helper.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtavik.xvipgamedanhbai.R;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FbUtil {
	
	/**
	 * Used by onRegister to log app events for this activity.
	 */
	public AppEventsLogger logger;
	private Activity m_activity;
	private String data;
	/**
	 * The static entry points dereference this, so it is null until a constructor has run.
	 */
	private static FbUtil instance;
	private Handler handler;
	private Session.StatusCallback callback ;
	/**
	 * Set by performPublish and consumed by handlePendingAction; the friend list and successful
	 * profile responses also reset it to NONE.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	private boolean canPresentShareDialogWithPhotos;
	private UiLifecycleHelper uiHelper;
	private static final String PERMISSION = "publish_actions";
	/**
	 * Stays -1 until _login or _publish_photo stores an index; the session callback reports
	 * nothing while it is -1.
	 */
	private int cbIndex = -1;
    
    public FbUtil(Activity activity){
    	super();
    	// Assigned first so the static entry points reach this object; constructing another FbUtil
    	// redirects all of them to the new one.
    	instance = this;
    	
    	this.m_activity = activity;
    	String fbencrypt = m_activity.getResources().getString(R.string.facebook_app_id);
    	// The resource string and the key must both hold only hex digits, or fromHex throws
    	// IllegalArgumentException.
    	String fbdecrypt = xor(fbencrypt, "912");
    	Log.i("FbUtil", fbdecrypt);
    	Settings.setApplicationId(fbdecrypt);
    	logger = AppEventsLogger.newLogger(m_activity);
    }
    
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        GET_FRIENDS,
        POST_STATUS_UPDATE
    }
    
	/**
	 * Maps one hex digit of either case to 0..15; any other character throws.
	 */
	private static int fromHex(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Inverse of fromHex for 0..15, always producing an uppercase digit.
	 */
	private char toHex(int nybble) {
		if (nybble < 0 || nybble > 15) {
			throw new IllegalArgumentException();
		}
		return "0123456789ABCDEF".charAt(nybble);
	}

	/**
	 * XORs each hex digit of data with the matching key digit, reusing the key from its start when
	 * it runs out; for example data "A0" with key "9" gives 10^9=3 and 0^9=9, so "39". The output
	 * has the same length as data, empty data returns "", and an empty key with non-empty data
	 * fails on key.charAt(0).
	 */
	public String xor(String data, String key) {
		int len = data.length();
		char[] chars = new char[len];
		int keyPos = 0;
		int keySize = key.length();
		for (int i = 0; i < len; ++i) {
			chars[i] = toHex(fromHex(data.charAt(i)) ^ fromHex(key.charAt(keyPos)));
			if(++keyPos == keySize) {
				keyPos = 0;
			}
		}
		return new String(chars);
	}
    
    public void onCreate(Bundle savedInstanceState){
    	
    	// The same callback is given to uiHelper and to the open requests in _login, so every
    	// session change comes through here.
    	callback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                onSessionStateChange(session, state, exception);
                Log.i("callback ", " "+cbIndex + " "+getStatus()+" state: "+state+" exception: " + exception);
                if (cbIndex!=-1)
                {
                	// With nothing pending, the index gets a JSON status such as
                	// {"status":"OPENED","token":...}; the token is added only for OPENED, not for
                	// OPENED_TOKEN_UPDATED.
                	if (pendingAction == PendingAction.NONE) {
                        JSONObject obj = new JSONObject();
                        try {
							obj.put("status", getStatus());
							
							if(getStatus().equals("OPENED"))
							{
								obj.put("token", session.getAccessToken());
							}
	                        FbUtil.fbcallback(cbIndex, obj.toString());
	                        
                        } catch (JSONException e) {
							e.printStackTrace();
						}
                        
                        
                    } else {
                        // A publish waiting on login or permission is run instead of reporting a
                        // status.
                        handlePendingAction();
                    }
                }
            }
        };
    	
    	// UiLifecycleHelper needs the callback before its own onCreate restores any saved session.
    	uiHelper = new UiLifecycleHelper(m_activity, callback);
        uiHelper.onCreate(savedInstanceState);
        
        // Checked once here; it later chooses the postPhoto path and the allowNoSession flag of
        // performPublish.
        canPresentShareDialogWithPhotos = FacebookDialog.canPresentShareDialog(m_activity,
                FacebookDialog.ShareDialogFeature.PHOTOS);
        
        // The Handler binds to the looper of the thread running onCreate; codes 1, 2 and 3 match
        // those sent by getFriendList, login and getMyProfile.
        this.handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);

        		switch (msg.what) {
        		case 1:
        			instance._getFriendList(msg.arg1);
        			break;
        			
        		case 2:
        			instance._login(msg.arg1);
        			break;
        			
        		case 3:
        			instance._getMyProfile(msg.arg1);
        			break;
        			
        		}
        	}
        };
    }
    
    public void onResume(){
    	
    	
    	Session session = Session.getActiveSession();
        if (session != null &&
               (session.isOpened() || session.isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);
        }
    	
    	
    	uiHelper.onResume();
    }
    
    public void onPause(){
    	uiHelper.onPause();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	
    	uiHelper.onActivityResult(requestCode, resultCode, data);
    	// The result goes to the helper first and then to the active session.
    	Session.getActiveSession().onActivityResult(m_activity, requestCode, resultCode, data);
    }
    
    public void onSaveInstanceState(Bundle outState){
    	uiHelper.onSaveInstanceState(outState);
    }
    
    /**
     * The host must call this exact name so uiHelper can release its resources.
     */
    public void onDestory()
    {
    	uiHelper.onDestroy();
    }
    
    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    }
    
    private FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(Bitmap... photos) {
        return new FacebookDialog.PhotoShareDialogBuilder(m_activity)
                .addPhotos(Arrays.asList(photos));
    }
    
    /**
     * Sends {"errCode":200} on success or {"errCode":n} for SDK error code n, always to the stored
     * cbIndex.
     */
    private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
    	String errCode = error == null ? "200" : Integer.toString(error.getErrorCode());
    	Log.i("facebook", message + " " + (error == null ? result.getProperty("id") : error));
    	fbcallback(cbIndex, "{\"errCode\":" + errCode + "}");
    }
    
    @SuppressWarnings("unused")
	private void postPhoto() {
    	// data holds the path stored by _publish_photo.
    	Bitmap image = BitmapFactory.decodeFile(data);
    	// The share dialog needs no publish permission; otherwise the photo is uploaded only when
    	// permission exists, and when neither holds nothing happens and no callback is sent.
    	if (canPresentShareDialogWithPhotos) {
    		createShareDialogBuilderForPhoto(image).build().present();
    	} else if (hasPublishPermission()) {
    		Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, new Request.Callback() {
    			@Override
    			public void onCompleted(Response response) {
    				showPublishResult("Photo Post", response.getGraphObject(), response.getError());
    			}
    		});
    		request.executeAsync();
    	}
    }
    
    private void handlePendingAction() {
        // Cleared before dispatch so a session callback fired during the action cannot run it a
        // second time.
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;

        // Only POST_PHOTO has a branch; other values are cleared without effect.
        switch (previouslyPendingAction) {
            case POST_PHOTO:
                postPhoto();
                break;
        }
    }
    
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        // Also true in OPENED_TOKEN_UPDATED, the state a session enters when its token changes, as
        // after a new-permissions request.
        return session != null && (session.getPermissions().contains(PERMISSION) || session.getState().equals(SessionState.OPENED_TOKEN_UPDATED));
    }
    
    /**
     * Does nothing and sends no callback unless the active session is open; the index travels as
     * the request tag, so each response answers its own caller rather than the shared field.
     */
    public void _getMyProfile(final int cbIndex){
    	
    	Log.e("facebook", "get profile");
    	
    	Bundle params = new Bundle();
        params.putString("fields", "id,name,picture");
        Session session = Session.getActiveSession();
        
        if (session.getState().isOpened()) {
			
			Request req = Request.newMeRequest(session, new Request.GraphUserCallback() {
				
				@Override
				public void onCompleted(GraphUser user, Response response) {
					Log.e("Facebook response", response.toString());
					
					if (response.getError() != null)
					{	
						Log.e("Facebook response err", response.getError().toString());
						String errCode = Integer.toString(response.getError().getErrorCode());
						
						String params = "{\"errCode\":"+errCode+"}";
						int tag = (Integer) response.getRequest().getTag();
						fbcallback(tag, params);
						
					}else 
					{	
						pendingAction = PendingAction.NONE;
						
						String errCode = "\"errCode\": 200";
						// quote escapes id and name; picture is written unquoted in its string
						// form, giving e.g. {"errCode": 200, "sid":"...", "fbName":"...",
						// "picture":{...}}.
						String id = "\"sid\":" + JSONObject.quote(user.getId());
						String name = "\"fbName\":" + JSONObject.quote(user.getName());
						String picture = "\"picture\":" + user.getProperty("picture");

						String params = "{"+errCode+", "+id+
								", "+name+", "+picture+"}";
						
						int tag = (Integer) response.getRequest().getTag();
						fbcallback(tag, params);
						Log.e("facebook", params);
					}
				}
			});
			req.setParameters(params);
			req.setTag(cbIndex);
	        req.executeAsync();
	        
	        
	        
	        Log.e("facebook", "Test end");
        }
    }
    
    /**
     * Only posts a message; the login itself runs later on the handler's thread.
     */
    public static void login(int cbIndex){
    	Message message = Message.obtain();
        message.what = 2;
        message.arg1 = cbIndex;
        instance.handler.sendMessage(message);
    }
    
    @SuppressWarnings({ "unused", "deprecation" })
	private void performPublish(PendingAction action, boolean allowNoSession) {
        Session session = Session.getActiveSession();
        if (session != null) {
        	
            pendingAction = action;
            
            if (hasPublishPermission()) {
                
                handlePendingAction();
            } else if (session.isOpened()) {
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(m_activity, 
                        PERMISSION));
            } else {
                login(cbIndex);
            }
        } else if (allowNoSession) {
            pendingAction = action;
            handlePendingAction();
        }
    }
    
    /**
     * Unlike login, this runs immediately on the caller's thread.
     */
    public static void logout(int cbIndex){
    	instance._logout(cbIndex);
    }
    
    public static void publish_photo(int cbIndex, String filePath){
    	instance._publish_photo(cbIndex, filePath);
    }
    
    
    public static String getStatus()
    {
    	return instance._getStatus();
    }
    

    
    public static void onRegister() {
    	instance.logger.logEvent("Register");
    	Log.i("facebook", "Register Event");
    	
	}
    
	/**
	 * Implemented through JNI; every result of this class leaves through it.
	 */
	public static native void fbcallback(int callbackIndex, String params);
	
	public void _login(final int cbIndex){
		// Stored so the session callback reports the status to this index.
		this.cbIndex = cbIndex;
		
        ArrayList<String> permission = new ArrayList<String>();
        permission.add("public_profile");
        
        Session session = Session.getActiveSession();
        // A session that is only created is opened for read with public_profile; an opened or
        // closed one is replaced by openActiveSession, which may show the login UI.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this.m_activity)
            		.setCallback(callback)
            		.setPermissions(permission));
        } else {
            Session.openActiveSession(this.m_activity, true, callback);
        }
        
        Log.i("facebook", "loglgogogog");
		
	}
	
    public void _logout(int cbIndex){
    	Session session = Session.getActiveSession();
        if (!session.isClosed()) {
            // Clears the cached token too; the index then receives the plain status string, e.g.
            // CLOSED, not JSON.
            session.closeAndClearTokenInformation();
        }
        
        fbcallback(cbIndex, getStatus());
    }
    
    public void _publish_photo(int cbIndex, String filePath){
    	this.cbIndex = cbIndex;
    	
    	this.data = filePath;
    	// Whether the share dialog is available decides if the photo may be published without a
    	// session.
    	performPublish(PendingAction.POST_PHOTO, canPresentShareDialogWithPhotos);
    	
    }

	/**
	 * Like _getMyProfile, it sends no callback when the session is not open.
	 */
	public void _getFriendList(final int cbIndex) {
		
		Bundle params = new Bundle();
        params.putString("fields", "id,name,picture");
        Session session = Session.getActiveSession();
        
        
        if (session.getState().isOpened()) {
			
			Request req = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
				
				@Override
				public void onCompleted(List<GraphUser> users, Response response) {
					pendingAction = PendingAction.NONE;
					Log.e("facebook", "Vao day");
					
					// Errors send {"errCode": n}; success sends
					// {"errCode":200,"friendsList":[...]}, each entry holding sid, fbName and
					// picture, and an empty friend list gives [].
					String params = "";
					if (response.getError() != null)
					{	
						Log.e("Facebook response err", response.getError().toString());
						String errCode = Integer.toString(response.getError().getErrorCode());
						params = "{\"errCode\": " + errCode + "}";
					}else 
					{	
						JSONArray friendsList = new JSONArray();
						
				        for (int i=0; i<users.size(); i++){
							JSONObject obj = new JSONObject();
							String id = users.get(i).getId();
							String name = users.get(i).getName();
							
							// Each put has its own try, so one failing field leaves the others in
							// place.
							try {
								obj.put("sid", id);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								obj.put("fbName", name);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								obj.put("picture", users.get(i).getProperty("picture"));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							friendsList.put(obj);
						}
				        
				        JSONObject objPost = new JSONObject();
				        try {
				        	objPost.put("errCode", 200);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
				        
				        try {
				        	objPost.put("friendsList", friendsList);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
				        
				        params = objPost.toString();
					}
					
					fbcallback(cbIndex, params);
					Log.e("facebook", params);
				}
			});
			
			req.setParameters(params);
			req.setTag(cbIndex);
	        req.executeAsync();
	        
	        Log.e("facebook", "Test end");
        }
        
		
	}
    public void openFacebookApp(String facebookUrl, String facebookID) 
	{
	    try {
	    	// Throws NameNotFoundException when the Facebook app is absent, which sends control to
	    	// the plain URL branch.
	    	int versionCode = m_activity.getApplicationContext().getPackageManager()
	                .getPackageInfo("com.facebook.katana", 0).versionCode;
	        // A page ID takes priority; the facewebmodal form is used only for app version 3002850
	        // or later with a non-empty URL.
	        if (!facebookID.isEmpty()) {
	        	Uri uri = Uri.parse("fb://page/"+facebookID);
	    		m_activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	        } else if (versionCode >= 3002850 && !facebookUrl.isEmpty()) {
		    	Uri uri = Uri.parse("fb://facewebmodal/f?href="+facebookUrl);
	    		m_activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	        }else{
	        	Uri uri = Uri.parse(facebookUrl);
	    		m_activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	    	}
	    } catch (PackageManager.NameNotFoundException e) {
	    	// Facebook app not installed: open the URL directly
	    	Uri uri = Uri.parse(facebookUrl);
			m_activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	    }
	}
	
    /**
     * Posts code 1, so the request runs later on the handler's thread.
     */
    public static void getFriendList(int cbIndex){
    	Message message = Message.obtain();
        message.what = 1;
        message.arg1 = cbIndex;
        instance.handler.sendMessage(message);
    }
    
    /**
     * Posts code 3, handled like getFriendList.
     */
    public static void getMyProfile(int cbIndex){
    	Message message = Message.obtain();
        message.what = 3;
        message.arg1 = cbIndex;
        instance.handler.sendMessage(message);
    }
    
    /**
     * Returns the name of the session state, e.g. OPENED, or "" when there is no session or the
     * state is not listed below.
     */
    public String _getStatus()
    {
    	Session session = Session.getActiveSession();
    	
    	if (session == null) {
    		return "";
        }
    	
    	if (session.getState().equals(SessionState.CREATED)) {
    		return "CREATED";
        }
    	
    	if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
    		return "CREATED_TOKEN_LOADED";
        }
    	
    	if (session.getState().equals(SessionState.OPENING)) {
    		return "OPENING";
        }
    	
    	if (session.getState().equals(SessionState.OPENED)) {
    		return "OPENED";
        }
    	
    	if (session.getState().equals(SessionState.OPENED_TOKEN_UPDATED)) {
    		return "OPENED_TOKEN_UPDATED";
        }
    	
    	if (session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)) {
    		return "CLOSED_LOGIN_FAILED";
        }
    	
    	if (session.getState().equals(SessionState.CLOSED)) {
    		return "CLOSED";
        }
    	
    	return "";
    }
}
