/*
 * Wraps the backend's account endpoints: sign-up, the two sign-in variants, linking and unlinking
 * social accounts, password setup, change, reset and check, profile, email, phone and username
 * updates, phone verification, and profile refresh. Each public method builds a JSON body or a
 * query string, sends it through NetworkUtil, reads the integer "code" from the reply, and reports
 * through an OnProcessDoneListener, where 200 means success. Sign-up and sign-in parse the reply
 * with convertJSONResponseToProfile, persist it with PreferenceUtil, log analytics events and then
 * start a background advertising-id registration. Most of the update methods either change the
 * passed UserProfile in place or fetch it again, so the caller and this class share that object.
 */
package mobi.ixvolio.superarrow.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.superarrow.LoggerEventsManager;
import mobi.ixvolio.superarrow.R;
import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.model.UserSigninInfo;
import mobi.ixvolio.superarrow.util.FunctionsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static helpers with no instance state. Apart from processAdvertisingId, no method here
 * moves its work off the caller's thread.
 */
public class UserManagementUtil {
	private final static String EMPTY_STRING = "";
	/**
	 * Fixed fallback text passed to onFailure when no request body could be built or the server
	 * call returned null, so callers always get a non-empty message in those cases.
	 */
	private final static String GENERAL_MESSAGE = "Có lỗi xảy ra.";
	
	/**
	 * Builds the JSON body shared by sign-up, social connect and social disconnect. It starts from
	 * userInfo.toJSONObject and adds the attribution and device values stored in preferences. It
	 * returns null when userInfo is null or when any exception is thrown while filling the object,
	 * and callers treat null as "cannot send".
	 */
	private static String getConstructSignUpBodyReq(Context context, UserSigninInfo userInfo){
		String bodyReq = null;
		if (userInfo != null) {
			JSONObject json = userInfo.toJSONObject(context);
			
			// Each preference key that is missing becomes an empty string rather than null, so the
			// five keys are always present in the body.
			SharedPreferences pref = PreferenceUtil.getPreferences(context);
			String mediaSource = pref.getString("media-source", "");
			String campaign = pref.getString("campaign", "");
			String agency = pref.getString("agency", "");
			String device = pref.getString("device_id", "");
			String subAgency = pref.getString("subAgency", "");
			try {
				json.put("agency", agency);
				json.put("subAgency", subAgency);
				json.put("device", device);
				json.put("campaign", campaign);				
				json.put("media-source", mediaSource);
				bodyReq = json.toString();
			} catch (Exception e) {
			}
		}
		return bodyReq;
	}
	
	/**
	 * Signs up or signs in through a provider. On success it returns the parsed profile; on every
	 * failure path it calls onFailure and returns null. On success the listener is notified before
	 * the method returns, except for "dv_" accounts, where notification waits for the dialog. The
	 * provider is read before bodyReq is checked, so userInfo must be non-null.
	 */
	public static UserProfile processSignup(final Context context, String appToken, UserSigninInfo userInfo, final OnProcessDoneListener<UserProfile> listener){		
		String bodyReq = getConstructSignUpBodyReq(context, userInfo);
		final AccountProvider provider = userInfo.getProvider();
		if(bodyReq != null){
			// send SIGNUP request to server			
			String signupURL = ServiceEndpoint.SIGN_UP_URL;
			// Only appToken is appended to the endpoint; auto_signin is always sent as 0 here.
			signupURL += "?app_token=" + appToken;
			signupURL += "&auto_signin=0";
			String bodyRX = NetworkUtil.sendPOSTRequestToServer(signupURL, bodyReq);			
			if(bodyRX != null){					
				try{					
					// parse from json to get user data
					JSONObject response = new JSONObject(bodyRX);
					// getInt throws JSONException when "code" is missing or not numeric, which
					// sends control to the catch block below and its failure event.
					int status = response.getInt("code");		
					if(status==200){
						// The profile is parsed only after the status check, so a non-200 reply
						// never reaches convertJSONResponseToProfile.
						UserProfile profile = convertJSONResponseToProfile(bodyRX);
						// store user credentials
						PreferenceUtil.storeUserCredentials(context, profile);
						// is_new selects between a sign-up event and a login event. For example, a
						// FACEBOOK reply with is_new 1 logs a sign-up labelled "facebook", while
						// is_new 0 logs LOGIN_SUCCESS. When the reply has no is_new field, the
						// value is whatever UserProfile defaults to.
						int isNew = profile.getIsNew();
						switch (provider) {
						case FACEBOOK:
							if(isNew != 0){
								LoggerEventsManager.getInstance().logSignUpSuccess("facebook");
							}else{
								LoggerEventsManager.getInstance().logSingleEvent(LoggerEventsManager.LOGIN_SUCCESS);
							}
							break;
						case GOOGLE_PLUS:
							if(isNew != 0){
								LoggerEventsManager.getInstance().logSignUpSuccess("google");
							}else{
								LoggerEventsManager.getInstance().logSingleEvent(LoggerEventsManager.LOGIN_SUCCESS);
							}							
							break;
						case GUEST:
							if(isNew != 0){
								LoggerEventsManager.getInstance().logSignUpSuccess("quickplay");
							}else{
								LoggerEventsManager.getInstance().logSingleEvent(LoggerEventsManager.LOGIN_SUCCESS);
							}
							break;
						// Any provider not listed, including the app's own accounts, always logs a
						// sign-up success labelled "vgp", whatever is_new holds.
						default:
							LoggerEventsManager.getInstance().logSignUpSuccess("vgp");
							break;
						}
						
						// Runs after the credentials are stored and returns at once; the
						// registration itself runs on an AsyncTask.
						processAdvertisingId(context, appToken, profile);						

						// quick-play accounts get a warning dialog before continuing
						if(profile.getUsername().startsWith("dv_")){
							// Requires context to be an Activity, since it is cast for the dialog.
							// Either button or closing the dialog reports the same profile, so the
							// listener fires exactly once, but only after the user dismisses it.
							// Meanwhile the method has already returned the profile.
							FunctionsUtil.showDialog((Activity)context, "Thông báo", context.getResources().getString(R.string.text_quick_play_warning), false, new FunctionsUtil.ConfirmCallback() {
								
								@Override
								public void onConfirmClicked() {
									listener.onSuccess(profile);
								}

								@Override
								public void onCloseDialog() {
									listener.onSuccess(profile);
								}
							});
								
						}else{
							listener.onSuccess(profile);
						}						

						// Return value duplicates what the listener receives, so callers may use
						// either.
						return profile;
					}else{
						// "message" is read only on the failure branch, so a 200 reply without it
						// still succeeds.
						String msg = response.getString("message");
						// FACEBOOK and GOOGLE_PLUS share one failure event; the same mapping
						// repeats for the parse-error, no-reply and no-body cases below, so keep
						// the four switches in step when adding a provider.
						switch (provider) {
						case FACEBOOK:
						case GOOGLE_PLUS:
							LoggerEventsManager.getInstance().logSingleEvent("social_login_failure");
							break;
						case GUEST:
							LoggerEventsManager.getInstance().logSingleEvent("quickplay_failure");
							break;
						default:
							LoggerEventsManager.getInstance().logSingleEvent("signup_failure");
							break;
						}
						listener.onFailure(msg);
					}								
				}catch(JSONException ex){
					switch (provider) {
					case FACEBOOK:
					case GOOGLE_PLUS:
						LoggerEventsManager.getInstance().logSingleEvent("social_login_failure");
						break;
					case GUEST:
						LoggerEventsManager.getInstance().logSingleEvent("quickplay_failure");
						break;
					default:
						LoggerEventsManager.getInstance().logSingleEvent("signup_failure");
						break;
					}					
					listener.onFailure(ex.getMessage());
				}
			}else{
				switch (provider) {
				case FACEBOOK:
				case GOOGLE_PLUS:
					LoggerEventsManager.getInstance().logSingleEvent("social_login_failure");
					break;
				case GUEST:
					LoggerEventsManager.getInstance().logSingleEvent("quickplay_failure");
					break;
				default:
					LoggerEventsManager.getInstance().logSingleEvent("signup_failure");
					break;
				}				
				// A null reply from NetworkUtil is treated as a transport failure and reported
				// with the fixed message instead of server text.
				listener.onFailure(GENERAL_MESSAGE);
			}
		}else{
			switch (provider) {
			case FACEBOOK:
			case GOOGLE_PLUS:
				LoggerEventsManager.getInstance().logSingleEvent("social_login_failure");
				break;
			case GUEST:
				LoggerEventsManager.getInstance().logSingleEvent("quickplay_failure");
				break;
			default:
				LoggerEventsManager.getInstance().logSingleEvent("signup_failure");
				break;
			}			
			listener.onFailure(GENERAL_MESSAGE);
		}
		return null;
	}
	
	/**
	 * Signs in again with credentials that PreferenceUtil rebuilds from storage. Every failure is
	 * logged as "auto_login_failure". When no body can be built, the method returns null without
	 * calling the listener at all, so callers must not wait on a callback in that case.
	 */
	public static UserProfile processSignin(Context context, String appToken, OnProcessDoneListener<UserProfile> loginListener){
		String bodyReq = PreferenceUtil.constructSigninBodyReq(context);
		if(bodyReq != null){
			// send SIGNIN request			
			String signinURL = ServiceEndpoint.SIGN_IN_URL;
			signinURL += "?app_token=" + appToken;
			String bodyRX = NetworkUtil.sendPOSTRequestToServer(signinURL, bodyReq);
			if(bodyRX != null){					
				try{					
					// parse from json to get user data
					JSONObject response = new JSONObject(bodyRX);
					int status = response.getInt("code");
					// "message" is read before the status check, so even a 200 reply that lacks
					// "message" throws and is reported through onFailure.
					String msg = response.getString("message");
					if(status==200){
						UserProfile profile = convertJSONResponseToProfile(bodyRX);
						// store user credentials
						PreferenceUtil.storeUserCredentials(context, profile);						
						
						// Unlike the credential variant, this logs and starts the advertising-id
						// task before notifying the listener.
						LoggerEventsManager.getInstance().logSingleEvent(LoggerEventsManager.LOGIN_SUCCESS);
						
						processAdvertisingId(context, appToken, profile);
						
						loginListener.onSuccess(profile);
						return profile;
						
					}else{						
						LoggerEventsManager.getInstance().logSingleEvent("auto_login_failure");
						loginListener.onFailure(msg);
					}								
				}catch(JSONException ex){
					LoggerEventsManager.getInstance().logSingleEvent("auto_login_failure");
					loginListener.onFailure(ex.getMessage());
				}
			}else{				
				LoggerEventsManager.getInstance().logSingleEvent("auto_login_failure");
				loginListener.onFailure(GENERAL_MESSAGE);
			}
		}
		return null;
	}	
	
	/**
	 * Signs in with a username and password given by the caller, and shares the same body-null
	 * rule as the stored variant. On success the listener runs first, then the LOGIN_SUCCESS event
	 * and the advertising-id task, so code in onSuccess sees stored credentials but no logged
	 * event yet.
	 */
	public static UserProfile processSignin(final Context context, String appToken, String username, String password, final OnProcessDoneListener<UserProfile> loginListener){
		String bodyReq = PreferenceUtil.constructSigninBodyReq(context, username, password);
		if(bodyReq != null){
			// send SIGNIN request			
			String signinURL = ServiceEndpoint.SIGN_IN_URL;
			signinURL += "?app_token=" + appToken;
			String bodyRX = NetworkUtil.sendPOSTRequestToServer(signinURL, bodyReq);
			if(bodyRX != null){				
				try{					
					// parse from json to get user data
					JSONObject response = new JSONObject(bodyRX);
					int status = response.getInt("code");
					String msg = response.getString("message");
					if(status==200){						
						UserProfile profile = convertJSONResponseToProfile(bodyRX);
						// store user credentials
						PreferenceUtil.storeUserCredentials(context, profile);
						loginListener.onSuccess(profile);
						
						LoggerEventsManager.getInstance().logSingleEvent(LoggerEventsManager.LOGIN_SUCCESS);
						
						processAdvertisingId(context, appToken, profile);
						
						return profile;
						
					}else{						
						LoggerEventsManager.getInstance().logSingleEvent("login_failure");
						loginListener.onFailure(msg);
					}								
				}catch(JSONException ex){
					LoggerEventsManager.getInstance().logSingleEvent("login_failure");
					loginListener.onFailure(ex.getMessage());
				}
			}else{				
				LoggerEventsManager.getInstance().logSingleEvent("login_failure");
				loginListener.onFailure(GENERAL_MESSAGE);
			}
		}		
		return null;
	}
	
	/**
	 * Links a social account to the signed-in user, reusing the sign-up body. The user token comes
	 * from preferences, not from a UserProfile, so it reflects whatever the last
	 * storeUserCredentials wrote. The server message is passed through on both outcomes.
	 */
	public static void connectSocialAccount(Context context, String appToken, UserSigninInfo userInfo, final OnProcessDoneListener<String> listener){
		String bodyReq = getConstructSignUpBodyReq(context, userInfo);
		String userToken = PreferenceUtil.getStoredUserToken(context);
		if(bodyReq != null){
			// send connect social request to server			
			String connectSocialUrl = ServiceEndpoint.CONNECT_SOCIAL_URL;
			connectSocialUrl += "?app_token=" + appToken;
			connectSocialUrl += "&user_token=" + userToken;
			String bodyRX = NetworkUtil.sendPOSTRequestToServer(connectSocialUrl, bodyReq);
			if(bodyRX != null){
				try{
					// parse the server response
					JSONObject response = new JSONObject(bodyRX);
					int status = response.getInt("code");
					String msg = response.getString("message");					
					if(status == 200){						
						listener.onSuccess(msg);
						
					}else{						
						listener.onFailure(msg);
					}								
				}catch(JSONException ex){
					listener.onFailure(ex.getMessage());
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		}else{
		    listener.onFailure(GENERAL_MESSAGE);			
		}
	}
	
	/**
	 * Sends the old and new passwords for the user identified by userProfile's token. The old
	 * password is passed through Util.MD5 first, while the new one is sent as given. The result
	 * arrives only through the listener; the return value is always false, whatever the outcome.
	 */
	public static boolean changePassword(final Context context, String appToken, UserProfile userProfile, String oldPwd,
			String newPwd, final OnProcessDoneListener<String> listener) {
		String userToken = userProfile.getUserToken();
		JSONObject json = new JSONObject();
		try {
			json.put("old_password", Util.MD5(oldPwd));
			json.put("new_password", newPwd);

			// send update password request
			String bodyReq = json.toString();
			String postURL = ServiceEndpoint.UPDATE_PASSWORD_URL;
			postURL += "?app_token=" + appToken;
			postURL += "&user_token=" + userToken;
			String jsonResponse = NetworkUtil.sendPOSTRequestToServer(postURL, bodyReq);
			if(jsonResponse != null){
				JSONObject response = new JSONObject(jsonResponse);
				int status = response.getInt("code");
				String message = response.getString("message");
				if(status == 200){
					listener.onSuccess(message);
									
				}else{
					listener.onFailure(message);
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}

		// Constant result; callers should not branch on it.
		return false;
	}
	
	/**
	 * Sets a first password for an account. Pairs with the require_init_password flag that the
	 * profile parsers copy into UserProfile. It reports server text through the listener and
	 * always returns false.
	 */
	public static boolean initPassword(final Context context, String appToken, UserProfile userProfile, String newPwd, 
			final OnProcessDoneListener<String> listener) {
		String userToken = userProfile.getUserToken();
		JSONObject json = new JSONObject();
		try {
			json.put("password", newPwd);

			// send init password request
			String bodyReq = json.toString();
			String postURL = ServiceEndpoint.INIT_PASSWORD_URL;
			postURL += "?app_token=" + appToken;
			postURL += "&user_token=" + userToken;
			String jsonResponse = NetworkUtil.sendPOSTRequestToServer(postURL, bodyReq);
			if(jsonResponse != null){
				JSONObject response = new JSONObject(jsonResponse);
				int status = response.getInt("code");
				String message = response.getString("message");
				if(status == 200){
					listener.onSuccess(message);

				}else{
					listener.onFailure(message);
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}

		return false;
	}
	
	/**
	 * Requests a password reset for identity. The provider field is always
	 * AccountProvider.IXVOLIO's value, so this covers only that account type. No user token is
	 * sent, since the user is not signed in. The return value is always false.
	 */
	public static boolean forgetPass(final Context context, String appToken, String identity,
			final OnProcessDoneListener<String> listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("username", identity);
			json.put("provider", AccountProvider.IXVOLIO.getValue());

			// send forget password request
			String bodyReq = json.toString();
			String postURL = ServiceEndpoint.FORGET_PASSWORD_URL;
			postURL += "?app_token=" + appToken;
			String jsonResponse = NetworkUtil.sendPOSTRequestToServer(postURL, bodyReq);
			if(jsonResponse != null){
				JSONObject response = new JSONObject(jsonResponse);
				int status = response.getInt("code");
				String message = response.getString("message");
				if(status == 200){
					listener.onSuccess(message);
									
				}else{
					listener.onFailure(message);
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}

		return false;
	}
	
	/**
	 * Checks password against the account of userProfile's token. The password is sent as given,
	 * and the outcome arrives only through the listener; the return value is always false.
	 */
	public static boolean verifyPass(Context context, String appToken, UserProfile userProfile, String password,
			final OnProcessDoneListener<String> listener) {
		try{
			// send verify password request
			String postURL = ServiceEndpoint.VERIFY_PASSWORD_URL;
			postURL += "?app_token=" + appToken;
			postURL += "&user_token=" + userProfile.getUserToken();
			JSONObject json = new JSONObject();
			json.put("password", password);
			String jsonResponse = NetworkUtil.sendPOSTRequestToServer(postURL, json.toString());
			if(jsonResponse != null){
				JSONObject response = new JSONObject(jsonResponse);
				int status = response.getInt("code");
				String message = response.getString("message");
				if(status == 200){
					listener.onSuccess(message);
									
				}else{
					listener.onFailure(message);
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}

		return false;
	}	
	
	/**
	 * Sends only the fields that are non-null, so passing null leaves a field unchanged on the
	 * server. For example, only a new email yields the body {"email": ...}. On a 200 reply it does
	 * not report the server message; it chains into getUserFullProfile, so the listener receives
	 * the profile as re-read from the server.
	 */
	public static void updateProfile(final Context context, String appToken, UserProfile userProfile, String displayName,
			AccountGender gender, String birthday, String personalIdentity, String email,
			String phone, final OnProcessDoneListener<UserProfile> listener) {
		JSONObject json = new JSONObject();
		try {
			if(displayName != null){
				json.put("name", displayName);
			}
			if(birthday != null){
				json.put("birthday", birthday);
			}
			if (personalIdentity != null ){
				json.put("personal_identity", personalIdentity);
			}

			if(gender!=null){
				// The gender is sent as its numeric value, which matches the integer
				// getUserFullProfile later reads back into UserProfile.
				json.put("gender", gender.getValue());
			}
			
			if(email != null){
				json.put("email", email);
			}
			
			if(phone != null){
				json.put("phone", phone);
			}
			
			// send update profile request
			String bodyReq = json.toString();
			String postURL = ServiceEndpoint.UPDATE_PROFILE_URL;
			postURL += "?app_token=" + appToken;
			postURL += "&user_token=" + userProfile.getUserToken();
			String jsonResponse = NetworkUtil.sendPOSTRequestToServer(postURL, bodyReq);
			if(jsonResponse != null){
				JSONObject response = new JSONObject(jsonResponse);
				int status = response.getInt("code");
				String message = response.getString("message");
				if(status == 200){
					// The listener is called by getUserFullProfile; if the profile has no user
					// token there, no callback occurs.
					getUserFullProfile(context, appToken, userProfile, listener);									
				}else{
					listener.onFailure(message);					
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
	}
	
	/**
	 * Changes the email and, on a 200 reply, writes it into the caller's UserProfile before
	 * passing that same object to onSuccess. No re-fetch is done, so other server-side changes are
	 * not picked up.
	 */
	public static void updateEmail(final Context context, String appToken, final UserProfile userProfile, final String email,
			final OnProcessDoneListener<UserProfile> listener) {
		JSONObject json = new JSONObject();
		try {				
			json.put("email", email);

			// send update email request
			String bodyReq = json.toString();
			String postURL = ServiceEndpoint.UPDATE_EMAIL_URL;
			postURL += "?app_token=" + appToken;
			postURL += "&user_token=" + userProfile.getUserToken();
			String jsonResponse = NetworkUtil.sendPOSTRequestToServer(postURL, bodyReq);
			if(jsonResponse != null){
				JSONObject response = new JSONObject(jsonResponse);
				int status = response.getInt("code");
				String message = response.getString("message");
				if(status == 200){
					// The local object is updated only after the server accepts, so a failure
					// leaves it untouched.
					userProfile.setEmail(email);
					listener.onSuccess(userProfile);
				}else{
					listener.onFailure(message);
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
	}
	
	/**
	 * Submits a new phone number but does not touch userProfile. The number is copied into the
	 * profile only by verifyPhone once a code is confirmed.
	 */
	public static void updatePhone(final Context context, String appToken, final UserProfile userProfile, final String phone,
			final OnProcessDoneListener<String> listener) {
		JSONObject json = new JSONObject();
		try {				
			json.put("phone", phone);

			// send update phone
			String bodyReq = json.toString();
			String postURL = ServiceEndpoint.UPDATE_PHONE_URL;
			postURL += "?app_token=" + appToken;
			postURL += "&user_token=" + userProfile.getUserToken();
			String jsonResponse = NetworkUtil.sendPOSTRequestToServer(postURL, bodyReq);
			if(jsonResponse != null){
				JSONObject response = new JSONObject(jsonResponse);
				int status = response.getInt("code");
				String message = response.getString("message");
				if(status == 200){
					listener.onSuccess(message);
				}else{
					listener.onFailure(message);
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
	}
	
	/**
	 * Changes the username and, on success, copies it into the caller's UserProfile before
	 * reporting the server message.
	 */
	public static void updateUsername(Context context, String appToken, final UserProfile userProfile, final String username,
			final OnProcessDoneListener<String> listener) {
		JSONObject json = new JSONObject();
		try {				
			json.put("username", username);

			// send update user name request
			String bodyReq = json.toString();
			String postURL = ServiceEndpoint.UPDATE_USERNAME_URL;
			postURL += "?app_token=" + appToken;
			postURL += "&user_token=" + userProfile.getUserToken();
			String jsonResponse = NetworkUtil.sendPOSTRequestToServer(postURL, bodyReq);
			if(jsonResponse != null){
				JSONObject response = new JSONObject(jsonResponse);
				int status = response.getInt("code");
				String message = response.getString("message");
				if(status == 200){
					userProfile.setUsername(username);
					listener.onSuccess(message);
				}else{
					listener.onFailure(message);
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
	}
	
	/**
	 * Asks the server to resend the phone verification code, using a GET request with only the
	 * tokens in the query.
	 */
	public static void retrySendPhoneVerifyCode(Context context, String appToken, UserProfile userProfile,
			final OnProcessDoneListener<String> listener) {		
		try{
			// send resend authentication code request
			String postURL = ServiceEndpoint.RETRY_SEND_VERIFY_CODE_URL;
			postURL += "?app_token=" + appToken;
			postURL += "&user_token=" + userProfile.getUserToken();
			String jsonResponse = NetworkUtil.sendGETRequestToServer(postURL);
			if(jsonResponse != null){
				JSONObject response = new JSONObject(jsonResponse);
				int status = response.getInt("code");
				String message = response.getString("message");
				if(status == 200){
					listener.onSuccess(message);
				}else{
					listener.onFailure(message);
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		}catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
	}
	
	/**
	 * Confirms a phone number with the code received. The phone is passed through Uri.encode
	 * because it is placed in the query string. On a 200 reply the verified number is stored in
	 * userProfile. The return value is always false.
	 */
	public static boolean verifyPhone(Context context, String appToken, UserProfile userProfile, String phone,
			String verifyCode, final OnProcessDoneListener<String> listener) {
		try{
			// send verify phone request
			String postURL = ServiceEndpoint.VERIFY_PHONE_URL;
			postURL += "?app_token=" + appToken;
			postURL += "&user_token=" + userProfile.getUserToken();
			postURL += "&phone=" +  Uri.encode(phone);
			postURL += "&code=" + verifyCode;
			String jsonResponse = NetworkUtil.sendGETRequestToServer(postURL);
			if(jsonResponse != null){
				JSONObject response = new JSONObject(jsonResponse);
				int status = response.getInt("code");
				String message = response.getString("message");
				if(status == 200){
					userProfile.setTelNumber(phone);
					listener.onSuccess(message);
				}else{
					listener.onFailure(message);
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}

		return false;
	}
	
	/**
	 * Re-reads the user's profile and copies each field the server returns into the given
	 * UserProfile, leaving absent fields as they were, then reports that same object. With a null
	 * user token it returns without any callback. Its broad catch turns parse errors and runtime
	 * exceptions into onFailure, whose message may be null.
	 */
	public static void getUserFullProfile(Context context, String appToken, UserProfile userProfile,
			final OnProcessDoneListener<UserProfile> listener){
		String userToken = userProfile.getUserToken();
		if(userToken != null){
			try {				
				// send get user profile request
				String getURL = ServiceEndpoint.GET_USER_PROFILE_URL;
				getURL += "?app_token=" + appToken;
				getURL += "&user_token=" + userToken;
				String jsonResponse = NetworkUtil.sendGETRequestToServer(getURL);
				if(jsonResponse != null){
					// convert json string to JSON object
					JSONObject response = new JSONObject(jsonResponse);
					int status = response.getInt("code");
					String message = response.getString("message");
					// The fields sit under the "user" object. optJSONObject returns null when it
					// is missing, and the resulting exception lands in the catch below.
					if(status == 200){
						// update user's info
						JSONObject json = response.optJSONObject("user");
						// username
						if(json.has("username")){
							userProfile.setUsername(json.getString("username"));
						}
						// name
						if(json.has("name")){
							userProfile.setName(json.getString("name"));
						}
						// gender
						if(json.has("gender")){
							userProfile.setGender(json.getInt("gender"));
						}
						// email
						if(json.has("email")){
							userProfile.setEmail(json.getString("email"));
						}
						// birthday
						if(json.has("birthday")){
							userProfile.setBirthday(json.getString("birthday"));
						}
						// personal-identity
						if(json.has("personal_identity")){
							userProfile.setPersonalIdentity(json.getString("personal_identity"));
						}
						// tel-number
						if(json.has("phone")){
							userProfile.setTelNumber(json.getString("phone"));
						}
						if (json.has("can_update_username")) {
							userProfile.setCanUpdateUsername(json
									.getBoolean("can_update_username"));
						}
						if (json.has("require_init_password")) {
							userProfile.setRequireInitPassword(json
									.getBoolean("require_init_password"));
						}
						// "connect" replaces the whole list of linked providers. An empty array
						// clears it, while a missing key keeps the previous list.
						if(json.has("connect")){
							JSONArray array = json.getJSONArray("connect");
							List<Integer> socialIntegrateds = new ArrayList<Integer>();
							for(int i=0; i<array.length();i++){
								// Each element must come back as an Integer, or the cast fails and
								// the catch reports it as a failure.
								Integer provider = (Integer)array.get(i);
								socialIntegrateds.add(provider);    
							}
							userProfile.setSocialConnected(socialIntegrateds);
						}
						listener.onSuccess(userProfile);
					}else{
						listener.onFailure(message);
					}
				}else{
					listener.onFailure(GENERAL_MESSAGE);
				}
			}catch (Exception e) {
				listener.onFailure(e.getMessage());
			}
		}
	}	
	
	/**
	 * Unlinks a social account using the same body as sign-up and the stored user token. Unlike
	 * its sibling methods, it accepts a null listener and then skips every callback.
	 */
	public static void disconnectSocialAccount(Context context, String appToken, UserSigninInfo userInfo, final OnProcessDoneListener<String> listener){
		try {
			String bodyReq = getConstructSignUpBodyReq(context, userInfo);
			String userToken = PreferenceUtil.getStoredUserToken(context);
			
			// send unlink social account request to server			
			String disconnectSocialUrl = ServiceEndpoint.UNLINK_SOCICAL_ACCOUNT;
			disconnectSocialUrl += "?app_token=" + appToken;
			disconnectSocialUrl += "&user_token=" + userToken;
			String bodyRX = NetworkUtil.sendPOSTRequestToServer(disconnectSocialUrl, bodyReq);
			if(bodyRX != null){					
				// parse the server response
				JSONObject response = new JSONObject(bodyRX);
				int status = response.getInt("code");		
				String msg = response.getString("message");
				if(status == 200){							
					if(listener != null){
						listener.onSuccess(msg);
					}
				}else{						
					if(listener != null){
						listener.onFailure(msg);
					}
				}								
			}else{
				if(listener != null){
					listener.onFailure(GENERAL_MESSAGE);
				}					
			}
		} catch (JSONException e) {
			if(listener != null){
				listener.onFailure(e.getMessage());
			}			
		}		
	}
	
	/**
	 * Turns a sign-up or sign-in reply into a new UserProfile taken from the first element of
	 * "users". It throws JSONException when "users" is missing, empty or not an array. Any field
	 * not present keeps the UserProfile default.
	 */
	private static UserProfile convertJSONResponseToProfile(String jsonResponse) throws JSONException{
		JSONObject response = new JSONObject(jsonResponse);
		
		JSONArray ja = response.getJSONArray("users");
		JSONObject json = ja.getJSONObject(0);
		
		UserProfile profile = new UserProfile();
		// "id" is the gate: without it, every other field is ignored and null is returned.
		if(json.has("id")){
			profile.setId(json.getLong("id"));
			if(json.has("username")){
				profile.setUsername(json.getString("username"));
			}
			if (json.has("is_new")) {
				profile.setIsNew(json.getInt("is_new"));
			}
			if(json.has("avatar_url")){
				profile.setAvatarUrl(json.getString("avatar_url"));
			}
			if(json.has("code")){
				profile.setCode(json.getString("code"));
			}
			if(json.has("birthday")){
				profile.setBirthday(json.getString("birthday"));
			}
			if(json.has("name")){
				profile.setName(json.getString("name"));
			}
			if(json.has("email")){
				profile.setEmail(json.getString("email"));
			}
			if(json.has("phone")){
				profile.setTelNumber(json.getString("phone"));
			}
			if(json.has("user_token")){
				profile.setUserToken(json.getString("user_token"));
			}
			if(json.has("allow_update_login")){
				profile.setAllowUpdateLoginAccount(json.getBoolean("allow_update_login"));
			}
			if(json.has("show_tel")){
				profile.setShow_tel(json.getString("show_tel"));
			}
			if(json.has("provider")){
				profile.setProvider(json.getInt("provider"));
			}
			if(json.has("last_signin_time")){
				profile.setLastSigninTime(json.getLong("last_signin_time"));
			}
			if (json.has("can_update_username")) {
				profile.setCanUpdateUsername(json.getBoolean("can_update_username"));
			}
			if (json.has("require_init_password")) {
				profile.setRequireInitPassword(json.getBoolean("require_init_password"));
			}
			// Same Integer-only parsing as in getUserFullProfile, but here a failed cast is not
			// caught inside this class.
			if(json.has("connect")){
				JSONArray array = json.getJSONArray("connect");
				List<Integer> socialIntegrateds = new ArrayList<Integer>();
				for(int i=0; i<array.length();i++){
					Integer provider = (Integer)array.get(i);
					socialIntegrateds.add(provider);    
				}
				profile.setSocialConnected(socialIntegrateds);
			}
		}else{
			profile = null;
		}
		return profile;
	}
	
	/**
	 * Registers the device's advertising id for the signed-in user in the background. It does
	 * nothing when context or profile is null. The id is stored under "super_arrow_pref_adv" only
	 * after a non-null reply, so an id that failed to register is tried again on the next sign-in.
	 */
	private static void processAdvertisingId(final Context context, final String appToken, final UserProfile profile){
		if(context != null && profile != null){
			// An anonymous AsyncTask runs the preference reads and the network call off the
			// caller's thread; the caller gets no result or callback.
			new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					try {
						JSONObject json = new JSONObject();
						json.put("device_id", Util.getDeviceId(context));
						SharedPreferences prefs = PreferenceUtil.getPreferences(context);
						String userToken = profile.getUserToken();
						String postURL = "";
						String currAdvId = PreferenceUtil.getAdvertisingIdClient(context);
						String advIdStored = prefs.getString("super_arrow_pref_adv", "");
						// only register when the advertising id changed since the last registration
						if(currAdvId != null && !"".equalsIgnoreCase(currAdvId) && !currAdvId.equalsIgnoreCase(advIdStored)){
							json.put("adv_id", currAdvId);
							postURL = String.format("%s?app_token=%s&user_token=%s", ServiceEndpoint.REGISTER_ADVERTISING_ID, appToken, userToken);
						}
																	
						// Both conditions are set together in the block above, so this is true
						// exactly when that block ran.
						if(!"".equalsIgnoreCase(postURL) && json.has("adv_id")){
							// send REGISTER AdvId request						
							String bodyReq = json.toString();
							if(NetworkUtil.sendPOSTRequestToServer(postURL, bodyReq) != null){
								// commit writes synchronously, which is acceptable because this
								// runs on the background thread.
								prefs.edit().putString("super_arrow_pref_adv", currAdvId).commit();
							}
						}
					} catch (JSONException e) {
						// Errors are only printed; the caller is never told that registration
						// failed.
						e.printStackTrace();
					}
					return null;
				}
			}.execute();
		}
	}
}
