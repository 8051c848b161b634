/*
 * Lists the fences bound to one device, each RecordBean holding a fence's id, name and three alarm
 * switches. Only the switches have setters, so the fence identity stays as read while its alarm
 * settings can be toggled in place.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of a device's fences: each fence with its in, out and speed alarm switches (1 on, 0 off).
 */
public class DeviceBindEfenceEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        private int geofenceid;
        private String geofencename;
        /**
         * A switch missing from the reply reads 0, that is off.
         */
        private int geofencein;
        private int geofenceout;
        private int geofencespeed;

        public int getGeofenceid() { return geofenceid; }
        public String getGeofencename() { return geofencename; }
        public int getGeofencein() { return geofencein; }
        public void setGeofencein(int geofencein) { this.geofencein = geofencein; }
        public int getGeofenceout() { return geofenceout; }
        public void setGeofenceout(int geofenceout) { this.geofenceout = geofenceout; }
        public int getGeofencespeed() { return geofencespeed; }
        public void setGeofencespeed(int geofencespeed) { this.geofencespeed = geofencespeed; }
    }
}
