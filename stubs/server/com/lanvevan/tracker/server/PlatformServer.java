// Stands in for the tracking platform's App2Service (https://HOST/App2Service?method=...), which
// commands real devices and cannot be had here. A plain HTTP server on 127.0.0.1 (a free port)
// for the tests and the start: it reads the query and any form or multipart body, finds the
// caller's session by its cookie, and hands the request by its "method" (or, for the platform's
// other paths such as /api/geocode, by its path) to the handlers the method groups registered.
// Uploaded files (portraits) are served as they are at their own paths.
// Each reply is {"errorcode":0,...} JSON computed from the Store; without a signed-in session
// every method but the open ones answers 10003.
package com.lanvevan.tracker.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {
    private static final String COOKIE = "JSESSIONID";
    /** Methods answered without a signed-in session. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("login", "config", "latestversion", "/api/geocode"));

    private final Store mStore;
    private final Map<String, Methods.Handler> mHandlers = new HashMap<>();
    private HttpServer mServer;

    public PlatformServer() throws IOException {
        mStore = new Store(Paths.get(Store.SEED));
        List<Methods> groups = Arrays.asList(
                new AccountMethods(mStore),
                new CustomerMethods(mStore),
                new DeviceMethods(mStore),
                new DealerMethods(mStore));
        for (Methods group : groups) {
            group.register(mHandlers);
        }
    }

    public PlatformServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
        mStore.baseUrl = baseUrl();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** For the system property "tracker.server", e.g. http://127.0.0.1:40123. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public Store store() {
        return mStore;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] file = mStore.files.get(exchange.getRequestURI().getPath());
        if (file != null) {
            send(exchange, "image/jpeg", file);
            return;
        }
        JsonObject reply;
        String cookie = null;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                parseBody(exchange, params, files);
            }
            String path = exchange.getRequestURI().getPath();
            String method = path.equals("/App2Service") ? params.get("method") : path;
            synchronized (mStore) {
                Store.Session session = mStore.sessions.get(cookieValue(exchange));
                Request request = new Request(method, params, files, session);
                reply = answer(request);
                if (request.session != null && request.session != session) {
                    cookie = COOKIE + "=" + request.session.id + "; Path=/";
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Methods.error(Methods.BAD_REQUEST, e.toString());
        }
        if (cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(Request request) {
        Methods.Handler handler = mHandlers.get(request.method);
        if (handler == null) {
            return Methods.error(Methods.BAD_REQUEST, "Unknown method: " + request.method);
        }
        if (request.session == null && !OPEN.contains(request.method)) {
            return Methods.error(Methods.NOT_SIGNED_IN, "Not signed in");
        }
        try {
            return handler.handle(request);
        } catch (Methods.Refusal refusal) {
            return Methods.error(refusal.code, refusal.getMessage());
        }
    }

    private static String cookieValue(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals(COOKIE)) {
                    return parts[1];
                }
            }
        }
        return null;
    }

    /** "a=1&b=x%20y" into params. */
    private static void parseForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(decode(parts[0]), parts.length == 2 ? decode(parts[1]) : "");
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A url-encoded or multipart/form-data body: fields into params, file parts into files. */
    private static void parseBody(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !boundary.find()) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            return;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, blankLine, start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + blankLine.length, next - 2);
            Matcher field = name.matcher(headers);
            if (field.find()) {
                if (headers.contains("filename=")) {
                    files.put(field.group(1), content);
                } else {
                    params.put(field.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
