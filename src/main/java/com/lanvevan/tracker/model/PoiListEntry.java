/*
 * Lists the user's points of interest, each RecordBean holding an id, name, position and icon
 * value, all read-only. The bean is Serializable, so a single point can be passed on as a whole.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of poiList: the user's points of interest; icon is a Constants.PoiType.
 */
public class PoiListEntry {
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean implements Serializable {
        /**
         * The id is a long, unlike the int ids of the device beans, so narrowing it to int would
         * lose large values.
         */
        private long poiid;
        private String poiname;
        private double lat;
        private double lng;
        private int icon;

        public long getPoiid() { return poiid; }
        public String getPoiname() { return poiname; }
        public double getLat() { return lat; }
        public double getLng() { return lng; }
        public int getIcon() { return icon; }
    }
}
