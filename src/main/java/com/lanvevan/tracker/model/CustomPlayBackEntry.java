package com.lanvevan.tracker.model;

/**
 * One playback point, parsed by the app from the playback record string. hangxiang is the course
 * in degrees.
 */
public class CustomPlayBackEntry {
    /**
     * Plain doubles, so a point whose coordinates are never set lies at 0,0.
     */
    private double lat;
    private double lng;
    private long time;
    private double speed;
    /**
     * An int, so only whole degrees are kept.
     */
    private int hangxiang;

    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public double getSpeed() { return speed; }
    public void setSpeed(double speed) { this.speed = speed; }
    public int getHangxiang() { return hangxiang; }
    public void setHangxiang(int hangxiang) { this.hangxiang = hangxiang; }
}
