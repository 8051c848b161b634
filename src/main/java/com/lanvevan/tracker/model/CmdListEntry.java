/*
 * Both nested classes are static and Serializable, so a command can be serialized with its form
 * fields and without the outer reply, provided the formdata list instance is serializable too.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the command list: the commands a device accepts, each with the form fields it needs.
 */
public class CmdListEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean implements Serializable {
        private String cmd;
        private String display;
        private List<FormdataBean> formdata;

        public String getCmd() { return cmd; }
        public String getDisplay() { return display; }
        public List<FormdataBean> getFormdata() { return formdata; }

        public static class FormdataBean implements Serializable {
            private String formname;
            private String title;
            private String tip;
            /**
             * A primitive boolean, so an absent value reads as false, that is, not required.
             */
            private boolean require;

            public String getFormname() { return formname; }
            public String getTitle() { return title; }
            public String getTip() { return tip; }
            public boolean isRequire() { return require; }
        }
    }
}
