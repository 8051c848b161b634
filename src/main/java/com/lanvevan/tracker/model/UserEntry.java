/*
 * Holds the reply to a sign-in as one read-only RecordBean with the account data, the permission
 * flags, the device fields used for a device sign-in, and a nested SettingsBean of unit choices.
 * Nothing here checks customertype, so for other account types the device fields keep 0 and null
 * unless the reply fills them, and readers must check customertype before relying on them.
 */
package com.lanvevan.tracker.model;

/**
 * Reply of login: the account, for a device login (customertype 9) its device, and the unit
 * settings.
 */
public class UserEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private int customertype;
        private int type;
        private int customerid;
        private String name;
        private String account;
        private String phone;
        private String telephone;
        private String email;
        private String contact;
        private boolean haschild;
        /**
         * For a device sign-in these three identify the device; otherwise they keep the defaults 0
         * and null when not sent.
         */
        private int deviceid;
        private String devicename;
        private String imei;
        /**
         * The can flags default to false, so a reply without them reads as not allowed.
         */
        private boolean canfeedback;
        private boolean canimportdevice;
        private boolean canmoveimportpoint;
        /**
         * May be null if the reply has no settings, so getSettings needs a null check before its
         * getters are called.
         */
        private SettingsBean settings;

        public int getCustomertype() { return customertype; }
        public int getType() { return type; }
        public int getCustomerid() { return customerid; }
        public String getName() { return name; }
        public String getAccount() { return account; }
        public String getPhone() { return phone; }
        public String getTelephone() { return telephone; }
        public String getEmail() { return email; }
        public String getContact() { return contact; }
        /**
         * Boolean getter with the get prefix, unlike the is-prefixed flags that follow.
         */
        public boolean getHaschild() { return haschild; }
        public int getDeviceid() { return deviceid; }
        public String getDevicename() { return devicename; }
        public String getImei() { return imei; }
        public boolean isCanfeedback() { return canfeedback; }
        public boolean isCanimportdevice() { return canimportdevice; }
        public boolean isCanmoveimportpoint() { return canmoveimportpoint; }
        public SettingsBean getSettings() { return settings; }

        /**
         * Each unit choice is an int code that defaults to 0 when missing; showDeviceExpire
         * defaults to false.
         */
        public static class SettingsBean {
            private int distance;
            private int capacity;
            private int temperature;
            private int pressure;
            private int accidle;
            private boolean showDeviceExpire;

            public int getDistance() { return distance; }
            public int getCapacity() { return capacity; }
            public int getTemperature() { return temperature; }
            public int getPressure() { return pressure; }
            public int getAccidle() { return accidle; }
            public boolean isShowDeviceExpire() { return showDeviceExpire; }
        }
    }
}
