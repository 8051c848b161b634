/*
 * Holds the customers matching a search, each RecordBean with an int id, name and account, all
 * read-only; record stays null until filled from outside.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of the customer search.
 */
public class SearchCustomerResultEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        private int id;
        private String name;
        private String account;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getAccount() { return account; }
    }
}
