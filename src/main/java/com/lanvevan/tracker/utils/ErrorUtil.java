package com.lanvevan.tracker.utils;

import android.content.Context;

import com.lanvevan.tracker.R;

/**
 * Turns a server result code into text.
 */
public class ErrorUtil {

    /**
     * The string named "code" + code (for example R.string.code20042); a code without its own
     * string gives the generic text with the code in it.
     */
    public static String getStrByCode(int code, Context context) {
        // getIdentifier looks the name up at run time and returns 0 when no string has that name.
        // A negative code looks up "code-5", for example.
        int resId = context.getResources().getIdentifier("code" + code, "string", context.getPackageName());
        if (resId != 0) {
            return context.getString(resId);
        }
        // errorCodeUnknown must take one format argument, which receives the code.
        return context.getString(R.string.errorCodeUnknown, code);
    }
}
