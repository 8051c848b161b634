/*
 * Only the nested RecordBean carries data; the outer class has no fields and serves as its
 * namespace. RecordBean is Serializable, so a single fence can be serialized on its own.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;

/**
 * A device fence. shapetype 2 is a circle, 3 a polygon; shapeparam holds the shape as text.
 */
public class EfenceListEntry {

    public static class RecordBean implements Serializable {
        private int efenceid;
        private String efencename;
        /**
         * shapetype decides how shapeparam's text is to be read; a missing type defaults to 0,
         * which is neither of the two shapes.
         */
        private int shapetype;
        private String shapeparam;
        private int alarmtype;
        private int isopen;
        private String phonenumber;

        public int getEfenceid() { return efenceid; }
        public String getEfencename() { return efencename; }
        public int getShapetype() { return shapetype; }
        public String getShapeparam() { return shapeparam; }
        public int getAlarmtype() { return alarmtype; }
        public int getIsopen() { return isopen; }
        public String getPhonenumber() { return phonenumber; }
    }
}
