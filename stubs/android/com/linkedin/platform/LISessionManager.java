/*
 * Stand-in for the LinkedIn Mobile SDK (not served; LinkedIn sign-in is not rebuilt): only the
 * members the app calls. A member is signed in on this device only through signInMember (a test's
 * call); with none, init reports an auth error. With one, init opens SignInActivity, whose result
 * comes back through the caller's onActivityResult into onActivityResult here.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class LISessionManager {

    public static final int AUTH_REQUEST_CODE = 3672;

    private static LISessionManager instance;
    /** The profile of the member signed in on this device, or null. */
    static JSONObject member;

    private final LISession session = new LISession();
    private AuthListener authListener;

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /** Signs a member in on this device (id, email, name), or out when id is null. */
    public static void signInMember(String id, String emailAddress, String formattedName) throws JSONException {
        member = id == null ? null
                : new JSONObject().put("id", id).put("emailAddress", emailAddress).put("formattedName", formattedName);
        getInstance(null).session.accessToken = null;
    }

    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        authListener = listener;
        if (member == null) {
            listener.onAuthError(new LIAuthError("No LinkedIn member is signed in"));
            return;
        }
        activity.startActivityForResult(new Intent(activity, SignInActivity.class), AUTH_REQUEST_CODE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTH_REQUEST_CODE || authListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && member != null) {
            session.accessToken = UUID.randomUUID().toString();
            authListener.onAuthSuccess();
        } else {
            authListener.onAuthError(new LIAuthError("LinkedIn sign-in was cancelled"));
        }
    }

    public LISession getSession() {
        return session;
    }
}
