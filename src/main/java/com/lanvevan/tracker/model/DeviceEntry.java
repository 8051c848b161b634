/*
 * Holds one device's details under a single RecordBean; every field is read-only here. Both
 * classes are Serializable with no serialVersionUID declared, so the JVM derives one and any field
 * change breaks reading older serialized copies.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;

/**
 * Reply of devicedetailbyid: one device's details. lifelong 1 means a lifelong device.
 */
public class DeviceEntry implements Serializable {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean implements Serializable {
        private String name;
        private String imei;
        private String carnum;
        private String simcard;
        private int icontype;
        private int optimistic;
        /**
         * Compared as an int, so anything other than 1, including a missing value that defaults to
         * 0, reads as not lifelong.
         */
        private int lifelong;
        private boolean available;

        public String getName() { return name; }
        public String getImei() { return imei; }
        public String getCarnum() { return carnum; }
        public String getSimcard() { return simcard; }
        public int getIcontype() { return icontype; }
        public int getOptimistic() { return optimistic; }
        public int getLifelong() { return lifelong; }
        public boolean isAvailable() { return available; }
    }
}
