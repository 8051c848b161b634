package com.lanvevan.tracker.utils;

import android.content.Context;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;

/**
 * Shows the server's metric values (km, km/h, litres, degrees Celsius, L/100km) in the units the
 * user chose in SettingsUtil.
 */
public class CalculateUtil {
    /**
     * The international mile; speeds use the same factor, so km/h and mph convert alike.
     */
    private static final double KM_PER_MILE = 1.609344;
    private static final double LITRES_PER_US_GALLON = 3.785411784;
    private static final double LITRES_PER_UK_GALLON = 4.54609;

    public static String getDistanceUnitDisplay(Context context, int mileageUnit) {
        return context.getString(mileageUnit == Constants.MileageUnit.MILE ? R.string.unit_mi : R.string.unit_km);
    }

    public static String getSpeedUnitDisplay(Context context, int mileageUnit) {
        return context.getString(mileageUnit == Constants.MileageUnit.MILE ? R.string.unit_mph : R.string.unit_kmh);
    }

    /**
     * A speed in km/h, in the user's unit, as a whole number without the unit, e.g. "50".
     */
    public static String getSpeedValueDisplay(Context context, double kmh) {
        // Speeds reuse the distance conversion: 80 km/h / 1.609344 = 49.7, shown as "50".
        return String.format("%.0f", toUserDistance(context, kmh));
    }

    /**
     * A speed in km/h, in the user's unit, e.g. "50 mph".
     */
    public static String getSpeedDisplayWithUnit(Context context, double kmh) {
        ShareData shareData = new ShareData(context);
        return getSpeedValueDisplay(context, kmh) + " " + SettingsUtil.getSpeedUnitShow(context, shareData);
    }

    /**
     * A speed typed in the user's unit, back in km/h as a whole number, e.g. 50 mph gives "80".
     */
    public static String getKmValue(Context context, double value) {
        // Rounded to a whole number, so 31 mph gives 49.9 km/h, sent as "50".
        double kmh = SettingsUtil.getMileageUnit(new ShareData(context)) == Constants.MileageUnit.MILE
                ? value * KM_PER_MILE : value;
        return String.format("%.0f", kmh);
    }

    /**
     * A distance in km, in the user's unit, e.g. "12.5 km".
     */
    public static String getMileageDisplay(Context context, double km) {
        ShareData shareData = new ShareData(context);
        // String.format follows the default locale, so the decimal mark may be a comma, as in
        // "12,5".
        return String.format("%.1f", toUserDistance(context, km)) + " " + SettingsUtil.getMileageUnitShow(context, shareData);
    }

    /**
     * A volume in litres, in the user's unit, e.g. "30.0 L".
     */
    public static String getVolumeDisplay(Context context, double litres) {
        switch (SettingsUtil.getVolumeUnit(new ShareData(context))) {
            case Constants.VolumeUnit.US_GAL:
                // 30 L gives 7.9 US gal or 6.6 UK gal.
                return String.format("%.1f", litres / LITRES_PER_US_GALLON) + " " + context.getString(R.string.unit_us_gallon);
            case Constants.VolumeUnit.UK_GAL:
                return String.format("%.1f", litres / LITRES_PER_UK_GALLON) + " " + context.getString(R.string.unit_uk_gallon);
            default:
                return String.format("%.1f", litres) + " " + context.getString(R.string.unit_litre);
        }
    }

    /**
     * A temperature in degrees Celsius, in the user's unit, e.g. "25.0℃".
     */
    public static String getTemperatureUnitDisplay(Context context, double celsius) {
        if (SettingsUtil.getTemperatureUnit(new ShareData(context)) == Constants.TemperatureUnit.F) {
            // 25 °C gives 77.0 °F; the unit follows the number with no space, unlike the other
            // units.
            return String.format("%.1f", celsius * 9 / 5 + 32) + context.getString(R.string.unit_fahrenheit);
        }
        return String.format("%.1f", celsius) + context.getString(R.string.unit_celsius);
    }

    /**
     * A fuel consumption in L/100km, in the user's unit; miles per gallon is 0 for a consumption
     * of 0.
     */
    public static String getInstantFuelDisplay(Context context, double litresPer100km) {
        switch (SettingsUtil.getFuelEfficiencyUnit(new ShareData(context))) {
            case Constants.FuelEfficiencyUnit.MileUsGal:
                return String.format("%.1f", toMilesPerGallon(litresPer100km, LITRES_PER_US_GALLON)) + " " + context.getString(R.string.unit_mpg_us);
            case Constants.FuelEfficiencyUnit.MileUkGal:
                return String.format("%.1f", toMilesPerGallon(litresPer100km, LITRES_PER_UK_GALLON)) + " " + context.getString(R.string.unit_mpg_uk);
            default:
                return String.format("%.1f", litresPer100km) + " " + context.getString(R.string.unit_l_per_100km);
        }
    }

    /**
     * True for a speed below the drift filter threshold (SettingsUtil), i.e. a point recorded
     * while standing that may have drifted.
     */
    public static boolean needDriftFilter(ShareData shareData, double speed) {
        // Strictly below: a speed equal to the threshold is kept.
        return speed < SettingsUtil.getDriftFilterThreshold(shareData);
    }

    /**
     * Only MILE converts; any other unit setting leaves the value in km.
     */
    private static double toUserDistance(Context context, double km) {
        if (SettingsUtil.getMileageUnit(new ShareData(context)) == Constants.MileageUnit.MILE) {
            return km / KM_PER_MILE;
        }
        return km;
    }

    private static double toMilesPerGallon(double litresPer100km, double litresPerGallon) {
        // Zero or negative gives 0 instead of dividing by zero.
        if (litresPer100km <= 0) {
            return 0;
        }
        // 100 km is 62.14 mi; 8 L/100km gives 62.14 × 3.785 / 8 = 29.4 US mpg, or 35.3 UK mpg.
        return 100 / KM_PER_MILE * litresPerGallon / litresPer100km;
    }
}
