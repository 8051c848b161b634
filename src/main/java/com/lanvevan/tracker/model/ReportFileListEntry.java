/*
 * Lists the generated report files, each RecordBean giving the file id, name, format value and
 * creation time, all read-only.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of reportFileList: the generated report files; format is a Constants.ReportFile_* value.
 */
public class ReportFileListEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        /**
         * fileid is a long; narrowing it to int would lose large ids.
         */
        private long fileid;
        private String filename;
        private int format;
        private long createtime;

        public long getFileid() { return fileid; }
        public String getFilename() { return filename; }
        public int getFormat() { return format; }
        public long getCreatetime() { return createtime; }
    }
}
