/*
 * Holds the devices matching a search, each RecordBean with an int id, name and imei, all
 * read-only; record stays null until filled from outside.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of the device search.
 */
public class SearchDeviceResultEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        private int id;
        private String name;
        private String imei;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getImei() { return imei; }
    }
}
