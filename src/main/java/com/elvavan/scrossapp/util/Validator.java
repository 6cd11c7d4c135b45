package com.elvavan.scrossapp.util;

import android.util.Patterns;

public class Validator {

    /** True when the text is a number (digits, an optional leading "+"), not an email. */
    public static boolean isMobileNumber(String text) {
        return text.matches("\\+?[0-9]+");
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Ten digits, optionally after a "+" and a country code of up to three digits. */
    public static boolean isValidMobile(String mobile) {
        return mobile.matches("(\\+[0-9]{1,3})?[0-9]{10}");
    }
}
