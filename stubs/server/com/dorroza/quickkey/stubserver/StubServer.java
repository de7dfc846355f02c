/*
 * Stand-in for the app's REST server (the v2 API that ApiHelperRetrofit reaches through
 * QuickKeyApiV2), which can't be had: a small working replacement. It keeps every account in
 * memory and serves, under /api/v2, exactly the calls the app makes: sign-up and sign-in with a
 * password check and an issued token; the profile with its global modification date and row
 * counters; students, courses, quizzes (with questions and answers) and quiz sheets (with their
 * responses), each listed (paged or not, soft-deleted rows included), created, updated and soft
 * deleted; the bulk sheet upload; the question and question-answer deletes. Every call but
 * sign-up and sign-in needs the X-QK-Token and X-QK-Email headers. Dates are sent as
 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC, errors as {"errors": ...}. Accounts are free ones: no paid
 * flag and no limits are sent. Start it with main(port), or StubServer.start(0) in a test.
 */
package com.dorroza.quickkey.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each request goes through the synchronized handle method. It strips the /api/v2/ prefix and any
 * trailing slashes, parses the query, and passes route a key made of the method, the first path
 * segment and the segment count, such as "PUT students/2". Sign-in and sign-up are matched before
 * the token check. Accounts are stored under their trimmed, lower-cased email, and each holds one
 * insertion-ordered table per row kind. A single counter gives ids to accounts and to every row
 * alike. ApiError carries the status of an error reply, while parsing and casting failures give
 * 400 and any other runtime failure gives 500.
 */
public final class StubServer {

    /** Rows per page when a paged list gives no limit, or a limit of 0. */
    private static final int PAGE_SIZE = 20;

    private static final String BAD_LOGIN = "Invalid email or password.";
    private static final String STUDENTS = "students", COURSES = "courses", QUIZZES = "quizzes",
            SHEETS = "quiz_sheets";
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final HttpServer http;
    private int nextId = 1000;
    private long lastStamp;

    /** Starts a server on 127.0.0.1; port 0 takes a free one (see getPort, getBaseUrl). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/v2/", this::handle);
        http.start();
    }

    private int getPort() {
        return http.getAddress().getPort();
    }

    /** The endpoint to give ApiHelper.setApiSite, e.g. http://127.0.0.1:8080/api/v2 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/v2";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Quick Key stand-in server at " + server.getBaseUrl());
    }

    // ---- store ----

    private static final class Account {
        final int id;
        final String email, token;
        final byte[] salt, hash;
        String firstName, lastName;
        final long created;
        long updated, modified;
        int nextStudentNumber = 1;
        final Map<String, Map<Integer, Row>> tables = new HashMap<>();

        Account(int id, String email, byte[] salt, byte[] hash, String token, long now) {
            this.id = id;
            this.email = email;
            this.salt = salt;
            this.hash = hash;
            this.token = token;
            created = updated = modified = now;
            for (String kind : new String[]{STUDENTS, COURSES, QUIZZES, SHEETS}) {
                tables.put(kind, new LinkedHashMap<>());
            }
        }
    }

    /** A student, course, quiz, question, answer, sheet or sheet response. */
    private static final class Row {
        final int id;
        final long created;
        long updated;
        Long deleted;
        final JsonObject fields = new JsonObject();
        /** Quiz questions, question answers or sheet responses, in their order. */
        final List<Row> items = new ArrayList<>();
        /** Course links. */
        final Set<Integer> students = new LinkedHashSet<>(), quizzes = new LinkedHashSet<>();

        Row(int id, long now) {
            this.id = id;
            created = updated = now;
        }
    }

    private static final class ApiError extends RuntimeException {
        final int status;
        final JsonElement errors;

        ApiError(int status, JsonElement errors) {
            super(errors.toString());
            this.status = status;
            this.errors = errors;
        }

        ApiError(int status, String message) {
            this(status, new JsonPrimitive(message));
        }
    }

    /** Every stamp is later than the one before, so each change shows in the dates. */
    private long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/v2/".length()).replaceAll("/+$", "");
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            String method = ex.getRequestMethod();
            if (method.equals("POST") && (path.equals("sign_up") || path.equals("quiz_sheets/bulk")
                    || path.equals(STUDENTS) || path.equals(COURSES) || path.equals(QUIZZES) || path.equals(SHEETS))) {
                status = 201;
            }
            out = route(method, path.split("/"), query, readBody(ex.getRequestBody()), ex);
        } catch (ApiError e) {
            status = e.status;
            out = errors(e.errors);
        } catch (JsonParseException | IllegalStateException | ClassCastException | UnsupportedOperationException
                | NumberFormatException e) {
            status = 400;
            out = errors(new JsonPrimitive("Bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            out = errors(new JsonPrimitive(String.valueOf(e)));
        }
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JsonObject readBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? null : gson.fromJson(text, JsonObject.class);
    }

    private static JsonObject errors(JsonElement errors) {
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        return o;
    }

    private JsonElement route(String method, String[] p, Map<String, String> query, JsonObject body,
                              HttpExchange ex) {
        String at = method + " " + p[0] + "/" + p.length;
        if (at.equals("POST api_sign_in/1")) {
            return signIn(body);
        }
        if (at.equals("POST sign_up/1")) {
            return signUp(body);
        }
        Account a = accounts.get(lower(ex.getRequestHeaders().getFirst("X-QK-Email")));
        String token = ex.getRequestHeaders().getFirst("X-QK-Token");
        if (a == null || token == null || !token.equals(a.token)) {
            throw new ApiError(401, BAD_LOGIN);
        }
        boolean table = a.tables.containsKey(p[0]);
        switch (at) {
            case "GET users/2":
            case "PUT users/2":
                if (Integer.parseInt(p[1]) != a.id) {
                    throw new ApiError(401, BAD_LOGIN);
                }
                if (method.equals("PUT")) {
                    JsonObject u = part(body, "user");
                    a.firstName = u.has("first_name") ? string(u.get("first_name")) : a.firstName;
                    a.lastName = u.has("last_name") ? string(u.get("last_name")) : a.lastName;
                    a.updated = a.modified = stamp();
                }
                return user(a);
            case "DELETE quizzes/4":
                if (p[2].equals("quiz_questions")) {
                    Row quiz = find(a, QUIZZES, p[1]);
                    Row question = item(quiz.items, p[3], "quiz question", 404);
                    quiz.items.remove(question);
                    a.modified = stamp();
                    return question(question);
                }
                break;
            case "DELETE quiz_questions/4":
                if (p[2].equals("question_answers")) {
                    for (Row quiz : a.tables.get(QUIZZES).values()) {
                        for (Row question : quiz.items) {
                            if (String.valueOf(question.id).equals(p[1])) {
                                Row answer = item(question.items, p[3], "question answer", 404);
                                question.items.remove(answer);
                                a.modified = stamp();
                                return answer(answer);
                            }
                        }
                    }
                    throw new ApiError(404, "Not found: quiz question id " + p[1]);
                }
                break;
            case "POST quiz_sheets/2":
                if (p[1].equals("bulk")) {
                    return bulk(a, body);
                }
                break;
            default:
                if (table && at.endsWith("/1")) {
                    if (method.equals("GET")) {
                        return list(a, p[0], query);
                    }
                    if (method.equals("POST")) {
                        long now = stamp();
                        Row row = new Row(nextId++, now);
                        if (p[0].equals(STUDENTS)) {
                            row.fields.addProperty("student_id", a.nextStudentNumber);
                        }
                        save(a, p[0], row, part(body, singular(p[0])), now);
                        if (p[0].equals(STUDENTS)) {
                            a.nextStudentNumber++;
                        }
                        a.tables.get(p[0]).put(row.id, row);
                        return json(a, p[0], row);
                    }
                }
                if (table && at.endsWith("/2") && (method.equals("PUT") || method.equals("DELETE"))) {
                    Row row = find(a, p[0], p[1]);
                    long now = stamp();
                    if (method.equals("DELETE")) {
                        if (row.deleted == null) {
                            row.deleted = row.updated = now;
                            a.modified = now;
                        }
                    } else if (row.deleted != null) {
                        throw new ApiError(404, "Not found: " + singular(p[0]) + " " + p[1] + " is deleted");
                    } else {
                        save(a, p[0], row, part(body, singular(p[0])), now);
                    }
                    return json(a, p[0], row);
                }
        }
        throw new ApiError(404, "No route: " + method + " /" + String.join("/", p));
    }

    // ---- accounts ----

    private JsonObject signUp(JsonObject body) {
        JsonObject u = body != null && body.has("user") ? body.getAsJsonObject("user") : new JsonObject();
        String email = lower(string(u.get("email")));
        String password = string(u.get("password"));
        JsonObject problems = new JsonObject();
        if (email == null || email.isEmpty()) {
            problem(problems, "email", "can't be blank");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            problem(problems, "email", "is invalid");
        } else if (accounts.containsKey(email)) {
            problem(problems, "email", "has already been taken");
        }
        if (password == null || password.isEmpty()) {
            problem(problems, "password", "can't be blank");
        } else if (password.length() < 6) {
            problem(problems, "password", "is too short (minimum is 6 characters)");
        }
        if (problems.entrySet().size() > 0) {
            throw new ApiError(422, problems);
        }
        byte[] salt = new byte[16], token = new byte[20];
        random.nextBytes(salt);
        random.nextBytes(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : token) {
            hex.append(String.format("%02x", b));
        }
        Account a = new Account(nextId++, email, salt, hash(salt, password), hex.toString(), stamp());
        a.firstName = string(u.get("first_name"));
        a.lastName = string(u.get("last_name"));
        accounts.put(email, a);
        return user(a);
    }

    private JsonObject signIn(JsonObject body) {
        JsonObject u = body == null ? new JsonObject() : body.has("user") ? body.getAsJsonObject("user") : body;
        Account a = accounts.get(lower(string(u.get("email"))));
        String password = string(u.get("password"));
        if (a == null || password == null || !MessageDigest.isEqual(a.hash, hash(a.salt, password))) {
            throw new ApiError(401, BAD_LOGIN);
        }
        return user(a);
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void problem(JsonObject problems, String field, String message) {
        JsonArray list = new JsonArray();
        list.add(new JsonPrimitive(message));
        problems.add(field, list);
    }

    private JsonObject user(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("email", a.email);
        o.addProperty("first_name", a.firstName);
        o.addProperty("last_name", a.lastName);
        o.addProperty("authentication_token", a.token);
        o.addProperty("quiz_builder", (String) null);
        o.addProperty("clever_enabled", false);
        o.addProperty("created_at", date(a.created));
        o.addProperty("updated_at", date(a.updated));
        o.addProperty("deleted_at", (String) null);
        o.addProperty("global_modification", date(a.modified));
        for (Map.Entry<String, Map<Integer, Row>> table : a.tables.entrySet()) {
            JsonObject count = new JsonObject();
            count.addProperty("with_deleted", table.getValue().size());
            o.add(table.getKey(), count);
        }
        return o;
    }

    // ---- rows ----

    private JsonObject list(Account a, String kind, Map<String, String> query) {
        List<Row> rows = new ArrayList<>(a.tables.get(kind).values());
        if (query.containsKey("page")) {
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : PAGE_SIZE;
            limit = limit > 0 ? limit : PAGE_SIZE;
            long from = (Math.max(1, Integer.parseInt(query.get("page"))) - 1L) * limit;
            rows = from >= rows.size() ? Collections.<Row>emptyList()
                    : rows.subList((int) from, (int) Math.min(rows.size(), from + limit));
        }
        JsonArray array = new JsonArray();
        for (Row row : rows) {
            array.add(json(a, kind, row));
        }
        JsonObject o = new JsonObject();
        o.add(kind, array);
        return o;
    }

    /** Applies a create or update body to row; checks everything before it changes anything. */
    private void save(Account a, String kind, Row row, JsonObject in, long now) {
        switch (kind) {
            case STUDENTS:
                Set<Integer> courses = ids(a, COURSES, in.get("course_ids"));
                copy(in, row, "first_name", "last_name", "email");
                link(a, courses, row.id, false);
                break;
            case COURSES:
                Set<Integer> students = ids(a, STUDENTS, in.get("student_ids"));
                Set<Integer> quizzes = ids(a, QUIZZES, in.get("quiz_ids"));
                copy(in, row, "name", "description");
                if (students != null) {
                    row.students.clear();
                    row.students.addAll(students);
                }
                if (quizzes != null) {
                    row.quizzes.clear();
                    row.quizzes.addAll(quizzes);
                }
                break;
            case QUIZZES:
                Set<Integer> quizCourses = ids(a, COURSES, in.get("course_ids"));
                JsonArray questions = in.has("quiz_questions_attributes")
                        ? in.getAsJsonArray("quiz_questions_attributes") : new JsonArray();
                for (JsonElement q : questions) {
                    JsonObject qo = q.getAsJsonObject();
                    Row known = qo.has("id") ? item(row.items, qo.get("id").getAsString(), "quiz question", 422) : null;
                    for (JsonElement ans : array(qo, "question_answers_attributes")) {
                        if (known != null && ans.getAsJsonObject().has("id")) {
                            item(known.items, ans.getAsJsonObject().get("id").getAsString(), "question answer", 422);
                        } else if (ans.getAsJsonObject().has("id")) {
                            throw new ApiError(422, "Unknown question answer id on a new question");
                        }
                    }
                }
                copy(in, row, "name", "allow_shared", "is_locked");
                link(a, quizCourses, row.id, true);
                List<Row> order = new ArrayList<>();
                for (JsonElement q : questions) {
                    JsonObject qo = q.getAsJsonObject();
                    Row question = qo.has("id") ? item(row.items, qo.get("id").getAsString(), "quiz question", 422)
                            : new Row(nextId++, now);
                    copy(qo, question, "question_type");
                    question.updated = now;
                    List<Row> answers = new ArrayList<>();
                    for (JsonElement ans : array(qo, "question_answers_attributes")) {
                        JsonObject ao = ans.getAsJsonObject();
                        Row answer = ao.has("id") ? item(question.items, ao.get("id").getAsString(), "question answer", 422)
                                : new Row(nextId++, now);
                        copy(ao, answer, "answer_letters", "answer_text", "points", "primary");
                        answer.updated = now;
                        answers.add(answer);
                    }
                    reorder(question.items, answers);
                    order.add(question);
                }
                reorder(row.items, order);
                break;
            case SHEETS:
                Row quiz = item(a.tables.get(QUIZZES).values(), string(in.get("quiz_id")), "quiz", 422);
                item(a.tables.get(COURSES).values(), string(in.get("course_id")), "course", 422);
                item(a.tables.get(STUDENTS).values(), string(in.get("student_id")), "student", 422);
                JsonArray responses = array(in, "quiz_responses_attributes");
                for (JsonElement r : responses) {
                    item(quiz.items, string(r.getAsJsonObject().get("quiz_question_id")), "quiz question", 422);
                }
                copy(in, row, "course_id", "quiz_id", "student_id");
                for (JsonElement r : responses) {
                    JsonObject ro = r.getAsJsonObject();
                    String id = string(ro.get("id")), questionId = string(ro.get("quiz_question_id"));
                    Row response = null;
                    for (Row old : row.items) {
                        if (String.valueOf(old.id).equals(id)) {
                            response = old;
                        }
                    }
                    for (Row old : row.items) {
                        if (response == null && questionId.equals(string(old.fields.get("quiz_question_id")))) {
                            response = old;
                        }
                    }
                    if (response == null) {
                        response = new Row(nextId++, now);
                        row.items.add(response);
                    }
                    copy(ro, response, "quiz_question_id", "answer_letter", "answer_text");
                    response.updated = now;
                }
                break;
        }
        row.updated = now;
        a.modified = now;
    }

    /** Puts a student or quiz in exactly the courses listed, when a list was sent. */
    private static void link(Account a, Set<Integer> courses, int id, boolean quiz) {
        if (courses != null) {
            for (Row course : a.tables.get(COURSES).values()) {
                Set<Integer> links = quiz ? course.quizzes : course.students;
                if (courses.contains(course.id)) {
                    links.add(id);
                } else {
                    links.remove(id);
                }
            }
        }
    }

    private JsonObject bulk(Account a, JsonObject body) {
        long now = stamp();
        List<Row> rows = new ArrayList<>();
        for (JsonElement sheet : array(body, SHEETS)) {
            Row row = new Row(nextId++, now);
            save(a, SHEETS, row, sheet.getAsJsonObject(), now);
            rows.add(row);
        }
        JsonArray array = new JsonArray();
        for (Row row : rows) {
            a.tables.get(SHEETS).put(row.id, row);
            array.add(json(a, SHEETS, row));
        }
        JsonObject o = new JsonObject();
        o.add(SHEETS, array);
        return o;
    }

    /** The rows named in the body first, in the order sent, then the others as they were. */
    private static void reorder(List<Row> items, List<Row> sent) {
        for (Row old : items) {
            if (!sent.contains(old)) {
                sent.add(old);
            }
        }
        items.clear();
        items.addAll(sent);
    }

    private JsonObject json(Account a, String kind, Row row) {
        JsonObject o = base(row);
        switch (kind) {
            case STUDENTS:
                o.addProperty("external_id", (String) null);
                o.addProperty("clever_enabled", false);
                JsonArray courses = new JsonArray();
                for (Row course : a.tables.get(COURSES).values()) {
                    if (course.deleted == null && course.students.contains(row.id)) {
                        JsonObject c = new JsonObject();
                        c.addProperty("id", course.id);
                        c.add("name", course.fields.get("name"));
                        courses.add(c);
                    }
                }
                o.add("courses", courses);
                break;
            case COURSES:
                o.addProperty("user_id", a.id);
                o.addProperty("clever_enabled", false);
                o.add("student_ids", live(a, STUDENTS, row.students));
                o.add("quiz_ids", live(a, QUIZZES, row.quizzes));
                break;
            case QUIZZES:
                o.addProperty("user_id", a.id);
                if (!o.has("allow_shared")) {
                    o.addProperty("allow_shared", false);
                }
                if (!o.has("is_locked")) {
                    o.addProperty("is_locked", false);
                }
                o.addProperty("is_active", true);
                JsonArray courseIds = new JsonArray();
                for (Row course : a.tables.get(COURSES).values()) {
                    if (course.deleted == null && course.quizzes.contains(row.id)) {
                        courseIds.add(new JsonPrimitive(course.id));
                    }
                }
                o.add("course_ids", courseIds);
                JsonArray questions = new JsonArray();
                for (Row question : row.items) {
                    JsonObject q = question(question);
                    q.addProperty("quiz_id", row.id);
                    questions.add(q);
                }
                o.add("quiz_questions", questions);
                break;
            case SHEETS:
                o.addProperty("user_id", a.id);
                JsonArray responses = new JsonArray();
                Row quiz = a.tables.get(QUIZZES).get(row.fields.get("quiz_id").getAsInt());
                for (Row question : quiz.items) {
                    for (Row response : row.items) {
                        if (question.id == response.fields.get("quiz_question_id").getAsInt()) {
                            JsonObject r = base(response);
                            r.addProperty("quiz_sheet_id", row.id);
                            responses.add(r);
                        }
                    }
                }
                o.add("quiz_responses", responses);
                break;
        }
        return o;
    }

    private JsonObject question(Row question) {
        JsonObject q = base(question);
        JsonArray answers = new JsonArray();
        for (Row answer : question.items) {
            JsonObject ans = answer(answer);
            ans.addProperty("quiz_question_id", question.id);
            answers.add(ans);
        }
        q.add("question_answers", answers);
        return q;
    }

    private JsonObject answer(Row answer) {
        JsonObject o = base(answer);
        if (!o.has("primary")) {
            o.addProperty("primary", false);
        }
        return o;
    }

    private static JsonObject base(Row row) {
        JsonObject o = new JsonObject();
        o.addProperty("id", row.id);
        for (Map.Entry<String, JsonElement> field : row.fields.entrySet()) {
            o.add(field.getKey(), field.getValue());
        }
        o.addProperty("created_at", date(row.created));
        o.addProperty("updated_at", date(row.updated));
        o.addProperty("deleted_at", row.deleted == null ? null : date(row.deleted));
        return o;
    }

    private static JsonArray live(Account a, String kind, Set<Integer> ids) {
        JsonArray array = new JsonArray();
        for (int id : ids) {
            Row row = a.tables.get(kind).get(id);
            if (row != null && row.deleted == null) {
                array.add(new JsonPrimitive(id));
            }
        }
        return array;
    }

    /** The ids of an id array, each of a row of this account; null when the array is not sent. */
    private static Set<Integer> ids(Account a, String kind, JsonElement array) {
        if (array == null || array.isJsonNull()) {
            return null;
        }
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonElement id : array.getAsJsonArray()) {
            if (!a.tables.get(kind).containsKey(id.getAsInt())) {
                throw new ApiError(422, "Unknown " + singular(kind) + " id " + id);
            }
            ids.add(id.getAsInt());
        }
        return ids;
    }

    /** The row of this account with that id: 404 for an id in the path. */
    private static Row find(Account a, String kind, String id) {
        return item(a.tables.get(kind).values(), id, singular(kind), 404);
    }

    /** The row with that id; status 404 for an id in the path, 422 for one in the body. */
    private static Row item(Iterable<Row> rows, String id, String what, int status) {
        for (Row row : rows) {
            if (String.valueOf(row.id).equals(id)) {
                return row;
            }
        }
        throw new ApiError(status, (status == 404 ? "Not found: " : "Unknown ") + what + " id " + id);
    }

    private static JsonObject part(JsonObject body, String name) {
        if (body == null || !body.has(name) || !body.get(name).isJsonObject()) {
            throw new ApiError(422, "param is missing or the value is empty: " + name);
        }
        return body.getAsJsonObject(name);
    }

    private static JsonArray array(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static void copy(JsonObject in, Row row, String... names) {
        for (String name : names) {
            if (in.has(name)) {
                row.fields.add(name, in.get(name));
            }
        }
    }

    private static String singular(String kind) {
        return kind.equals(QUIZZES) ? "quiz" : kind.substring(0, kind.length() - 1);
    }

    private static String string(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase();
    }

    private static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }
}
