// Stand-in for the app's REST server and its upload storage, which can't be had here.
// It follows the design's API.md: accounts, sessions, review, tasks and upload tokens under /api/,
// the chunked upload storage (see UploadStore) under /storage/. Everything is kept in memory and
// every answer is computed from what was sent.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    static final String ACCOUNTANT = "财务人员";
    static final String COMPANY = "企业";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An HTTP answer: status, JSON text and, for signin, the session id to set as cookie "user". */
    record Reply(int status, String json, String session) {
        static Reply of(int status, JSONObject body) { return new Reply(status, body.toString(), null); }
        static Reply ok(Object body) { return new Reply(200, body.toString(), null); }
        static Reply error(int status, String message) {
            return new Reply(status, "{\"error\":" + JSONObject.quote(message) + "}", null);
        }
    }

    static final class User {
        final long id;
        final String mobile;
        final String password;
        String username = "";
        String name = "", icid = "", photoHand = "";                  // identity (update/user/name)
        String role = "", roleId = "", roleCity = "", rolePhoto = ""; // role (update/user/role)
        User(long id, String mobile, String password) { this.id = id; this.mobile = mobile; this.password = password; }
    }

    static final class Task {
        final long id;
        final String number;
        final JSONObject fields;     // company_name ... task_number, as the app reads them
        final LocalDateTime opens;
        Long winner;                 // user id, null until won
        LocalDateTime wonAt;
        Task(long id, String number, JSONObject fields, LocalDateTime opens) {
            this.id = id; this.number = number; this.fields = fields; this.opens = opens;
        }
        JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject(fields.toString());
            o.put("id", id);
            o.put("start_time", opens.format(TIME));
            o.put("bingo_user", winner == null ? JSONObject.NULL : (Object) winner);
            o.put("bingo_time", wonAt == null ? "" : wonAt.format(TIME));
            return o;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final UploadStore store = new UploadStore();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();    // by mobile
    private final Map<String, User> sessions = new HashMap<>(); // by session id
    private final List<Task> tasks;
    private long nextUserId = 1;

    private StandInServer(int port, List<Task> tasks) throws IOException {
        this.tasks = tasks;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StandInServer start(int port, File taskFile) throws IOException {
        return new StandInServer(port, taskFile == null ? new ArrayList<>() : loadTasks(taskFile));
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }

    public String storageUrl() { return "http://127.0.0.1:" + port() + "/storage/"; }

    public byte[] storedFile(String name) { return store.file(name); }

    /** Replaces the tasks with those of another task file, so that a test can bring its own. */
    public synchronized void loadTaskFile(File taskFile) throws IOException {
        tasks.clear();
        tasks.addAll(loadTasks(taskFile));
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = start(port, args.length > 1 ? new File(args[1]) : null);
        System.out.println("stand-in server: http://127.0.0.1:" + server.port() + "/");
        // the server's own dispatcher thread keeps the program running
    }

    /** Task file: a JSON array of {id?, company_name, ..., task_number, day, open}. */
    static List<Task> loadTasks(File file) throws IOException {
        List<Task> list = new ArrayList<>();
        try {
            JSONArray entries = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Set<Long> used = new HashSet<>();
            for (int i = 0; i < entries.length(); i++) {
                if (entries.getJSONObject(i).has("id")) used.add(entries.getJSONObject(i).getLong("id"));
            }
            long next = 1;
            LocalDate today = LocalDate.now();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject e = entries.getJSONObject(i);
                long id;
                if (e.has("id")) {
                    id = e.getLong("id");
                } else {
                    while (used.contains(next)) next++;
                    id = next;
                    used.add(id);
                }
                JSONObject fields = new JSONObject();
                for (String k : new String[] {"company_name", "city", "industry", "company_type", "visiting_service", "task_number"}) {
                    fields.put(k, text(e, k));
                }
                fields.put("service_cycle", e.optInt("service_cycle", 0));
                fields.put("price", e.optInt("price", 0));
                LocalDateTime opens = today.plusDays(e.optInt("day", 0))
                        .atTime(LocalTime.parse(e.optString("open", "00:00:00")));
                list.add(new Task(id, text(e, "task_number"), fields, opens));
            }
        } catch (JSONException | RuntimeException e) {
            throw new IOException("bad task file " + file + ": " + e.getMessage(), e);
        }
        return list;
    }

    /** A string field; "" when missing or JSON null. */
    static String text(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key, "");
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath();
            Reply reply;
            try {
                if (path.startsWith("/api/")) {
                    reply = api(path.substring(5), session(ex), body);
                } else if (path.startsWith("/storage/")) {
                    reply = !"POST".equals(ex.getRequestMethod()) ? Reply.error(405, "storage takes POST only")
                            : store.handle(path.substring(9), ex.getRequestHeaders().getFirst("Authorization"), body);
                } else {
                    reply = Reply.error(404, "no such route: " + path);
                }
            } catch (JSONException | RuntimeException e) {
                reply = Reply.error(500, e.toString());
            }
            byte[] out = reply.json().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if (reply.session() != null) ex.getResponseHeaders().add("Set-Cookie", "user=" + reply.session() + "; Path=/");
            ex.sendResponseHeaders(reply.status(), out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** The value of the cookie "user", or null. */
    private static String session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith("user=")) return p.substring(5);
            }
        }
        return null;
    }

    private static JSONObject result(int success) throws JSONException {
        return new JSONObject().put("success", success);
    }

    // ---------------------------------------------------------------- REST routes

    synchronized Reply api(String route, String session, byte[] bodyBytes) throws JSONException {
        JSONObject in;
        try {
            in = new JSONObject(new String(bodyBytes, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            in = new JSONObject();
        }
        User me = session == null ? null : sessions.get(session);

        switch (route) {
            case "signup": {
                String mobile = text(in, "mobile"), password = text(in, "password");
                if (mobile.isEmpty() || password.isEmpty() || users.containsKey(mobile)) return Reply.ok(result(1));
                users.put(mobile, new User(nextUserId++, mobile, password));
                return Reply.ok(result(0));
            }
            case "signin": {
                User u = users.get(text(in, "mobile"));
                if (u == null || !u.password.equals(text(in, "password"))) return Reply.ok(result(1));
                String id = randomHex(16);
                sessions.put(id, u);
                return new Reply(200, result(0).toString(), id);
            }
            case "get/today/tasks": return Reply.ok(taskList(0));
            case "get/tomorrow/tasks": return Reply.ok(taskList(1));
            default: break;
        }
        if (route.startsWith("get/accountant/by/city/")) {
            String city = URLDecoder.decode(route.substring(23).replace("+", "%2B"), StandardCharsets.UTF_8);
            JSONArray list = new JSONArray();
            for (User u : users.values()) {
                if (ACCOUNTANT.equals(u.role) && city.equals(u.roleCity)) {
                    list.put(new JSONObject().put("name", u.name.isEmpty() ? u.username : u.name)
                            .put("accountant_city", u.roleCity).put("uid", u.id));
                }
            }
            return Reply.ok(result(0).put("list", list));
        }
        if (route.startsWith("bingo/task/")) return Reply.ok(result(bingo(me, route.substring(11))));
        if (me == null) return Reply.ok(result(1));

        switch (route) {
            case "signout":
                sessions.remove(session);
                return Reply.ok(result(0));
            case "get/user/base":
                return Reply.ok(result(0).put("mobile", me.mobile).put("username", me.username));
            case "update/user/base":
                if (!in.has("username")) return Reply.ok(result(1));
                me.username = text(in, "username");
                return Reply.ok(result(0));
            case "get/user/name":
                return Reply.ok(result(0).put("name", me.name).put("icid", me.icid)
                        .put("photo_hand", me.photoHand).put("name_check", nameCheck(me)));
            case "update/user/name":
                me.name = text(in, "name");
                me.icid = text(in, "icid");
                me.photoHand = text(in, "photo_hand");
                return Reply.ok(result(0));
            case "get/user/role":
                return Reply.ok(roleJson(me));
            case "update/user/role": {
                String role = text(in, "role");
                String prefix = ACCOUNTANT.equals(role) ? "accountant_" : COMPANY.equals(role) ? "company_" : null;
                if (prefix == null) return Reply.ok(result(1));
                me.role = role;
                me.roleId = text(in, prefix + "id");
                me.roleCity = text(in, prefix + "city");
                me.rolePhoto = text(in, prefix + "photo");
                return Reply.ok(result(0));
            }
            case "get/history/tasks": {
                JSONArray won = new JSONArray();
                for (Task t : tasks) if (t.winner != null && t.winner == me.id) won.put(t.toJson());
                return Reply.ok(won);
            }
            case "get/qiniu/token": {
                String[] grant = store.issue(me.id);
                return Reply.ok(result(0).put("token", grant[0]).put("filename", grant[1]));
            }
            default: break;
        }
        if (route.startsWith("get/task/")) {
            Task t = find(route.substring(9));
            if (t == null) return Reply.ok(result(1));
            long millis = Duration.between(LocalDateTime.now(), t.opens).toMillis();
            return Reply.ok(t.toJson().put("bingo_second", millis <= 0 ? 0 : (millis + 999) / 1000));
        }
        return Reply.error(404, "no such route: " + route);
    }

    /** Review: 1 when the identity photo is a stored file and name and icid are filled, else 0. */
    private int nameCheck(User u) {
        return store.holds(u.photoHand) && !u.name.isEmpty() && !u.icid.isEmpty() ? 1 : 0;
    }

    private JSONObject roleJson(User u) throws JSONException {
        JSONObject o = result(0).put("role", u.role);
        boolean passed = store.holds(u.rolePhoto) && !u.roleId.isEmpty() && !u.roleCity.isEmpty();
        o.put("role_check", !u.role.isEmpty() && passed ? 1 : 0);
        if (!u.role.isEmpty()) {
            String prefix = ACCOUNTANT.equals(u.role) ? "accountant_" : "company_";
            o.put(prefix + "id", u.roleId).put(prefix + "city", u.roleCity).put(prefix + "photo", u.rolePhoto);
        }
        return o;
    }

    private JSONArray taskList(int day) throws JSONException {
        LocalDate date = LocalDate.now().plusDays(day);
        JSONArray list = new JSONArray();
        for (Task t : tasks) if (t.opens.toLocalDate().equals(date)) list.put(t.toJson());
        return list;
    }

    /** A task by its id or, failing that, by its task number (the app keys tasks both ways). */
    private Task find(String ref) {
        for (Task t : tasks) if (String.valueOf(t.id).equals(ref)) return t;
        for (Task t : tasks) if (t.number.equals(ref)) return t;
        return null;
    }

    private int bingo(User me, String ref) {
        if (me == null) return -4;
        Task t = find(ref);
        LocalDateTime now = LocalDateTime.now();
        if (t == null || t.winner != null || now.isBefore(t.opens)) return -2;
        t.winner = me.id;
        t.wonAt = now;
        return 0;
    }
}
