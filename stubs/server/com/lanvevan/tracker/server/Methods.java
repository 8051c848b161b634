// Stands in for one area of the tracking platform's App2Service, which commands real devices and
// cannot be had here: the base of the method groups (AccountMethods, CustomerMethods,
// DeviceMethods, ...) that PlatformServer registers, with the reply shapes and access checks they share.
package com.lanvevan.tracker.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class Methods {
    /** Result codes: 0 success; 10003 is the one the app turns into its login screen. */
    public static final int OK = 0;
    public static final int BAD_REQUEST = 10001;
    public static final int NOT_SIGNED_IN = 10003;
    public static final int WRONG_PASSWORD = 10004;
    public static final int NOT_FOUND = 10005;

    /** One method: the whole reply to a request. */
    public interface Handler {
        JsonObject handle(Request request);
    }

    /** Thrown by a handler to refuse the request with a result code. */
    public static class Refusal extends RuntimeException {
        public final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    protected final Store store;

    protected Methods(Store store) {
        this.store = store;
    }

    /** Puts this group's handlers into the server's table, by method name. */
    public abstract void register(Map<String, Handler> table);

    public static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorcode", OK);
        return reply;
    }

    /** {"errorcode":0,"record":record}, the shape every model reads. */
    public static JsonObject ok(JsonElement record) {
        JsonObject reply = ok();
        reply.add("record", record);
        return reply;
    }

    public static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorcode", code);
        reply.addProperty("msg", message);
        return reply;
    }

    public static JsonArray array(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject record : records) {
            array.add(record);
        }
        return array;
    }

    /** The customer when the signed-in customer is it or above it; refused otherwise. */
    protected JsonObject visibleCustomer(Request request, long customerId) {
        if (request.session.device || !store.isUnder(customerId, request.session.customerid())) {
            throw new Refusal(NOT_FOUND, "No such customer: " + customerId);
        }
        return store.customer(customerId);
    }

    /** The device when it belongs to the signed-in customer's tree (or is the signed-in device). */
    protected JsonObject visibleDevice(Request request, long deviceId) {
        JsonObject device = store.find("devices", "deviceid", deviceId);
        boolean visible = device != null && (request.session.device ? request.session.account == device
                : store.isUnder(device.get("customerid").getAsLong(), request.session.customerid()));
        if (!visible) {
            throw new Refusal(NOT_FOUND, "No such device: " + deviceId);
        }
        return device;
    }

    /** Adds a fence-device binding's geofencein, geofenceout and geofencespeed flags (0 when unbound) to a record. */
    protected void addBindFlags(JsonObject record, JsonObject fence, JsonElement deviceId) {
        JsonObject bind = fenceBind(fence, deviceId);
        for (String flag : new String[]{"geofencein", "geofenceout", "geofencespeed"}) {
            record.addProperty(flag, bind == null ? 0 : bind.get(flag).getAsInt());
        }
    }

    /** Saves a fence-device binding in "fencebinds": each flag is on when id is in the request's inids, outids or speedids. */
    protected void saveBind(Request request, JsonObject fence, JsonElement deviceId, String id) {
        JsonObject bind = fenceBind(fence, deviceId);
        if (bind == null) {
            bind = new JsonObject();
            bind.add("geofenceid", fence.get("geofenceid"));
            bind.add("deviceid", deviceId);
            store.data.getAsJsonArray("fencebinds").add(bind);
        }
        for (String kind : new String[]{"in", "out", "speed"}) {
            bind.addProperty("geofence" + kind, Arrays.asList(request.param(kind + "ids").split(",")).contains(id) ? 1 : 0);
        }
    }

    private JsonObject fenceBind(JsonObject fence, JsonElement deviceId) {
        for (JsonObject bind : store.where("fencebinds", "geofenceid", fence.get("geofenceid"))) {
            if (bind.get("deviceid").equals(deviceId)) {
                return bind;
            }
        }
        return null;
    }
}
