package com.lanvevan.tracker.model;

/**
 * Reply of the playback query: record holds the points as "lng,lat,time,speed,course" separated
 * by ';'.
 */
public class PlayBackEntry {
    /**
     * The record may be null, so check it before splitting. Split on ';' and then each point on
     * ','. For example, "113.1,22.5,…" gives lng 113.1 and lat 22.5.
     */
    private String record;

    public String getRecord() { return record; }
}
