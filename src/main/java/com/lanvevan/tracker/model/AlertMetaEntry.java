package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of alertmeta: the alarm types, in the order of the alarm settings string.
 */
public class AlertMetaEntry {
    /**
     * Item i matches flag i of ArmSettingEntry's alarmsettings, so the list must keep the order it
     * arrived in.
     */
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        private int id;
        private String value;

        public int getId() { return id; }
        public String getValue() { return value; }
    }
}
