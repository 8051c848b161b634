package com.lanvevan.tracker.fcm;

import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.FcmTokenEntry;
import com.lanvevan.tracker.utils.SettingsUtil;

/**
 * Push token for the login and logout requests. Firebase messaging is not part of this build, so
 * the token is the one stored through SettingsUtil.setFcmToken ("" when none), sent as both the
 * old and the new token.
 */
public class FcmUtil {

    public static FcmTokenEntry getToken(ShareData shareData) {
        // Old and new token are always equal, so the server never sees a token change from this
        // app.
        String token = SettingsUtil.getFcmToken(shareData);
        FcmTokenEntry entry = new FcmTokenEntry();
        entry.setOldToken(token);
        entry.setNewToken(token);
        return entry;
    }
}
