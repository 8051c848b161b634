package com.lanvevan.tracker.model;

/**
 * The signed-in account or the customer being viewed, built by the app. devicename is the
 * device's or the customer's name.
 */
public class CustomAccountEntry {
    /**
     * There is no constructor, so an id that is never set reads 0.
     */
    private long customerid;
    private long deviceid;
    /**
     * Holds a customer's name when a customer is viewed, so it does not always name a device.
     */
    private String devicename;
    private boolean haschild;

    public long getCustomerid() { return customerid; }
    public void setCustomerid(long customerid) { this.customerid = customerid; }
    public long getDeviceid() { return deviceid; }
    public void setDeviceid(long deviceid) { this.deviceid = deviceid; }
    public String getDevicename() { return devicename; }
    public void setDevicename(String devicename) { this.devicename = devicename; }
    /**
     * The getter is getHaschild and not isHaschild.
     */
    public boolean getHaschild() { return haschild; }
    public void setHaschild(boolean haschild) { this.haschild = haschild; }
}
