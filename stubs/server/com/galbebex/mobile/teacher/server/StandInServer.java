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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    private final Map<String, Integer> served = new HashMap<>();

    private StandInServer(HttpServer server, JsonObject store) {
        this.server = server;
        this.store = store;
        endpoints.put("version", new Endpoint(false, this::version));
        endpoints.put("suggestion?save", new Endpoint(true, this::saveSuggestion));
        endpoints.put("teacherTimeSum", new Endpoint(true, this::lessons));
        endpoints.put("teacherTimeSum?update", new Endpoint(true, this::updateLessonPrice));
        endpoints.put("preferential", new Endpoint(true, this::packages));
        endpoints.put("preferential?add", new Endpoint(true, this::addPackage));
        endpoints.put("preferential?update", new Endpoint(true, this::updatePackage));
        endpoints.put("preferential?remove", new Endpoint(true, this::removePackage));
        endpoints.put("teacherTimeException", new Endpoint(true, this::exceptions));
        endpoints.put("teacherTimeException?add", new Endpoint(true, this::addException));
        endpoints.put("teacherTimeException?remove", new Endpoint(true, this::removeException));
        endpoints.put("courseInfo?courseSum", new Endpoint(true, this::courseSum));
        endpoints.put("info?update", new Endpoint(true, this::updateTeacherInfo));
        endpoints.put("invite?statusTeacher", new Endpoint(true, this::auditStatus));
        endpoints.put("teacherSchool", new Endpoint(true, this::teachingAreas));
        endpoints.put("teacherSchool?update", new Endpoint(true, this::updateTeachingArea));
        endpoints.put("teachTime?list", new Endpoint(true, request -> answer("200", "", toArray(mine("teachTimes", request)))));
        endpoints.put("teachTime?add", new Endpoint(true, this::addTeachTime));
        endpoints.put("teachTime?remove", new Endpoint(true, request -> removed("teachTimes", request)));
        endpoints.put("preferential?auditionStatus", new Endpoint(true, this::auditionStatus));
        endpoints.put("preferential?updateAuditionStatus", new Endpoint(true, this::updateAuditionStatus));
        endpoints.put("picture?list", new Endpoint(true, request -> answer("200", "", toArray(mine("pictures", request)))));
        endpoints.put("picture", new Endpoint(true, this::uploadPicture));
        endpoints.put("picture?delete", new Endpoint(true, this::deletePictures));
        endpoints.put("case", new Endpoint(true, this::successCases));
        endpoints.put("case?add", new Endpoint(true, this::addSuccessCase));
        endpoints.put("case?update", new Endpoint(true, this::updateSuccessCase));
        endpoints.put("case?remove", new Endpoint(true, request -> removed("successCases", request)));
        endpoints.put("coupon", new Endpoint(true, request -> answer("200", "", page(request, mine("coupons", request), "couponSend"))));
        endpoints.put("coupon?info", new Endpoint(true, this::coupon));
        endpoints.put("recommend", new Endpoint(true, this::recommendCode));
        endpoints.put("recommend?teacher", new Endpoint(true, request -> recommends("teacher", request)));
        endpoints.put("recommend?student", new Endpoint(true, request -> recommends("student", request)));
        endpoints.put("statistics?incomeList", new Endpoint(true, this::incomeList));
        endpoints.put("statistics?expectMoney", new Endpoint(true, request -> answer("200", "", pageCountedAsNumber(request, mine("expectIncomes", request)))));
        endpoints.put("cash", new Endpoint(true, this::cashes));
        endpoints.put("teacherList?type", new Endpoint(false, this::teacherList));
        endpoints.put("info?index", new Endpoint(false, this::tutorInfo));
        endpoints.put("comment?average", new Endpoint(false, request -> answer("200", "", evaluationSummary(request.form.get("tid")))));
        endpoints.put("comment?index", new Endpoint(false, this::evaluationList));
        endpoints.put("regUser?verify", new Endpoint(false, this::sendCode));
        endpoints.put("regUser?loginVerify", new Endpoint(false, this::loginByCode));
        endpoints.put("regUser?login", new Endpoint(false, this::loginByPassword));
        endpoints.put("regUser", new Endpoint(false, this::register));
        endpoints.put("teacherUser?get_account_code", new Endpoint(true, this::sendCode));
        endpoints.put("teacherUser?account_post", new Endpoint(true, this::changeAccount));
        endpoints.put("teacherUser?get_password_code", new Endpoint(true, this::sendCode));
        endpoints.put("teacherUser?password_post", new Endpoint(true, this::changePassword));
        endpoints.put("subjectYear?subject", new Endpoint(false, request -> answer("200", "", array("subjects"))));
        endpoints.put("subjectYear?year", new Endpoint(false, request -> answer("200", "", array("years"))));
        endpoints.put("ad", new Endpoint(false, this::ads));
        endpoints.put("statistics", new Endpoint(true, this::statistics));
        endpoints.put("teacherList", new Endpoint(false, this::teacherRankings));
        endpoints.put("teachTime", new Endpoint(true, this::weekTimes));
        endpoints.put("courseUpdate?index", new Endpoint(true, this::changeCourseTime));
        endpoints.put("info?info", new Endpoint(true, request -> selfInfo(request) == null
                ? answer("500", "老师信息不存在", null) : answer("200", "", selfInfo(request))));
        endpoints.put("order?list", new Endpoint(true, this::orderList));
        endpoints.put("order", new Endpoint(true, this::order));
        endpoints.put("courseInfo?order", new Endpoint(true, this::orderCourses));
        endpoints.put("courseInfo?info", new Endpoint(true, this::courseInfo));
        endpoints.put("courseInfo?add", new Endpoint(true, this::addCourses));
        endpoints.put("comment?save", new Endpoint(true, this::saveComment));
        endpoints.put("feedback", new Endpoint(true, this::saveFeedback));
        endpoints.put("course?remove", new Endpoint(true, this::removeCourse));
        endpoints.put("teachTime?busy", new Endpoint(true, this::busyTimes));
        endpoints.put("courseUpdate", new Endpoint(true, this::updateCourse));
        endpoints.put("studyCondition?list", new Endpoint(true, this::learningCards));
        endpoints.put("studyCondition", new Endpoint(true, this::learningCard));
        endpoints.put("studyCondition?save", new Endpoint(true, this::saveLearningCard));
        endpoints.put("teacherStudent", new Endpoint(true, request -> answer("200", "", page(request, mine(request, "students", null, null), "list"))));
        endpoints.put("teacherStudent?info", new Endpoint(true, this::studentInfo));
        endpoints.put("courseInfo?index", new Endpoint(true, this::courseIndex));
        endpoints.put("message?all", new Endpoint(true, this::messages));
        endpoints.put("bank", new Endpoint(false, this::banks));
        endpoints.put("info?bank_post", new Endpoint(true, request -> rightPassword(request) ? updateTeacherInfo(request) : answer("500", "密码错误", null)));
        endpoints.put("account?applycash", new Endpoint(true, this::applyCash));
        // the joined old screens: choosing a course and its place, adding a lesson, paying and refunding an order, reading the notices
        endpoints.put("course?all", new Endpoint(true, this::chooseCourse));
        endpoints.put("school?teacher", new Endpoint(true, this::teacherPlaces));
        endpoints.put("teacherTimeSum?add", new Endpoint(true, this::addLesson));
        endpoints.put("account?get", new Endpoint(true, this::available));
        endpoints.put("order?pay", new Endpoint(true, this::payOrder));
        endpoints.put("order?refund", new Endpoint(true, this::refundOrder));
        endpoints.put("order?create", new Endpoint(true, this::createOrder));
        endpoints.put("message?read", new Endpoint(true, this::readMessages));
    }

    public static StandInServer start(int port, String seedFile) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        JsonObject store = new JsonParser().parse(seed).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer stub = new StandInServer(http, store);
        http.createContext("/teacher/", stub::serve);
        http.createContext("/teacherteacher/", stub::serve); // the old message tab's paths start "teacher/" after the root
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

    /** How many requests the endpoint (e.g. "order?list") has answered. */
    public synchronized int served(String key) {
        return served.getOrDefault(key, 0);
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
            String path = exchange.getRequestURI().getPath().replaceFirst("^/teacher(teacher)?/", "");
            String key = path.endsWith(".action") ? path.substring(0, path.length() - ".action".length()) : null;
            if (key != null && query.containsKey("action")) {
                key += "?" + query.get("action");
            }
            for (JsonElement version : array("versions")) {
                if (path.equals(string(version.getAsJsonObject(), "url"))) { // a version's file, read from the working directory
                    byte[] file = Files.readAllBytes(Paths.get(path));
                    exchange.sendResponseHeaders(200, file.length);
                    exchange.getResponseBody().write(file);
                    return;
                }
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
            } else {
                request.form = parseBody(exchange);
                send(exchange, 200, endpoint.handler.handle(request));
            }
            served.merge(key, 1, Integer::sum); // counted once answered
        } finally {
            exchange.close();
        }
    }

    /** The request body's form fields, url-encoded or multipart (a file field's value is the file's name). */
    private static Map<String, String> parseBody(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            return parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9));
        }
        return parseForm(new String(body, StandardCharsets.ISO_8859_1));
    }

    private static Map<String, String> parseMultipart(String body, String boundary) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : body.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find()) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
            String value = file.find() ? file.group(1) : part.substring(end + 4, part.length() - 2);
            fields.put(utf8(name.group(1)), utf8(value));
        }
        return fields;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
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

    /** The records of the array, of any teacher, whose field holds the value (none for a null value). */
    private List<JsonObject> records(String name, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : array(name)) {
            if (value != null && value.equals(string(element.getAsJsonObject(), field))) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    /** The first record of the array whose field holds the value, or null. */
    private JsonObject record(String name, String field, String value) {
        List<JsonObject> found = records(name, field, value);
        return found.isEmpty() ? null : found.get(0);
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
        if (latest != null) { // its file is served here
            latest = copy(latest);
            latest.addProperty("url", root() + "/" + string(latest, "url"));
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

    // ---- lessons, preferential packages, time exceptions

    private int lastId = 1000;

    /** The logged-in teacher's records of the named array. */
    private List<JsonObject> mine(String name, Request request) {
        return mine(request, name, null, null);
    }

    private JsonObject findMine(String name, String idField, String id, Request request) {
        for (JsonObject record : mine(name, request)) {
            if (string(record, idField).equals(id)) {
                return record;
            }
        }
        return null;
    }

    private boolean removeMine(String name, String idField, String id, Request request) {
        JsonObject record = findMine(name, idField, id, request);
        for (java.util.Iterator<JsonElement> it = array(name).iterator(); record != null && it.hasNext();) {
            if (it.next() == record) {
                it.remove();
            }
        }
        return record != null;
    }

    private static JsonArray toArray(List<JsonObject> records) {
        JsonArray result = new JsonArray();
        for (JsonObject record : records) {
            result.add(record);
        }
        return result;
    }

    private JsonObject newRecord(String idField, String prefix, Request request) {
        JsonObject record = new JsonObject();
        record.addProperty(idField, prefix + (++lastId));
        record.addProperty("tid", string(request.teacher, "tid"));
        return record;
    }

    /** The teacher's lessons and the price band of the teacher's level. */
    private JsonObject lessons(Request request) {
        JsonObject datas = new JsonObject();
        datas.add("teacherTimeSum", toArray(mine("teacherTimeSums", request)));
        List<JsonObject> levels = mine("teacherSumLevels", request);
        datas.add("teacherSumLevel", levels.isEmpty() ? JsonNull.INSTANCE : levels.get(0));
        return answer("200", "", datas);
    }

    private JsonObject updateLessonPrice(Request request) {
        JsonObject lesson = findMine("teacherTimeSums", "id", request.form.get("id"), request);
        if (lesson == null) {
            return answer("500", "课程不存在", null);
        }
        lesson.addProperty("price", request.form.get("price"));
        return answer("200", "保存成功", lesson);
    }

    private JsonObject packages(Request request) {
        List<JsonObject> packages = new ArrayList<>();
        for (JsonObject record : mine("preferentials", request)) {
            if (string(record, "sumId").equals(request.form.get("sumId"))) {
                packages.add(record);
            }
        }
        JsonObject datas = new JsonObject();
        datas.add("preferential", toArray(packages));
        return answer("200", "", datas);
    }

    /** Stores the posted fields in the package, hours and count as numbers as the list answers them. */
    private static JsonObject savePackage(JsonObject record, Map<String, String> form) {
        record.addProperty("duration", Double.parseDouble(form.get("duration")));
        record.addProperty("price", form.get("price"));
        record.addProperty("preferentialSum", Integer.parseInt(form.get("preferentialSum")));
        record.addProperty("startTime", form.get("startTime"));
        record.addProperty("endTime", form.get("endTime"));
        return answer("200", "保存成功", record);
    }

    private JsonObject addPackage(Request request) {
        String sumId = request.form.get("sumId");
        if (findMine("teacherTimeSums", "id", sumId, request) == null) {
            return answer("500", "课程不存在", null);
        }
        JsonObject record = newRecord("pid", "p", request);
        record.addProperty("sumId", sumId);
        record.addProperty("ptype", 0);
        array("preferentials").add(record);
        return savePackage(record, request.form);
    }

    private JsonObject updatePackage(Request request) {
        JsonObject record = findMine("preferentials", "pid", request.form.get("pid"), request);
        return record == null ? answer("500", "优惠包不存在", null) : savePackage(record, request.form);
    }

    private JsonObject removePackage(Request request) {
        return removeMine("preferentials", "pid", request.form.get("pid"), request)
                ? answer("200", "删除成功", null) : answer("500", "优惠包不存在", null);
    }

    private JsonObject exceptions(Request request) {
        return answer("200", "", toArray(mine("teacherTimeExceptions", request)));
    }

    /** Type "0" posts two dates; type "1" posts one date ("time") and two times of that day. */
    private JsonObject addException(Request request) {
        Map<String, String> form = request.form;
        String day = "1".equals(form.get("exceptionType")) ? form.get("time") + " " : "";
        JsonObject record = newRecord("id", "e", request);
        record.addProperty("exceptionType", form.get("exceptionType"));
        record.addProperty("status", form.get("status"));
        record.addProperty("startTime", day + form.get("startTime"));
        record.addProperty("endTime", day + form.get("endTime"));
        array("teacherTimeExceptions").add(record);
        return answer("200", "保存成功", record);
    }

    private JsonObject removeException(Request request) {
        return removeMine("teacherTimeExceptions", "id", request.form.get("id"), request)
                ? answer("200", "删除成功", null) : answer("500", "例外时间不存在", null);
    }

    /** How many of the teacher's courses fall on the days from startTime to endTime ("yyyy-MM-dd"). */
    private JsonObject courseSum(Request request) {
        int count = 0;
        for (JsonObject course : mine("courses", request)) {
            String day = string(course, "startTime").substring(0, 10);
            if (day.compareTo(request.form.get("startTime")) >= 0 && day.compareTo(request.form.get("endTime")) <= 0) {
                count++;
            }
        }
        JsonObject datas = new JsonObject();
        datas.addProperty("count", String.valueOf(count));
        return answer("200", "", datas);
    }

    // ---- the Me screens: profile, audit, teaching areas and times, gallery, success cases, coupons, recommendations, income

    /** The teacher's own record (teacherInfos), as /info.action?action=info answers it and the app keeps it. */
    private JsonObject selfInfo(Request request) {
        List<JsonObject> infos = mine("teacherInfos", request);
        return infos.isEmpty() ? null : infos.get(0);
    }

    /** Stores the posted profile and bank fields; nameHide and sex are numbers. */
    private JsonObject updateTeacherInfo(Request request) {
        JsonObject info = selfInfo(request);
        if (info == null) {
            return answer("500", "老师信息不存在", null);
        }
        for (String field : new String[] {"realName", "nickName", "teachAge", "mobile", "summary", "trait",
                "bankName", "subbranchName", "bankCard"}) {
            if (request.form.containsKey(field)) {
                info.addProperty(field, request.form.get(field));
            }
        }
        for (String field : new String[] {"nameHide", "sex"}) {
            if (request.form.containsKey(field)) {
                info.addProperty(field, Integer.parseInt(request.form.get(field)));
            }
        }
        return answer("200", "保存成功", info);
    }

    /** The teacher's audit record: name, mobile, city, subject, grade, who recommended, and the step reached ("0" to "4"). */
    private JsonObject auditStatus(Request request) {
        List<JsonObject> audits = mine("teacherAudits", request);
        return audits.isEmpty() ? answer("500", "暂无审核信息", null) : answer("200", "", audits.get(0));
    }

    /** All schools, and the teacher's ones. */
    private JsonObject teachingAreas(Request request) {
        JsonObject datas = new JsonObject();
        datas.add("teacherSchool", toArray(mine("teacherSchools", request)));
        datas.add("school", array("schools"));
        return answer("200", "", datas);
    }

    /** Adds the school addId or removes removeId from the teacher's; a school where the teacher has courses yet to be taught (before class, in class, time changed: states 0, 1, 6) stays. */
    private JsonObject updateTeachingArea(Request request) {
        String addId = request.form.getOrDefault("addId", "");
        String removeId = request.form.getOrDefault("removeId", "");
        if (!removeId.isEmpty()) {
            for (JsonObject course : mine(request, "courses", "schoolId", removeId)) {
                if (List.of(0, 1, 6).contains(course.get("courseState").getAsInt())) {
                    return answer("500", "您在此学点还有未完成的约课", null);
                }
            }
            removeMine("teacherSchools", "schoolId", removeId, request);
        }
        JsonObject school = record("schools", "schoolId", addId);
        if (school != null && findMine("teacherSchools", "schoolId", addId, request) == null) {
            JsonObject area = new JsonObject();
            area.addProperty("tid", string(request.teacher, "tid"));
            area.addProperty("schoolId", addId);
            area.addProperty("schoolName", string(school, "schoolName"));
            array("teacherSchools").add(area);
        }
        return answer("200", "保存成功", null);
    }

    /** A weekday (1 Monday to 7 Sunday), a period (0 morning, 1 afternoon, 2 evening) and a span of time. */
    private JsonObject addTeachTime(Request request) {
        JsonObject time = newRecord("id", "tt", request);
        for (String field : new String[] {"week", "period", "startTime", "endTime"}) {
            time.addProperty(field, request.form.get(field));
        }
        array("teachTimes").add(time);
        return answer("200", "保存成功", time);
    }

    /** Removes the teacher's record of the named array with the posted id. */
    private JsonObject removed(String name, Request request) {
        return removeMine(name, "id", request.form.get("id"), request)
                ? answer("200", "删除成功", null) : answer("500", "记录不存在", null);
    }

    /** 0: the teacher offers an audition lesson, 1: not. */
    private JsonObject auditionStatus(Request request) {
        JsonObject info = selfInfo(request);
        JsonObject datas = new JsonObject();
        datas.addProperty("auditionStatus", info == null ? 1 : info.get("auditionStatus").getAsInt());
        return answer("200", "", datas);
    }

    private JsonObject updateAuditionStatus(Request request) {
        JsonObject info = selfInfo(request);
        if (info == null) {
            return answer("500", "老师信息不存在", null);
        }
        info.addProperty("auditionStatus", Integer.parseInt(request.form.get("auditionStatus")));
        return answer("200", "保存成功", null);
    }

    /** A new picture waits for the audit (status "0"); the body's file part names it. */
    private JsonObject uploadPicture(Request request) {
        String file = request.form.get("file");
        if (file == null || file.isEmpty()) {
            return answer("500", "请选择照片", null);
        }
        JsonObject picture = newRecord("id", "g", request);
        picture.addProperty("pic", "http://127.0.0.1/pic/" + file);
        picture.addProperty("status", "0");
        array("pictures").add(picture);
        return answer("200", "上传成功", picture);
    }

    /** ids is a list like "[g1,g2]". */
    private JsonObject deletePictures(Request request) {
        String ids = request.form.getOrDefault("ids", "[]").replaceAll("[\\[\\] ]", "");
        for (String id : ids.split(",")) {
            removeMine("pictures", "id", id, request);
        }
        return answer("200", "删除成功", null);
    }

    private JsonObject successCases(Request request) {
        JsonObject datas = new JsonObject();
        datas.add("list", toArray(mine("successCases", request)));
        return answer("200", "", datas);
    }

    /** A case waits for the audit again (status "0") whenever it is written. */
    private static JsonObject writeCase(JsonObject record, String content) {
        record.addProperty("content", content);
        record.addProperty("addTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        record.addProperty("status", "0");
        record.addProperty("note", "");
        return answer("200", "保存成功", record);
    }

    private JsonObject addSuccessCase(Request request) {
        JsonObject record = newRecord("id", "sc", request);
        array("successCases").add(record);
        return writeCase(record, request.form.get("content"));
    }

    private JsonObject updateSuccessCase(Request request) {
        JsonObject record = findMine("successCases", "id", request.form.get("id"), request);
        return record == null ? answer("500", "成功案例不存在", null) : writeCase(record, request.form.get("content"));
    }

    /** One page of the records under "list", with the total as a number. */
    private static JsonObject pageCountedAsNumber(Request request, List<JsonObject> records) {
        JsonObject datas = page(request, records, "list");
        datas.addProperty("totalCount", records.size());
        return datas;
    }

    private JsonObject coupon(Request request) {
        JsonObject coupon = findMine("coupons", "id", request.form.get("id"), request);
        return coupon == null ? answer("500", "优惠券不存在", null) : answer("200", "", coupon);
    }

    private JsonObject recommendCode(Request request) {
        JsonObject info = selfInfo(request);
        JsonObject datas = new JsonObject();
        datas.addProperty("recommend", info == null ? "" : string(info, "recommend"));
        return answer("200", "", datas);
    }

    /** The teachers or the parents whom the teacher recommended. */
    private JsonObject recommends(String type, Request request) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : mine("recommends", request)) {
            if (type.equals(string(record, "type"))) {
                list.add(record);
            }
        }
        return answer("200", "", page(request, list, "list"));
    }

    /** Incomes of the days from startTime to endTime whose student's name or mobile holds query, and their sum. */
    private JsonObject incomeList(Request request) {
        Map<String, String> form = request.form;
        String query = form.getOrDefault("query", "");
        List<JsonObject> list = new ArrayList<>();
        double income = 0;
        for (JsonObject record : mine("incomes", request)) {
            String day = string(record, "addTime").substring(0, 10);
            if ((!form.containsKey("startTime") || day.compareTo(form.get("startTime")) >= 0 && day.compareTo(form.get("endTime")) <= 0)
                    && (string(record, "studentName").contains(query) || string(record, "mobile").contains(query))) {
                list.add(record);
                income += Double.parseDouble(string(record, "money"));
            }
        }
        JsonObject datas = pageCountedAsNumber(request, list);
        datas.addProperty("income", income);
        return answer("200", "", datas);
    }

    // ---- teachers (tutors) and their evaluations

    /** The teacher list of one sort type ("type"), filtered by the "filter" JSON and "query", paged. */
    private JsonObject teacherList(Request request) {
        int type = Integer.parseInt(request.form.getOrDefault("type", "0"));
        String query = request.form.get("query");
        JsonObject filter = new JsonParser().parse(request.form.getOrDefault("filter", "{}")).getAsJsonObject();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : array("tutors")) {
            JsonObject tutor = element.getAsJsonObject();
            if (matches(tutor, filter, query)) {
                JsonObject row = new JsonObject();
                for (String field : new String[] {"tutorId", "tutorName", "sex", "headPicture", "range", "seniorityYears", "totalTime", "picHide"}) {
                    row.add(field, tutor.get(field));
                }
                row.addProperty("price", price(tutor));
                // 1 学生最多, 2 月收入最高, 3 好评最多; other types keep the stored order
                row.addProperty("record", type == 1 ? tutor.get("studentNumber").getAsDouble()
                        : type == 2 ? tutor.get("monthIncome").getAsDouble()
                        : type == 3 ? goodEvaluations(evaluations(string(tutor, "tutorId"))) : 0);
                rows.add(row);
            }
        }
        if (type >= 1 && type <= 3) {
            rows.sort((a, b) -> Double.compare(b.get("record").getAsDouble(), a.get("record").getAsDouble()));
        }
        JsonObject datas = new JsonObject();
        datas.add("list", page(rows, request.form));
        datas.addProperty("totalCount", rows.size());
        return answer("200", "", datas);
    }

    private boolean matches(JsonObject tutor, JsonObject filter, String query) {
        if (query != null && !query.isEmpty() && !string(tutor, "tutorName").contains(query)) {
            return false;
        }
        if (filter.has("sex") && !filter.get("sex").getAsString().equals(string(tutor, "sex"))) {
            return false;
        }
        if (!within(tutor.get("seniorityYears").getAsDouble(), filter, "seniorityMin", "seniorityMax")
                || !within(price(tutor), filter, "priceMin", "priceMax")) {
            return false;
        }
        // subjectId / yearId: one of the teacher's courses is of that subject / grade
        for (String[] key : new String[][] {{"subjectId", "classTypeId"}, {"yearId", "classGradeId"}}) {
            if (filter.has(key[0]) && !hasCourse(tutor, key[1], filter.get(key[0]).getAsString())) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasCourse(JsonObject tutor, String field, String value) {
        for (JsonElement course : tutor.getAsJsonArray("tutorPrice")) {
            if (value.equals(string(course.getAsJsonObject(), field))) {
                return true;
            }
        }
        return false;
    }

    private static boolean within(double value, JsonObject filter, String min, String max) {
        return (!filter.has(min) || value >= filter.get(min).getAsDouble())
                && (!filter.has(max) || value <= filter.get(max).getAsDouble());
    }

    /** The lowest price of the teacher's courses. */
    private static double price(JsonObject tutor) {
        double price = Double.MAX_VALUE;
        for (JsonElement course : tutor.getAsJsonArray("tutorPrice")) {
            price = Math.min(price, course.getAsJsonObject().get("classPrice").getAsDouble());
        }
        return price == Double.MAX_VALUE ? 0 : price;
    }

    /** Rows start to start + rows of the list. */
    private static JsonArray page(List<JsonObject> list, Map<String, String> form) {
        int start = Integer.parseInt(form.getOrDefault("start", "0"));
        int rows = Integer.parseInt(form.getOrDefault("rows", "10"));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(list.size(), start + rows); i++) {
            page.add(list.get(i));
        }
        return page;
    }

    /** One teacher's profile ("tid") with the summary of the evaluations. */
    private JsonObject tutorInfo(Request request) {
        String tid = request.form.get("tid");
        for (JsonElement element : array("tutors")) {
            JsonObject tutor = element.getAsJsonObject();
            if (string(tutor, "tutorId").equals(tid)) {
                JsonObject info = new JsonObject();
                for (Map.Entry<String, JsonElement> field : tutor.entrySet()) {
                    info.add(field.getKey(), field.getValue());
                }
                for (Map.Entry<String, JsonElement> field : evaluationSummary(tid).entrySet()) {
                    info.add(field.getKey(), field.getValue());
                }
                JsonObject datas = new JsonObject();
                datas.add("TutorInfo", info);
                return answer("200", "", datas);
            }
        }
        return answer("404", "没有找到该教师", null);
    }

    /** A teacher's evaluations, newest first. */
    private List<JsonObject> evaluations(String tid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array("evaluations")) {
            if (string(element.getAsJsonObject(), "tutorId").equals(tid)) {
                list.add(element.getAsJsonObject());
            }
        }
        list.sort((a, b) -> string(b, "timeDescription").compareTo(string(a, "timeDescription")));
        return list;
    }

    /** Each evaluation's three stars are out of 10; a score is out of 5. */
    private static double score(JsonObject evaluation, String star) {
        return evaluation.get(star).getAsDouble() / 2;
    }

    /** Evaluations whose mean score is high (4 or more of 5). */
    private static int goodEvaluations(List<JsonObject> evaluations) {
        int good = 0;
        for (JsonObject evaluation : evaluations) {
            if (score(evaluation, "star") + score(evaluation, "star2") + score(evaluation, "star3") >= 12) {
                good++;
            }
        }
        return good;
    }

    /** Scores (mean of each star, and of the three), label counts and evaluation counts. */
    private JsonObject evaluationSummary(String tid) {
        List<JsonObject> list = evaluations(tid);
        double[] grades = new double[3];
        Map<String, Integer> labels = new LinkedHashMap<>();
        List<String> parents = new ArrayList<>();
        String[] stars = {"star", "star2", "star3"};
        for (JsonObject evaluation : list) {
            for (int i = 0; i < 3; i++) {
                grades[i] += score(evaluation, stars[i]) / list.size();
            }
            for (JsonElement label : evaluation.getAsJsonArray("labels")) {
                labels.merge(label.getAsString(), 1, Integer::sum);
            }
            if (!parents.contains(string(evaluation, "sid"))) {
                parents.add(string(evaluation, "sid"));
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("average", String.format(Locale.ROOT, "%.1f", (grades[0] + grades[1] + grades[2]) / 3));
        for (int i = 0; i < 3; i++) {
            summary.addProperty("grade" + (i + 1), String.format(Locale.ROOT, "%.1f", grades[i]));
        }
        JsonArray labelArray = new JsonArray();
        labels.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(label -> {
            JsonObject item = new JsonObject();
            item.addProperty("value", label.getKey());
            item.addProperty("count", String.valueOf(label.getValue()));
            labelArray.add(item);
        });
        summary.add("label", labelArray);
        summary.addProperty("commentCount", list.size());
        summary.addProperty("commentSidCount", parents.size());
        summary.addProperty("favorableRate", list.isEmpty() ? 0 : goodEvaluations(list) * 100 / list.size());
        return summary;
    }

    /** A page ("start", "rows") of a teacher's ("tid") evaluations. */
    private JsonObject evaluationList(Request request) {
        List<JsonObject> list = evaluations(request.form.get("tid"));
        JsonObject datas = new JsonObject();
        datas.add("evaluationList", page(list, request.form));
        datas.addProperty("totalCount", String.valueOf(list.size()));
        return answer("200", "", datas);
    }

    // ---- the start: SMS codes, login, registration, account and password; the main screen's home tab

    /** Makes a four-digit code for the posted mobile and keeps it (the newest one counts); an SMS would carry it. */
    private JsonObject sendCode(Request request) {
        String mobile = request.form.getOrDefault("mobile", "");
        JsonObject code = new JsonObject();
        code.addProperty("mobile", mobile);
        code.addProperty("code", String.format(Locale.ROOT, "%04d", new java.util.Random().nextInt(10000)));
        array("smsCodes").add(code);
        JsonObject datas = new JsonObject();
        datas.addProperty("result", "成功");
        return answer("200", "", datas);
    }

    /** Whether the code is the newest one made for the mobile. */
    private boolean codeMatches(String mobile, String code) {
        String newest = null;
        for (JsonElement element : array("smsCodes")) {
            if (string(element.getAsJsonObject(), "mobile").equals(mobile)) {
                newest = string(element.getAsJsonObject(), "code");
            }
        }
        return newest != null && newest.equals(code);
    }

    private JsonObject account(String mobile) {
        return record("teachers", "account", mobile);
    }

    /** What a login answers: the teacher's ids, name, picture, most courses a day and whether resident. */
    private static JsonObject loggedIn(JsonObject teacher, String content) {
        JsonObject datas = new JsonObject();
        datas.addProperty("uid", string(teacher, "userid"));
        datas.addProperty("tid", string(teacher, "tid"));
        for (String field : new String[] {"name", "pic", "courseMax", "residentStatus"}) {
            datas.add(field, teacher.get(field));
        }
        return answer("200", content, datas);
    }

    private JsonObject loginByCode(Request request) {
        String mobile = request.form.get("mobile");
        if (!codeMatches(mobile, request.form.get("verify"))) {
            return answer("101", "验证码错误", null);
        }
        JsonObject teacher = account(mobile);
        return teacher == null ? answer("102", "该手机号未注册", null) : loggedIn(teacher, "登录成功");
    }

    private JsonObject loginByPassword(Request request) {
        JsonObject teacher = account(request.form.get("mobile"));
        if (teacher == null) {
            return answer("102", "该手机号未注册", null);
        }
        return string(teacher, "password").equals(request.form.get("password"))
                ? loggedIn(teacher, "登录成功") : answer("101", "密码错误", null);
    }

    /** A new teacher, with an empty profile, from the mobile, code and password; a recommend code must be a teacher's own. */
    private JsonObject register(Request request) {
        Map<String, String> form = request.form;
        String mobile = form.get("mobile");
        if (!codeMatches(mobile, form.get("verify"))) {
            return answer("101", "验证码错误", null);
        }
        if (account(mobile) != null) {
            return answer("104", "该手机号已注册", null);
        }
        String recommend = form.get("recommend");
        if (recommend != null && !recommendCodes().contains(recommend)) {
            return answer("103", "推荐码不存在", null);
        }
        JsonObject teacher = new JsonObject();
        int id = ++lastId;
        while (teacherHolds(id)) {
            id = ++lastId;
        }
        teacher.addProperty("userid", "u" + id);
        teacher.addProperty("tid", "t" + id);
        teacher.addProperty("account", mobile);
        teacher.addProperty("password", form.get("password"));
        teacher.addProperty("name", "");
        teacher.addProperty("pic", "");
        teacher.addProperty("courseMax", "10");
        teacher.addProperty("residentStatus", "0");
        teacher.addProperty("recommend", recommend);
        array("teachers").add(teacher);
        // an empty profile, which the teacher fills in later
        JsonObject info = new JsonObject();
        info.addProperty("tid", "t" + id);
        info.addProperty("mobile", mobile);
        for (String field : new String[] {"realName", "nickName", "teachAge", "summary", "trait", "pic", "bankName",
                "subbranchName", "bankCard", "recommend"}) {
            info.addProperty(field, "");
        }
        for (String field : new String[] {"nameHide", "sex", "auditionStatus"}) {
            info.addProperty(field, 0);
        }
        array("teacherInfos").add(info);
        return loggedIn(teacher, "注册成功");
    }

    /** Whether a login teacher or a listed tutor holds the number as its ids. */
    private boolean teacherHolds(int id) {
        for (JsonElement element : array("teachers")) {
            JsonObject teacher = element.getAsJsonObject();
            if (("u" + id).equals(string(teacher, "userid")) || ("t" + id).equals(string(teacher, "tid"))) {
                return true;
            }
        }
        for (JsonElement element : array("tutors")) {
            if (("t" + id).equals(string(element.getAsJsonObject(), "tutorId"))) {
                return true;
            }
        }
        return false;
    }

    private List<String> recommendCodes() {
        List<String> codes = new ArrayList<>();
        for (JsonElement element : array("teacherInfos")) {
            codes.add(string(element.getAsJsonObject(), "recommend"));
        }
        return codes;
    }

    /** Binds a new mobile: the code sent to the current one and the password must match. */
    private JsonObject changeAccount(Request request) {
        JsonObject teacher = request.teacher;
        String mobile = request.form.get("mobile");
        if (!codeMatches(string(teacher, "account"), request.form.get("verify"))) {
            return answer("101", "验证码错误", null);
        }
        if (!string(teacher, "password").equals(request.form.get("password"))) {
            return answer("101", "密码错误", null);
        }
        if (account(mobile) != null) {
            return answer("104", "该手机号已注册", null);
        }
        teacher.addProperty("account", mobile);
        return answer("200", "保存成功", null);
    }

    /** Sets the new password when the code sent to the account and the old password match. */
    private JsonObject changePassword(Request request) {
        JsonObject teacher = request.teacher;
        if (!codeMatches(string(teacher, "account"), request.form.get("verify"))) {
            return answer("101", "验证码错误", null);
        }
        if (!string(teacher, "password").equals(request.form.get("oldPassword"))) {
            return answer("101", "原密码错误", null);
        }
        teacher.addProperty("password", request.form.get("password"));
        return answer("200", "保存成功", null);
    }

    /** The ads of one place ("code"). */
    private JsonObject ads(Request request) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array("ads")) {
            if (string(element.getAsJsonObject(), "code").equals(request.form.get("code"))) {
                list.add(element.getAsJsonObject());
            }
        }
        JsonObject datas = new JsonObject();
        datas.add("list", toArray(list));
        return answer("200", "", datas);
    }

    /** The teacher's figures: page views, class hours in all and this month, this month's income; the wallet's balance and least cash-out, with what waits to be cashed and the unused coupons. */
    private JsonObject statistics(Request request) {
        JsonObject figures = figures(request);
        return figures == null ? answer("500", "暂无统计", null) : answer("200", "", wallet(copy(figures), request));
    }

    /** The first rows ("rows") of the teacher lists sorted by students, by month income and by good evaluations. */
    private JsonObject teacherRankings(Request request) {
        JsonObject datas = new JsonObject();
        String[] lists = {"hitsList", "incomeList", "commentList"};
        for (int type = 1; type <= 3; type++) {
            Request sorted = new Request();
            sorted.form = new LinkedHashMap<>(request.form);
            sorted.form.put("type", String.valueOf(type));
            sorted.form.put("start", "0");
            datas.add(lists[type - 1], teacherList(sorted).getAsJsonObject("datas").get("list"));
        }
        return answer("200", "", datas);
    }

    // ---- orders, courses and learning cards

    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** The teacher's records of the array whose field has the value (any value when null). */
    private List<JsonObject> mine(Request request, String name, String field, String value) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : array(name)) {
            JsonObject record = element.getAsJsonObject();
            if (string(request.teacher, "tid").equals(string(record, "tid"))
                    && (value == null || value.equals(string(record, field)))) {
                result.add(record);
            }
        }
        return result;
    }

    /** The teacher's record whose field holds the value of the posted parameter, or null. */
    private JsonObject one(Request request, String name, String field, String param) {
        List<JsonObject> found = mine(request, name, field, String.valueOf(request.form.get(param)));
        return found.isEmpty() ? null : found.get(0);
    }

    /** One page of the records from the caller's start and rows, with the total as a string. */
    private static JsonObject page(Request request, List<JsonObject> records, String listName) {
        JsonObject datas = new JsonObject();
        datas.add(listName, page(records, request.form));
        datas.addProperty("totalCount", String.valueOf(records.size()));
        return datas;
    }

    private static LocalDateTime time(JsonObject course, String field) {
        return LocalDateTime.parse(string(course, field), MINUTES);
    }

    /** Whether a course of the teacher, not cancelled and not the one left out, overlaps the span. */
    private boolean teacherBusy(Request request, LocalDateTime start, LocalDateTime end, JsonObject except) {
        return busy(mine(request, "courses", null, null), start, end, except);
    }

    /** Whether a course of the student with any teacher, not cancelled, overlaps the span. */
    private boolean studentBusy(String sid, LocalDateTime start, LocalDateTime end) {
        return busy(records("courses", "studentId", sid), start, end, null);
    }

    private static boolean busy(List<JsonObject> courses, LocalDateTime start, LocalDateTime end, JsonObject except) {
        for (JsonObject course : courses) {
            if (course != except && course.get("courseState").getAsInt() != 5
                    && time(course, "startTime").isBefore(end) && start.isBefore(time(course, "endTime"))) {
                return true;
            }
        }
        return false;
    }

    private static String hours(double hours) {
        return hours == Math.rint(hours) ? String.valueOf((long) hours) : String.valueOf(hours);
    }

    private JsonObject orderList(Request request) {
        List<String> states = new ArrayList<>();
        for (JsonElement state : new JsonParser().parse(request.form.getOrDefault("status", "[]")).getAsJsonArray()) {
            states.add(state.getAsString());
        }
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : mine(request, "orders", "studentId", request.form.get("sid"))) {
            if (states.contains(string(order, "orderState"))) {
                orders.add(withOldNames(order));
            }
        }
        orders.sort((a, b) -> string(b, "buyTime").compareTo(string(a, "buyTime")));
        return answer("200", "", page(request, orders, "list"));
    }

    private JsonObject order(Request request) {
        JsonObject order = one(request, "orders", "orderID", "oid");
        return order == null ? answer("404", "订单不存在", null) : answer("200", "", order);
    }

    private JsonObject orderCourses(Request request) {
        JsonArray list = new JsonArray();
        List<JsonObject> courses = mine(request, "courses", "oid", request.form.get("oid"));
        courses.sort((a, b) -> string(a, "startTime").compareTo(string(b, "startTime")));
        courses.forEach(list::add);
        JsonObject datas = new JsonObject();
        datas.add("course", list);
        return answer("200", "", datas);
    }

    private JsonObject courseInfo(Request request) {
        JsonObject course = one(request, "courses", "courseId", "courseId");
        return course == null ? answer("404", "课程不存在", null) : answer("200", "", course);
    }

    /** Books one course a start time for the order; refused with the taken start times. */
    private JsonObject addCourses(Request request) {
        JsonObject order = one(request, "orders", "orderID", "oid");
        if (order == null) {
            return answer("404", "订单不存在", null);
        }
        double length = Double.parseDouble(string(order, "courseHour"));
        List<String> starts = List.of(request.form.getOrDefault("startTime", "").split(","));
        List<String> taken = new ArrayList<>();
        for (String start : starts) {
            LocalDateTime from = LocalDateTime.parse(start, MINUTES);
            LocalDateTime to = from.plusMinutes((long) (length * 60));
            if (teacherBusy(request, from, to, null) || studentBusy(string(order, "studentId"), from, to)) {
                taken.add(start);
            }
        }
        if (!taken.isEmpty()) {
            return answer("400", String.join(",", taken), null);
        }
        for (String start : starts) {
            newCourse(order, start, LocalDateTime.parse(start, MINUTES).plusMinutes((long) (length * 60)).format(MINUTES));
        }
        useHours(order, length * starts.size());
        return answer("200", "约课成功", null);
    }

    /** A new course of the order from start to end ("yyyy-MM-dd HH:mm"), not yet taught (state 0). */
    private JsonObject newCourse(JsonObject order, String start, String end) {
        JsonObject course = new JsonObject();
        course.addProperty("courseId", "c" + (++lastId));
        course.addProperty("oid", string(order, "orderID"));
        course.addProperty("tid", string(order, "tid"));
        course.addProperty("studentId", string(order, "studentId"));
        course.addProperty("studentName", string(order, "studentName"));
        course.addProperty("studentMobile", string(order, "parentMobile"));
        course.addProperty("studentHeadPicture", string(order, "pictureAddress"));
        course.addProperty("seriesNumber", string(order, "orderNumber") + "-" + lastId);
        course.addProperty("courseName", string(order, "shortOrderName"));
        course.addProperty("coursePrice", string(order, "orderPrice"));
        course.addProperty("courseState", 0);
        course.addProperty("startTime", start);
        course.addProperty("endTime", end);
        course.addProperty("study", "0");
        course.addProperty("feedback", "");
        for (String place : new String[] {"schoolId", "address", "roomId", "roomName"}) {
            course.addProperty(place, "");
        }
        array("courses").add(course);
        return course;
    }

    /** The order's hours left ("surplusTime", e.g. "4课时"). */
    private static double hoursLeft(JsonObject order) {
        return Double.parseDouble(string(order, "surplusTime").replace("课时", ""));
    }

    /** Takes the hours booked from the order's hours left; a paid order is then under way (state 5). */
    private static void useHours(JsonObject order, double booked) {
        double left = hoursLeft(order) - booked;
        order.addProperty("surplusTime", hours(left) + "课时");
        if (order.get("orderState").getAsInt() == 1) {
            order.addProperty("orderState", 5);
        }
    }

    private JsonObject saveComment(Request request) {
        JsonObject order = one(request, "orders", "orderID", "oid");
        if (order == null) {
            return answer("404", "订单不存在", null);
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("oid", string(order, "orderID"));
        comment.addProperty("tid", string(request.teacher, "tid"));
        comment.addProperty("star", request.form.get("star"));
        comment.addProperty("words", request.form.get("words"));
        array("comments").add(comment);
        order.addProperty("evaluate", request.form.get("words"));
        return answer("200", "评价成功", null);
    }

    private JsonObject saveFeedback(Request request) {
        JsonObject course = one(request, "courses", "courseId", "courseId");
        if (course == null) {
            return answer("404", "课程不存在", null);
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("courseId", string(course, "courseId"));
        feedback.addProperty("tid", string(request.teacher, "tid"));
        feedback.addProperty("feedback", request.form.get("feedback"));
        array("feedbacks").add(feedback);
        course.addProperty("feedback", request.form.get("feedback"));
        return answer("200", "反馈成功", null);
    }

    private JsonObject removeCourse(Request request) {
        JsonObject course = one(request, "courses", "courseId", "courseId");
        for (Iterator<JsonElement> courses = array("courses").iterator(); courses.hasNext(); ) {
            if (courses.next() == course) {
                courses.remove();
                return answer("200", "删除成功", null);
            }
        }
        return answer("404", "课程不存在", null);
    }

    /** The day's courses: the teacher's (state 1) and the student's with other teachers (state 2). */
    private JsonObject busyTimes(Request request) {
        String day = request.form.getOrDefault("time", "");
        JsonArray list = new JsonArray();
        for (JsonElement element : array("courses")) {
            JsonObject course = element.getAsJsonObject();
            boolean teachers = string(request.teacher, "tid").equals(string(course, "tid"));
            if (string(course, "startTime").startsWith(day) && course.get("courseState").getAsInt() != 5
                    && (teachers || string(course, "studentId").equals(request.form.get("sid")))) {
                JsonObject busy = new JsonObject();
                busy.addProperty("startTime", string(course, "startTime"));
                busy.addProperty("endTime", string(course, "endTime"));
                busy.addProperty("state", teachers ? 1 : 2);
                list.add(busy);
            }
        }
        return answer("200", "", list);
    }

    /** Moves a course to the new start, keeping its length. */
    private JsonObject updateCourse(Request request) {
        JsonObject course = one(request, "courses", "courseId", "courseId");
        if (course == null) {
            return answer("404", "课程不存在", null);
        }
        LocalDateTime start = LocalDateTime.parse(request.form.get("startTime"), MINUTES);
        LocalDateTime end = start.plus(ChronoUnit.MINUTES.between(time(course, "startTime"), time(course, "endTime")),
                ChronoUnit.MINUTES);
        if (teacherBusy(request, start, end, course)) {
            return answer("400", "该时间段已有课程", null);
        }
        course.addProperty("startTime", start.format(MINUTES));
        course.addProperty("endTime", end.format(MINUTES));
        return answer("200", "修改成功", null);
    }

    /** The student's finished courses with this teacher, newest first, one card each. */
    private JsonObject learningCards(Request request) {
        String sid = request.form.get("sid");
        List<JsonObject> courses = new ArrayList<>();
        for (JsonObject course : mine(request, "courses", "studentId", sid)) {
            int state = course.get("courseState").getAsInt();
            if (state == 2 || state == 3) {
                courses.add(course);
            }
        }
        courses.sort((a, b) -> string(b, "startTime").compareTo(string(a, "startTime")));
        JsonObject datas = page(request, courses, "course");
        for (JsonElement element : array("students")) {
            JsonObject student = element.getAsJsonObject();
            if (student.get("sid").getAsString().equals(sid)) {
                for (String field : new String[] {"mobile", "pic", "studentName", "year"}) {
                    datas.add(field, student.get(field));
                }
            }
        }
        return answer("200", "", datas);
    }

    private JsonObject card(String cid) {
        return record("studyConditions", "cid", cid);
    }

    private JsonObject learningCard(Request request) {
        JsonObject course = one(request, "courses", "courseId", "cid");
        if (course == null) {
            return answer("404", "课程不存在", null);
        }
        JsonObject card = card(string(course, "courseId"));
        JsonObject datas = new JsonObject();
        datas.addProperty("pictureAddress", string(course, "studentHeadPicture"));
        for (String field : new String[] {"studentName", "courseName", "startTime", "endTime"}) {
            datas.addProperty(field, string(course, field));
        }
        datas.add("condition", card == null ? new JsonArray() : card.get("condition"));
        return answer("200", "", datas);
    }

    /** Saves the three texts, drops the pictures named in deletePic and adds the uploaded ones. */
    private JsonObject saveLearningCard(Request request) {
        JsonObject course = one(request, "courses", "courseId", "cid");
        if (course == null) {
            return answer("404", "课程不存在", null);
        }
        JsonObject card = card(string(course, "courseId"));
        if (card == null) {
            card = new JsonObject();
            card.addProperty("cid", string(course, "courseId"));
            JsonArray condition = new JsonArray();
            for (int status = 0; status < 3; status++) {
                JsonObject section = new JsonObject();
                section.addProperty("status", String.valueOf(status));
                section.add("appendix", new JsonArray());
                condition.add(section);
            }
            card.add("condition", condition);
            array("studyConditions").add(card);
        }
        String deleted = request.form.getOrDefault("deletePic", "[]");
        String[] sections = {"plan", "feedback", "work"};
        for (int i = 0; i < sections.length; i++) {
            JsonObject section = card.getAsJsonArray("condition").get(i).getAsJsonObject();
            section.addProperty("text", request.form.getOrDefault(sections[i] + "Text", ""));
            JsonArray kept = new JsonArray();
            for (JsonElement picture : section.getAsJsonArray("appendix")) {
                if (!List.of(deleted.replaceAll("[\\[\\] ]", "").split(",")).contains(string(picture.getAsJsonObject(), "id"))) {
                    kept.add(picture);
                }
            }
            for (Map.Entry<String, String> field : request.form.entrySet()) {
                if (field.getKey().matches(sections[i] + "Pic\\d+")) {
                    JsonObject picture = new JsonObject();
                    picture.addProperty("id", String.valueOf(++lastId));
                    picture.addProperty("url", root() + "/upload/" + field.getValue());
                    kept.add(picture);
                }
            }
            section.add("appendix", kept);
        }
        course.addProperty("study", "1");
        return answer("200", "保存成功", null);
    }

    // ---- the class tab: the week's times, a course's new time

    /** The week from the posted Monday ("time"): the teacher's teaching times (state 3, free) and courses
     * (state 2), one entry per state and weekday (1 is Monday) with its time parts. */
    private JsonObject weekTimes(Request request) {
        java.time.LocalDate monday = java.time.LocalDate.parse(request.form.get("time"));
        Map<String, JsonObject> days = new LinkedHashMap<>();
        for (JsonObject time : mine("teachTimes", request)) {
            String day = monday.plusDays(Integer.parseInt(string(time, "week")) - 1).toString();
            addPart(days, 3, string(time, "week"), day + " " + string(time, "startTime"), day + " " + string(time, "endTime"));
        }
        for (JsonObject course : mine("courses", request)) {
            java.time.LocalDate day = time(course, "startTime").toLocalDate();
            if (course.get("courseState").getAsInt() != 5 && !day.isBefore(monday) && day.isBefore(monday.plusDays(7))) {
                addPart(days, 2, String.valueOf(day.getDayOfWeek().getValue()), string(course, "startTime"), string(course, "endTime"));
            }
        }
        JsonArray list = new JsonArray();
        days.values().forEach(list::add);
        return answer("200", "", list);
    }

    private static void addPart(Map<String, JsonObject> days, int state, String week, String start, String end) {
        JsonObject day = days.get(state + "/" + week);
        if (day == null) {
            day = new JsonObject();
            day.addProperty("state", state);
            day.addProperty("week", Integer.parseInt(week));
            day.add("partTimeList", new JsonArray());
            days.put(state + "/" + week, day);
        }
        JsonObject part = new JsonObject();
        part.addProperty("startTime", start);
        part.addProperty("endTime", end);
        day.getAsJsonArray("partTimeList").add(part);
    }

    /** Moves the course to the posted start and end ("yyyyMMddHHmm") unless the teacher has a course then;
     * the course then waits for the parent (state 6, time changed by the teacher). */
    private JsonObject changeCourseTime(Request request) {
        JsonObject course = one(request, "courses", "courseId", "courseId");
        if (course == null) {
            return answer("404", "课程不存在", null);
        }
        DateTimeFormatter posted = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
        LocalDateTime start = LocalDateTime.parse(request.form.get("startTime"), posted);
        LocalDateTime end = LocalDateTime.parse(request.form.get("endTime"), posted);
        if (teacherBusy(request, start, end, course)) {
            return answer("400", "该时间段已有课程", null);
        }
        course.addProperty("startTime", start.format(MINUTES));
        course.addProperty("endTime", end.format(MINUTES));
        course.addProperty("courseState", 6);
        return answer("200", "修改成功", null);
    }
    // ---- students and notices

    /** The student ("sid") with the hours bought (paid orders), the hours taught (finished courses) and the money paid. */
    private JsonObject studentInfo(Request request) {
        JsonObject student = one(request, "students", "sid", "sid");
        if (student == null) {
            return answer("404", "学生不存在", null);
        }
        double bought = 0, taught = 0, money = 0;
        for (JsonObject order : mine(request, "orders", "studentId", string(student, "sid"))) {
            if (List.of(1, 4, 5).contains(order.get("orderState").getAsInt())) {
                bought += Double.parseDouble(string(order, "classHour"));
                money += Double.parseDouble(string(order, "actualPayment"));
            }
        }
        for (JsonObject course : mine(request, "courses", "studentId", string(student, "sid"))) {
            int state = course.get("courseState").getAsInt();
            if (state == 2 || state == 3) {
                taught += ChronoUnit.MINUTES.between(time(course, "startTime"), time(course, "endTime")) / 60.0;
            }
        }
        JsonObject datas = copy(student);
        datas.addProperty("courseCount", hours(bought));
        datas.addProperty("timesSum", hours(taught));
        datas.addProperty("courseMoney", String.valueOf(money));
        return answer("200", "", datas);
    }

    /** A page of the teacher's courses (of the student "sid", when posted) in the states of "status", newest first. */
    private JsonObject courseIndex(Request request) {
        List<String> states = new ArrayList<>();
        for (JsonElement state : new JsonParser().parse(request.form.getOrDefault("status", "[]")).getAsJsonArray()) {
            states.add(state.getAsString());
        }
        List<JsonObject> courses = new ArrayList<>();
        for (JsonObject course : mine(request, "courses", "studentId", request.form.get("sid"))) {
            if (states.contains(string(course, "courseState"))) {
                JsonObject row = copy(course);
                row.addProperty("pictureAddress", string(course, "studentHeadPicture"));
                row.addProperty("parentMobile", string(course, "studentMobile"));
                row.addProperty("courseTime", string(course, "startTime") + "~" + string(course, "endTime"));
                courses.add(row);
            }
        }
        courses.sort((a, b) -> string(b, "startTime").compareTo(string(a, "startTime")));
        return answer("200", "", page(request, courses, "course"));
    }

    /** The teacher's notices sent from startTime ("yyyy-MM-dd HH:mm") on, newest first. */
    private JsonObject messages(Request request) {
        String from = request.form.getOrDefault("startTime", "");
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject message : mine(request, "messages", null, null)) {
            if (string(message, "sendTime").compareTo(from) >= 0) {
                messages.add(message);
            }
        }
        messages.sort((a, b) -> string(b, "sendTime").compareTo(string(a, "sendTime")));
        JsonObject datas = new JsonObject();
        datas.add("message", toArray(messages));
        datas.addProperty("totalCount", String.valueOf(messages.size())); // the old message tab reads it
        return answer("200", "", datas);
    }

    /** A shallow copy of the record, for an answer that adds fields. */
    private static JsonObject copy(JsonObject record) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> field : record.entrySet()) {
            copy.add(field.getKey(), field.getValue());
        }
        return copy;
    }

    // ---- the wallet: banks, the bound card, cash-out

    private JsonObject banks(Request request) {
        JsonObject datas = new JsonObject();
        datas.add("list", array("banks"));
        return answer("200", "", datas);
    }

    /** The posted password is the teacher's login password. */
    private static boolean rightPassword(Request request) {
        return string(request.teacher, "password").equals(request.form.get("password"));
    }

    /** A page of the teacher's withdrawals sorted as posted: order 0 (the one the app posts) by the time asked, newest first unless ascdesc is 1. */
    private JsonObject cashes(Request request) {
        List<JsonObject> cashes = mine("cashes", request);
        Comparator<JsonObject> byTime = Comparator.comparing(cash -> string(cash, "addTime"));
        cashes.sort("1".equals(request.form.get("ascdesc")) ? byTime : byTime.reversed());
        return answer("200", "", page(request, cashes, "list"));
    }

    /** Cashes "money" out of the balance (statistics' "account") to the bound card: a withdrawal that waits (state 0). */
    private JsonObject applyCash(Request request) {
        if (!rightPassword(request)) {
            return answer("500", "密码错误", null);
        }
        BigDecimal money = new BigDecimal(request.form.get("money"));
        BigDecimal balance = balance(request);
        if (money.signum() <= 0 || money.compareTo(balance) > 0) {
            return answer("500", "余额不足", null);
        }
        figures(request).addProperty("account", balance.subtract(money).toPlainString());
        JsonObject info = selfInfo(request);
        JsonObject cash = newRecord("serialNumber", "TX", request);
        cash.addProperty("account", string(info, "bankCard"));
        cash.addProperty("payMethod", string(info, "bankName"));
        cash.addProperty("money", money.toPlainString());
        cash.addProperty("state", 0);
        cash.addProperty("addTime", LocalDateTime.now().format(MINUTES));
        for (String field : new String[] {"updateTime", "payTime", "remark"}) {
            cash.addProperty(field, "");
        }
        array("cashes").add(cash);
        JsonObject datas = new JsonObject();
        datas.addProperty("transactionSerialNumber", string(cash, "serialNumber"));
        return answer("200", "提现申请已提交", datas);
    }

    /** Adds "freeze" (withdrawals applied for or under way, states 0 and 1) and "coupon" (the unused coupons) to the figures. */
    private JsonObject wallet(JsonObject figures, Request request) {
        BigDecimal freeze = BigDecimal.ZERO.setScale(2);
        for (JsonObject cash : mine("cashes", request)) {
            if (cash.get("state").getAsInt() <= 1) {
                freeze = freeze.add(new BigDecimal(string(cash, "money")));
            }
        }
        int coupons = 0;
        for (JsonObject coupon : mine("coupons", request)) {
            coupons += coupon.get("status").getAsInt() == 0 ? 1 : 0;
        }
        figures.addProperty("freeze", freeze.toPlainString());
        figures.addProperty("coupon", String.valueOf(coupons));
        return figures;
    }

    // ---- the joined old screens: choosing a course and its place, lessons, paying and refunding, the notices read

    /** An order row with the names that the old screens read: orderName and orderDescription (一对一课程 or 体验课). */
    private static JsonObject withOldNames(JsonObject order) {
        JsonObject row = copy(order);
        row.addProperty("orderName", string(order, "shortOrderName"));
        row.addProperty("orderDescription", "0".equals(string(order, "isExperience")) ? "一对一课程" : "体验课");
        return row;
    }

    /** Books a course of timeLong hours ("startTime" and "endTime" as "yyyyMMddHHmm") for the order "oid" at the school
     * "schoolId", out of the hours left; an empty content is success, as the caller reads it. */
    private JsonObject chooseCourse(Request request) {
        JsonObject order = one(request, "orders", "orderID", "oid");
        JsonObject school = record("schools", "schoolId", request.form.get("schoolId"));
        if (order == null || school == null) {
            return answer("404", order == null ? "订单不存在" : "上课地点不存在", null);
        }
        DateTimeFormatter posted = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
        LocalDateTime start = LocalDateTime.parse(request.form.get("startTime"), posted);
        LocalDateTime end = LocalDateTime.parse(request.form.get("endTime"), posted);
        double length = Double.parseDouble(request.form.get("timeLong"));
        if (length > hoursLeft(order)) {
            return answer("400", "剩余课时不足", null);
        }
        if (teacherBusy(request, start, end, null) || studentBusy(string(order, "studentId"), start, end)) {
            return answer("400", "该时间段已有课程", null);
        }
        JsonObject course = newCourse(order, start.format(MINUTES), end.format(MINUTES));
        course.addProperty("schoolId", string(school, "schoolId"));
        course.addProperty("schoolName", string(school, "schoolName"));
        course.addProperty("address", string(school, "address"));
        useHours(order, length);
        return answer("200", "", null);
    }

    /** The places ("address") where the teacher "tid" teaches: the teacher's schools with their addresses. */
    private JsonObject teacherPlaces(Request request) {
        JsonArray places = new JsonArray();
        for (JsonObject area : records("teacherSchools", "tid", request.form.get("tid"))) {
            JsonObject school = record("schools", "schoolId", string(area, "schoolId"));
            if (school != null) {
                JsonObject place = new JsonObject();
                place.addProperty("addressId", string(school, "schoolId"));
                place.addProperty("addressName", string(school, "schoolName"));
                place.addProperty("address", string(school, "address"));
                places.add(place);
            }
        }
        JsonObject datas = new JsonObject();
        datas.add("address", places);
        return answer("200", "", datas);
    }

    /** A lesson of the subject "subjectId" and the year "yearId" at "price", refused when the teacher has it already. */
    private JsonObject addLesson(Request request) {
        JsonObject subject = record("subjects", "schoolSubjectId", request.form.get("subjectId"));
        JsonObject year = record("years", "schoolYearId", request.form.get("yearId"));
        if (subject == null || year == null) {
            return answer("500", "请选择科目和年级", null);
        }
        if (lesson(mine("teacherTimeSums", request), subject, year) != null) {
            return answer("500", "该科目已设置", null);
        }
        JsonObject lesson = newRecord("id", "s", request);
        lesson.addProperty("subject", string(subject, "subject"));
        lesson.addProperty("year", string(year, "year"));
        lesson.addProperty("price", request.form.get("price"));
        array("teacherTimeSums").add(lesson);
        JsonObject datas = new JsonObject();
        datas.addProperty("id", string(lesson, "id"));
        return answer("200", "保存成功", datas);
    }

    /** The lesson of the subject's and the year's names among the lessons, or null. */
    private static JsonObject lesson(List<JsonObject> lessons, JsonObject subject, JsonObject year) {
        for (JsonObject lesson : lessons) {
            if (string(lesson, "subject").equals(string(subject, "subject")) && string(lesson, "year").equals(string(year, "year"))) {
                return lesson;
            }
        }
        return null;
    }

    /** The teacher's figures (statistics), or null. */
    private JsonObject figures(Request request) {
        List<JsonObject> figures = mine("statistics", request);
        return figures.isEmpty() ? null : figures.get(0);
    }

    /** The balance that can be used: the figures' "account", 0 without figures. */
    private BigDecimal balance(Request request) {
        JsonObject figures = figures(request);
        return new BigDecimal(figures == null ? "0" : string(figures, "account"));
    }

    private JsonObject available(Request request) {
        JsonObject datas = new JsonObject();
        datas.addProperty("available", balance(request).toPlainString());
        return answer("200", "", datas);
    }

    /** Pays the order "orderId" that waits for payment (state 0) from the wallet (payType 3), refusing more than the
     * balance; the order is then paid (state 1). Other pay types are payment services, which never answer paid here. */
    private JsonObject payOrder(Request request) {
        JsonObject order = one(request, "orders", "orderID", "orderId");
        if (order == null || order.get("orderState").getAsInt() != 0) {
            return answer("500", order == null ? "订单不存在" : "订单不是待付款状态", null);
        }
        if (!"3".equals(request.form.get("payType"))) {
            return answer("500", "未支付", null);
        }
        BigDecimal price = new BigDecimal(string(order, "actualPayment"));
        BigDecimal balance = balance(request);
        if (price.compareTo(balance) > 0) {
            return answer("500", "余额不足", null);
        }
        figures(request).addProperty("account", balance.subtract(price).toPlainString());
        order.addProperty("orderState", 1);
        return answer("200", "支付成功", null);
    }

    /** An order of the tutor "tutorId"'s lesson of the subject "classType" and the year "grade" (ids), waiting for payment
     * (state 0): "classTime" hours at the lesson's price, or the lesson's package "pid", its hours at its price. */
    private JsonObject createOrder(Request request) {
        JsonObject subject = record("subjects", "schoolSubjectId", request.form.get("classType"));
        JsonObject year = record("years", "schoolYearId", request.form.get("grade"));
        JsonObject tutor = record("tutors", "tutorId", request.form.get("tutorId"));
        JsonObject lesson = subject == null || year == null ? null
                : lesson(records("teacherTimeSums", "tid", request.form.get("tutorId")), subject, year);
        if (lesson == null || tutor == null) {
            return answer("404", "课程不存在", null);
        }
        String price = string(lesson, "price");
        String hours = request.form.get("classTime");
        if (request.form.containsKey("pid")) {
            JsonObject pack = record("preferentials", "pid", request.form.get("pid"));
            if (pack == null || !string(lesson, "id").equals(string(pack, "sumId"))) {
                return answer("404", "套餐不存在", null);
            }
            price = string(pack, "price");
            hours = hours(Double.parseDouble(string(pack, "duration")));
        }
        JsonObject order = newRecord("orderID", "o", request);
        for (String field : new String[] {"studentId", "studentName", "parentMobile", "pictureAddress", "evaluate"}) {
            order.addProperty(field, "");
        }
        order.addProperty("tutorId", string(tutor, "tutorId"));
        order.addProperty("tutorName", string(tutor, "tutorName"));
        order.addProperty("orderState", 0);
        order.addProperty("shortOrderName", string(lesson, "year") + string(lesson, "subject"));
        order.addProperty("isExperience", "0");
        order.addProperty("orderPrice", new BigDecimal(price).setScale(2).toPlainString());
        order.addProperty("amount", hours);
        order.addProperty("classHour", hours);
        order.addProperty("surplusTime", hours + "课时");
        order.addProperty("actualPayment", new BigDecimal(price).multiply(new BigDecimal(hours)).setScale(2, RoundingMode.HALF_UP).toPlainString());
        order.addProperty("buyTime", LocalDateTime.now().format(MINUTES));
        order.addProperty("isCanRefund", "1");
        order.addProperty("orderNumber", "NO" + string(order, "orderID").substring(1));
        order.addProperty("sales", "0");
        order.addProperty("salesMoney", "0");
        // the length of one course of the order, two hours as in every stored order
        order.addProperty("courseHour", "2");
        array("orders").add(order);
        return answer("200", "下单成功", null);
    }

    /** Refunds the order "orderId" when it can be refunded and is paid or under way (states 1 and 5): state 3. */
    private JsonObject refundOrder(Request request) {
        JsonObject order = one(request, "orders", "orderID", "orderId");
        if (order == null || !"1".equals(string(order, "isCanRefund")) || !List.of(1, 5).contains(order.get("orderState").getAsInt())) {
            return answer("500", "该订单不能退款", null);
        }
        order.addProperty("orderState", 3);
        return answer("200", "退款成功", null);
    }

    /** Marks the teacher's notices read ("isRead" "1") and answers how many of them are still unread: none. */
    private JsonObject readMessages(Request request) {
        mine("messages", request).forEach(message -> message.addProperty("isRead", "1"));
        JsonObject datas = new JsonObject();
        datas.addProperty("notReadCount", 0);
        return answer("200", "", datas);
    }
}
