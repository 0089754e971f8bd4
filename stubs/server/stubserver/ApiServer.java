// Stand-in for the app's own API server (which can't be had): a small in-process HTTP server on
// the JDK's com.sun.net.httpserver with Gson. It serves every endpoint of app.net.api.ApiService
// from memory, seeded from stubs/data, plus the sample images (/files/...), uploads
// (/uploads/...) and HTML pages (/page/<name>). Each request is logged as "[api] METHOD /path STATUS".
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    public static final int DEFAULT_PORT = 18080;
    static final String LOG = "[api] ";

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dataDir;
    private final String baseUrl;
    final Store store;
    private final Routes routes;

    private ApiServer(int port, File dataDir) throws IOException {
        if (!new File(dataDir, "config.json").isFile()) {
            throw new IOException("no sample data in " + dataDir.getAbsolutePath());
        }
        this.dataDir = dataDir.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(this.dataDir, baseUrl);
        routes = new Routes(store);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) with the data in dataDir. */
    public static ApiServer start(int port, File dataDir) throws IOException {
        ApiServer s = new ApiServer(port, dataDir);
        s.http.start();
        System.out.println(LOG + "listening on " + s.baseUrl + " with data " + s.dataDir);
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        System.out.println(LOG + "stopped " + baseUrl);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", no trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    /** Test-only: makes the user of token VIP for a year. Nothing else makes a user VIP. */
    public boolean makeVip(String token) {
        synchronized (store) {
            return store.makeVip(token);
        }
    }

    /** The last SMS code sent to mobile (the log prints it too); null if none is pending. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.lastSmsCode(Routes.digits(mobile));
        }
    }

    /** Test-only: dates an album entry back by hours (the time line groups entries by day); false if unknown. */
    public boolean ageAlbumEntry(long id, long hours) {
        synchronized (store) {
            com.google.gson.JsonObject a = store.album.get(id);
            if (a == null) return false;
            a.addProperty("_created", a.get("_created").getAsLong() - hours * 3600);
            return true;
        }
    }

    /** The feedback texts received so far, oldest first. */
    public java.util.List<String> feedbackTexts() {
        synchronized (store) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            store.feedback.forEach(f -> texts.add(f.get("text").getAsString()));
            return texts;
        }
    }

    /** java stubserver.ApiServer [port] [dataDir]; defaults 18080 and stubs/data. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data");
        ApiServer s = start(port, dir);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        int status;
        String note = "";
        try {
            byte[] body = readAll(ex.getRequestBody());
            boolean get = method.equals("GET") || method.equals("HEAD");
            if (get && path.startsWith("/files/")) {
                status = sendFile(ex, new File(dataDir, "files"), path.substring(7));
            } else if (get && path.startsWith("/page/")) {
                status = sendFile(ex, new File(dataDir, "pages"), path.substring(6) + ".html");
            } else if (get && path.startsWith("/uploads/")) {
                Store.Upload up;
                synchronized (store) {
                    up = store.uploads.get(path.substring(9));
                }
                status = up == null ? send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                        : send(ex, 200, up.contentType, up.bytes);
            } else {
                Routes.Req req = new Routes.Req(ex, body);
                JsonObject answer = routes.dispatch(req);
                if (answer == null) {
                    answer = envelope(404, "no such endpoint: " + method + " " + path, null);
                    status = sendJson(ex, 404, answer);
                } else {
                    status = sendJson(ex, 200, answer);
                }
                int code = answer.get("code").getAsInt();
                if (code != 0) note = " (code " + code + ": " + answer.get("msg").getAsString() + ")";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = sendJson(ex, 500, envelope(500, "server error: " + e, null));
        }
        System.out.println(LOG + method + " " + path + " " + status + note);
    }

    static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    private int sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        return send(ex, status, "application/json; charset=utf-8", Store.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private int sendFile(HttpExchange ex, File root, String rel) throws IOException {
        File f = new File(root, java.net.URLDecoder.decode(rel, StandardCharsets.UTF_8)).getCanonicalFile();
        if (!f.getPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile()) {
            return send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return send(ex, 200, typeOf(f.getName()), Files.readAllBytes(f.toPath()));
    }

    static String typeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".ttf") || n.endsWith(".otf")) return "font/" + n.substring(n.length() - 3);
        return "application/octet-stream";
    }

    private static int send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(bytes);
        }
        return status;
    }
}
