/*
 * Lists the support contacts, each RecordBean with a type value, a name and its content text, all
 * read-only.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of supportcallList: the support contacts; type is a Constants.SupportCallType.
 */
public class SupportCallEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        /**
         * A missing type defaults to 0.
         */
        private int type;
        private String name;
        private String content;

        public int getType() { return type; }
        public String getName() { return name; }
        public String getContent() { return content; }
    }
}
