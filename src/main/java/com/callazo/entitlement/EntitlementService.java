/*
 * Signs a user in by posting form-encoded credentials to the URL in the SignInServerUrl setting,
 * then stores the returned token and user name in private shared preferences. After a change it
 * dispatches on two signals, one for the token and one for whether a user is signed in. Whether a
 * user is signed in is judged only by whether a token is stored, so it survives restarts without a
 * network call. _settingsService is injected as a field, so signIn needs injection to have
 * finished after construction.
 */
package com.callazo.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.callazo.auth.AuthenticationProvider;
import com.callazo.configuration.SettingsService;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Signs the user in against the sign-in server and keeps the token and user name in shared
 * preferences, so a signed-in user stays signed in across restarts.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider
{
    private static final String PREFERENCES_NAME = "entitlement";
    private static final String TOKEN_KEY = "token";
    private static final String USER_NAME_KEY = "userName";

    private final SharedPreferences _preferences;
    private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
    private final SignalFactory.SignalImpl<String> _tokenChangedSignal;

    @Inject
    SettingsService _settingsService;

    @Inject
    EntitlementService(Context context, SignalFactory signalFactory)
    {
        _preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        _authenticationChangedSignal = signalFactory.createSignal();
        _tokenChangedSignal = signalFactory.createSignal();
    }

    @Override
    public boolean isAuthenticated()
    {
        // Only the presence of a stored token is checked; it is not validated against the server
        // here.
        return getToken() != null;
    }

    @Override
    public Signal<Boolean> getAuthenticationChangedSignal()
    {
        return _authenticationChangedSignal;
    }

    public Signal<String> getTokenChangedSignal()
    {
        return _tokenChangedSignal;
    }

    public String getToken()
    {
        // Null when no user is signed in, since signOut removes the key and null is the default.
        return _preferences.getString(TOKEN_KEY, null);
    }

    public String getUserName()
    {
        return _preferences.getString(USER_NAME_KEY, null);
    }

    /**
     * Posts the credentials to the sign-in server. Empty credentials are refused without a
     * request; a refusal by the server throws and leaves the user signed out.
     */
    public void signIn(String username, String password) throws Exception
    {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("A user name and a password are required");
        }

        // signIn does blocking network I/O on the caller's thread. openConnection does not connect
        // yet; the request is made by getOutputStream and getResponseCode below.
        HttpURLConnection connection = (HttpURLConnection) new URL(_settingsService.getString("SignInServerUrl")).openConnection();
        String body;
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // Each value is URL-encoded so that an & or = inside it cannot split the form body;
            // for example, the password a&b is sent as a%26b.
            out.write(("user=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as a refusal: nothing
            // is stored and no signal fires.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("The sign-in server refused the credentials: " + code);
            }
            body = read(connection.getInputStream());
        }
        finally {
            // The connection is released whether the request succeeded or threw.
            connection.disconnect();
        }

        // The body was read in full before disconnecting. A body with no token field makes
        // getString throw a JSONException, again before anything is stored.
        JSONObject answer = new JSONObject(body);
        String token = answer.getString("token");
        // The server's userName is stored when it sends one, otherwise the name that was typed.
        // commit writes synchronously, so the getUserName call just below reads the new value.
        _preferences.edit()
                .putString(TOKEN_KEY, token)
                .putString(USER_NAME_KEY, answer.optString("userName", username))
                .commit();
        DpsLog.i(DpsLogCategory.ENTITLEMENT, "Signed in as %s", getUserName());

        // Both signals fire only after the commit, token first, so any listener can already read
        // the new token and user name from preferences.
        _tokenChangedSignal.dispatch(token);
        _authenticationChangedSignal.dispatch(true);
    }

    /**
     * Forgets the token and the user name; the changes are dispatched only when a user was
     * signed in.
     */
    public void signOut()
    {
        // Read before the keys are removed, since afterwards isAuthenticated would always be
        // false.
        boolean wasAuthenticated = isAuthenticated();
        _preferences.edit().remove(TOKEN_KEY).remove(USER_NAME_KEY).commit();
        if (wasAuthenticated) {
            DpsLog.i(DpsLogCategory.ENTITLEMENT, "Signed out");
            // A null token tells token listeners that none is held any more.
            _tokenChangedSignal.dispatch(null);
            _authenticationChangedSignal.dispatch(false);
        }
    }

    private static String read(InputStream in) throws IOException
    {
        try {
            // The body is decoded as UTF-8 whatever charset the server declares, and the stream is
            // closed even when reading fails.
            return CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
        }
        finally {
            in.close();
        }
    }
}
