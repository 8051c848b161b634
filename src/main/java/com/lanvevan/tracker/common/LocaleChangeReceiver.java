package com.lanvevan.tracker.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanvevan.tracker.utils.LanguageUtil;
import com.lanvevan.tracker.utils.LogUtil;

/**
 * Registered for ACTION_LOCALE_CHANGED: when the system language changes, applies the app's
 * language choice (which may be "follow the system") to the app's resources again.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any intent whose action is not a locale change is ignored.
        if (!Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // Reads the choice stored under "AppLocale" in the app settings; 0 when nothing was
        // stored.
        int appLocale = new ShareData(context).getInt("AppLocale", 0);
        // Updates the application context's resources, so the choice applies app-wide and not only
        // to the context passed in.
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.locale = LanguageUtil.getCustomizedLocale(appLocale);
        // Changing config alone does not apply it; it has to be written back here.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        LogUtil.i("Locale changed, app locale now " + config.locale);
    }
}
