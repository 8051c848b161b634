package com.lanvevan.tracker.model;

/**
 * Reply of cardbalance: a customer's import and recharge cards (zs = lifelong); -1 means not available.
 */
public class CardBalanceEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        /**
         * Doubles, so a count can be fractional. -1 marks "not available", so check for it before
         * adding or showing a value.
         */
        private double importpoint;
        private double zsimportpoint;
        private double yearrechargepoint;
        private double zsrechargepoint;

        public double getImportpoint() { return importpoint; }
        public double getZsimportpoint() { return zsimportpoint; }
        public double getYearrechargepoint() { return yearrechargepoint; }
        public double getZsrechargepoint() { return zsrechargepoint; }
    }
}
