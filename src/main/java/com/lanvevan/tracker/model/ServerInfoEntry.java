/*
 * Holds the provider's contact details as one RecordBean of text fields, all read-only. Any field
 * the reply leaves out stays null, so each needs a null check before it is shown or used.
 */
package com.lanvevan.tracker.model;

/**
 * Reply of myProviderInfo: the service provider's contact details.
 */
public class ServerInfoEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private String customername;
        private String contact;
        private String phone;
        private String email;
        private String address;
        private String webdomain;
        /**
         * portrait is held as text like the rest; this class does not load or check it.
         */
        private String portrait;

        public String getCustomername() { return customername; }
        public String getContact() { return contact; }
        public String getPhone() { return phone; }
        public String getEmail() { return email; }
        public String getAddress() { return address; }
        public String getWebdomain() { return webdomain; }
        public String getPortrait() { return portrait; }
    }
}
