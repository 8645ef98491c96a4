/*
 * A singleton that tracks the current user's session and sends the account requests to the server,
 * such as login, registration, profile, phone binding, balance and check-in. Each request method
 * fills a RequestSpec with a request code, URL, body or query parameters, listener and an optional
 * parser, then hands it to the inherited dispatch. loginUser, logout and refreshUser change the
 * stored User and then tell registered listeners with event codes 100, 101 and 102. WeChat and QQ
 * login first get a token from the vendor SDK, then post it through loginThirdParty with code 1002
 * and this object as listener. A PendingRequest carried in extra sends the reply back to the
 * caller's listener. The static validators show a toast and return false on bad input.
 */
package com.pelmebex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelmebex.core.AppResources.StringRes;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.push.PushTagManager;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.WxRespListener;
import com.pelmebex.push.PushCenter;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener only so that loginThirdParty can name itself as the listener. The
 * caller's own listener is then recovered from the PendingRequest in extra.
 */
public class LoginManager extends RequestDispatcher implements ResponseListener {

    /**
     * Created eagerly when the class loads; the private constructor keeps other instances from
     * being made.
     */
    private static LoginManager instance = new LoginManager();
    /**
     * The 10 is only the initial capacity, not a limit. Callbacks must not add or remove listeners
     * while a notification loop is running, since the for-each iterator would then throw
     * ConcurrentModificationException.
     */
    private ArrayList<EventCallback> listeners = new ArrayList<EventCallback>(10);
    
    private LoginManager() {}
    
    public static  LoginManager getInstance() {
    	return instance;
    }
    
    /**
     * May be null when no user is stored, as the null checks in refreshUser and the push methods
     * allow.
     */
    public User getUser() {
    	return User.getCurrent();
    }
    
    /**
     * Duplicates are detected with equals; registering the same callback twice leaves one entry
     * and returns false.
     */
    public boolean addListener(EventCallback callback) {
    	if(!listeners.contains(callback)) {
    		listeners.add(callback);
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns false when the callback was not registered.
     */
    public boolean removeListener(EventCallback callback) {
    	return listeners.remove(callback);
    }
    
    /**
     * The varargs reach each callback as one array, in registration order.
     */
    public void notifyListeners(int event, Object... args) {
    	for(EventCallback callback : listeners) {
    		callback.onEvent(event, args);
    	}
    }    
    
    // refresh user from source
    public void refreshUser(final Context context) {
    	ResponseListener callback = new ResponseListener() {
			@Override
			public void onSuccess(int request, Object resp, Object extra) {
				User user = (User) resp;
				// Copies hasPassword, sessionId and token from the stored user so that saving the
				// fresh profile keeps the session. When no user is stored, the response's own
				// values are kept.
				if (User.getCurrent() != null) {
					user.hasPassword = User.getCurrent().hasPassword;
					user.sessionId = User.getCurrent().sessionId;
					user.token = User.getCurrent().token;
				}
				
				// Saving and then reloading makes User.getCurrent reflect exactly what was written
				// to preferences.
				User.saveToPreferences(context, user);
				User.loadFromPreferences(context);
				// Event 102 means the profile was refreshed; it carries the merged user.
				notifyListeners(102, user);
			}
			
			@Override
			public boolean onError(int errorCode, Object failCause, Object extra) {
				// Errors are not handled here, and no listener event is sent.
				return false;
			}
		};
		
		// Request code 1 is passed along; UserResponseParser in getMyInfo turns the reply into the
		// User that the callback casts.
		getMyInfo(1, callback);
    }
    
    public void loginUser(User user, Context context) {
    	// Save and reload must come before bindPush, because bindPush reads User.getCurrent for
    	// the user id.
    	User.saveToPreferences(context, user);
    	User.loadFromPreferences(context);
    	
    	bindPush();
    	
    	for(EventCallback callback : listeners) {
    		// Event 100 means login, with the new user as the only argument.
    		callback.onEvent(100, user);
    	}
    }
    
    public void logout(Context context) {
    	// Runs before the session is cleared because unbindPush reads the current user's id.
    	unbindPush();
    	
    	User.clearSession(context);
		PushTagManager.getInstance().removeTag(context, "g_master", 1);
    	
    	for(EventCallback callback : listeners) {
    		// Event 101 means logout; callbacks receive an empty argument array.
    		callback.onEvent(101);
    	}
    }
    
    public void bindPush(){
    	String clientId = PreferenceHelper.getInstance().getString(PushCenter.CLIENT_ID_KEY);
		// Binding is silently skipped when there is no current user, no stored push client id, or
		// lottery support is off.
		if(User.getCurrent() != null &&  !TextUtils.isEmpty(clientId) && SysInfo.isLotteryEnabled()){
			ApiRequester.getInstance().bindPushUser(0, clientId, SysInfo.appFlag, User.getCurrent().id, new ResponseListener() {
				
				@Override
				public void onSuccess(int request, Object resp, Object extra) {
					LogUtils.debug("push:", "bind user to server success!");
				}
				
				@Override
				public boolean onError(int request, Object errorCode, Object extra) {
					LogUtils.error("push:", "bind user to server failed!");
					// A failed bind is only logged, and returns true.
					return true;
				}
			});
		}
    	
    }
    
    public void unbindPush(){
		if (SysInfo.isLotteryEnabled()) {
    		String clientId = PreferenceHelper.getInstance().getString(PushCenter.CLIENT_ID_KEY);
    		// Also needs a non-empty user id, which bindPush does not check.
    		if(!TextUtils.isEmpty(clientId) && User.getCurrent() != null  && !TextUtils.isEmpty(User.getCurrent().id)){
				ApiRequester.getInstance().unbindPushUser(0, clientId, SysInfo.appFlag, User.getCurrent().id, new ResponseListener() {
						
					@Override
					public void onSuccess(int request, Object resp, Object extra) {
						LogUtils.debug("push:", "unbind user to server success!");
					}
					
					@Override
					public boolean onError(int request, Object errorCode, Object extra) {
						LogUtils.error("push:", "unbind user to server failed!");
						return true;
					}
				});
    		}
    	}
    }
    
    public void logoutRequest(int request, ResponseListener listener, Context context) {
    	RequestSpec spec = new RequestSpec();
    	spec.requestCode = request;
    	spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/logout");
    	// The context rides along as extra and reaches the listener; the parser ignores the body
    	// and always yields true.
    	spec.extra = context;
    	spec.requestMethod = 1;
    	spec.responseParser = new ResponseParser() {
			@Override
			public Object parse(Object data) {
				return true;
			}
		};
    	spec.responseListener = listener;
    	dispatch(spec);
    }
    
    public void updateInfo(int request,
    		HashMap<String,String> params,
    		ResponseListener listener) {
    	RequestSpec spec = new RequestSpec();
    	spec.requestCode = request;
    	spec.requestMethod = 1;
    	spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/updateinfo");
    	// getBytes uses the platform default charset to encode the url-encoded form.
    	String postBody = AppUtil.formatUrlEncodedParams(params);
    	spec.postBody = postBody.getBytes();
    	spec.responseListener = listener;
    	dispatch(spec);
    }
    
    public void bindPhone(int request,
							String phone,
							String smsId,
							String code,
							ResponseListener listener) {
    	RequestSpec spec = new RequestSpec();
    	spec.requestCode = request;
    	spec.requestMethod = 1;
    	spec.url = UrlBuilder.getInstance().buildSecureUrl("v7/user/bindphone");
    	
    	// The arguments pair each form field name with its value.
    	String postBody = AppUtil.formatUrlEncodedParams(AppUtil.mapOf("phone", phone, "sms_id", smsId, "code", code));
    	spec.postBody = postBody.getBytes();
    	spec.responseListener = listener;
    	dispatch(spec);
    }

    public void getMyInfo(int request, ResponseListener listener) {
    	RequestSpec spec = new RequestSpec();
    	spec.requestCode = request;
    	// Unlike the POST-style calls above, this uses requestMethod 0 with no body; the reply is
    	// parsed into a User.
    	spec.requestMethod = 0;
    	spec.url = UrlBuilder.getInstance().buildSecureUrl("v7/user/myinfo");
    	spec.responseListener = listener;
    	spec.responseParser = new UserResponseParser();
    	
    	dispatch(spec);
    }
    
    public void getUserInfo(int request, 
    							ResponseListener listener, 
    							String userId) {
    	RequestSpec spec = new RequestSpec();
    	spec.requestCode = request;
    	spec.requestMethod = 0;
    	spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/info");
    	// Sent as parameters rather than a post body. No parser is set, so the listener gets
    	// whatever the dispatcher delivers by default.
    	spec.parameter = AppUtil.mapOf("user_id", userId);
    	spec.responseListener = listener;
    	dispatch(spec);
    }
    
    public void register(int request, 
    							ResponseListener listener, 
    							String phone, 
    							String name, 
    							String password, 
    							String smsId, 
    							String code) {
    	RequestSpec spec = new RequestSpec();
    	spec.requestCode = request;
    	spec.requestMethod = 1;
    	spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/reg");
    	String postBody = AppUtil.formatUrlEncodedParams(
    			AppUtil.mapOf("phone", phone, "passwd", password, "sms_id", smsId, "name", name, "code", code, "channel", SysInfo.channel));
    	spec.postBody = postBody.getBytes();
    	spec.responseListener = listener;
    	spec.responseParser = new ResponseParser() {
			@Override
			public Object parse(Object data) {
				JSONObject object = (JSONObject) data;
				// Only the "data" child is parsed. If it is absent, optJSONObject yields null and
				// that null is passed to User.fromJson.
				object = object.optJSONObject("data");
				return User.fromJson(object);
			}
		};
    	dispatch(spec);
    }
    
    public void phoneLogin(int request, 
			String phone, 
			String password, 
			ResponseListener listener) {
		RequestSpec spec = new RequestSpec();
		spec.requestCode = request;
		spec.requestMethod = 1;
		spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/phonelogin");
		String postBody = AppUtil.formatUrlEncodedParams(AppUtil.mapOf("phone", phone, "passwd", password));
		spec.postBody = postBody.getBytes();
		spec.responseListener = listener;
		spec.responseParser = new UserResponseParser();
		dispatch(spec);
    }
    
    public void resetPassword(int request, 
			String phone, 
			String password, 
			String smsId, 
			String code, 
			ResponseListener listener) {
		RequestSpec spec = new RequestSpec();
		spec.requestCode = request;
		spec.requestMethod = 1;
		spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/resetpasswd");
		String postBody = AppUtil.formatUrlEncodedParams(AppUtil.mapOf("phone", phone, "passwd", password, "code", code, "sms_id", smsId));
		spec.postBody = postBody.getBytes();
		spec.responseListener = listener;
		// No parser is set, so the raw result goes to the listener.
		dispatch(spec);
    }
    
    /**
     * The WeChat result arrives later through the static LotteryConfigLoader.wxRespListener, not
     * through a return value. A second call before the first reply comes back replaces the
     * handler, so only the newest request receives the reply.
     */
    public void loginWeixin(int request, ResponseListener listener, Context context) {
    	// Falls back to an empty app id when the manifest meta-data is missing.
    	String appId = AppUtil.getMetaDataString(context, "WEIXIN_APP_ID", "");
    	final PendingRequest pendingRequest = new PendingRequest(request, listener, context, null);
    	IWXAPI wxapi = WXAPIFactory.createWXAPI(context, appId, true);
    	wxapi.registerApp(appId);
    	
    	final SendAuth.Req sendAuth = new SendAuth.Req();
    	// Asks WeChat for an authorization code with user-info scope.
    	sendAuth.scope = "snsapi_userinfo";
    	
    	LotteryConfigLoader.wxRespListener = new WxRespListener() {
			
			@Override
			public void onResp(BaseResp resp) {
				// On success the one-time auth code is exchanged with the server. Any other
				// errCode calls the caller's listener directly and never reaches the server.
				if(resp.errCode == BaseResp.ErrCode.ERR_OK) {
					SendAuth.Resp authResp = (SendAuth.Resp)resp;
					loginThirdParty(SysInfo.packageName, authResp.code, SysInfo.channel, "weixin", pendingRequest);
				} else {
					listener.onError(request, "Weixin failed", null);
				}
			}
		};
    	// Sent only after the handler is installed, so a fast reply still finds it.
    	wxapi.sendReq(sendAuth);
    }
    
    public void loginQQ(int request, ResponseListener listener, Context context) {
    	final PendingRequest pendingRequest = new PendingRequest(request, listener, context, null);
    	String appId = AppUtil.getMetaDataString(context, "QQ_APP_ID", "");
    	final Tencent tencent = Tencent.createInstance(appId, context);
    	// The cast requires context to be an Activity, otherwise it throws ClassCastException.
    	tencent.login((Activity)context, "all", new IUiListener() {
			
			@Override
			public void onComplete(Object response) {
				// The QQ access token held by the Tencent instance is sent as the token field.
				loginThirdParty(SysInfo.packageName, tencent.getQQToken().getAccessToken(), SysInfo.channel, "qq", pendingRequest);
			}
			
			@Override
			public void onError(UiError uiError) {
				listener.onError(request, uiError, null);
			}
			
			@Override
			public void onCancel() {
				// A cancel is reported as an error with a null cause, so the listener cannot tell
				// it apart from an error by the cause alone.
				listener.onError(request, null, null);
			}
		});
    }
    
    @Override
	public void onSuccess(int request, Object response, Object extra)
			throws UnsupportedEncodingException, InterruptedException,
			JSONException {
    	// Only code 1002, from loginThirdParty, is handled here; success replies with other codes
    	// are ignored.
    	switch (request) {
    	case 1002:
    	{
    		PendingRequest pendingRequest = (PendingRequest)extra;
    		// The parsed user is kept on the pending request, then passed on with the caller's
    		// original request code and a null extra.
    		pendingRequest.user = (User) response;
    		pendingRequest.callback.onSuccess(pendingRequest.requestType, pendingRequest.user, null);
    	}
    	
    	break;
    	}
	}

	@Override
	public boolean onError(int errorCode, Object failCause, Object extra) {
		// A PendingRequest extra marks a third-party login. Its listener receives the caller's
		// request code in place of the first argument, and the whole pending request as extra. Any
		// other failure returns false.
		if (extra instanceof PendingRequest) {
			PendingRequest pendingRequest = (PendingRequest)extra;
			return pendingRequest.callback.onError(pendingRequest.requestType, failCause, extra);
		}
		
		return false;
	}

	private void loginThirdParty(String packageId, String key, String channel, String type, Object extra) {
		RequestSpec spec = new RequestSpec();
    	spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/login");
    	spec.postBody = AppUtil.formatUrlEncodedParams(AppUtil.mapOf("package", packageId, "token", key, "channel", channel, "type", type)).getBytes();
    	// The fixed code 1002 is what routes the reply into this object's onSuccess switch.
    	spec.requestCode = 1002;
    	spec.requestMethod = 1;
    	spec.responseListener = this;
    	spec.responseParser = new UserResponseParser();
    	// The PendingRequest is passed as extra so onSuccess and onError can find the caller's
    	// listener.
    	spec.extra = extra;
    	dispatch(spec);
	}
	    
	
	public void checkNicknameAvailable(int request, String nickname, ResponseListener listener) {
		RequestSpec spec = new RequestSpec();
		// No requestMethod is set, so the RequestSpec default is used.
		spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/nicknamecanuse");
		spec.requestCode = request;
		spec.parameter = AppUtil.mapOf("name", nickname);
		spec.responseListener = listener;
		spec.responseParser = new ResponseParser() {
			@Override
			public Object parse(Object data) throws JSONException {
				JSONObject object = (JSONObject)data;
				// Yields a two-element array of can_use and reason; reason is empty when absent,
				// while a missing can_use throws JSONException.
				String[] result = new String[] {object.getString("can_use"), object.optString("reason")}; 
				return result;
			}
		};
    	dispatch(spec);
	}
	
	public void checkPhoneRegistered(int request, String phone, ResponseListener listener) {
    	RequestSpec spec = new RequestSpec();
    	spec.requestCode = request;
    	spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/phoneisregistered");
    	spec.parameter = AppUtil.mapOf("phone", phone);
    	spec.responseListener = listener;
    	spec.responseParser = new ResponseParser() {
			@Override
			public Object parse(Object data) throws JSONException {
				// True only when is_registered equals 1; a missing key throws JSONException.
				return ((JSONObject)data).getInt("is_registered") == 1;
			}
		};
    	dispatch(spec);
    }
	
	public void getAccount(int request, ResponseListener listener) {
		RequestSpec spec = new RequestSpec();
		spec.requestCode = request;
		spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/account");
		// The only request here that sets a URL encryption method and attaches the current user to
		// the spec; the parser passes the JSON through unchanged.
		spec.urlEncryptionMethod = 1;
		spec.user = User.getCurrent();
		spec.responseListener = listener;
    	spec.responseParser = new ResponseParser() {
			@Override
			public Object parse(Object data) {
				return data;
			}
		};
		dispatch(spec);
	}
	
	public void getAccountHistory(int request, ResponseListener listener, String type, int page) {
		RequestSpec spec = new RequestSpec();
		spec.requestCode = request;
		// The page number is sent as a string parameter, while type is passed to buildSecureUrl
		// with the path.
		spec.parameter = AppUtil.mapOf("page", String.valueOf(page));
		spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/accounthistory", type);
		spec.responseListener = listener;
    	spec.responseParser = new ResponseParser() {
			@Override
			public Object parse(Object data) {
				return DataParser.parseAccountHistory((JSONObject)data);
			}
		};
		dispatch(spec);
	}
	
    public void getAttendStatus(int requestCode, ResponseListener listener) {
    	RequestSpec spec = new RequestSpec();
    	spec.requestCode = requestCode;
    	spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/attendstatus");
    	// The check-in status and new check-in calls both use requestMethod 1 without a body.
    	spec.requestMethod  = 1;
    	spec.responseListener = listener;
    	spec.responseParser = new ResponseParser() {
			@Override
			public Object parse(Object data) {
				return DataParser.parseAttendStatus((JSONObject)data);
			}
		};
    	dispatch(spec);
    }
    
    public void getNewAttend(int requestCode, ResponseListener listener) {
    	RequestSpec spec = new RequestSpec();
    	spec.requestCode = requestCode;
    	spec.url = UrlBuilder.getInstance().buildSecureUrl("v6/user/newattend");
    	spec.requestMethod  = 1;
    	spec.responseListener = listener;
    	spec.responseParser = new ResponseParser() {
			@Override
			public Object parse(Object data) throws JSONException {
				// DataParser.parseSignInInfo may throw JSONException, which parse declares.
				return DataParser.parseSignInInfo((JSONObject)data);
			}
		};
    	dispatch(spec);
    }
    
    // --------------- STATIC METHOD ----------------//
    
    public static boolean isNicknameValid(String nickname, Context context) {
    	boolean valid = true;
    	// Length bounds 1 and 8 are checked by AppUtil.isLengthBetween; a failure shows a toast
    	// before returning false.
    	if (!AppUtil.isLengthBetween(nickname, 1, 8)) {
    		AppUtil.showToastById(StringRes.nickname_invalid, context);
    		valid = false;
    	}
    	
    	return valid;
    }
    
    public static boolean isPhoneValid(String phoneNumber, Context context) {
    	boolean valid = true;
    	// The phone format is judged wholly by AppUtil.isPhoneNumberValid.
    	if (!AppUtil.isPhoneNumberValid(phoneNumber) ) {
    		AppUtil.showToastById(StringRes.phone_invalid, context);
    		valid = false;
    	} 
    	
    	return valid;
    }
    
    public static boolean isPasswordValid(String password, Context context) {
    	boolean valid = true;
		// Passwords must satisfy AppUtil.isLengthBetween with bounds 6 and 16.
		int min = 6, max = 16;
    	if (!AppUtil.isLengthBetween(password, min, max)) {
    		AppUtil.showToastById(StringRes.password_invalid, context);
    		valid = false;
    	} 
    	
    	return valid;
    }
    
    /**
     * if user is logged in, start the spec. else user login activity, and after login successfully, start the spec
     * @return true: user already logged in, false: user is not logged in, will open login activity
     */
    public boolean requireLogin(Context context, FragmentSpec spec) {
    	// Uses User.isLoggedIn rather than a null check on User.getCurrent.
    	if (User.isLoggedIn()) {
    		TabHostActivity.startWithFragmentSpec(context, spec);
    		return true;
    	} else {
    		LoginActivity.startWithFragmentSpec(context, spec);
    		return false;
    	}
    }
    /**
     * if user is logged in, start the intent. else user login activity, and after login successfully, start the intent
     * @return true: user already logged in, false: user is not logged in, will open login activity
     */

    public boolean requireLoginForIntent(Context context, Intent intent) {
        if (User.isLoggedIn()) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK on
            // Android, so the flag is added only in that case.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } else {
            // The intent is handed to LoginActivity instead of being started now.
            LoginActivity.startWithIntent(context, intent);
            return false;
        }
    }
    
}
