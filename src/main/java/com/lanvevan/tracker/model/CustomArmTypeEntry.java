package com.lanvevan.tracker.model;

/**
 * One row of the alarm type list: an alertmeta type and whether it is selected (1) or not (0).
 */
public class CustomArmTypeEntry {
    private int id;
    /**
     * 1 means selected and 0 not, the same values as one flag of ArmSettingEntry's alarmsettings.
     */
    private int status;
    private String value;

    public CustomArmTypeEntry(int id, int status, String value) {
        this.id = id;
        this.status = status;
        this.value = value;
    }

    public int getId() { return id; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getValue() { return value; }
}
