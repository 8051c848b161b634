/*
 * Holds the rows of one card history page through getters only; a missing list stays null, so it
 * must be checked before iterating or reading the last row's createtime.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of pointhistory: one page of card operations, newest first. createtime is the paging
 * cursor.
 */
public class CardHistoryEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        /**
         * historyid is an int, so it holds values up to 2147483647.
         */
        private int historyid;
        private int pointtype;
        private int operationtype;
        private double pointnumber;
        private long createtime;
        private String remark;

        public int getHistoryid() { return historyid; }
        public int getPointtype() { return pointtype; }
        public int getOperationtype() { return operationtype; }
        public double getPointnumber() { return pointnumber; }
        public long getCreatetime() { return createtime; }
        public String getRemark() { return remark; }
    }
}
