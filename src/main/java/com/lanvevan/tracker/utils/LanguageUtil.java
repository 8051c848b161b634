package com.lanvevan.tracker.utils;

import android.content.Context;
import android.content.res.Resources;

import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.LanguageMetaEntry;

import java.util.Locale;

/**
 * The app's language choice, stored in ShareData "AppLocale" as an index into LOCALES; 0 follows
 * the system language.
 */
public class LanguageUtil {
    /**
     * The languages the app can be switched to; index 0 (null) is the system language.
     */
    public static final Locale[] LOCALES = new Locale[]{
            null,
            Locale.US,
            Locale.SIMPLIFIED_CHINESE,
            new Locale("ar", "SA")
    };

    /**
     * The locale for a stored choice; the system language for 0 or an unknown index.
     */
    public static Locale getCustomizedLocale(int appLocale) {
        // The index is what ShareData stores, so reordering or inserting entries changes the
        // meaning of choices already saved.
        if (appLocale > 0 && appLocale < LOCALES.length) {
            return LOCALES[appLocale];
        }
        // Resources.getSystem gives the device's language, not a language the app may have set on
        // its own configuration.
        return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * Language and country of the app's current language.
     */
    public static LanguageMetaEntry getAppLocale(Context context) {
        // 0 is the default, so a user who never chose a language follows the system.
        Locale locale = getCustomizedLocale(new ShareData(context).getInt("AppLocale", 0));
        LanguageMetaEntry entry = new LanguageMetaEntry();
        entry.setLanguage(locale.getLanguage());
        entry.setCountry(locale.getCountry());
        return entry;
    }
}
