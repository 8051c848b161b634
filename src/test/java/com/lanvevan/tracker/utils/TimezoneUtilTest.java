package com.lanvevan.tracker.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimezoneUtilTest {

    @Test
    public void labelsOffsetsAndFallsBackToUtcPlus8() {
        assertEquals("UTC-12:00", TimezoneUtil.getTimezoneDesplay(-720));
        assertEquals("UTC-09:30", TimezoneUtil.getTimezoneDesplay(-570));
        assertEquals("UTC-00:00", TimezoneUtil.getTimezoneDesplay(0));
        assertEquals("UTC+05:30", TimezoneUtil.getTimezoneDesplay(330));
        assertEquals("UTC+08:00", TimezoneUtil.getTimezoneDesplay(480));
        assertEquals("UTC+12:45", TimezoneUtil.getTimezoneDesplay(765));
        assertEquals("UTC+14:00", TimezoneUtil.getTimezoneDesplay(840));
        // not in the table
        assertEquals("UTC+08:00", TimezoneUtil.getTimezoneDesplay(45));
        assertEquals("UTC+08:00", TimezoneUtil.getTimezoneDesplay(900));
    }
}
