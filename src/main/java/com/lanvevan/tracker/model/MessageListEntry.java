package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of messageList: one page of the user's messages, newest first; createtime in ms.
 */
public class MessageListEntry {
    /**
     * The list may be null when not filled. Check it before iterating.
     */
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        /**
         * The id is a long, and storing it in an int would cut off large ids.
         */
        private long id;
        private String title;
        private String content;
        private long createtime;
        /**
         * isread is an int flag, not a boolean.
         */
        private int isread;

        public long getId() { return id; }
        public String getTitle() { return title; }
        public String getContent() { return content; }
        public long getCreatetime() { return createtime; }
        public int getIsread() { return isread; }
    }
}
