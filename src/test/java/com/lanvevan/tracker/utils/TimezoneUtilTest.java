/*
 * Checks that a minute offset becomes a UTC label (330 gives UTC+05:30) and that 45, which is not
 * in the table, falls back to UTC+08:00.
 */
package com.lanvevan.tracker.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimezoneUtilTest {

    @Test
    public void labelsOffsetsAndFallsBackToUtcPlus8() {
        assertEquals("UTC+05:30", TimezoneUtil.getTimezoneDisplay(330));
        // not in the table
        assertEquals("UTC+08:00", TimezoneUtil.getTimezoneDisplay(45));
    }
}
