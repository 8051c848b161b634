package com.lanvevan.tracker.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the common fields of a server reply: {"errorcode": 0, "msg": "...", "record": ...}.
 */
public class HttpUtils {
    /**
     * Result code of a reply that is not a JSON object.
     */
    private static final int RESULT_MALFORMED = -1;

    /**
     * The reply's "errorcode": 0 means success. A JSON reply without it (such as a Google geocode
     * reply) counts as 0; a reply that is not a JSON object gives RESULT_MALFORMED.
     */
    public static int getResultByJson(String json) {
        try {
            // An "errorcode" that cannot be read as a number also gives 0, so it counts as
            // success.
            return new JSONObject(json).optInt("errorcode", 0);
        } catch (JSONException e) {
            // A top-level JSON array or plain text ends here too.
            return RESULT_MALFORMED;
        }
    }

    /**
     * The reply's "msg" text, or "" when it has none.
     */
    public static String getDesByJson(String json) {
        try {
            return new JSONObject(json).optString("msg", "");
        } catch (JSONException e) {
            return "";
        }
    }
}
