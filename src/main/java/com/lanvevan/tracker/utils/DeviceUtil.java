package com.lanvevan.tracker.utils;

import android.content.Context;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;

/**
 * Device status and alarm texts.
 */
public class DeviceUtil {
    /**
     * Never online: the server reports speed -9.
     */
    private static final int STATUS_NEVER_ONLINE = 0;
    private static final int STATUS_OFFLINE = 1;
    private static final int STATUS_STATIC = 2;
    private static final int STATUS_MOVING = 3;
    private static final int STATUS_OVERSPEED = 5;

    /**
     * A device not heard from (position or heartbeat) for this long is offline.
     */
    private static final long OFFLINE_AFTER_MILLIS = 10 * 60 * 1000L;

    /**
     * The device's status at the server time: 0 never online, 1 offline, 2 static, 3 moving, 5
     * faster than its overspeed limit (a limit of 0 or less means none).
     */
    public static int getStatus(long systime, long hearttime, long servertime, double speed, double overspeed) {
        // The -9 check runs first, so a device that was never online is never reported offline,
        // whatever its times.
        if (speed == -9) {
            return STATUS_NEVER_ONLINE;
        }
        // The later of the position and heartbeat times counts, so a parked device that still
        // sends heartbeats stays online. Example: position 20 minutes old and heartbeat 5 minutes
        // old gives 5 minutes of silence, so not offline. The test is strict, so exactly 10
        // minutes is still online.
        if (servertime - Math.max(systime, hearttime) > OFFLINE_AFTER_MILLIS) {
            return STATUS_OFFLINE;
        }
        // Overspeed is tested before moving, so a device over its limit reports 5, never 3.
        if (overspeed > 0 && speed > overspeed) {
            return STATUS_OVERSPEED;
        }
        if (speed > 0) {
            return STATUS_MOVING;
        }
        return STATUS_STATIC;
    }

    /**
     * The status as text, with the speed while moving and how long it has been offline.
     */
    public static String getStatusInfoTxt(int status, DeviceAndGpsoneEntry entry, Context context) {
        DeviceAndGpsoneEntry.RecordBean record = entry.getRecord();
        // Silence is measured exactly as in getStatus, so the offline duration shown matches the
        // test that chose the status.
        return statusText(status, record.getServertime() - Math.max(record.getSystime(), record.getHearttime()),
                record.getSpeed(), context);
    }

    /**
     * As above, for one device of a customer's list, at the list's server time.
     */
    public static String getStatusInfoTxt(int status, long servertime, CustomerDeviceAdnGpsEntry.RecordBean.DataBean data, Context context) {
        return statusText(status, servertime - Math.max(data.getSystime(), data.getHearttime()), data.getSpeed(), context);
    }

    /**
     * silentMillis is used only for offline and speed only for moving and overspeed. Static and
     * any other status value get the static text.
     */
    private static String statusText(int status, long silentMillis, double speed, Context context) {
        switch (status) {
            case STATUS_NEVER_ONLINE:
                return context.getString(R.string.unactivated);
            case STATUS_OFFLINE:
                return context.getString(R.string.offline) + "(" + DateUtil.getTimeDescription(silentMillis, context) + ")";
            case STATUS_MOVING:
                return context.getString(R.string.statusMoving) + "(" + CalculateUtil.getSpeedDisplayWithUnit(context, speed) + ")";
            case STATUS_OVERSPEED:
                return context.getString(R.string.statusOverspeed) + "(" + CalculateUtil.getSpeedDisplayWithUnit(context, speed) + ")";
            default:
                return context.getString(R.string.statusStatic);
        }
    }

    /**
     * The alarm's text: the app's own for a known type (MarkerIconUtil.ALARMS), otherwise the
     * name the server sent, otherwise "unknown alarm".
     */
    public static String getAlarmName(Context context, int alarmType, String alarmName) {
        // Type 0, negative types and types past the table never use the table. They fall back to
        // the server's name.
        if (alarmType > 0 && alarmType < MarkerIconUtil.ALARMS.length) {
            return context.getString(MarkerIconUtil.ALARMS[alarmType]);
        }
        if (!ItStringUtil.isEmpty(alarmName)) {
            return alarmName;
        }
        return context.getString(R.string.unknownAlarm);
    }

    /**
     * Pads the text on the left with c up to length characters, e.g. ("7", '0', 2) gives "07".
     */
    public static String leftPadding(String text, char c, int length) {
        // Text already at or over length gets no padding and is never cut, so ("12345", '0', 2)
        // gives "12345".
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            sb.append(c);
        }
        return sb.append(text).toString();
    }
}
