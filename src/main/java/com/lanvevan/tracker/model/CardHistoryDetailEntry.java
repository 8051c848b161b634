/*
 * Holds the single record of one card operation detail through getters only; strings default to
 * null and numbers to 0 when absent. pointtype and operationtype are plain int codes, so any
 * mapping to names happens in the code that reads them.
 */
package com.lanvevan.tracker.model;

/**
 * Reply of pointhistorydetail: one card operation. imeis holds the comma-separated IMEIs of an import.
 */
public class CardHistoryDetailEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private int pointtype;
        private int operationtype;
        /**
         * afternumber is stored as delivered, not computed here from pointnumber.
         */
        private double pointnumber;
        private double afternumber;
        private long createtime;
        private String remark;
        private String customername;
        private String imei;
        private String imeis;
        /**
         * Both recharge times are long timestamps held as given; neither is derived here.
         */
        private long timebeforerecharge;
        private long timeafterecharge;

        public int getPointtype() { return pointtype; }
        public int getOperationtype() { return operationtype; }
        public double getPointnumber() { return pointnumber; }
        public double getAfternumber() { return afternumber; }
        public long getCreatetime() { return createtime; }
        public String getRemark() { return remark; }
        public String getCustomername() { return customername; }
        public String getImei() { return imei; }
        public String getImeis() { return imeis; }
        public long getTimebeforerecharge() { return timebeforerecharge; }
        public long getTimeafterecharge() { return timeafterecharge; }
    }
}
