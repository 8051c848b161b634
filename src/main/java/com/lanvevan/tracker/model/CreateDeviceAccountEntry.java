package com.lanvevan.tracker.model;

/**
 * Reply of createDeviceAccount: the login account made for a device and, when the server gives
 * one, its initial password.
 */
public class CreateDeviceAccountEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private String account;
        /**
         * Null or empty when the server gives no password; check it before showing it.
         */
        private String password;

        public String getAccount() { return account; }
        public String getPassword() { return password; }
    }
}
