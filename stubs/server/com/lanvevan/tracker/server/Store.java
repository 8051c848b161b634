// Stands in for the data of the tracking platform's App2Service, which commands real devices and
// cannot be had here: the records of stubs/server/seed.json, held in memory and changed by the
// methods, and the signed-in sessions.
package com.lanvevan.tracker.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    /** The seed file, relative to the project root (Maven's working directory). */
    public static final String SEED = "stubs/server/seed.json";
    private static final long DAY = 24 * 3600 * 1000L;

    /** The seed's lists (customers, devices, alarms, ...) and objects (config, latestversion). */
    public final JsonObject data;
    /** Signed-in sessions by their cookie value. */
    public final Map<String, Session> sessions = new HashMap<>();
    /** Uploaded files by the path the server serves them at (e.g. "/portrait/4-1700000000000.jpg"). */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The server's own address (PlatformServer.baseUrl()), set when it starts. */
    public String baseUrl;

    /**
     * Reads the seed. Text values of fields named "...time" become milliseconds; a device's
     * "expiredays" (or "lifelong": 1) becomes its "expiretime".
     */
    public Store(Path seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> list : data.entrySet()) {
            if (list.getValue().isJsonArray()) {
                for (JsonElement record : list.getValue().getAsJsonArray()) {
                    convertTimes(record);
                }
            }
        }
        long now = now();
        for (JsonObject device : list("devices")) {
            device.addProperty("expiretime", device.has("lifelong")
                    ? parseTime("2099-12-31 12:00:00") : now + device.get("expiredays").getAsLong() * DAY);
        }
    }

    /** Wall-clock time of the server (Robolectric fakes System.currentTimeMillis in the app). */
    public static long now() {
        return Instant.now().toEpochMilli();
    }

    public List<JsonObject> list(String name) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement record : data.getAsJsonArray(name)) {
            records.add(record.getAsJsonObject());
        }
        return records;
    }

    /** The records of a list whose field equals the value (compared as text). */
    public List<JsonObject> where(String list, String key, Object value) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject record : list(list)) {
            if (record.has(key) && record.get(key).getAsString().equals(String.valueOf(value))) {
                records.add(record);
            }
        }
        return records;
    }

    /** The first record of a list whose field equals the value, or null. */
    public JsonObject find(String list, String key, Object value) {
        List<JsonObject> records = where(list, key, value);
        return records.isEmpty() ? null : records.get(0);
    }

    public JsonObject customer(long customerId) {
        return find("customers", "customerid", customerId);
    }

    /** Whether the customer is the ancestor itself or one of its (sub-)sub-customers. */
    public boolean isUnder(long customerId, long ancestorId) {
        for (JsonObject c = customer(customerId); c != null; c = customer(c.get("parentid").getAsLong())) {
            if (c.get("customerid").getAsLong() == ancestorId) {
                return true;
            }
        }
        return false;
    }

    public Session signIn(JsonObject account, boolean device) {
        Session session = new Session(UUID.randomUUID().toString(), account, device);
        sessions.put(session.id, session);
        return session;
    }

    private static void convertTimes(JsonElement element) {
        if (!element.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
            JsonElement value = field.getValue();
            if (field.getKey().endsWith("time") && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                field.setValue(new JsonPrimitive(parseTime(value.getAsString())));
            } else {
                convertTimes(value);
            }
        }
    }

    private static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad time in the seed: " + text, e);
        }
    }

    /** A signed-in account: a customers record, or a devices record for a device login. */
    public static class Session {
        public final String id;
        public final JsonObject account;
        public final boolean device;

        Session(String id, JsonObject account, boolean device) {
            this.id = id;
            this.account = account;
            this.device = device;
        }

        /** The signed-in customer, or for a device login the device's owner. */
        public long customerid() {
            return account.get("customerid").getAsLong();
        }
    }
}
