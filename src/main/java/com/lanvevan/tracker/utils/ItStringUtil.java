package com.lanvevan.tracker.utils;

import android.content.Context;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;

/**
 * Null-safe string conversions and the app's small text formats.
 */
public class ItStringUtil {

    /**
     * "" for null, otherwise the value's text.
     */
    public static String safeToString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * True for null and for text that is blank after trimming.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * The text as an int; a decimal such as "12.7" is cut to 12. 0 when it is no number.
     */
    public static int safeToInt(String value) {
        try {
            // parseInt fails on decimals, on values outside int range and on null. The double
            // fallback then cuts toward zero ("12.7" gives 12, "-3.9" gives -3) and saturates:
            // "3000000000" gives Integer.MAX_VALUE.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return (int) nullToDouble(value);
        }
    }

    /**
     * The text as a long; 0 when it is no number.
     */
    public static long safeToLong(String value) {
        try {
            // The same fallback as safeToInt, so "12.7" gives 12 and null gives 0.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return (long) nullToDouble(value);
        }
    }

    /**
     * The text as a float; 0 when it is no number.
     */
    public static float safeToFloat(String value) {
        return (float) nullToDouble(value);
    }

    /**
     * The text as a double; 0 for null or text that is no number.
     */
    public static double nullToDouble(String value) {
        try {
            // Catching Exception covers the NullPointerException from a null value as well as text
            // that is no number. "NaN" does parse, and it becomes 0 when later cast to int or
            // long.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Replaces Arabic-Indic and Eastern Arabic-Indic digits with ASCII digits, and the Arabic
     * decimal and thousands separators with '.' and ',', so the text can be parsed.
     */
    public static String convertArabicNumberChar(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') {
                // Each block is ten contiguous code points from zero to nine, so the offset from
                // its zero is the digit.
                sb.append((char) ('0' + (c - '\u0660')));
            } else if (c >= '\u06F0' && c <= '\u06F9') {
                sb.append((char) ('0' + (c - '\u06F0')));
            } else if (c == '\u066B') {
                sb.append('.');
            } else if (c == '\u066C') {
                sb.append(',');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Compares two "H:mm" times of day: true only when the start is later than the end, so equal
     * times (such as an unused "00:00"-"00:00" period) pass.
     */
    public static boolean isStartTimeLargerThanEndTime(String startTime, String endTime) {
        // Times are compared as minutes since midnight, so "9:05" is earlier than "10:00", which a
        // plain string compare would get wrong.
        return toMinutes(startTime) > toMinutes(endTime);
    }

    private static int toMinutes(String time) {
        String[] parts = time.split(":");
        // A missing minutes part counts as 0, so "8" is 480. A part that is no number also counts
        // as 0 through safeToInt.
        return safeToInt(parts[0]) * 60 + (parts.length > 1 ? safeToInt(parts[1]) : 0);
    }

    /**
     * A distance in km with two decimals, for example "3.25".
     */
    public static String formatDistance(double km) {
        // Rounds to two places, so 3.256 gives "3.26". Separator and digits follow the default
        // locale.
        return String.format("%.2f", km);
    }

    /**
     * A card count: whole numbers without decimals ("10"), others with up to two ("2.5").
     */
    public static String cardNumberToString(double number) {
        // rint returns the number unchanged only for whole values. The long cast then avoids the
        // ".0" that String.valueOf(double) would add: 10.0 gives "10".
        if (number == Math.rint(number)) {
            return String.valueOf((long) number);
        }
        String text = String.format("%.2f", number);
        // Trailing zeros are stripped one at a time: "2.50" gives "2.5".
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * The name of a card type (Constants.CardType); "" for an unknown type.
     */
    public static String getCardDescription(Context context, int cardType) {
        switch (cardType) {
            case Constants.CardType.importNormal:
                return context.getString(R.string.newCard);
            case Constants.CardType.rechargeOneYear:
                return context.getString(R.string.annualCard);
            case Constants.CardType.rechargeLifelong:
                return context.getString(R.string.lifeLongCard);
            case Constants.CardType.importLifelong:
                return context.getString(R.string.newCardLifelong);
            default:
                return "";
        }
    }

    /**
     * The name of a card operation (Constants.CardOperation). Using a card is named after what the
     * card type is used for: importing a device or recharging one.
     */
    public static String getCardOperation(Context context, int operationType, int cardType) {
        switch (operationType) {
            case Constants.CardOperation.Create:
                return context.getString(R.string.cardOperationCreate);
            case Constants.CardOperation.TransferOut:
                return context.getString(R.string.cardOperationTransferOut);
            case Constants.CardOperation.Use:
                // Only the two import card types read as import. Every other card type, including
                // an unknown one, reads as recharge.
                if (cardType == Constants.CardType.importNormal || cardType == Constants.CardType.importLifelong) {
                    return context.getString(R.string.cardOperationImport);
                }
                return context.getString(R.string.cardOperationRecharge);
            case Constants.CardOperation.TransferIn:
                return context.getString(R.string.cardOperationTransferIn);
            case Constants.CardOperation.ReturnIn:
                return context.getString(R.string.cardOperationReturnIn);
            case Constants.CardOperation.ReturnOut:
                return context.getString(R.string.cardOperationReturnOut);
            default:
                return "";
        }
    }
}
