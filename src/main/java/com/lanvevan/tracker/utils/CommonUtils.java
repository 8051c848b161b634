package com.lanvevan.tracker.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lanvevan.tracker.common.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * The mean Earth radius; 1° of latitude is then about 111.2 km.
     */
    private static final double EARTH_RADIUS_KM = 6371.0088;

    /**
     * Hides the soft keyboard of the given activity.
     */
    public static void hideKeyboard(Context context) {
        // The context must be an Activity, or the cast throws.
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token still lets the keyboard be
            // hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the barcode scanner; its result comes back to the activity's onActivityResult.
     */
    public static void scan(Activity activity) {
        new IntentIntegrator(activity).initiateScan();
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Great-circle distance between two points, in km.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // Haversine: a lies in [0, 1], and the atan2 form stays accurate for points close
        // together.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Great-circle distance between two map points, in km.
     */
    public static double getDistance(LatLng from, LatLng to) {
        return getDistance(from.latitude, from.longitude, to.latitude, to.longitude);
    }

    /**
     * Whether the Google Maps app is installed.
     */
    public static boolean checkGoogleMapExist(Context context) {
        try {
            // Flags 0: only whether the package is present matters.
            context.getPackageManager().getPackageInfo(Constants.PACKAGE_GOOGLEMAP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's store page, in the store app or else in the browser.
     */
    public static void showAppInMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a context that is not an Activity start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }

    /**
     * The app's version name with its version code, e.g. "1.0(1)".
     */
    public static String getWholeAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + "(" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The first "formatted_address" of a Google geocode reply
     * ({"status":"OK","results":[{"formatted_address":"..."}]}); "" when there is none.
     */
    public static String parseGoogleAddress(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Any status but "OK", for example "ZERO_RESULTS", gives "".
            if (!"OK".equals(object.optString("status"))) {
                return "";
            }
            JSONArray results = object.optJSONArray("results");
            if (results == null || results.length() == 0) {
                return "";
            }
            return results.getJSONObject(0).optString("formatted_address", "");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The address of a reply of the platform's own geocoder (Urls.urlProtrackAddress), which
     * carries it as text in "record": {"errorcode":0,"record":"..."}; "" when there is none.
     */
    public static String parseProtrackAddress(String json) {
        try {
            // "errorcode" is not read; a reply without "record" gives "".
            return new JSONObject(json).optString("record", "");
        } catch (JSONException e) {
            return "";
        }
    }
}
