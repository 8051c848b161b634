/*
 * Lists the direct sub-customers of one customer as Serializable RecordBeans. Unlike most reply
 * beans in this package, every field has a setter, so a bean can also be built or changed field by
 * field rather than only read.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the sub-customer list of one customer.
 */
public class SubCustomerEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean implements Serializable {
        private int customerid;
        private String name;
        private boolean haschild;

        public int getCustomerid() { return customerid; }
        public void setCustomerid(int customerid) { this.customerid = customerid; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        /**
         * Boolean getter with the get prefix; haschild defaults to false when unset.
         */
        public boolean getHaschild() { return haschild; }
        public void setHaschild(boolean haschild) { this.haschild = haschild; }
    }
}
