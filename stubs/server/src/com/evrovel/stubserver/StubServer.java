// Stand-in for the app's back-end server: HTTP front, sessions, routing by operation tag, log.
package com.evrovel.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    public interface Handler {
        Object handle(Call call);
    }

    // A refusal: answered as {"code":code,"msg":msg,"msgCode":msgCode}.
    public static class Refuse extends RuntimeException {
        final int code;
        final String msgCode;

        public Refuse(int code, String msg) {
            this(code, msg, null);
        }

        public Refuse(int code, String msg, String msgCode) {
            super(msg);
            this.code = code;
            this.msgCode = msgCode;
        }
    }

    // One request to /app: the operation, the JSON body, the caller (null for operations without login).
    public static class Call {
        public final String tag;
        public final JsonObject body;
        public final Data.Employee emp;
        public final String baseUrl;
        String msg = "success";

        Call(String tag, JsonObject body, Data.Employee emp, String baseUrl) {
            this.tag = tag;
            this.body = body;
            this.emp = emp;
            this.baseUrl = baseUrl;
        }

        public String str(String key) {
            JsonElement v = body.get(key);
            return v == null || v.isJsonNull() ? null : v.getAsString();
        }

        public int num(String key, int def) {
            JsonElement v = body.get(key);
            return v == null || v.isJsonNull() ? def : v.getAsInt();
        }
    }

    private static class Op {
        final boolean open;
        final Handler handler;

        Op(boolean open, Handler handler) {
            this.open = open;
            this.handler = handler;
        }
    }

    public static final int OK = 200, REFUSED = 400, RELOGIN = 401, ERROR = 500;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String DEFAULT_SEED = "stubs/server/seed.json";

    final Data data;
    final SecureRandom random = new SecureRandom();
    final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, Op> ops = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Path seedDir;
    private HttpServer http;
    private ExecutorService executor;

    private StubServer(Data data, Path seedDir) {
        this.data = data;
        this.seedDir = seedDir;
        Ops.register(this);
        InboundOps.register(this);
        StockOps.register(this);
        SearchOps.register(this);
        NoticeOps.register(this);
        AdminOps.register(this);
    }

    // Starts on 127.0.0.1:port (0 = any free port) with the seed file of the system property
    // "stubserver.seed", else stubs/server/seed.json, else seed.json on the class path.
    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("stubserver.seed"));
    }

    public static StubServer start(int port, String seedFile) throws IOException {
        Path path = Paths.get(seedFile != null ? seedFile : DEFAULT_SEED).toAbsolutePath();
        String json;
        Path dir = null;
        if (Files.exists(path)) {
            json = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
            dir = path.getParent();
        } else {
            InputStream in = StubServer.class.getResourceAsStream("/seed.json");
            if (in == null) {
                throw new IOException("seed file not found: " + path);
            }
            json = new String(readAll(in), StandardCharsets.UTF_8);
        }
        StubServer server = new StubServer(Data.load(json), dir);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/app", server::serveApp);
        server.http.createContext("/download/", server::serveDownload);
        server.http.createContext("/createQRCode", ex -> AdminOps.serveQRCode(server, ex));
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.start();
        server.log("listening on http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // A copy of the log lines so far (requests, and the SMS the server would have sent).
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void log(String line) {
        String l = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS")) + " " + line;
        log.add(l);
        System.out.println(l);
    }

    // An SMS the server would send through its gateway.
    void sms(String phone, String text) {
        log("SMS to " + phone + ": " + text);
    }

    // open = the operation needs no login.
    public void register(String tag, boolean open, Handler handler) {
        ops.put(tag, new Op(open, handler));
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private void serveApp(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        JsonObject body;
        try {
            JsonElement e = JsonParser.parseString(form.containsKey("body") ? form.get("body") : "{}");
            body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        String tag = ex.getRequestHeaders().getFirst("tag");
        if (tag == null || tag.isEmpty()) {
            tag = body.has("tag") ? body.get("tag").getAsString() : null;
        }
        String token = ex.getRequestHeaders().getFirst("token");
        if ((token == null || token.isEmpty()) && body.has("token") && !body.get("token").isJsonNull()) {
            token = body.get("token").getAsString();
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";

        JsonObject out = new JsonObject();
        Integer empId = token == null ? null : sessions.get(token);
        try {
            Op op = tag == null ? null : ops.get(tag);
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new Refuse(REFUSED, "请使用POST");
            }
            if (op == null) {
                throw new Refuse(REFUSED, "不支持的操作: " + tag);
            }
            Data.Employee emp = empId == null ? null : data.employee(empId);
            if (!op.open && emp == null) {
                throw new Refuse(RELOGIN, "登录失效");
            }
            Call call = new Call(tag, body, emp, baseUrl);
            Object result;
            synchronized (data) {
                result = op.handler.handle(call);
            }
            out.addProperty("code", OK);
            out.addProperty("msg", call.msg);
            out.add("data", GSON.toJsonTree(result));
        } catch (Refuse r) {
            out.addProperty("code", r.code);
            out.addProperty("msg", r.getMessage());
            out.addProperty("msgCode", r.msgCode);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out.addProperty("code", ERROR);
            out.addProperty("msg", "服务器错误: " + e);
        }
        log("REQ tag=" + tag + " emp=" + (empId == null ? "-" : empId) + " -> " + out.get("code") + " " + out.get("msg").getAsString());
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // The APK of the version record, at /download/<file name>, with Range support.
    private void serveDownload(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/download/".length());
        byte[] file = apkName().equals(name) ? apkBytes() : null;
        log("GET /download/" + name + " Range=" + ex.getRequestHeaders().getFirst("Range"));
        if (file == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = 0, end = file.length - 1, status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            start = se[0].isEmpty() ? Math.max(0, file.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
            if (!se[0].isEmpty() && !se[1].isEmpty()) {
                end = Math.min(end, Integer.parseInt(se[1]));
            }
            if (start >= file.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        }
        int len = end - start + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, len);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(file, start, len);
        }
    }

    String apkName() {
        String f = data.version.apkFile;
        return f.substring(f.lastIndexOf('/') + 1);
    }

    // The APK file named by the version record, beside the seed file or on the class path; null if missing.
    private byte[] apkBytes() throws IOException {
        if (seedDir != null && Files.exists(seedDir.resolve(data.version.apkFile))) {
            return Files.readAllBytes(seedDir.resolve(data.version.apkFile));
        }
        InputStream in = StubServer.class.getResourceAsStream("/" + data.version.apkFile);
        return in == null ? null : readAll(in);
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }

    // args: port [seedfile]
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = start(port, args.length > 1 ? args[1] : System.getProperty("stubserver.seed"));
        System.out.println("PORT " + server.port());
    }
}
