/*
 * Holds the configuration record through getters only; showdemo is a primitive boolean, so a
 * missing value reads as false, while absent string fields such as area, applink and the demo
 * account stay null.
 */
package com.lanvevan.tracker.model;

/**
 * Reply of the app configuration: geocoding settings, the demo account and the app link.
 */
public class ConfigurationEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private String area;
        private String googlegeocodingkey;
        private boolean showdemo;
        private String demoaccount;
        private String demopwdmd5;
        private String applink;

        public String getArea() { return area; }
        public String getGooglegeocodingkey() { return googlegeocodingkey; }
        public boolean isShowdemo() { return showdemo; }
        public String getDemoaccount() { return demoaccount; }
        public String getDemopwdmd5() { return demopwdmd5; }
        public String getApplink() { return applink; }
    }
}
