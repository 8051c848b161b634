package com.lanvevan.tracker.model;

/**
 * Reply of messageDetail: one message, with the fields of a messageList row.
 */
public class MessageDetailEntry {
    /**
     * This reuses the messageList row type, so any field added to that row appears here as well.
     */
    private MessageListEntry.RecordBean record;

    public MessageListEntry.RecordBean getRecord() { return record; }
}
