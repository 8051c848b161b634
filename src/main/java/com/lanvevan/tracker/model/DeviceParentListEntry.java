package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of the device's customer chain: the customers above the device.
 */
public class DeviceParentListEntry {
    /**
     * The list may be null when not filled. Its order is not checked here.
     */
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        private int customerid;
        private String name;
        private String account;

        public int getCustomerid() { return customerid; }
        public String getName() { return name; }
        public String getAccount() { return account; }
    }
}
