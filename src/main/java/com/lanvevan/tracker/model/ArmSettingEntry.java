/*
 * RecordBean has a setter for every top-level field except alarms, so a caller can edit the
 * switches, the time window and the flag string on the parsed object itself. AlarmsBean has
 * setters and no getters, so its per-alarm values can be written but not read back through this
 * class.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;

/**
 * Reply of alarmsettings: the app notification settings. alarmsettings is a string of 0/1 flags, one
 * per alarm type of alertmeta.
 */
public class ArmSettingEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        /**
         * notifyswitch, vibrate and warnallday are ints rather than booleans, and begintime and
         * endtime are strings, so their formats are whatever the data or the setters supply.
         */
        private int notifyswitch;
        private int vibrate;
        private int warnallday;
        private String begintime;
        private String endtime;
        private String alarmsettings;
        /**
         * alarms has a getter and no setter, so the object itself is fixed once filled while its
         * fields stay writable.
         */
        private AlarmsBean alarms;

        public int getNotifyswitch() { return notifyswitch; }
        public void setNotifyswitch(int notifyswitch) { this.notifyswitch = notifyswitch; }
        public int getVibrate() { return vibrate; }
        public void setVibrate(int vibrate) { this.vibrate = vibrate; }
        public int getWarnallday() { return warnallday; }
        public void setWarnallday(int warnallday) { this.warnallday = warnallday; }
        public String getBegintime() { return begintime; }
        public void setBegintime(String begintime) { this.begintime = begintime; }
        public String getEndtime() { return endtime; }
        public void setEndtime(String endtime) { this.endtime = endtime; }
        public String getAlarmsettings() { return alarmsettings; }
        public void setAlarmsettings(String alarmsettings) { this.alarmsettings = alarmsettings; }
        public AlarmsBean getAlarms() { return alarms; }

        /**
         * As a static nested class it holds no reference to RecordBean, so it can be serialized on
         * its own although RecordBean is not Serializable.
         */
        public static class AlarmsBean implements Serializable {
            private int sos;
            private int overspeed;
            private int lowbattery;
            private int powerdisconnect;
            private int vibration;
            private int moving;
            private int geofencein;
            private int geofenceout;

            public void setSos(int sos) { this.sos = sos; }
            public void setOverspeed(int overspeed) { this.overspeed = overspeed; }
            public void setLowbattery(int lowbattery) { this.lowbattery = lowbattery; }
            public void setPowerdisconnect(int powerdisconnect) { this.powerdisconnect = powerdisconnect; }
            public void setVibration(int vibration) { this.vibration = vibration; }
            public void setMoving(int moving) { this.moving = moving; }
            public void setGeofencein(int geofencein) { this.geofencein = geofencein; }
            public void setGeofenceout(int geofenceout) { this.geofenceout = geofenceout; }
        }
    }
}
