/*
 * Holds every sub-customer of the signed-in dealer as read-only RecordBeans with id, name, account
 * and customertype; record stays null until filled from outside.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of the full sub-customer list of the signed-in dealer.
 */
public class SubCustomerListEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        private int customerid;
        private String name;
        private String account;
        /**
         * A missing customertype reads 0.
         */
        private int customertype;

        public int getCustomerid() { return customerid; }
        public String getName() { return name; }
        public String getAccount() { return account; }
        public int getCustomertype() { return customertype; }
    }
}
