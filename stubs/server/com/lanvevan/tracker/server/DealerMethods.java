// Stands in for the dealer methods of the tracking platform's App2Service, which commands real
// devices and cannot be had here: the dealer's summary, sub-customers, devices (move, sell,
// recharge, import, accounts), recharge and import cards with their history, and search.
package com.lanvevan.tracker.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DealerMethods extends Methods {
    /** Result codes of the dealer methods with texts in the app. */
    public static final int LIFELONG = 20042;
    public static final int VIRTUAL = 20044;
    /** MD5 of "123456", the password a reset or a new device account gets. */
    public static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
    /** Card types (pointtype) and operations of the card history. */
    private static final String[] POINTS = {null, "importpoint", "yearrechargepoint", "zsrechargepoint", "zsimportpoint"};
    private static final int TRANSFER_OUT = 2, USE = 3, TRANSFER_IN = 4;
    private static final long LIFELONG_TIME =
            LocalDateTime.of(2099, 12, 31, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

    public DealerMethods(Store store) {
        super(store);
    }

    @Override
    public void register(Map<String, Handler> table) {
        table.put("summaryinfo", this::summary);
        table.put("cardbalance", r -> ok(balance(visibleCustomer(r, r.longParam("customerid")))));
        table.put("subCustomerList", this::subCustomers);
        table.put("subCustomerList2", this::allSubCustomers);
        Handler ownProfile = table.get("myprofile");
        table.put("myprofile", r -> r.params.containsKey("customerid") ? profile(r) : ownProfile.handle(r));
        Handler ownEdit = table.get("editprofile");
        table.put("editprofile", r -> r.params.containsKey("customerid") || ownEdit == null ? editProfile(r) : ownEdit.handle(r));
        table.put("deletecustomer", this::deleteCustomer);
        table.put("resetcustomerpasswd", r -> password(subCustomer(r, r.longParam("customerid")), MD5_123456));
        table.put("setPassword", r -> password(r.params.containsKey("deviceid") ? visibleDevice(r, r.longParam("deviceid"))
                : subCustomer(r, r.longParam("customerid")), r.param("passwd")));
        table.put("newcustomer", this::newCustomer);
        table.put("movecustomer", this::moveCustomer);
        table.put("devicedetailbyid", this::deviceDetail);
        table.put("editdevicebydealer", this::editDevice);
        table.put("relationshipByDeviceId", this::relationship);
        table.put("movedevice", r -> moveDevices(r, Collections.singletonList(visibleDevice(r, r.longParam("deviceid"))), false));
        table.put("selldevice", r -> moveDevices(r, Collections.singletonList(visibleDevice(r, r.longParam("deviceid"))), true));
        table.put("batchmovedevices", r -> moveDevices(r, devicesByImei(r), false));
        table.put("batchselldevices", r -> moveDevices(r, devicesByImei(r), true));
        table.put("recharge", r -> recharge(r, Collections.singletonList(visibleDevice(r, r.longParam("deviceid")))));
        table.put("batchrechargedevice", r -> recharge(r, devicesByImei(r)));
        table.put("createDeviceAccount", this::createDeviceAccount);
        table.put("resetdevicepasswd", r -> password(visibleDevice(r, r.longParam("deviceid")), MD5_123456));
        table.put("devicetypes", r -> ok(store.data.get("devicetypes")));
        table.put("importdevice", this::importDevices);
        table.put("changelifelongimei", this::changeImei);
        table.put("pointMoveAll", this::movePointsAll);
        table.put("moverechargepoint", this::moveRechargePoints);
        table.put("pointhistory", this::pointHistory);
        table.put("pointhistorydetail", this::historyDetail);
        table.put("search", this::search);
    }

    /** customerid: device counts of its tree (all, its own stock, expired) and its card balances. */
    private JsonObject summary(Request request) {
        JsonObject customer = visibleCustomer(request, request.longParam("customerid"));
        long id = customer.get("customerid").getAsLong();
        int total = 0, stock = 0, expired = 0;
        for (JsonObject device : treeDevices(id)) {
            total++;
            stock += device.get("customerid").getAsLong() == id ? 1 : 0;
            expired += device.get("expiretime").getAsLong() <= Store.now() ? 1 : 0;
        }
        JsonObject record = balance(customer);
        record.addProperty("totaldevicecount", total);
        record.addProperty("stockcount", stock);
        record.addProperty("expiredcount", expired);
        return ok(record);
    }

    /** CardBalanceEntry's record: -1 for the cards a customer cannot hold (no dealer, or no import right). */
    private JsonObject balance(JsonObject customer) {
        JsonObject card = store.find("cards", "customerid", customer.get("customerid"));
        boolean dealer = customer.get("customertype").getAsInt() == 1;
        JsonObject record = new JsonObject();
        for (int type = 1; type < POINTS.length; type++) {
            boolean held = dealer && (type == 2 || type == 3 || customer.get("canimportdevice").getAsBoolean());
            record.addProperty(POINTS[type], !held ? -1 : card == null ? 0 : card.get(POINTS[type]).getAsDouble());
        }
        return record;
    }

    /** customerid: its direct sub-customers (SubCustomerEntry). */
    private JsonObject subCustomers(Request request) {
        long id = visibleCustomer(request, request.longParam("customerid")).get("customerid").getAsLong();
        JsonArray records = new JsonArray();
        for (JsonObject child : store.where("customers", "parentid", id)) {
            JsonObject record = fields(child, "customerid", "name");
            record.addProperty("haschild", !store.where("customers", "parentid", child.get("customerid")).isEmpty());
            records.add(record);
        }
        return ok(records);
    }

    /** customerid: every customer below it, at any depth (SubCustomerListEntry). */
    private JsonObject allSubCustomers(Request request) {
        long id = visibleCustomer(request, request.longParam("customerid")).get("customerid").getAsLong();
        JsonArray records = new JsonArray();
        for (JsonObject customer : store.list("customers")) {
            if (customer.get("customerid").getAsLong() != id && store.isUnder(customer.get("customerid").getAsLong(), id)) {
                records.add(fields(customer, "customerid", "name", "account", "customertype"));
            }
        }
        return ok(records);
    }

    /** customerid: a visible customer's profile (UserInfoEntry). */
    private JsonObject profile(Request request) {
        JsonObject customer = visibleCustomer(request, request.longParam("customerid"));
        JsonObject record = fields(customer, "account", "contact", "phone", "telephone", "email", "address",
                "portrait", "customertype", "isread", "timezone");
        record.add("customername", customer.get("name"));
        return ok(record);
    }

    /** customerid (else the signed-in account) and the profile fields sent; customername is the name. */
    private JsonObject editProfile(Request request) {
        JsonObject customer = request.params.containsKey("customerid")
                ? visibleCustomer(request, request.longParam("customerid")) : request.session.account;
        for (String key : new String[]{"contact", "phone", "telephone", "email", "address"}) {
            if (request.params.containsKey(key)) {
                customer.addProperty(key, request.params.get(key));
            }
        }
        if (request.params.containsKey("customername")) {
            customer.addProperty("name", request.param("customername"));
        }
        for (String key : new String[]{"isread", "customertype", "timezone"}) {
            if (request.params.containsKey(key)) {
                customer.addProperty(key, request.longParam(key));
            }
        }
        return ok();
    }

    /** customerid: a sub-customer without sub-customers or devices of its own. */
    private JsonObject deleteCustomer(Request request) {
        JsonObject customer = subCustomer(request, request.longParam("customerid"));
        long id = customer.get("customerid").getAsLong();
        if (!store.where("customers", "parentid", id).isEmpty() || !store.where("devices", "customerid", id).isEmpty()) {
            throw new Refusal(BAD_REQUEST, "The customer still has customers or devices");
        }
        store.data.getAsJsonArray("customers").remove(customer);
        return ok();
    }

    /** customerid (the parent), account, passwd (MD5), customername, contact, ..., customertype, timezone. */
    private JsonObject newCustomer(Request request) {
        long parent = visibleCustomer(request, request.longParam("customerid")).get("customerid").getAsLong();
        if (store.find("customers", "account", request.param("account")) != null) {
            throw new Refusal(BAD_REQUEST, "The account is taken");
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("customerid", nextId("customers", "customerid"));
        customer.addProperty("parentid", parent);
        customer.addProperty("account", request.param("account"));
        customer.addProperty("passwd", request.param("passwd"));
        customer.addProperty("name", request.param("customername"));
        for (String key : new String[]{"contact", "phone", "telephone", "email", "address"}) {
            customer.addProperty(key, request.param(key));
        }
        customer.addProperty("customertype", request.longParam("customertype"));
        customer.addProperty("timezone", request.longParam("timezone"));
        customer.addProperty("portrait", "");
        customer.addProperty("isread", 0);
        for (String key : new String[]{"canfeedback", "canimportdevice", "canmoveimportpoint"}) {
            customer.addProperty(key, false);
        }
        store.data.getAsJsonArray("customers").add(customer);
        return ok();
    }

    /** customerid under parentid; a customer cannot go below itself. */
    private JsonObject moveCustomer(Request request) {
        JsonObject customer = subCustomer(request, request.longParam("customerid"));
        long parent = visibleCustomer(request, request.longParam("parentid")).get("customerid").getAsLong();
        if (store.isUnder(parent, customer.get("customerid").getAsLong())) {
            throw new Refusal(BAD_REQUEST, "A customer cannot move below itself");
        }
        customer.addProperty("parentid", parent);
        return ok();
    }

    /** deviceid: DeviceEntry's record. */
    private JsonObject deviceDetail(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        JsonObject record = fields(device, "imei", "simcard", "icontype");
        record.add("name", device.get("devicename"));
        record.add("carnum", device.get("carnumber"));
        record.addProperty("optimistic", device.has("optimistic") ? device.get("optimistic").getAsInt() : 0);
        record.addProperty("lifelong", device.has("lifelong") ? 1 : 0);
        record.addProperty("available", device.get("expiretime").getAsLong() > Store.now());
        return ok(record);
    }

    /** deviceid, devicename, carnumber, simcard, icontype, optimistic. */
    private JsonObject editDevice(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        for (String key : new String[]{"devicename", "carnumber", "simcard"}) {
            device.addProperty(key, request.param(key));
        }
        device.addProperty("icontype", request.longParam("icontype"));
        device.addProperty("optimistic", request.longParam("optimistic"));
        return ok();
    }

    /** deviceid: the customers from the signed-in one down to the device's owner (DeviceParentListEntry). */
    private JsonObject relationship(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        List<JsonObject> chain = new ArrayList<>();
        long top = request.session.customerid();
        for (JsonObject c = store.customer(device.get("customerid").getAsLong()); ; c = store.customer(c.get("parentid").getAsLong())) {
            chain.add(0, fields(c, "customerid", "name", "account"));
            if (c.get("customerid").getAsLong() == top) {
                break;
            }
        }
        return ok(array(chain));
    }

    /** customerid: the new owner of the devices; a sale to a virtual account is refused. */
    private JsonObject moveDevices(Request request, List<JsonObject> devices, boolean sell) {
        JsonObject target = visibleCustomer(request, request.longParam("customerid"));
        if (sell && target.get("customertype").getAsInt() == 3) {
            throw new Refusal(VIRTUAL, "A virtual account cannot take a sale");
        }
        for (JsonObject device : devices) {
            device.add("customerid", target.get("customerid"));
            device.addProperty("groupid", 0);
        }
        return ok();
    }

    /** cardtype 2 (a year) or 3 (lifelong): one of the signed-in dealer's cards per device; lifelong devices are refused. */
    private JsonObject recharge(Request request, List<JsonObject> devices) {
        int type = (int) request.longParam("cardtype");
        if (type != 2 && type != 3) {
            throw new Refusal(BAD_REQUEST, "Not a recharge card: " + type);
        }
        for (JsonObject device : devices) {
            if (device.has("lifelong")) {
                throw new Refusal(LIFELONG, "Lifelong device: " + device.get("imei").getAsString());
            }
        }
        JsonObject card = spend(request, type, devices.size());
        for (JsonObject device : devices) {
            long before = device.get("expiretime").getAsLong();
            long after = type == 3 ? LIFELONG_TIME : Instant.ofEpochMilli(Math.max(before, Store.now()))
                    .atZone(ZoneId.systemDefault()).plusYears(1).toInstant().toEpochMilli();
            if (type == 3) {
                device.addProperty("lifelong", 1);
            }
            device.addProperty("expiretime", after);
            JsonObject entry = history(request.session.customerid(), type, USE, 1, card, "", "");
            entry.add("imei", device.get("imei"));
            entry.addProperty("timebeforerecharge", before);
            entry.addProperty("timeafterecharge", after);
        }
        return ok();
    }

    /** deviceid: the device may sign in by its IMEI with the password 123456 (CreateDeviceAccountEntry). */
    private JsonObject createDeviceAccount(Request request) {
        JsonObject device = visibleDevice(request, request.longParam("deviceid"));
        device.addProperty("passwd", MD5_123456);
        JsonObject record = new JsonObject();
        record.add("account", device.get("imei"));
        record.addProperty("password", "123456");
        return ok(record);
    }

    /** customerid, devicetype (typeid), cardtype 1 (a year) or 4 (lifelong), imeis: new devices, a card each. */
    private JsonObject importDevices(Request request) {
        long owner = visibleCustomer(request, request.longParam("customerid")).get("customerid").getAsLong();
        JsonObject deviceType = null;
        for (JsonObject t : store.list("devicetypes")) {
            deviceType = t.get("typeid").getAsLong() == request.longParam("devicetype") ? t : deviceType;
        }
        int type = (int) request.longParam("cardtype");
        String[] imeis = request.param("imeis").split(",");
        if (deviceType == null || (type != 1 && type != 4)) {
            throw new Refusal(BAD_REQUEST, "No such device or card type");
        }
        for (String imei : imeis) {
            if (store.find("devices", "imei", imei) != null) {
                throw new Refusal(BAD_REQUEST, "IMEI in use: " + imei);
            }
        }
        JsonObject card = spend(request, type, imeis.length);
        for (String imei : imeis) {
            JsonObject device = new JsonObject();
            device.addProperty("deviceid", nextId("devices", "deviceid"));
            device.addProperty("customerid", owner);
            device.addProperty("devicename", imei.substring(Math.max(0, imei.length() - 6)));
            device.addProperty("imei", imei);
            device.add("devicetype", deviceType.get("typename"));
            for (String key : new String[]{"carnumber", "simcard", "battery"}) {
                device.addProperty(key, "");
            }
            for (String key : new String[]{"groupid", "overspeed", "onlinetime", "minutesago", "lat", "lng",
                    "course", "hasobddata", "odometer"}) {
                device.addProperty(key, 0);
            }
            for (String key : new String[]{"accstatus", "defencestatus", "doorstatus"}) {
                device.addProperty(key, -1);
            }
            device.addProperty("icontype", 22);
            device.addProperty("speed", -9);
            if (type == 4) {
                device.addProperty("lifelong", 1);
            }
            device.addProperty("expiretime", type == 4 ? LIFELONG_TIME
                    : Instant.now().atZone(ZoneId.systemDefault()).plusYears(1).toInstant().toEpochMilli());
            store.data.getAsJsonArray("devices").add(device);
        }
        history(request.session.customerid(), type, USE, imeis.length, card, "", "").addProperty("imeis", request.param("imeis"));
        return ok();
    }

    /** oldimei, newimei: a lifelong device takes a new IMEI that is not in use. */
    private JsonObject changeImei(Request request) {
        JsonObject device = store.find("devices", "imei", request.param("oldimei"));
        if (device == null) {
            throw new Refusal(NOT_FOUND, "No such device");
        }
        visibleDevice(request, device.get("deviceid").getAsLong());
        if (!device.has("lifelong") || store.find("devices", "imei", request.param("newimei")) != null) {
            throw new Refusal(BAD_REQUEST, "Not a lifelong device, or the new IMEI is in use");
        }
        device.addProperty("imei", request.param("newimei"));
        return ok();
    }

    /** customerid, importnumber, lifelongimportnumber, yearchargenumber, lifelongchargenumber, remark. */
    private JsonObject movePointsAll(Request request) {
        String[] params = {null, "importnumber", "yearchargenumber", "lifelongchargenumber", "lifelongimportnumber"};
        JsonObject target = cardTarget(request);
        long[] numbers = new long[POINTS.length];
        for (int type = 1; type < POINTS.length; type++) {
            numbers[type] = request.longParam(params[type]);
            if (numbers[type] < 0 || numbers[type] > card(request.session.customerid()).get(POINTS[type]).getAsDouble()) {
                throw new Refusal(BAD_REQUEST, "Not enough cards");
            }
        }
        for (int type = 1; type < POINTS.length; type++) {
            transfer(request, target, type, numbers[type]);
        }
        return ok();
    }

    /** customerid, number, type (2 a year, 3 lifelong), remark. */
    private JsonObject moveRechargePoints(Request request) {
        JsonObject target = cardTarget(request);
        int type = (int) request.longParam("type");
        long number = request.longParam("number");
        if ((type != 2 && type != 3) || number <= 0) {
            throw new Refusal(BAD_REQUEST, "No such card type or number");
        }
        transfer(request, target, type, number);
        return ok();
    }

    /** fromtime (0, or the createtime to page on from) and count: the signed-in customer's records, newest first. */
    private JsonObject pointHistory(Request request) {
        long from = request.longParam("fromtime");
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject entry : store.where("cardhistory", "customerid", request.session.customerid())) {
            if (from == 0 || entry.get("createtime").getAsLong() < from) {
                records.add(fields(entry, "historyid", "pointtype", "operationtype", "pointnumber", "createtime", "remark"));
            }
        }
        records.sort((a, b) -> Long.compare(b.get("createtime").getAsLong(), a.get("createtime").getAsLong()));
        return ok(array(records.subList(0, (int) Math.min(records.size(), request.longParam("count")))));
    }

    /** historyid: one record of the signed-in customer (CardHistoryDetailEntry). */
    private JsonObject historyDetail(Request request) {
        JsonObject entry = store.find("cardhistory", "historyid", request.longParam("historyid"));
        if (entry == null || entry.get("customerid").getAsLong() != request.session.customerid()) {
            throw new Refusal(NOT_FOUND, "No such record");
        }
        return ok(entry);
    }

    /** key and type (1 customers by name or account, 2 devices by name, IMEI or SIM) within the signed-in tree. */
    private JsonObject search(Request request) {
        String key = request.param("key").toUpperCase();
        long top = request.session.customerid();
        List<JsonObject> records = new ArrayList<>();
        if (request.longParam("type") == 1) {
            for (JsonObject c : store.list("customers")) {
                if (c.get("customerid").getAsLong() != top && store.isUnder(c.get("customerid").getAsLong(), top)
                        && matches(key, c, "name", "account")) {
                    JsonObject record = fields(c, "name", "account");
                    record.add("id", c.get("customerid"));
                    records.add(record);
                }
            }
        } else {
            for (JsonObject device : treeDevices(top)) {
                if (matches(key, device, "devicename", "imei", "simcard")) {
                    JsonObject record = fields(device, "imei");
                    record.add("id", device.get("deviceid"));
                    record.add("name", device.get("devicename"));
                    records.add(record);
                }
            }
        }
        return ok(array(records));
    }

    private static boolean matches(String key, JsonObject record, String... names) {
        for (String name : names) {
            if (record.get(name).getAsString().toUpperCase().contains(key)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject fields(JsonObject from, String... names) {
        JsonObject record = new JsonObject();
        for (String name : names) {
            record.add(name, from.get(name));
        }
        return record;
    }

    private static JsonObject password(JsonObject account, String md5) {
        account.addProperty("passwd", md5);
        return ok();
    }

    /** A customer strictly below the signed-in one. */
    private JsonObject subCustomer(Request request, long customerId) {
        if (customerId == request.session.customerid()) {
            throw new Refusal(BAD_REQUEST, "Not a sub-customer");
        }
        return visibleCustomer(request, customerId);
    }

    /** The sub-customer "customerid" that takes cards: a dealer. */
    private JsonObject cardTarget(Request request) {
        JsonObject target = subCustomer(request, request.longParam("customerid"));
        if (target.get("customertype").getAsInt() != 1) {
            throw new Refusal(VIRTUAL, "Only a dealer takes cards");
        }
        return target;
    }

    private List<JsonObject> treeDevices(long customerId) {
        List<JsonObject> devices = new ArrayList<>();
        for (JsonObject device : store.list("devices")) {
            if (store.isUnder(device.get("customerid").getAsLong(), customerId)) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** "imeis" (comma-separated): the visible devices; an unknown IMEI refuses the whole request. */
    private List<JsonObject> devicesByImei(Request request) {
        List<JsonObject> devices = new ArrayList<>();
        for (String imei : request.param("imeis").split(",")) {
            JsonObject device = store.find("devices", "imei", imei);
            if (device == null) {
                throw new Refusal(NOT_FOUND, "No such device: " + imei);
            }
            devices.add(visibleDevice(request, device.get("deviceid").getAsLong()));
        }
        return devices;
    }

    /** The customer's cards row, made when it has none. */
    private JsonObject card(long customerId) {
        JsonObject card = store.find("cards", "customerid", customerId);
        if (card == null) {
            card = new JsonObject();
            card.addProperty("customerid", customerId);
            for (int type = 1; type < POINTS.length; type++) {
                card.addProperty(POINTS[type], 0);
            }
            store.data.getAsJsonArray("cards").add(card);
        }
        return card;
    }

    /** Takes number cards of the type from the signed-in customer; too few refuses the request. */
    private JsonObject spend(Request request, int type, long number) {
        JsonObject card = card(request.session.customerid());
        double left = card.get(POINTS[type]).getAsDouble() - number;
        if (left < 0) {
            throw new Refusal(BAD_REQUEST, "Not enough cards");
        }
        card.addProperty(POINTS[type], left);
        return card;
    }

    /** Moves cards from the signed-in customer to the target, with a record on each side. */
    private void transfer(Request request, JsonObject target, int type, long number) {
        if (number == 0) {
            return;
        }
        JsonObject from = spend(request, type, number);
        JsonObject to = card(target.get("customerid").getAsLong());
        to.addProperty(POINTS[type], to.get(POINTS[type]).getAsDouble() + number);
        String remark = request.param("remark");
        history(request.session.customerid(), type, TRANSFER_OUT, number, from, target.get("name").getAsString(), remark);
        history(target.get("customerid").getAsLong(), type, TRANSFER_IN, number, to,
                request.session.account.get("name").getAsString(), remark);
    }

    /** Adds a card history record of the customer, with the card's balance after it. */
    private JsonObject history(long customerId, int type, int operation, double number, JsonObject card,
                               String otherName, String remark) {
        JsonObject entry = new JsonObject();
        entry.addProperty("historyid", nextId("cardhistory", "historyid"));
        entry.addProperty("customerid", customerId);
        entry.addProperty("pointtype", type);
        entry.addProperty("operationtype", operation);
        entry.addProperty("pointnumber", number);
        entry.add("afternumber", card.get(POINTS[type]));
        entry.addProperty("createtime", Store.now());
        entry.addProperty("remark", remark);
        entry.addProperty("customername", otherName);
        entry.addProperty("imei", "");
        entry.addProperty("imeis", "");
        entry.addProperty("timebeforerecharge", 0);
        entry.addProperty("timeafterecharge", 0);
        store.data.getAsJsonArray("cardhistory").add(entry);
        return entry;
    }

    private long nextId(String list, String key) {
        long max = 0;
        for (JsonObject record : store.list(list)) {
            max = Math.max(max, record.get(key).getAsLong());
        }
        return max + 1;
    }
}
