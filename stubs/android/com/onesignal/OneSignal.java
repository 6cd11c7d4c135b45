/*
 * Stand-in for the OneSignal 3 push SDK (not served): only the members the app calls. There is no
 * push service here; the device's player id is a random id made once and kept in the app's
 * preferences.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class OneSignal {

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public void init() {
            appContext = context;
        }
    }

    private static Context appContext;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Answers on the main thread, as the SDK does, with this device's player id. */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(playerId(), null);
            }
        });
    }

    private static String playerId() {
        SharedPreferences prefs = appContext.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
        String id = prefs.getString("player_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("player_id", id).apply();
        }
        return id;
    }
}
