package com.lanvevan.tracker.model;

/**
 * Reply of the unread alarm number: record is the count.
 */
public class ArmUnreadEntry {
    /**
     * A plain int, so a missing count reads as 0 and never as null.
     */
    private int record;

    public int getRecord() { return record; }
}
