package com.lanvevan.tracker.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * The int value of a top-level key of a JSON object, or -1 when the key is missing, is not a
     * number, or the text is not a JSON object.
     */
    public static int getIntByKey(String key, String json) {
        try {
            // optInt also converts numeric strings ("5") and cuts decimals. A stored value of -1
            // reads the same as a missing key.
            return new JSONObject(json).optInt(key, -1);
        } catch (JSONException e) {
            return -1;
        }
    }
}
