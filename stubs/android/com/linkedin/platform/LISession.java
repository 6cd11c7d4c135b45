/* Stand-in for the LinkedIn Mobile SDK (not served): the sign-in session. */
package com.linkedin.platform;

public class LISession {
    String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isValid() {
        return accessToken != null;
    }
}
