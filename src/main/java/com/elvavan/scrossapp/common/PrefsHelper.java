package com.elvavan.scrossapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The app's shared preferences and the values the screens share while the app runs.
 */
public class PrefsHelper {

    /** Intent key: "1" when the user signed up with a mobile number (code mode), else "0". */
    public static final String EXTRA_LOGIN_TYPE = "login_type";

    /** Onboarding: true until a login or sign-up clears it; while true, a profile save opens the menu. */
    public static boolean loginRequired = true;

    /** Base URL of the event's icons, set by the menu. */
    public static String imagePath = "";
    /** The event's background image and the signature that keys its cached copy. */
    public static String backgroundImageUrl = "";
    public static String backgroundImageKey = "";
    /** The event's theme colour, "#RRGGBB". */
    public static String themeColor = "#1565C0";

    /** The news feed's toolbar shows the dashboard icon (opens the menu) instead of the back arrow. */
    public static boolean useDashboardIcon = false;
    /** Chat state: the chat screen was left with back, is in front, and the count of unread messages. */
    public static boolean isChatExited = false;
    public static boolean isChatVisible = false;
    public static int unreadCount = 0;

    private static final String PREFS_NAME = "scrossapp";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Returns "" for a missing key. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Re-formats a date text from one pattern to another; returns the text unchanged if it does not parse. */
    public static String formatDateTime(String value, String inPattern, String outPattern) {
        try {
            return new SimpleDateFormat(outPattern, Locale.US).format(new SimpleDateFormat(inPattern, Locale.US).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    /** Called after super.onBackPressed(): the closing screen slides out to the right. */
    public static void applyBackTransition(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** Hides the soft keyboard of the given screen (also called after a post or a sent query). */
    public static void hideKeyboard(Context context) {
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** An event date "yyyy-MM-dd" as "18 Feb 2027"; other text is returned as it is. */
    public static String formatDate(String date) {
        return formatDateTime(date, "yyyy-MM-dd", "dd MMM yyyy");
    }

    /** A session time "HH:mm:ss" as "hh:mm AM"; any other text is returned as it is. */
    public static String formatTime(String time) {
        return formatDateTime(time, "HH:mm:ss", "hh:mm a");
    }

    /** A day's date "yyyy-MM-dd" as "Thursday, 18 February 2027"; any other text is returned as it is. */
    public static String toDisplayDate(String date) {
        return formatDateTime(date, "yyyy-MM-dd", "EEEE, d MMMM yyyy");
    }

    /** The text as HTML, shown as it is by Html.fromHtml. */
    public static String toHtmlText(String text) {
        return TextUtils.htmlEncode(text);
    }
}
