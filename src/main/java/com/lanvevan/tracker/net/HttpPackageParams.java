package com.lanvevan.tracker.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One request: its URL (which may already carry a query, e.g. "...?method=login") and its
 * parameters.
 */
public class HttpPackageParams {
    private String mUrl;
    /**
     * The map is held by reference, not copied, so changes made after construction show up in
     * getUrlFull. It must not be null, because getUrlFull iterates it.
     */
    private HashMap<String, String> mParams;

    public HttpPackageParams(String url, HashMap<String, String> params) {
        mUrl = url;
        mParams = params;
    }

    /**
     * The URL as given, without the parameters; replies are told apart by it.
     */
    public String getUrl() {
        return mUrl;
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }

    /**
     * The URL with the parameters appended as a UTF-8 encoded query, for example
     * "https://host/App2Service?method=login&username=a&passwd=b".
     */
    public String getUrlFull() {
        StringBuilder query = new StringBuilder();
        // This uses HashMap iteration order, so the query's parameter order need not match the
        // order of insertion.
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        // With no parameters the URL is returned unchanged, with no '?' added.
        if (query.length() == 0) {
            return mUrl;
        }
        String separator;
        // A URL ending in '?' or '&' needs no separator. For example, "...?method=login" plus a=1
        // gives "...?method=login&a=1", and "...Service" gives "...Service?a=1".
        if (mUrl.endsWith("?") || mUrl.endsWith("&")) {
            separator = "";
        } else if (mUrl.contains("?")) {
            separator = "&";
        } else {
            separator = "?";
        }
        return mUrl + separator + query;
    }

    private static String encode(String value) {
        // A null key or value becomes empty, so a value of null is sent as "a=".
        if (value == null) {
            return "";
        }
        try {
            // The form encoding turns a space into '+' and '&' into "%26", so values can't break
            // the query.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch can't be reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
