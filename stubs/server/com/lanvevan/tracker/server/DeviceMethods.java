// Stands in for the device methods of the tracking platform's App2Service, which commands real
// devices and cannot be had here: devices with their last positions, alarms, and the platform's
// own geocoder (/api/geocode), commands, alert settings, share links, tracks, OBD and tyre data.
package com.lanvevan.tracker.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
        table.put("unreadAlarmNumber", this::unreadAlarms);
        table.put("alarmList", request -> ok(array(page(request, "alarms", "receivetime"))));
        table.put("deletealarm", this::deleteAlarms);
        table.put("clearallalarm", this::readAllAlarms);
        table.put("quicklyNewGeofence", this::quickGeofence);
        table.put("cmdlist2", request -> ok(array(store.where("commands", "devicetype",
                visibleDevice(request, request.longParam("deviceid")).get("devicetype").getAsString()))));
        table.put("sendcmd", this::sendCommand);
        table.put("cmdstatus", this::commandStatus);
        table.put("cmdhistory", request -> ok(array(page(request, "commandhistory", "sendtime"))));
        table.put("playback", this::playback);
        table.put("devicedetailbyid", this::deviceDetail);
        table.put("editdevice", this::editDevice);
        table.put("getObdDataOne", this::obd);
        table.put("tirepressuredetail", request -> ok(array(store.where("tirepressure", "deviceid",
                visibleDevice(request, request.longParam("deviceid")).get("deviceid")))));
        table.put("sharelinkhistory", request -> ok(array(page(request, "sharelinks", "createtime"))));
        table.put("buildsharelink", this::newShareLink);
        table.put("updatesharelinkstatus", this::shareLinkStatus);
        table.put("getDeviceAlertSettings", request -> ok(alertSettings(request)));
        table.put("saveOverspeedAlarmInfo", request -> saveAlert(request, "speeding", "overspeedswitch", "speedingvalue", "overspeed"));
        table.put("editAccSwitch", request -> saveAlert(request, request.param("acctype").equals("1") ? "accon" : "accoff", "accswitch", null, null));
        table.put("editDoorAlertSwitch", request -> saveAlert(request, request.param("doortype").equals("1") ? "dooropen" : "doorclose", "doorswitch", null, null));
        table.put("editFuelSwitch", request -> saveAlert(request, request.param("fueltype").equals("1") ? "refuel" : "oilsteal", "fuelswitch", null, null));
        table.put("editOfflineSwitch", request -> saveAlert(request, "offline", "alarmswitch", null, null));
        table.put("editAccIdleSwitch", request -> saveAlert(request, "accidle", "alarmswitch", "accidlevalue", "accidlethreshold"));
        table.put("editParkingSwitch", request -> saveAlert(request, "parking", "alarmswitch", "parkingvalue", "parkingthreshold"));
        table.put("editIllegaldrivingSwitch", request -> saveAlert(request, "restricteddriving", "alarmswitch", "restricteddrivingtime", "restricteddrivingtime"));
        table.put("deviceBindGeofences", this::deviceFences);
        table.put("updateDeviceBindGeofences", this::bindFences);
        table.put("newefence", this::saveDeviceFence);
        table.put("editefence", this::saveDeviceFence);
    }

    /**
     * deviceid, efencename, shapetype (2 circle "lng,lat,radius", 3 polygon "lng,lat;..."),
     * shapeparam, alarmtype, isopen, phonenumber (and efenceid to edit): the device's fence saved.
     */
    private JsonObject saveDeviceFence(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        JsonObject fence;
        if (request.params.containsKey("efenceid")) {
            fence = store.find("efences", "efenceid", request.longParam("efenceid"));
            if (fence == null || !fence.get("deviceid").equals(device.get("deviceid"))) {
                throw new Refusal(NOT_FOUND, "No such fence");
            }
        } else {
            fence = new JsonObject();
            fence.addProperty("efenceid", nextId("efences", "efenceid"));
            fence.add("deviceid", device.get("deviceid"));
            store.data.getAsJsonArray("efences").add(fence);
        }
        String[] points = request.param("shapeparam").split(";");
        if (request.param("efencename").trim().isEmpty() || (request.longParam("shapetype") == 3 ? points.length < 3
                : points[0].split(",").length != 3)) {
            throw new Refusal(BAD_REQUEST, "Bad fence");
        }
        for (String field : new String[]{"efencename", "shapeparam", "phonenumber"}) {
            fence.addProperty(field, request.param(field));
        }
        for (String field : new String[]{"shapetype", "alarmtype", "isopen"}) {
            fence.addProperty(field, request.longParam(field));
        }
        return ok(fence.get("efenceid"));
    }

    /** deviceid: the number of its unread alarms. */
    private JsonObject unreadAlarms(Request request) {
        long deviceId = visibleDevice(request, request.longParam("deviceid")).get("deviceid").getAsLong();
        int unread = 0;
        for (JsonObject alarm : store.where("alarms", "deviceid", deviceId)) {
            unread += 1 - alarm.get("isread").getAsInt();
        }
        return ok(new JsonPrimitive(unread));
    }

    /**
     * deviceid, fromtime (0: newest), count: a page of the device's records in a list, newest
     * first by the time field, those before fromtime.
     */
    private List<JsonObject> page(Request request, String list, String timeField) {
        long deviceId = visibleDevice(request, request.longParam("deviceid")).get("deviceid").getAsLong();
        long from = request.longParam("fromtime");
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject record : store.where(list, "deviceid", deviceId)) {
            if (from == 0 || record.get(timeField).getAsLong() < from) {
                records.add(record);
            }
        }
        records.sort((a, b) -> Long.compare(b.get(timeField).getAsLong(), a.get(timeField).getAsLong()));
        return records.subList(0, Math.min(records.size(), (int) request.longParam("count")));
    }

    /** alarmids "1,2" (or "-1" with deviceid: all of that device): deleted. */
    private JsonObject deleteAlarms(Request request) {
        String ids = request.param("alarmids");
        List<String> chosen = Arrays.asList(ids.split(","));
        long deviceId = ids.equals("-1") ? visibleDevice(request, request.longParam("deviceid")).get("deviceid").getAsLong() : -1;
        JsonArray alarms = store.data.getAsJsonArray("alarms");
        for (int i = alarms.size() - 1; i >= 0; i--) {
            JsonObject alarm = alarms.get(i).getAsJsonObject();
            boolean hit = deviceId >= 0 ? alarm.get("deviceid").getAsLong() == deviceId
                    : chosen.contains(alarm.get("alarmid").getAsString());
            if (hit) {
                visibleDevice(request, alarm.get("deviceid").getAsLong());
                alarms.remove(i);
            }
        }
        return ok();
    }

    /** Every alarm of the signed-in customer's devices marked read. */
    private JsonObject readAllAlarms(Request request) {
        for (JsonObject alarm : store.list("alarms")) {
            if (store.isUnder(alarm.get("customerid").getAsLong(), request.session.customerid())) {
                alarm.addProperty("isread", 1);
            }
        }
        return ok();
    }

    /** deviceid, radius: a circle fence of the device's owner around its last position. */
    private JsonObject quickGeofence(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        JsonObject fence = new JsonObject();
        fence.addProperty("geofenceid", nextId("geofences", "geofenceid"));
        fence.add("customerid", device.get("customerid"));
        fence.addProperty("geofencename", device.get("devicename").getAsString());
        fence.addProperty("geofencetype", 2);
        fence.addProperty("geofenceparam", device.get("lng") + "," + device.get("lat") + "," + request.longParam("radius"));
        fence.addProperty("color", "#3F51B5");
        fence.addProperty("speed", "");
        fence.addProperty("usetimes", "0:00,23:59;0:00,0:00;0:00,0:00");
        store.data.getAsJsonArray("geofences").add(fence);
        return ok(fence.get("geofenceid"));
    }

    /**
     * deviceid, cmd, param (JSON of the form's fields): the command id; a required field left
     * empty refuses it. The command joins the history as sent (status 1).
     */
    private JsonObject sendCommand(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        JsonObject form = com.google.gson.JsonParser.parseString(request.params.getOrDefault("param", "{}")).getAsJsonObject();
        StringBuilder cmd = new StringBuilder(request.param("cmd"));
        for (JsonObject command : store.where("commands", "cmd", cmd)) {
            for (com.google.gson.JsonElement field : command.getAsJsonArray("formdata")) {
                String name = field.getAsJsonObject().get("formname").getAsString();
                String value = form.has(name) ? form.get(name).getAsString() : "";
                if (value.isEmpty() && field.getAsJsonObject().get("require").getAsBoolean()) {
                    throw new Refusal(BAD_REQUEST, "Missing field: " + name);
                }
                cmd.append(',').append(value);
            }
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("cmdid", nextId("commandhistory", "cmdid"));
        sent.add("deviceid", device.get("deviceid"));
        sent.addProperty("cmd", cmd.toString());
        sent.addProperty("sendtime", Store.now());
        sent.addProperty("status", 1);
        sent.addProperty("response", "");
        store.data.getAsJsonArray("commandhistory").add(sent);
        return ok(sent.get("cmdid"));
    }

    /** cmdid: its status; the device answers a sent command at the first query (status 5). */
    private JsonObject commandStatus(Request request) {
        JsonObject sent = store.find("commandhistory", "cmdid", request.longParam("cmdid"));
        if (sent == null) {
            throw new Refusal(NOT_FOUND, "No such command");
        }
        visibleDevice(request, sent.get("deviceid").getAsLong());
        // Every status query marks the command answered (5) and sets its reply to the command
        // followed by " OK". No device is asked here, so this answer is fixed rather than a
        // device's real reply.
        sent.addProperty("status", 5);
        sent.addProperty("response", sent.get("cmd").getAsString() + " OK");
        return ok(sent);
    }

    /** deviceid, begintime, endtime: "lng,lat,time,speed,course;..." of the track points in the window. */
    private JsonObject playback(Request request) {
        long deviceId = visibleDevice(request, request.longParam("deviceid")).get("deviceid").getAsLong();
        long begin = request.longParam("begintime");
        long end = request.longParam("endtime");
        StringBuilder points = new StringBuilder();
        for (JsonObject point : store.where("tracks", "deviceid", deviceId)) {
            long time = point.get("gpstime").getAsLong();
            if (time > begin && time <= end) {
                points.append(points.length() > 0 ? ";" : "").append(point.get("lng")).append(',').append(point.get("lat"))
                        .append(',').append(time).append(',').append(point.get("speed")).append(',').append(point.get("course"));
            }
        }
        return ok(new JsonPrimitive(points.toString()));
    }

    /** deviceid: the device's details (DeviceEntry). */
    private JsonObject deviceDetail(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        JsonObject record = new JsonObject();
        record.add("name", device.get("devicename"));
        record.add("imei", device.get("imei"));
        record.add("carnum", device.get("carnumber"));
        record.add("simcard", device.get("simcard"));
        record.add("icontype", device.get("icontype"));
        record.addProperty("optimistic", device.has("optimistic") ? device.get("optimistic").getAsInt() : 0);
        record.addProperty("lifelong", device.has("lifelong") ? 1 : 0);
        record.addProperty("available", device.get("expiretime").getAsLong() > Store.now());
        return ok(record);
    }

    /** deviceid, devicename, carnumber, simcard, icontype, optimistic: saved. */
    private JsonObject editDevice(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        if (request.param("devicename").trim().isEmpty()) {
            throw new Refusal(BAD_REQUEST, "Empty device name");
        }
        for (String field : new String[]{"devicename", "carnumber", "simcard"}) {
            device.addProperty(field, request.param(field));
        }
        device.addProperty("icontype", request.longParam("icontype"));
        device.addProperty("optimistic", request.longParam("optimistic"));
        return ok();
    }

    /** deviceid: the OBD record of the device (ObdDataEntry, at the top of the reply). */
    private JsonObject obd(Request request) {
        JsonObject data = store.find("obd", "deviceid", visibleDevice(request, request.longParam("deviceid")).get("deviceid"));
        if (data == null) {
            throw new Refusal(NOT_FOUND, "No OBD data");
        }
        JsonObject reply = data.deepCopy();
        reply.remove("deviceid");
        reply.addProperty("errorcode", OK);
        return reply;
    }

    /** deviceid, sharename, begintime, endtime, remark: a new open link, its record. */
    private JsonObject newShareLink(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        if (request.longParam("endtime") <= request.longParam("begintime")) {
            throw new Refusal(BAD_REQUEST, "The link ends before it begins");
        }
        JsonObject link = new JsonObject();
        long id = nextId("sharelinks", "sharelinkid");
        link.addProperty("sharelinkid", id);
        link.add("deviceid", device.get("deviceid"));
        link.addProperty("sharename", request.param("sharename"));
        link.addProperty("createtime", Store.now());
        link.addProperty("begintime", request.longParam("begintime"));
        link.addProperty("endtime", request.longParam("endtime"));
        link.addProperty("url", "https://app2.fleetcloud.example/share?key=" + Long.toHexString(id * 7919));
        link.addProperty("remark", request.params.getOrDefault("remark", ""));
        link.addProperty("status", 1);
        store.data.getAsJsonArray("sharelinks").add(link);
        return ok(link);
    }

    /** sharelinkid, status: the link switched on (1) or off (0). */
    private JsonObject shareLinkStatus(Request request) {
        JsonObject link = store.find("sharelinks", "sharelinkid", request.longParam("sharelinkid"));
        if (link == null) {
            throw new Refusal(NOT_FOUND, "No such link");
        }
        visibleDevice(request, link.get("deviceid").getAsLong());
        link.addProperty("status", request.longParam("status"));
        return ok();
    }

    /** deviceid: its alert settings (DeviceAlertSettingsEntry); all off until saved. */
    private JsonObject alertSettings(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        if (!device.has("alertsettings")) {
            JsonObject settings = new JsonObject();
            for (String flag : new String[]{"speeding", "accon", "accoff", "dooropen", "doorclose", "oilsteal", "refuel",
                    "parking", "accidle", "offline", "restricteddriving"}) {
                settings.addProperty(flag, 0);
            }
            settings.addProperty("speedingvalue", device.get("overspeed").getAsString());
            settings.addProperty("parkingvalue", 0);
            settings.addProperty("accidlevalue", 0);
            settings.addProperty("restricteddrivingtime", "");
            device.add("alertsettings", settings);
        }
        return device.getAsJsonObject("alertsettings");
    }

    /** deviceid and a switch (and its value): one alert setting saved. */
    private JsonObject saveAlert(Request request, String flag, String switchParam, String valueField, String valueParam) {
        JsonObject settings = alertSettings(request);
        settings.addProperty(flag, request.longParam(switchParam));
        if (valueField != null && request.params.containsKey(valueParam)) {
            settings.addProperty(valueField, request.param(valueParam));
        }
        return ok();
    }

    /** deviceid: every fence of the device's owner with its bindings (DeviceBindEfenceEntry). */
    private JsonObject deviceFences(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        JsonArray records = new JsonArray();
        for (JsonObject fence : store.where("geofences", "customerid", device.get("customerid"))) {
            JsonObject record = new JsonObject();
            record.add("geofenceid", fence.get("geofenceid"));
            record.add("geofencename", fence.get("geofencename"));
            addBindFlags(record, fence, device.get("deviceid"));
            records.add(record);
        }
        return ok(records);
    }

    /** deviceid, inids, outids, speedids ("1,2"): the fences that alert for the device. */
    private JsonObject bindFences(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        for (JsonObject fence : store.where("geofences", "customerid", device.get("customerid"))) {
            saveBind(request, fence, device.get("deviceid"), fence.get("geofenceid").getAsString());
        }
        return ok();
    }

    private long nextId(String list, String key) {
        long max = 0;
        for (JsonObject record : store.list(list)) {
            max = record.has(key) ? Math.max(max, record.get(key).getAsLong()) : max;
        }
        return max + 1;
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
        record.remove("alertsettings");
        record.remove("fences");
        long now = Store.now();
        long reported = device.get("speed").getAsDouble() == -9 ? 0 : now - device.get("minutesago").getAsLong() * 60000;
        record.addProperty("gpstime", reported);
        record.addProperty("systime", reported);
        record.addProperty("hearttime", reported);
        record.addProperty("validate", device.get("expiretime").getAsLong() > now);
        return record;
    }
}
