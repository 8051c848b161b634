package com.lanvevan.tracker.model;

/**
 * Reply of cmdstatus: a sent command's status (5 = answered) and the device's response.
 */
public class CmdStatusEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        /**
         * response holds the device's answer only once status is 5.
         */
        private int status;
        private String response;

        public int getStatus() { return status; }
        public String getResponse() { return response; }
    }
}
