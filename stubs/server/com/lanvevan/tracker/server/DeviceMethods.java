// Stands in for the device methods of the tracking platform's App2Service, which commands real
// devices and cannot be had here: devices with their last positions, alarms, and the platform's
// own geocoder (/api/geocode).
package com.lanvevan.tracker.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;
import java.util.Map;

public class DeviceMethods extends Methods {
    /** A place of the seed names a position within this distance. */
    private static final double PLACE_METRES = 300;

    public DeviceMethods(Store store) {
        super(store);
    }

    @Override
    public void register(Map<String, Handler> table) {
        table.put("customerDeviceAndGpsone", this::customerDevices);
        table.put("monitor", this::customerDevices);
        table.put("deviceAndGpsone", this::device);
        table.put("track", this::device);
        table.put("alarmDetail", this::alarmDetail);
        table.put("/api/geocode", this::geocode);
    }

    /** customerid: that customer's groups and devices (CustomerDeviceAdnGpsEntry). */
    private JsonObject customerDevices(Request request) {
        long customerId = request.longParam("customerid");
        visibleCustomer(request, customerId);
        JsonArray data = new JsonArray();
        for (JsonObject device : store.where("devices", "customerid", customerId)) {
            data.add(position(device));
        }
        JsonObject record = new JsonObject();
        record.addProperty("servertime", Store.now());
        record.add("groups", array(store.where("groups", "customerid", customerId)));
        record.add("data", data);
        return ok(record);
    }

    /** deviceid: the device with its last position (DeviceAndGpsoneEntry). */
    private JsonObject device(Request request) {
        JsonObject record = position(visibleDevice(request, request.longParam("deviceid")));
        record.addProperty("servertime", Store.now());
        return ok(record);
    }

    /** alarmid: one alarm of a visible device (ArmDetailEntry). */
    private JsonObject alarmDetail(Request request) {
        JsonObject alarm = store.find("alarms", "alarmid", request.longParam("alarmid"));
        if (alarm == null) {
            throw new Refusal(NOT_FOUND, "No such alarm");
        }
        visibleDevice(request, alarm.get("deviceid").getAsLong());
        return ok(alarm);
    }

    /** latlng "lat,lng": the nearest place of the seed, or the coordinates themselves. */
    private JsonObject geocode(Request request) {
        String[] latlng = request.param("latlng").split(",");
        double lat = Double.parseDouble(latlng[0]);
        double lng = Double.parseDouble(latlng[1]);
        String address = String.format(Locale.US, "%.5f, %.5f", lat, lng);
        double nearest = PLACE_METRES;
        for (JsonObject place : store.list("places")) {
            double dLat = Math.toRadians(place.get("lat").getAsDouble() - lat);
            double dLng = Math.toRadians(place.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            double metres = 6371000 * Math.hypot(dLat, dLng);
            if (metres <= nearest) {
                nearest = metres;
                address = place.get("address").getAsString();
            }
        }
        return ok(new JsonPrimitive(address));
    }

    /**
     * The device as the app reads it: its fields, the times of its last report ("minutesago"
     * before now; none when never online, speed -9) and whether its service is still valid.
     */
    private static JsonObject position(JsonObject device) {
        JsonObject record = device.deepCopy();
        record.remove("passwd");
        long now = Store.now();
        long reported = device.get("speed").getAsDouble() == -9 ? 0 : now - device.get("minutesago").getAsLong() * 60000;
        record.addProperty("gpstime", reported);
        record.addProperty("systime", reported);
        record.addProperty("hearttime", reported);
        record.addProperty("validate", device.get("expiretime").getAsLong() > now);
        return record;
    }
}
