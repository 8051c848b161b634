// Stands in for a request to the tracking platform's App2Service, which commands real devices and
// cannot be had here: the method name, the query and form parameters, the uploaded files and the
// caller's session.
package com.lanvevan.tracker.server;

import java.util.Map;

public class Request {
    public final String method;
    public final Map<String, String> params;
    /** Uploaded files by form field name. */
    public final Map<String, byte[]> files;
    /** The signed-in session, or null; login sets it, and the server then sends its cookie. */
    public Store.Session session;

    public Request(String method, Map<String, String> params, Map<String, byte[]> files, Store.Session session) {
        this.method = method;
        this.params = params;
        this.files = files;
        this.session = session;
    }

    /** The parameter's value; a missing one refuses the request. */
    public String param(String name) {
        String value = params.get(name);
        if (value == null) {
            throw new Methods.Refusal(Methods.BAD_REQUEST, "Missing parameter: " + name);
        }
        return value;
    }

    public long longParam(String name) {
        try {
            return Long.parseLong(param(name));
        } catch (NumberFormatException e) {
            throw new Methods.Refusal(Methods.BAD_REQUEST, "Not a number: " + name);
        }
    }
}
