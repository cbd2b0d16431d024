/* Stand-in for the app's backend server: a small HTTP server over an in-memory store filled from a seed JSON file, for tests and the README's start. Not the real server. */
package com.galbebex.mobile.teacher.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One request as the handlers see it; teacher is null for open endpoints. */
    private static class Request {
        Map<String, String> form;
        JsonObject teacher;
    }

    private interface Handler {
        JsonObject handle(Request request);
    }

    private static class Endpoint {
        final boolean needsTeacher;
        final Handler handler;

        Endpoint(boolean needsTeacher, Handler handler) {
            this.needsTeacher = needsTeacher;
            this.handler = handler;
        }
    }

    private final HttpServer server;
    private final JsonObject store;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    private StandInServer(HttpServer server, JsonObject store) {
        this.server = server;
        this.store = store;
        endpoints.put("version", new Endpoint(false, this::version));
        endpoints.put("suggestion?save", new Endpoint(true, this::saveSuggestion));
    }

    public static StandInServer start(int port, String seedFile) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        JsonObject store = new JsonParser().parse(seed).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer stub = new StandInServer(http, store);
        http.createContext("/teacher/", stub::serve);
        http.start();
        return stub;
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/teacher";
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored records of the named array, values as strings. */
    public synchronized List<Map<String, String>> records(String name) {
        List<Map<String, String>> result = new ArrayList<>();
        for (JsonElement element : array(name)) {
            Map<String, String> record = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                record.put(field.getKey(), value.isJsonNull() ? null
                        : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            result.add(record);
        }
        return result;
    }

    public static void main(String[] args) throws IOException {
        StandInServer stub = start(Integer.parseInt(args[0]), args[1]);
        System.out.println(stub.root());
        // the server's dispatcher thread keeps the JVM running until killed
    }

    // ---- plumbing

    private synchronized void serve(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath().substring("/teacher/".length());
            String key = path.endsWith(".action") ? path.substring(0, path.length() - ".action".length()) : null;
            if (key != null && query.containsKey("action")) {
                key += "?" + query.get("action");
            }
            Endpoint endpoint = key == null ? null : endpoints.get(key);
            if (endpoint == null) {
                send(exchange, 404, answer("404", "no such endpoint", null));
                return;
            }
            Request request = new Request();
            request.teacher = teacher(exchange.getRequestHeaders().getFirst("userid"),
                    exchange.getRequestHeaders().getFirst("tid"));
            if (endpoint.needsTeacher && request.teacher == null) {
                send(exchange, 200, answer("401", "请先登录", null));
                return;
            }
            request.form = parseBody(exchange);
            send(exchange, 200, endpoint.handler.handle(request));
        } finally {
            exchange.close();
        }
    }

    /** The request body's form fields; only application/x-www-form-urlencoded for now. */
    private static Map<String, String> parseBody(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        return parseForm(new String(body, StandardCharsets.ISO_8859_1));
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private JsonObject teacher(String userid, String tid) {
        if (userid == null || tid == null) {
            return null;
        }
        for (JsonElement element : array("teachers")) {
            JsonObject teacher = element.getAsJsonObject();
            if (userid.equals(string(teacher, "userid")) && tid.equals(string(teacher, "tid"))) {
                return teacher;
            }
        }
        return null;
    }

    private JsonArray array(String name) {
        JsonElement element = store.get(name);
        if (element == null || !element.isJsonArray()) {
            element = new JsonArray();
            store.add(name, element);
        }
        return element.getAsJsonArray();
    }

    private static String string(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject answer(String code, String content, JsonElement datas) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("content", content);
        answer.add("datas", datas == null ? JsonNull.INSTANCE : datas);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- endpoints

    private JsonObject version(Request request) {
        JsonObject latest = null;
        for (JsonElement element : array("versions")) {
            JsonObject version = element.getAsJsonObject();
            if (latest == null || version.get("versionCode").getAsInt() > latest.get("versionCode").getAsInt()) {
                latest = version;
            }
        }
        return answer("200", "", latest);
    }

    private JsonObject saveSuggestion(Request request) {
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("tid", string(request.teacher, "tid"));
        suggestion.addProperty("content", request.form.getOrDefault("content", ""));
        suggestion.addProperty("time",
                LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        array("suggestions").add(suggestion);
        return answer("200", "提交成功", null);
    }
}
