package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of reportTaskList: the user's report tasks; reporttype is a Constants.ReportType,
 * runtype a Constants.ReportTaskRunType, format a Constants.ReportFile_* value.
 */
public class ReportTaskListEntry {
    /**
     * The list may be null when not filled.
     */
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        /**
         * Each of the three ints follows a different Constants group, so don't compare reporttype
         * or runtype with ReportFile_* values.
         */
        private int reporttype;
        private int runtype;
        private int format;
        private long createtime;

        public int getReporttype() { return reporttype; }
        public int getRuntype() { return runtype; }
        public int getFormat() { return format; }
        public long getCreatetime() { return createtime; }
    }
}
