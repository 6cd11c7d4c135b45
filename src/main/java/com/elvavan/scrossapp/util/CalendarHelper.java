package com.elvavan.scrossapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers each event the app added to the device calendar: its key, its type and the event's uri.
 */
public class CalendarHelper {

    private final SharedPreferences events;

    public CalendarHelper(Context context) {
        events = context.getSharedPreferences("calendar_events", Context.MODE_PRIVATE);
    }

    public void saveEvent(String key, String type, String eventUri) {
        events.edit().putString(key, type + " " + eventUri).apply();
    }
}
