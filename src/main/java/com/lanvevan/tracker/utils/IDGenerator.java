package com.lanvevan.tracker.utils;

import java.util.UUID;

public class IDGenerator {

    /**
     * A random UUID as 32 hex digits, without dashes.
     */
    public static String getDefaultUUID() {
        // Only the four dashes are removed. UUID.toString writes lowercase hex, so the result is
        // always 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
