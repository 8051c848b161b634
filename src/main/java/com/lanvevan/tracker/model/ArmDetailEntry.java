package com.lanvevan.tracker.model;

/**
 * Reply of alarmDetail: one alarm with its position. extra holds the fence name, the route or the
 * speed limit, depending on the alarm type.
 */
public class ArmDetailEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private String devicename;
        private int alarmtype;
        private String alarmname;
        private String fencename;
        /**
         * What this holds depends on alarmtype; a fence name also has its own field, fencename.
         */
        private String extra;
        /**
         * Plain doubles, so a missing position reads as 0,0 and never as null.
         */
        private double lat;
        private double lng;
        private double speed;
        /**
         * Both times are plain longs; a missing one reads 0 and must not be shown as a real time.
         */
        private long gpstime;
        private long receivetime;

        public String getDevicename() { return devicename; }
        public int getAlarmtype() { return alarmtype; }
        public String getAlarmname() { return alarmname; }
        public String getFencename() { return fencename; }
        public String getExtra() { return extra; }
        public double getLat() { return lat; }
        public double getLng() { return lng; }
        public double getSpeed() { return speed; }
        public long getGpstime() { return gpstime; }
        public long getReceivetime() { return receivetime; }
    }
}
