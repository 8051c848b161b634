/*
 * Nothing in this class assigns its fields, so anything absent from the data keeps its Java
 * default: a null list, 0 for the numbers and null for devicename.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of the alarm list: one page of alarms, newest first.
 */
public class ArmListEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        /**
         * alarmid and customerid are longs, so ids past the int range still fit.
         */
        private long alarmid;
        private long customerid;
        private String devicename;
        private int alarmtype;
        private long receivetime;

        public long getAlarmid() { return alarmid; }
        public long getCustomerid() { return customerid; }
        public String getDevicename() { return devicename; }
        public int getAlarmtype() { return alarmtype; }
        public long getReceivetime() { return receivetime; }
    }
}
