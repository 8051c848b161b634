/*
 * Each row gives the command text, its send time as a long, an int status and the device response;
 * fields absent from the data stay null or 0, and so does the whole list.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of cmdhistory: one page of sent commands.
 */
public class CommandHistoryEntry {
    private List<RecordsBean> record;

    public List<RecordsBean> getRecord() { return record; }

    public static class RecordsBean {
        private String cmd;
        private long sendtime;
        private int status;
        private String response;

        public String getCmd() { return cmd; }
        public long getSendtime() { return sendtime; }
        public int getStatus() { return status; }
        public String getResponse() { return response; }
    }
}
