package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of devicetypes: the device types a dealer can import.
 */
public class DeviceTypesEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        /**
         * These are read-only pairs of an int type id and its display text.
         */
        private int typeid;
        private String typename;

        public int getTypeid() { return typeid; }
        public String getTypename() { return typename; }
    }
}
