// Stand-in for the book server: a small HTTP server on loopback that answers the app's requests
// from the data file books.json, in the app's reply envelope. Run alone with
// `mvn -q test-compile exec:java -Dexec.mainClass=bookserver.BookServer -Dexec.classpathScope=test`.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BookServer {

    /** Answers one request; q holds its query and form fields. */
    public interface Route {
        Object handle(Map<String, String> q) throws Exception;
    }

    static final Gson GSON = new Gson();

    final JsonObject data;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, String> ggidByDevice = new ConcurrentHashMap<>();
    final Map<String, Integer> balances = new ConcurrentHashMap<>();
    private HttpServer http;

    public BookServer() {
        InputStream in = BookServer.class.getResourceAsStream("/books.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        CoreRoutes.register(this);
        ChannelSearchRoutes.register(this);
        AttendShelfStoreRoutes.register(this);
        StartRoutes.register(this);
        UserRoutes.register(this);
        SearchRoutes.register(this);
    }

    public static BookServer start(int port) throws IOException {
        BookServer server = new BookServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        BookServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("book server at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The balance is 0 unless a test sets it. */
    public void setBalance(String ggid, int amount) {
        balances.put(ggid, amount);
    }

    /** The ad type answered for key from now on (a test sets "failure"). */
    public void setAdType(String key, String type) {
        data.getAsJsonObject("ad_configs").getAsJsonObject(key).addProperty("type", type);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The ggid of a device: a new one the first time, the same one after. */
    public String ggidFor(String deviceId) {
        return ggidByDevice.computeIfAbsent(String.valueOf(deviceId), d -> String.valueOf(100000 + ggidByDevice.size()));
    }

    public JsonArray array(String name) {
        return data.getAsJsonArray(name);
    }

    /** The book with that id, or null. */
    public JsonObject book(String id) {
        for (JsonElement e : array("books")) {
            if (e.getAsJsonObject().get("BookId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The envelope with content as JSON text (a String is sent as it is). */
    public static Map<String, Object> ok(Object content) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Success", true);
        reply.put("Content", content instanceof String ? content : GSON.toJson(content));
        reply.put("ErrorMsg", "");
        return reply;
    }

    public static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Success", false);
        reply.put("Content", "");
        reply.put("ErrorMsg", message);
        return reply;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        int status = 200;
        String body;
        try {
            Map<String, String> q = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), q);
            byte[] in = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(new String(in, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), q);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(in, StandardCharsets.UTF_8), q);
            }
            Route route = routes.get(path);
            if (route == null) {
                status = 404;
                body = "";
            } else {
                Object reply = route.handle(q);
                body = reply instanceof String ? (String) reply : GSON.toJson(reply);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String raw, Map<String, String> q) throws IOException {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /**
     * Form fields of a multipart body (read as ISO-8859-1 so bytes survive, then decoded); a file
     * part gives its file name under its field name and its size in bytes under name + "_size".
     */
    private static void parseMultipart(String body, String boundary, Map<String, String> q) {
        for (String part : body.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.length() - 2);
            int file = part.indexOf("filename=\"");
            if (file >= 0 && file < head) {
                q.put(key + "_size", String.valueOf(value.length()));
                value = part.substring(file + 10, part.indexOf('"', file + 10));
            }
            q.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
