/*
 * Holds one page of a device's share links, each RecordBean with the link id, name, creation,
 * start and end times, URL, remark and status value. The bean is Serializable while the list
 * wrapper is not, so a single link can be serialized on its own.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of sharelinkhistory: one page of a device's share links.
 */
public class SharelocationHistoryListEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean implements Serializable {
        private int sharelinkid;
        private String sharename;
        private long createtime;
        /**
         * begintime and endtime are plain longs, with no check here that the begin comes before
         * the end.
         */
        private long begintime;
        private long endtime;
        private String url;
        private String remark;
        private int status;

        public int getSharelinkid() { return sharelinkid; }
        public String getSharename() { return sharename; }
        public long getCreatetime() { return createtime; }
        public long getBegintime() { return begintime; }
        public long getEndtime() { return endtime; }
        public String getUrl() { return url; }
        public String getRemark() { return remark; }
        public int getStatus() { return status; }
    }
}
