/*
 * Lists the devices bound to one fence, each RecordBean holding a device's id, name and the same
 * three alarm switches as DeviceBindEfenceEntry. The switches have setters while id and name do
 * not, so a device's in, out or speed alarm can be flipped on the returned bean.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of a fence's devices: each device with its in, out and speed alarm switches (1 on, 0 off).
 */
public class EfenceBindDeviceEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        private int deviceid;
        private String devicename;
        /**
         * An absent switch keeps the default 0, read as off.
         */
        private int geofencein;
        private int geofenceout;
        private int geofencespeed;

        public int getDeviceid() { return deviceid; }
        public String getDevicename() { return devicename; }
        public int getGeofencein() { return geofencein; }
        public void setGeofencein(int geofencein) { this.geofencein = geofencein; }
        public int getGeofenceout() { return geofenceout; }
        public void setGeofenceout(int geofenceout) { this.geofenceout = geofenceout; }
        public int getGeofencespeed() { return geofencespeed; }
        public void setGeofencespeed(int geofencespeed) { this.geofencespeed = geofencespeed; }
    }
}
