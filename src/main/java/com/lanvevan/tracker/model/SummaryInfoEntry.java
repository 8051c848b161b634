/*
 * Holds the dealer's totals as one read-only RecordBean: three device counts as ints and four card
 * balances as doubles.
 */
package com.lanvevan.tracker.model;

/**
 * Reply of summaryinfo: the dealer's device counts and card balances (zs = lifelong).
 */
public class SummaryInfoEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private int totaldevicecount;
        private int stockcount;
        private int expiredcount;
        /**
         * Balances are doubles, so sums can carry binary rounding, e.g. 0.1 plus 0.2 gives
         * 0.30000000000000004; round before showing or comparing them.
         */
        private double importpoint;
        private double zsimportpoint;
        private double yearrechargepoint;
        private double zsrechargepoint;

        public int getTotaldevicecount() { return totaldevicecount; }
        public int getStockcount() { return stockcount; }
        public int getExpiredcount() { return expiredcount; }
        public double getImportpoint() { return importpoint; }
        public double getZsimportpoint() { return zsimportpoint; }
        public double getYearrechargepoint() { return yearrechargepoint; }
        public double getZsrechargepoint() { return zsrechargepoint; }
    }
}
