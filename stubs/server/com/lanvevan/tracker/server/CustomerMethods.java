// Stands in for the customer methods of the tracking platform's App2Service, which commands real
// devices and cannot be had here: the signed-in customer's profile and settings, the customer
// tree and search, geofences with their bound devices, messages, points of interest, reports,
// feedback, support contacts and service provider.
package com.lanvevan.tracker.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CustomerMethods extends Methods {

    public CustomerMethods(Store store) {
        super(store);
    }

    @Override
    public void register(Map<String, Handler> table) {
        table.put("supportcallList", request -> ok(store.data.get("supportcalls")));
        table.put("poiList", request -> ok(array(store.where("pois", "customerid", request.session.customerid()))));
        table.put("addPoi", this::savePoi);
        table.put("editPoi", this::savePoi);
        table.put("deletePoi", request -> remove("pois", poi(request)));
        table.put("unreadMessageCount", this::unreadMessageCount);
        table.put("messageList", this::messageList);
        table.put("messageDetail", request -> ok(message(request)));
        table.put("readMessage", this::readMessage);
        table.put("deleteMessage", request -> remove("messages", message(request)));
        table.put("editprofile", this::editProfile);
        table.put("editPortrait", this::editPortrait);
        table.put("myProviderInfo", this::providerInfo);
        table.put("feedback", this::feedback);
        table.put("alertmeta", request -> ok(store.data.get("alertmeta")));
        table.put("alarmsettings", request -> ok(notifySettings(request)));
        table.put("saveAlarmSettings", this::saveAlarmSettings);
        table.put("getCustomerSettings", request -> ok(settings(request)));
        table.put("setCustomerSettings", this::saveSettings);
        table.put("subCustomerList", this::subCustomers);
        table.put("searchcustomertree", this::searchTree);
        table.put("search", this::search);
        table.put("customerGeofenceList", this::geofences);
        table.put("newCustomerGeofence", this::saveGeofence);
        table.put("editCustomerGeofence", this::saveGeofence);
        table.put("deleteefence", this::deleteGeofence);
        table.put("geofenceBindDevices", this::boundDevices);
        table.put("updateGeofenceBindDevices", this::bindDevices);
        table.put("reportTaskList", request -> ok(array(store.where("reporttasks", "customerid", request.session.customerid()))));
        table.put("newReportTask", this::newReportTask);
        table.put("reportFileList", request -> ok(array(store.where("reportfiles", "customerid", request.session.customerid()))));
        table.put("/download/report/file", this::reportFile);
    }

    private JsonObject unreadMessageCount(Request request) {
        int count = 0;
        for (JsonObject message : store.where("messages", "customerid", request.session.customerid())) {
            count += message.get("isread").getAsInt() == 0 ? 1 : 0;
        }
        return ok(new JsonPrimitive(count));
    }

    /** fromtime ("0" for the first page) and count: the messages created before it, newest first. */
    private JsonObject messageList(Request request) {
        long from = request.longParam("fromtime");
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject message : store.where("messages", "customerid", request.session.customerid())) {
            if (from == 0 || message.get("createtime").getAsLong() < from) {
                page.add(message);
            }
        }
        page.sort((a, b) -> Long.compare(b.get("createtime").getAsLong(), a.get("createtime").getAsLong()));
        return ok(array(page.subList(0, Math.min(page.size(), (int) request.longParam("count")))));
    }

    private JsonObject readMessage(Request request) {
        message(request).addProperty("isread", 1);
        return ok();
    }

    /** The signed-in customer's message "messageid". */
    private JsonObject message(Request request) {
        JsonObject message = store.find("messages", "id", request.longParam("messageid"));
        if (message == null || message.get("customerid").getAsLong() != request.session.customerid()) {
            throw new Refusal(NOT_FOUND, "No such message");
        }
        return message;
    }

    /** poiname, lat, lng, icon; with poiid the signed-in customer's POI is changed, else one is added. */
    private JsonObject savePoi(Request request) {
        JsonObject poi = request.params.containsKey("poiid") ? poi(request) : added("pois", "poiid", request);
        poi.addProperty("poiname", request.param("poiname"));
        poi.addProperty("lat", Double.parseDouble(request.param("lat")));
        poi.addProperty("lng", Double.parseDouble(request.param("lng")));
        poi.addProperty("icon", request.longParam("icon"));
        return ok(poi);
    }

    private JsonObject poi(Request request) {
        JsonObject poi = store.find("pois", "poiid", request.longParam("poiid"));
        if (poi == null || poi.get("customerid").getAsLong() != request.session.customerid()) {
            throw new Refusal(NOT_FOUND, "No such POI");
        }
        return poi;
    }

    /** customername, contact, phone, email, address of the signed-in customer. */
    private JsonObject editProfile(Request request) {
        JsonObject account = customerAccount(request);
        account.addProperty("name", request.param("customername"));
        for (String key : new String[]{"contact", "phone", "email", "address"}) {
            account.addProperty(key, request.param(key));
        }
        return ok();
    }

    /** The image file "portrait": kept and served at the server's own address, which the profile's portrait names. */
    private JsonObject editPortrait(Request request) {
        byte[] image = request.files.get("portrait");
        if (image == null || image.length == 0) {
            throw new Refusal(BAD_REQUEST, "Missing file: portrait");
        }
        JsonObject account = customerAccount(request);
        account.addProperty("portraitsize", image.length);
        String path = String.format(Locale.US, "/portrait/%d-%d.jpg", account.get("customerid").getAsLong(), Store.now());
        store.files.put(path, image);
        account.addProperty("portrait", store.baseUrl + path);
        return ok();
    }

    /** ServerInfoEntry: the customer above the signed-in one, or the platform's own provider at the top. */
    private JsonObject providerInfo(Request request) {
        JsonObject parent = store.customer(store.customer(request.session.customerid()).get("parentid").getAsLong());
        if (parent == null) {
            return ok(store.data.get("provider"));
        }
        JsonObject record = new JsonObject();
        record.add("customername", parent.get("name"));
        for (String key : new String[]{"contact", "phone", "email", "address", "portrait", "webdomain"}) {
            record.add(key, parent.get(key));
        }
        return ok(record);
    }

    /** content: kept with the customer and time, for those allowed to send feedback. */
    private JsonObject feedback(Request request) {
        JsonObject account = customerAccount(request);
        if (!account.get("canfeedback").getAsBoolean()) {
            throw new Refusal(NOT_FOUND, "Feedback is not offered");
        }
        JsonObject feedback = added("feedbacks", "feedbackid", request);
        feedback.addProperty("content", request.param("content"));
        feedback.addProperty("createtime", Store.now());
        return ok();
    }

    /** ArmSettingEntry's record: the customer's "notify" settings, one '0'/'1' per alertmeta type. */
    private JsonObject notifySettings(Request request) {
        JsonObject account = customerAccount(request);
        if (!account.has("notify")) {
            JsonObject notify = new JsonObject();
            notify.addProperty("notifyswitch", 1);
            notify.addProperty("vibrate", 1);
            notify.addProperty("warnallday", 1);
            notify.addProperty("begintime", "08:00");
            notify.addProperty("endtime", "20:00");
            char[] all = new char[store.data.getAsJsonArray("alertmeta").size()];
            Arrays.fill(all, '1');
            notify.addProperty("alarmsettings", new String(all));
            account.add("notify", notify);
        }
        return account.getAsJsonObject("notify");
    }

    /** notifyswitch, vibrate, warnallday, begintime, endtime and alarms (the '0'/'1' string). */
    private JsonObject saveAlarmSettings(Request request) {
        JsonObject notify = notifySettings(request);
        String alarms = request.param("alarms");
        if (!alarms.matches("[01]{" + store.data.getAsJsonArray("alertmeta").size() + "}")) {
            throw new Refusal(BAD_REQUEST, "Bad alarms: " + alarms);
        }
        for (String key : new String[]{"notifyswitch", "vibrate", "warnallday"}) {
            notify.addProperty(key, request.longParam(key));
        }
        notify.addProperty("begintime", request.param("begintime"));
        notify.addProperty("endtime", request.param("endtime"));
        notify.addProperty("alarmsettings", alarms);
        return ok();
    }

    /** CustomSettingsEntry's record: the customer's units and idle setting. */
    private JsonObject settings(Request request) {
        JsonObject account = customerAccount(request);
        if (!account.has("settings")) {
            JsonObject settings = new JsonObject();
            for (String key : new String[]{"distance", "capacity", "temperature", "pressure"}) {
                settings.addProperty(key, 1);
            }
            settings.addProperty("accidle", 0);
            account.add("settings", settings);
        }
        return account.getAsJsonObject("settings");
    }

    /** capacity, distance, temperature, pressure, accidle. */
    private JsonObject saveSettings(Request request) {
        JsonObject settings = settings(request);
        for (String key : new String[]{"capacity", "distance", "temperature", "pressure", "accidle"}) {
            settings.addProperty(key, request.longParam(key));
        }
        return ok();
    }

    /** customerid: its sub-customers (SubCustomerEntry). */
    private JsonObject subCustomers(Request request) {
        long customerId = request.longParam("customerid");
        visibleCustomer(request, customerId);
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject customer : store.where("customers", "parentid", customerId)) {
            records.add(treeRecord(customer));
        }
        return ok(array(records));
    }

    /** key: the customers below the signed-in one whose name or account holds it (SubCustomerEntry). */
    private JsonObject searchTree(Request request) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject customer : matchingCustomers(request)) {
            records.add(treeRecord(customer));
        }
        return ok(array(records));
    }

    /** key and type (1 customers: id, name, account; 2 devices: id, name, imei) in the signed-in tree. */
    private JsonObject search(Request request) {
        List<JsonObject> records = new ArrayList<>();
        if (request.longParam("type") == 1) {
            for (JsonObject customer : matchingCustomers(request)) {
                records.add(searchRecord(customer.get("customerid"), customer.get("name"), "account", customer.get("account")));
            }
        } else {
            String key = key(request);
            for (JsonObject device : store.list("devices")) {
                if (store.isUnder(device.get("customerid").getAsLong(), request.session.customerid())
                        && (contains(device, "devicename", key) || contains(device, "imei", key))) {
                    records.add(searchRecord(device.get("deviceid"), device.get("devicename"), "imei", device.get("imei")));
                }
            }
        }
        return ok(array(records));
    }

    /** customerid: that customer's geofences (CustomerGeofenceListEntry). */
    private JsonObject geofences(Request request) {
        long customerId = request.longParam("customerid");
        visibleCustomer(request, customerId);
        return ok(array(store.where("geofences", "customerid", customerId)));
    }

    /**
     * geofencename, geofencetype (2 circle "lng,lat,radius" of 200..5000 m, 3 polygon of at
     * least 3 "lng,lat" points), geofenceparam, speed, usetimes; with customerid a new fence
     * (the reply carries its "geofenceid"), with geofenceid and color a change.
     */
    private JsonObject saveGeofence(Request request) {
        JsonObject fence;
        if (request.method.equals("newCustomerGeofence")) {
            visibleCustomer(request, request.longParam("customerid"));
            fence = added("geofences", "geofenceid", request);
            fence.addProperty("customerid", request.longParam("customerid"));
            fence.addProperty("color", "#3F51B5");
        } else {
            fence = geofence(request);
            fence.addProperty("color", request.param("color"));
        }
        long type = request.longParam("geofencetype");
        String[] parts = request.param("geofenceparam").split(";");
        boolean valid = type == 2 ? parts.length == 1 && parts[0].split(",").length == 3
                && Double.parseDouble(parts[0].split(",")[2]) >= 200 && Double.parseDouble(parts[0].split(",")[2]) <= 5000
                : type == 3 && parts.length >= 3;
        if (!valid) {
            throw new Refusal(BAD_REQUEST, "Bad geofence: " + request.param("geofenceparam"));
        }
        fence.addProperty("geofencename", request.param("geofencename"));
        fence.addProperty("geofencetype", type);
        fence.addProperty("geofenceparam", request.param("geofenceparam"));
        fence.addProperty("speed", request.param("speed"));
        fence.addProperty("usetimes", request.param("usetimes"));
        JsonObject reply = ok();
        reply.add("geofenceid", fence.get("geofenceid"));
        return reply;
    }

    private JsonObject deleteGeofence(Request request) {
        JsonObject fence = geofence(request);
        store.data.getAsJsonArray("fencebinds").asList().removeIf(bind -> bind.getAsJsonObject().get("geofenceid").equals(fence.get("geofenceid")));
        return remove("geofences", fence);
    }

    /** geofenceid: the devices of the fence's customer with their enter, exit and speed flags. */
    private JsonObject boundDevices(Request request) {
        JsonObject fence = geofence(request);
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject device : store.where("devices", "customerid", fence.get("customerid"))) {
            JsonObject record = new JsonObject();
            record.add("deviceid", device.get("deviceid"));
            record.add("devicename", device.get("devicename"));
            addBindFlags(record, fence, device.get("deviceid"));
            records.add(record);
        }
        return ok(array(records));
    }

    /** geofenceid, inids, outids, speedids (comma-separated device ids): the fence's binds. */
    private JsonObject bindDevices(Request request) {
        JsonObject fence = geofence(request);
        for (JsonObject device : store.where("devices", "customerid", fence.get("customerid"))) {
            saveBind(request, fence, device.get("deviceid"), device.get("deviceid").getAsString());
        }
        return ok();
    }

    /** reporttype, deviceids ("-1" all), runtype, format (1 Excel, 2 PDF): the task, and a single run's file. */
    private JsonObject newReportTask(Request request) {
        JsonObject task = added("reporttasks", "taskid", request);
        for (String key : new String[]{"reporttype", "runtype", "format"}) {
            task.addProperty(key, request.longParam(key));
        }
        task.addProperty("deviceids", request.param("deviceids"));
        task.addProperty("createtime", Store.now());
        if (request.longParam("runtype") == 2) {
            JsonObject file = added("reportfiles", "fileid", request);
            file.add("format", task.get("format"));
            file.add("reporttype", task.get("reporttype"));
            file.add("deviceids", task.get("deviceids"));
            file.addProperty("filename", "report-" + file.get("fileid").getAsString()
                    + (request.longParam("format") == 2 ? ".pdf" : ".xlsx"));
            file.add("createtime", task.get("createtime"));
        }
        return ok(task);
    }

    /** fileid: the file's contents, here its record as JSON. */
    private JsonObject reportFile(Request request) {
        JsonObject file = store.find("reportfiles", "fileid", request.longParam("fileid"));
        if (file == null || file.get("customerid").getAsLong() != request.session.customerid()) {
            throw new Refusal(NOT_FOUND, "No such file");
        }
        return ok(file);
    }

    /** The signed-in customer's record (refused for a device login). */
    private JsonObject customerAccount(Request request) {
        if (request.session.device) {
            throw new Refusal(NOT_FOUND, "Not a customer");
        }
        return request.session.account;
    }

    private JsonObject geofence(Request request) {
        JsonObject fence = store.find("geofences", "geofenceid", request.longParam("geofenceid"));
        if (fence == null) {
            throw new Refusal(NOT_FOUND, "No such geofence");
        }
        visibleCustomer(request, fence.get("customerid").getAsLong());
        return fence;
    }

    /** A new record of the signed-in customer in a list, with the next free id. */
    private JsonObject added(String list, String idKey, Request request) {
        long id = 1;
        for (JsonObject record : store.list(list)) {
            id = Math.max(id, record.get(idKey).getAsLong() + 1);
        }
        JsonObject record = new JsonObject();
        record.addProperty(idKey, id);
        record.addProperty("customerid", request.session.customerid());
        store.data.getAsJsonArray(list).add(record);
        return record;
    }

    private JsonObject remove(String list, JsonObject record) {
        store.data.getAsJsonArray(list).remove(record);
        return ok();
    }

    private String key(Request request) {
        return request.param("key").toLowerCase(Locale.ROOT);
    }

    private static boolean contains(JsonObject record, String field, String key) {
        return record.get(field).getAsString().toLowerCase(Locale.ROOT).contains(key);
    }

    /** The customers below the signed-in one (not itself) whose name or account holds the key. */
    private List<JsonObject> matchingCustomers(Request request) {
        String key = key(request);
        long self = request.session.customerid();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject customer : store.list("customers")) {
            long id = customer.get("customerid").getAsLong();
            if (id != self && store.isUnder(id, self) && (contains(customer, "name", key) || contains(customer, "account", key))) {
                found.add(customer);
            }
        }
        return found;
    }

    private JsonObject treeRecord(JsonObject customer) {
        JsonObject record = new JsonObject();
        record.add("customerid", customer.get("customerid"));
        record.add("name", customer.get("name"));
        record.addProperty("haschild", !store.where("customers", "parentid", customer.get("customerid")).isEmpty());
        return record;
    }

    private static JsonObject searchRecord(JsonElement id, JsonElement name, String key, JsonElement value) {
        JsonObject record = new JsonObject();
        record.add("id", id);
        record.add("name", name);
        record.add(key, value);
        return record;
    }
}
