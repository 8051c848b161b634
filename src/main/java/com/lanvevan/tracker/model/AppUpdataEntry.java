package com.lanvevan.tracker.model;

/**
 * Reply of latestversion: the newest app version; forceupdate 1 means the update is mandatory.
 */
public class AppUpdataEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private String version;
        /**
         * Only 1 marks a mandatory update. An int field that is never assigned reads 0.
         */
        private int forceupdate;

        public String getVersion() { return version; }
        public int getForceupdate() { return forceupdate; }
    }
}
