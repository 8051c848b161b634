/*
 * Stores and reads user preferences through ShareData under fixed string keys, using typed getters
 * and setters. Units, intervals, map type, geocoding config, demo login and update state are kept
 * this way. Most getters return a fixed default when the store is null or the key is missing, and
 * most setters do nothing when the store is null. Unit choices are int codes from Constants. The
 * saveUserUnitSettings overloads copy server-sent values into the store, while MapUtil and
 * VersionUtils save map type and update state here.
 */
package com.lanvevan.tracker.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.AppUpdataEntry;
import com.lanvevan.tracker.model.CustomSettingsEntry;
import com.lanvevan.tracker.model.UserEntry;

import java.util.Random;

public class SettingsUtil {

    /**
     * Default returned by getTrackingInterval when nothing is stored; the monitor interval default
     * below is also 10.
     */
    private static final int DEFAULT_TRACKING_INTERVAL = 10;
    private static final int DEFAULT_MONITOR_INTERVAL = 10;
    /**
     * Minutes east of UTC; TimezoneUtil shows 480 as "UTC+08:00", and that is also its fallback
     * label.
     */
    private static final int DEFAULT_TIMEZONE = 480;
    /**
     * Both the distance and the speed display labels derive from this single stored unit.
     */
    private static final int DEFAULT_MILEAGE_UNIT = Constants.MileageUnit.KM;

    public static int getMonitorInterval(ShareData sp) {
        if (null == sp) return DEFAULT_MONITOR_INTERVAL;
        return sp.getInt("MonitorInterval", DEFAULT_MONITOR_INTERVAL);
    }

    public static void setMonitorInterval(ShareData sp, int interval) {
        if (null == sp) return;
        sp.setInt("MonitorInterval", interval);
    }

    public static int getTrackingInterval(ShareData sp) {
        if (null == sp) return DEFAULT_TRACKING_INTERVAL;
        return sp.getInt("TrackingInterval", DEFAULT_TRACKING_INTERVAL);
    }

    public static void setTrackingInterval(ShareData sp, int interval) {
        if (null == sp) return;
        sp.setInt("TrackingInterval", interval);
    }

    public static int getMileageUnit(ShareData sp) {
        if (null == sp) return DEFAULT_MILEAGE_UNIT;
        return sp.getInt("MileageUnit", DEFAULT_MILEAGE_UNIT);
    }

    /**
     * The label comes from CalculateUtil for the stored MileageUnit, and the speed label below
     * uses the same code, so changing one unit changes both labels.
     */
    public static String getMileageUnitShow(Context context, ShareData sp) {
        return CalculateUtil.getDistanceUnitDisplay(context, getMileageUnit(sp));
    }

    public static String getSpeedUnitShow(Context context, ShareData sp) {
        return CalculateUtil.getSpeedUnitDisplay(context, getMileageUnit(sp));
    }

    public static void setMileageUnit(ShareData sp, int unit) {
        if (null == sp) return;
        sp.setInt("MileageUnit", unit);
    }

    public static int getPressureUnit(ShareData sp) {
        if (null == sp) return Constants.PressureUnit.PSI;
        return sp.getInt("PressureUnit", Constants.PressureUnit.PSI);
    }

    public static void setPressureUnit(ShareData sp, int unit) {
        if (null == sp) return;
        sp.setInt("PressureUnit", unit);
    }

    public static void setEngineIdle(ShareData sp, int time) {
        if (null == sp) return;
        sp.setInt("EngineIdle", time);
    }

    public static int getEngineIdle(ShareData sp) {
        if (null == sp) return 0;
        return sp.getInt("EngineIdle", 0);
    }

    public static int getVolumeUnit(ShareData sp) {
        if (null == sp) return Constants.VolumeUnit.L;
        return sp.getInt("VolumeUnit", Constants.VolumeUnit.L);
    }

    public static void setVolumeUnit(ShareData sp, int unit) {
        if (null == sp) return;
        sp.setInt("VolumeUnit", unit);
    }

    public static int getTemperatureUnit(ShareData sp) {
        if (null == sp) return Constants.TemperatureUnit.C;
        return sp.getInt("TemperatureUnit", Constants.TemperatureUnit.C);
    }

    public static void setTemperatureUnit(ShareData sp, int unit) {
        if (null == sp) return;
        sp.setInt("TemperatureUnit", unit);
    }

    public static int getFuelEfficiencyUnit(ShareData sp) {
        if (null == sp) return Constants.FuelEfficiencyUnit.L100km;
        return sp.getInt("FuelEfficiencyUnit", Constants.FuelEfficiencyUnit.L100km);
    }

    public static void setFuelEfficiencyUnit(ShareData sp, int unit) {
        if (null == sp) return;
        sp.setInt("FuelEfficiencyUnit", unit);
    }

    public static int getUserTimezone(ShareData sp) {
        if (null == sp) return DEFAULT_TIMEZONE;
        return sp.getInt("USER_TIMEZONE", DEFAULT_TIMEZONE);
    }

    public static void setUserTimezone(ShareData sp, int timezone) {
        if (null == sp) return;
        sp.setInt("USER_TIMEZONE", timezone);
    }

    /**
     * Unit fields are copied only when greater than 0, so a 0 or negative value from the server
     * leaves the local choice unchanged. For example, capacity 0 keeps the current VolumeUnit.
     * Accidle is copied when it is 0 or more, so 0 does overwrite the engine idle time. The
     * expire-tips flag is always copied.
     */
    public static void saveUserUnitSettings(UserEntry entry, ShareData shareData) {
        if (entry == null || shareData == null)
            return;
        UserEntry.RecordBean.SettingsBean setting = entry.getRecord().getSettings();
        if (setting == null) {
            return;
        }
        if (setting.getCapacity() > 0)
            SettingsUtil.setVolumeUnit(shareData, setting.getCapacity());
        if (setting.getDistance() > 0)
            SettingsUtil.setMileageUnit(shareData, setting.getDistance());
        if (setting.getTemperature() > 0)
            SettingsUtil.setTemperatureUnit(shareData, setting.getTemperature());
        if (setting.getPressure() > 0)
            SettingsUtil.setPressureUnit(shareData, setting.getPressure());
        if (setting.getAccidle() >= 0)
            SettingsUtil.setEngineIdle(shareData, setting.getAccidle());
        SettingsUtil.setShowExpireTips(shareData, setting.isShowDeviceExpire());
    }

    /**
     * Applies the same filtering rules as the UserEntry overload, but reads the fields straight
     * from the record and leaves the expire-tips flag untouched.
     */
    public static void saveUserUnitSettings(CustomSettingsEntry entry, ShareData shareData) {
        if (entry == null || shareData == null)
            return;

        if (entry.getRecord().getCapacity() > 0)
            SettingsUtil.setVolumeUnit(shareData, entry.getRecord().getCapacity());
        if (entry.getRecord().getDistance() > 0)
            SettingsUtil.setMileageUnit(shareData, entry.getRecord().getDistance());
        if (entry.getRecord().getTemperature() > 0)
            SettingsUtil.setTemperatureUnit(shareData, entry.getRecord().getTemperature());
        if (entry.getRecord().getPressure() > 0)
            SettingsUtil.setPressureUnit(shareData, entry.getRecord().getPressure());
        if (entry.getRecord().getAccidle() >= 0)
            SettingsUtil.setEngineIdle(shareData, entry.getRecord().getAccidle());
    }

    public static String getFcmToken(ShareData sp) {
        if (null == sp) return "";
        return sp.getString("FCM_TOKEN", "");
    }

    public static void setFcmToken(ShareData sp, String token) {
        if (null == sp) return;
        sp.setString("FCM_TOKEN", token);
    }

    /**
     * A null key list is ignored, so the previous list stays stored.
     */
    public static void setGeocodingGoogleKeys(ShareData sp, String keys) {
        if (null == sp || keys == null) return;
        sp.setString("GeocodingGoogleKey", keys);
    }

    public static String getGeocodingGoogleKeys(ShareData sp) {
        if (null == sp) return "";
        return sp.getString("GeocodingGoogleKey", "");
    }

    /**
     * Returns null when no keys are stored. Otherwise it picks one entry of the comma-separated
     * list uniformly at random. For example, "a,b,c" returns each of a, b or c with probability
     * 1/3, and a stored value with no comma always returns that whole value.
     */
    public static String getGeocodingOneGoogleKey(ShareData sp) {
        String key = getGeocodingGoogleKeys(sp);
        if (TextUtils.isEmpty(key)) return null;
        String[] keys = key.split(",");
        return keys[new Random().nextInt(keys.length)];
    }

    public static void setApplink(ShareData sp, String url) {
        if (null == sp || url == null) return;
        sp.setString("AppLink", url);
    }

    public static String getApplink(ShareData sp) {
        if (null == sp) return "";
        return sp.getString("AppLink", "");
    }

    public static boolean isShowPoi(ShareData sp) {
        if (null == sp) return false;
        return sp.getBoolean("DisplayPoi", false);
    }

    public static void setPoiShowSettings(ShareData sp, boolean poiShow) {
        if (null == sp) return;
        sp.setBoolean("DisplayPoi", poiShow);
    }

    public static boolean isShowLabelOnMap(ShareData sp) {
        if (null == sp) return false;
        return sp.getBoolean("DisplayLabel", false);
    }

    public static void setShowLabelOnMap(ShareData sp, boolean show) {
        if (null == sp) return;
        sp.setBoolean("DisplayLabel", show);
    }

    /**
     * Defaults to 2 when the store is null or the key is missing.
     */
    public static int getDriftFilterThreshold(ShareData sp) {
        if (null == sp) return 2;
        return sp.getInt("DriftFilterThreshold", 2);
    }

    public static void setDriftFilterThreshold(ShareData sp, int threshold) {
        if (null == sp) return;
        sp.setInt("DriftFilterThreshold", threshold);
    }

    public static String getIgnoredNewVersion(ShareData sp) {
        if (null == sp) return "";
        return sp.getString("IgnoredNewVersion", "");
    }

    /**
     * VersionUtils passes "" to reset the ignored marker and passes a version string when the user
     * dismisses the dialog. Passing null also removes the stored force-update info.
     */
    public static void setIgnoredNewVersion(ShareData sp, String version) {
        if (null == sp) return;
        if (version == null) {
            sp.clearInfo("ForceUpdateVersion");
        }
        sp.setString("IgnoredNewVersion", version);
    }

    /**
     * Returns null when no store is given or nothing is saved; otherwise it parses the saved JSON
     * into an AppUpdataEntry.
     */
    public static AppUpdataEntry getForceUpdateVersionInfo(ShareData sp) {
        if (null == sp) return null;
        String update_json = sp.getString("ForceUpdateVersion", "");
        if (TextUtils.isEmpty(update_json)) return null;
        // Built with the same Gson settings as setForceUpdateVersionInfo, so the JSON written
        // there reads back here.
        Gson gson = new GsonBuilder().setLenient().enableComplexMapKeySerialization()
                .serializeNulls().create();
        return gson.fromJson(update_json, AppUpdataEntry.class);
    }

    /**
     * Saves the entry as JSON. Nulls are included because of serializeNulls, and the JSON is
     * logged before it is saved.
     */
    public static void setForceUpdateVersionInfo(ShareData sp, AppUpdataEntry updataEntry) {
        if (null == sp) return;
        if (updataEntry == null) {
            sp.clearInfo("ForceUpdateVersion");
        }
        Gson gson = new GsonBuilder().setLenient().enableComplexMapKeySerialization()
                .serializeNulls().create();
        String updataResult = gson.toJson(updataEntry);
        Log.i("ForceUpdateVersionInfo", "#####" + updataResult);
        sp.setString("ForceUpdateVersion", updataResult);
    }

    /**
     * The default is NorskTopokart when Constants.Config.isNordicGPSMap is set, and STREET
     * otherwise. A stored value outside 1 to 4 is replaced by this default, so 0 or 7 both return
     * the default.
     */
    public static int getChoseGoogleMapType(ShareData shareData) {
        int defaultType = Constants.Config.isNordicGPSMap ? Constants.GoogleMapType.NorskTopokart : Constants.GoogleMapType.STREET;
        if (shareData == null) {
            return defaultType;
        } else {
            int type = shareData.getInt("GoogleMapType", defaultType);
            if (type < 1 || type > 4)
                type = defaultType;
            return type;
        }
    }

    public static void setChoseGoogleMapType(ShareData shareData, int type) {
        if (shareData == null) {
            return;
        } else {
            shareData.setInt("GoogleMapType", type);
        }
    }

    /**
     * Returns null when no support info has been saved.
     */
    public static String getSupportCall(ShareData shareData) {
        return shareData.getString("SupportCall", null);
    }

    public static void setSupportCallInfo(ShareData shareData, String support) {
        if (null == shareData) return;
        shareData.setString("SupportCall", support);
    }

    /**
     * Saved as the int 1 or 0 rather than a boolean; only a stored 1 counts as checked.
     */
    public static boolean getCheckServiceTerms(ShareData shareData) {
        if (null == shareData) return false;
        return shareData.getInt("CHECK__SERVICE_TERMS", 0) == 1;
    }

    public static void setCheckServiceTerms(ShareData shareData, boolean checked) {
        if (null == shareData) return;
        shareData.setInt("CHECK__SERVICE_TERMS", checked ? 1 : 0);
    }

    public static void setShowDemo(ShareData shareData, boolean isShow) {
        if (shareData == null) return;
        shareData.setBoolean("DemoShow", isShow);
    }

    public static boolean isShowDemo(ShareData shareData) {
        if (shareData == null) return false;
        return shareData.getBoolean("DemoShow", false);
    }

    public static void setShowExpireTips(ShareData shareData, boolean isShowExpireTips) {
        if (shareData != null) {
            shareData.setBoolean("ShowExpireTips", isShowExpireTips);
        }
    }

    public static boolean isShowExpireTips(ShareData shareData) {
        if (shareData != null) {
            return shareData.getBoolean("ShowExpireTips", false);
        } else {
            return false;
        }
    }

    /**
     * A null account is ignored, so the earlier demo account is kept; the password setter below
     * follows the same rule.
     */
    public static void setDemoAccount(ShareData shareData, String account) {
        if (null == shareData || account == null) return;
        shareData.setString("DemoAccount", account);
    }

    public static String getDemoAccount(ShareData shareData) {
        if (null == shareData) return null;
        return shareData.getString("DemoAccount", null);
    }

    public static void setDemoPasswdMd5(ShareData shareData, String pass) {
        if (null == shareData || pass == null) return;
        shareData.setString("DemoPasswordMd5", pass);
    }

    public static String getDemoPasswdMd5(ShareData shareData) {
        if (null == shareData) return null;
        return shareData.getString("DemoPasswordMd5", null);
    }

    public static String getGeocodingArea(ShareData shareData) {
        if (shareData == null) return "";
        return shareData.getString("GeocodingArea", "");
    }

    public static void setGeocodingArea(ShareData shareData, String area) {
        if (shareData == null || area == null) return;
        shareData.setString("GeocodingArea", area);
    }

    /**
     * A time of 0, which the getter returns when the key is missing, means no geocoding config
     * time has been saved.
     */
    public static void setGeocodingConfigTime(ShareData shareData, long time) {
        if (shareData == null) return;
        shareData.setLong("GeocodingConfigTime", time);
    }

    public static long getGeocodingConfigTime(ShareData shareData) {
        if (shareData == null) return 0;
        return shareData.getLong("GeocodingConfigTime", 0);
    }
}
