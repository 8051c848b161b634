package com.lanvevan.tracker.common;

import android.content.Context;

/**
 * The signed-in user's data (account, password MD5, profile fields), kept apart from the app
 * settings in ShareData.
 */
public class ShareDataUser extends ShareData {
    /**
     * A file apart from ShareData's "ShareData", so the same keys can exist in both without
     * clashing.
     */
    private static final String PREFS_NAME = "ShareDataUser";

    public ShareDataUser(Context context) {
        super(context, PREFS_NAME);
    }

    /**
     * Saves the account under "uid". The password MD5 is kept under "password" only when it is to
     * be remembered, which is what lets WelcomeActivity sign in again by itself.
     */
    public void saveLoginAccount(String account, String passwdMd5, boolean rememberPassword, boolean autoLogin) {
        setString("uid", account);
        // Stored as "" rather than removed, so a later getString("password", default) returns ""
        // and not the default.
        setString("password", rememberPassword ? passwdMd5 : "");
        setBoolean("rememberPassword", rememberPassword);
        setBoolean("autoLogin", autoLogin);
    }
}
