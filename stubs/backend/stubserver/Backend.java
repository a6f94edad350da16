/*
 * A stand-in for the app's servers (signup, roster, attendance, leave and child health apis), which
 * can't be reached from tests. start() points the JVM's https.proxyHost/https.proxyPort at its
 * tunnel, which joins each CONNECT to its HTTPS server (the certificate in /backend.p12 that the build
 * makes for the app's server names, trusted through javax.net.ssl.trustStore), so the app keeps its
 * own URLs; each request is routed on the last path segment of the URL (the api name) and answered
 * from /backend-data.json plus what earlier requests of this run sent.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    private record School(String block, String np, JsonObject data) {}
    private record Upload(JsonObject data, List<String> employees, long timestamp, boolean accepted) {}

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<String, JsonObject> teachers = new HashMap<>();  // teacher id -> teacher
    private final Map<String, School> schoolOf = new HashMap<>();      // teacher id -> its school
    private final Map<String, JsonObject> officers = new HashMap<>();  // officer id -> officer
    private final Set<String> registered = new HashSet<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();  // api -> form params, in order
    private HttpsServer server;
    private ServerSocket tunnel;

    private Backend(JsonObject data) {
        this.data = data;
        for (JsonElement b : data.getAsJsonArray("blocks"))
            for (JsonElement np : b.getAsJsonObject().getAsJsonArray("nyay_panchayats"))
                for (JsonElement s : np.getAsJsonObject().getAsJsonArray("schools")) {
                    School school = new School(str(b, "block"), str(np, "nyay_panchayat"), s.getAsJsonObject());
                    for (JsonElement t : school.data.getAsJsonArray("teachers")) {
                        teachers.put(str(t, "teacher_id"), t.getAsJsonObject());
                        schoolOf.put(str(t, "teacher_id"), school);
                    }
                }
        for (JsonElement o : data.getAsJsonArray("officers")) officers.put(str(o, "id"), o.getAsJsonObject());
    }

    public static Backend start() {
        try (Reader in = new InputStreamReader(Objects.requireNonNull(
                Backend.class.getResourceAsStream("/backend-data.json"), "/backend-data.json not on the classpath"), UTF_8)) {
            Backend backend = new Backend(JsonParser.parseReader(in).getAsJsonObject());
            String store = new File(Objects.requireNonNull(Backend.class.getResource("/backend.p12"), "/backend.p12 not made").toURI()).getPath();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(new File(store), "backend".toCharArray()), "backend".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            backend.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            backend.server.setHttpsConfigurator(new HttpsConfigurator(tls));
            backend.server.createContext("/", backend::handle);
            backend.server.start();
            backend.tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(backend::accept, "backend tunnel");
            accept.setDaemon(true);
            accept.start();
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(backend.tunnel.getLocalPort()));
            System.setProperty("javax.net.ssl.trustStore", store);
            System.setProperty("javax.net.ssl.trustStorePassword", "backend");
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private void accept() {
        while (!tunnel.isClosed()) {
            try {
                Socket app = tunnel.accept();
                new Thread(() -> join(app)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers the app's CONNECT and then passes the bytes between it and the HTTPS server, both ways. */
    private void join(Socket app) {
        try (app; Socket tls = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = app.getInputStream();
            int last = 0;
            while (last != 0x0d0a0d0a) {  // the CONNECT request ends at its blank line
                int c = in.read();
                if (c < 0) return;
                last = last << 8 | c;
            }
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
            new Thread(() -> {
                try {
                    in.transferTo(tls.getOutputStream());
                    tls.shutdownOutput();
                } catch (IOException ignored) {
                }
            }).start();
            tls.getInputStream().transferTo(app.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    /** The form params of each request the api got, in order. */
    public synchronized List<Map<String, String>> received(String api) {
        return new ArrayList<>(received.getOrDefault(api, List.of()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String api = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        int status = 200;
        String answer;
        synchronized (this) {
            received.computeIfAbsent(api, k -> new ArrayList<>()).add(params);
            try {
                answer = answer(api, params);
                if (answer == null) { status = 404; answer = "no api " + api; }
            } catch (RuntimeException e) {
                status = 400;
                answer = "bad request: " + e;
            }
        }
        byte[] body = answer.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String api, Map<String, String> p) {
        String eid = p.getOrDefault("eid", "");
        return switch (api) {
            case "signup2" -> signup(eid, p.get("otp"));
            case "roster" -> teachers.containsKey(eid) ? str(teachers.get(eid), "roster") : "unknown";
            case "upload_attendance" -> uploadAttendance(p.get("json"));
            case "attendance_detail" -> attendanceDetail(eid, p.getOrDefault("date", ""));
            case "empLeave" -> teachers.containsKey(eid) && !blank(p.get("start_date")) && !blank(p.get("end_date")) ? "success" : "failed";
            case "child_list" -> {
                JsonArray list = new JsonArray();
                for (JsonElement c : children(eid)) list.add(obj("children_id", str(c, "id"), "children_name", str(c, "name")));
                yield gson.toJson(obj("child_list", list));
            }
            case "rbsk_update" -> {
                boolean known = false;
                for (JsonElement c : children(eid)) known |= str(c, "id").equals(p.get("cid"));
                yield known ? "success" : "failed";
            }
            case "get_diseases" -> {
                JsonArray dlist = new JsonArray();
                if (data.has("diseases")) for (JsonElement d : data.getAsJsonArray("diseases")) dlist.add(obj("diseases_name", d.getAsString()));
                yield dlist.isEmpty() ? "list empty" : gson.toJson(obj("dlist", dlist));
            }
            case "rbsk_insert" -> teachers.containsKey(eid) && !blank(p.get("cname")) ? "success" : "failed";
            default -> null;
        };
    }

    private String signup(String eid, String otp) {
        JsonObject user = teachers.containsKey(eid) ? teachers.get(eid) : officers.get(eid);
        if (user == null || !str(user, "otp").equals(otp)) return "invalid id/password";
        if (!registered.add(eid)) return "already registered";
        String type = teachers.containsKey(eid) ? "employee" : str(user, "login_type");
        JsonObject record = switch (type) {
            case "employee" -> {
                School s = schoolOf.get(eid);
                yield obj("employee", obj("login_type", type, "teacher_id", eid, "teacher_name", str(user, "teacher_name"),
                                "post", str(user, "post"), "block", s.block, "udios", str(s.data, "udios"), "school_name", str(s.data, "school")),
                        "colleague", teacherList(s.data));
            }
            case "admin" -> {
                JsonArray blocks = new JsonArray();
                for (JsonElement b : data.getAsJsonArray("blocks"))
                    blocks.add(obj("block", str(b, "block"), "nyay_panchayats", nyayPanchayats(b)));
                yield obj("login_type", type, "employee", officer(type, str(user, "username"), user), "blocks", blocks);
            }
            case "beo" -> obj("login_type", type, "employee", officer(type, str(user, "block"), user),
                    "nyay_panchayats", nyayPanchayats(find(data.getAsJsonArray("blocks"), "block", str(user, "block"))));
            case "nprc" -> {
                JsonObject employee = obj("login_type", type);
                for (String key : List.of("udios", "teacher_id", "teacher_name", "school_name", "nyay_panchayat", "block", "post"))
                    employee.addProperty(key, str(user, key));
                employee.addProperty("registered", "yes");
                JsonObject block = find(data.getAsJsonArray("blocks"), "block", str(user, "block"));
                JsonObject np = find(block.getAsJsonArray("nyay_panchayats"), "nyay_panchayat", str(user, "nyay_panchayat"));
                yield obj("login_type", type, "employee", employee, "schools", schools(np, str(block, "block")));
            }
            default -> throw new IllegalStateException("unknown login type " + type);
        };
        return gson.toJson(obj("record", record));
    }

    private static JsonObject officer(String type, String username, JsonObject user) {
        return obj("login_type", type, "username", username, "head_name", str(user, "name"), "registered", "yes");
    }

    private static JsonArray nyayPanchayats(JsonElement block) {
        JsonArray list = new JsonArray();
        for (JsonElement np : block.getAsJsonObject().getAsJsonArray("nyay_panchayats"))
            list.add(obj("nyay_panchayat", str(np, "nyay_panchayat"), "schools", schools(np, null)));
        return list;
    }

    /** The schools of a nyay panchayat; each names its block when block is given. */
    private static JsonArray schools(JsonElement np, String block) {
        JsonArray list = new JsonArray();
        for (JsonElement s : np.getAsJsonObject().getAsJsonArray("schools")) {
            JsonObject school = obj("school", str(s, "school"), "udios", str(s, "udios"));
            if (block != null) school.addProperty("block", block);
            school.add("teachers", teacherList(s));
            list.add(school);
        }
        return list;
    }

    private static JsonArray teacherList(JsonElement school) {
        JsonArray list = new JsonArray();
        for (JsonElement t : school.getAsJsonObject().getAsJsonArray("teachers"))
            list.add(obj("teacher_id", str(t, "teacher_id"), "teacher_name", str(t, "teacher_name")));
        return list;
    }

    private JsonArray children(String eid) {
        School s = schoolOf.get(eid);
        return s == null ? new JsonArray() : s.data.getAsJsonArray("children");
    }

    private String uploadAttendance(String json) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            List<String> employees = new ArrayList<>();
            if (r.has("employee") && r.get("employee").isJsonArray())
                for (JsonElement id : r.getAsJsonArray("employee")) employees.add(id.getAsString());
            long timestamp = r.get("timestamp").getAsLong();
            boolean accepted = employees.stream().anyMatch(teachers::containsKey) && decodes(r.get("image"));
            uploads.add(new Upload(r, employees, timestamp, accepted));
            answer.add(obj("id", new JsonPrimitive(timestamp), "status", new JsonPrimitive(accepted ? 1 : 0)));
        }
        return gson.toJson(answer);
    }

    private static boolean decodes(JsonElement image) {
        if (image == null || !image.isJsonPrimitive()) return false;
        try {
            return Base64.getMimeDecoder().decode(image.getAsString()).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** One {"yyyy-MM-dd": "yes"|"no"} per day on or after `from` with uploads naming eid; "yes" if one was accepted. */
    private String attendanceDetail(String eid, String from) {
        Map<String, Boolean> days = new TreeMap<>();
        for (Upload u : uploads) {
            String day = Instant.ofEpochMilli(u.timestamp).atZone(ZoneId.systemDefault()).toLocalDate().toString();
            if (u.employees.contains(eid) && day.compareTo(from) >= 0) days.merge(day, u.accepted, Boolean::logicalOr);
        }
        JsonArray list = new JsonArray();
        days.forEach((day, present) -> list.add(obj(day, present ? "yes" : "no")));
        return gson.toJson(list);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), UTF_8));
        }
        return Collections.unmodifiableMap(params);
    }

    /** A JSON object from key, value pairs; values are Strings or JsonElements. */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement e ? e : new JsonPrimitive((String) v));
        }
        return o;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) if (str(e, key).equals(value)) return e.getAsJsonObject();
        throw new IllegalStateException("no " + key + " " + value + " in the data");
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }
}
