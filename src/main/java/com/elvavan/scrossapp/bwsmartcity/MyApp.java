package com.elvavan.scrossapp.bwsmartcity;

import android.app.Application;
import android.util.Log;

import com.elvavan.scrossapp.common.PrefsHelper;
import com.onesignal.OneSignal;

/**
 * The application: keeps its instance, starts push registration and records the screens shown.
 */
public class MyApp extends Application {

    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PrefsHelper.init(this);
        OneSignal.startInit(this).init();
    }

    /** No analytics service is used: the screen name goes to the log. */
    public void trackScreen(String screenName) {
        Log.d("Screen", screenName);
    }
}
