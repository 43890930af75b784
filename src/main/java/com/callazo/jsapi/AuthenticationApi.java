/*
 * Exposes sign-in state to JavaScript and lets scripts open the sign-in screen. getInitJson and
 * the signal handlers registered in onActivate all build their payloads through getUpdateJson.
 * That method reads the token and user name only when the provider is an EntitlementService. call
 * acts only on "displaySignIn", and later authentication or token changes reach the script only
 * after onActivate has run.
 */
package com.callazo.jsapi;

import android.app.Activity;

import com.callazo.LibraryActivity;
import com.callazo.MainApplication;
import com.callazo.auth.AuthenticationProvider;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.entitlement.EntitlementService;
import com.callazo.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService {
	/**
	 * Kept in a field so the next onActivate can detach this exact handler before creating a new
	 * one.
	 */
	private Signal.Handler<Boolean> _authenticationChangedHandler = null;
	private Signal.Handler<String> _tokenChangedHandler = null;
	private AuthenticationProvider _authenticationProvider;

	@Inject
	AuthenticationApi(AuthenticationProvider authenticationProvider) {
		_authenticationProvider = authenticationProvider;
	}

	@Override
	public String getName() {
		return "authenticationService";
	}

	/**
	 * Subscribes to authentication changes, and also to token changes when the provider is an
	 * EntitlementService, before returning the base result. Each change pushes an update with a
	 * null path. The handlers of an earlier activation are replaced.
	 */
	@Override
	public JSONObject onActivate() {
		_authenticationProvider.getAuthenticationChangedSignal().remove(_authenticationChangedHandler);
		_authenticationChangedHandler = new Signal.Handler<Boolean>() {
			@Override
			public void onDispatch(Boolean isAuthenticated) {
				try {
					sendUpdate(getUpdateJson(null, isAuthenticated));
				} catch (JSONException e) {
					DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
				}
			}
		};
		_authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

		if (_authenticationProvider instanceof EntitlementService) {
			((EntitlementService)_authenticationProvider).getTokenChangedSignal().remove(_tokenChangedHandler);
			_tokenChangedHandler = new Signal.Handler<String>() {
				@Override
				public void onDispatch(String token) {
					try {
						// The token argument is not used; getUpdateJson reads the current token
						// from the provider. Its null flag leaves out isUserAuthenticated and
						// userName.
						sendUpdate(getTokenUpdateJson(null));
					} catch (JSONException e) {
						DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
					}
				}
			};
			((EntitlementService)_authenticationProvider).getTokenChangedSignal().add(_tokenChangedHandler);
		}

		return super.onActivate();
	}

	@Override
	protected JSONObject getInitJson() {
		JSONObject root = null;
		try {
			// Unlike the signal updates, the initial payload carries the service name as its path.
			root = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}

		return root;
	}

	@Override
	protected void call(JsApiAction action) {
		try {
			String method = action.data.getString("method");
			// The sign-in screen opens only when the user is not authenticated and the current
			// activity is a LibraryActivity. Otherwise nothing happens and nothing is logged.
			if (method.equals("displaySignIn") && !_authenticationProvider.isAuthenticated()) {
				final Activity currentActivity = MainApplication.getCurrentActivity();
				if (currentActivity != null && currentActivity instanceof LibraryActivity) {
					// runOnUiThread runs the call at once when already on the UI thread, and
					// otherwise posts it there.
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((LibraryActivity)currentActivity).showAuthentication();
						}
					});
				}
			}
		} catch (JSONException e) {
			DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
		}
	}

	private JSONObject getTokenUpdateJson(String path) throws JSONException {
		return getUpdateJson(path, null);
	}

	/**
	 * Example: with a provider that is not an EntitlementService, path "authenticationService" and
	 * isAuthenticated true, the result is
	 * {"path":"authenticationService","update":{"isUserAuthenticated":true,"userName":"","token":""}}.
	 * A null path leaves the key out, because Android's JSONObject.put with a null value removes
	 * the name.
	 */
	private JSONObject getUpdateJson(String path, Boolean isAuthenticated)
			throws JSONException {
		String token = null;
		String userName = null;

		if (_authenticationProvider instanceof EntitlementService) {
			token = ((EntitlementService)_authenticationProvider).getToken();
			userName = ((EntitlementService)_authenticationProvider).getUserName();
		}

		JSONObject root = new JSONObject();
		JSONObject update = new JSONObject();

		root.put("path", path);

		if (isAuthenticated != null) {
			// user authenticated could be null, when user name and token changes
			update.put("isUserAuthenticated", isAuthenticated.booleanValue());
			update.put("userName", userName == null ? "" : userName);
		}

		// The token is always present, as "" when absent, so scripts can read it without a null
		// check.
		update.put("token", token == null ? "" : token);

		root.put("update", update);

		return root;
	}
}
