/*
 * Holds the customer's profile as one read-only RecordBean, and both classes are Serializable, so
 * the whole reply can be passed on. No serialVersionUID is declared, so adding a field changes the
 * derived one and older serialized copies no longer read back.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;

/**
 * Reply of myprofile: the customer's profile; timezone is in minutes east of UTC.
 */
public class UserInfoEntry implements Serializable {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean implements Serializable {
        private String account;
        private String customername;
        private String contact;
        private String phone;
        private String telephone;
        private String email;
        private String address;
        private String portrait;
        private int customertype;
        private int isread;
        /**
         * To get a UTC offset in milliseconds, multiply by 60000: 480 gives 28,800,000 ms, that is
         * UTC+8, and -300 gives UTC-5.
         */
        private int timezone;

        public String getAccount() { return account; }
        public String getCustomername() { return customername; }
        public String getContact() { return contact; }
        public String getPhone() { return phone; }
        public String getTelephone() { return telephone; }
        public String getEmail() { return email; }
        public String getAddress() { return address; }
        public String getPortrait() { return portrait; }
        public int getCustomertype() { return customertype; }
        public int getIsread() { return isread; }
        public int getTimezone() { return timezone; }
    }
}
