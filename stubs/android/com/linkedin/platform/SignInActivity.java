/*
 * Stand-in for the LinkedIn app's sign-in screen (not rebuilt): answers at once, OK when a member
 * is signed in on this device.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.os.Bundle;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(LISessionManager.member != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
