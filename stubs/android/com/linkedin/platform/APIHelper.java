/*
 * Stand-in for the LinkedIn Mobile SDK (not served): answers a profile request with the signed-in
 * member's id, emailAddress and formattedName, or an error without a session.
 */
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

public class APIHelper {

    private static APIHelper instance;

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    public void getRequest(Context context, String url, ApiListener listener) {
        if (LISessionManager.getInstance(context).getSession().isValid() && LISessionManager.member != null) {
            listener.onApiSuccess(new ApiResponse(LISessionManager.member));
        } else {
            listener.onApiError(new LIApiError("No LinkedIn session"));
        }
    }
}
