/*
 * Lists a customer's fences through getters only; each RecordBean is Serializable on its own,
 * being a static nested class. Nothing here parses geofenceparam or checks it against
 * geofencetype.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the customer fence list. geofencetype 2 is a circle, 3 a polygon; geofenceparam holds
 * the shape as text.
 */
public class CustomerGeofenceListEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean implements Serializable {
        private int geofenceid;
        private String geofencename;
        private int geofencetype;
        private String geofenceparam;
        /**
         * color, speed and usetimes are strings, not numbers, so any parsing is left to the
         * reader; geofenceid and geofencetype are ints.
         */
        private String color;
        private String speed;
        private String usetimes;

        public int getGeofenceid() { return geofenceid; }
        public String getGeofencename() { return geofencename; }
        public int getGeofencetype() { return geofencetype; }
        public String getGeofenceparam() { return geofenceparam; }
        public String getColor() { return color; }
        public String getSpeed() { return speed; }
        public String getUsetimes() { return usetimes; }
    }
}
