/*
 * Stand-in server for what the app can't reach here: its backend (client config, order and
 * purchase reports) and the video sites' endpoints (SitePages, SiteApis). Every address the app
 * calls is a setting in com.tortatia.mutils.Constants; point them at this server.
 *
 *   javac -d target/stub-server stubs/server/*.java && java -cp target/stub-server StubServer 8080
 *
 * The config is read from stubs/server/config.json (or the second argument) on every request.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    /** This server's own address, for the stream URLs it hands out. */
    static String base;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path config = Paths.get(args.length > 1 ? args[1] : "stubs/server/config.json");
        base = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/config", ex -> send(ex, 200, "application/json", Files.readAllBytes(config)));
        server.createContext("/api/orders", StubServer::report);
        server.createContext("/api/purchase", StubServer::report);
        // Any path under /media/ is a small file: the streams the sites' answers point to.
        server.createContext("/media/", ex -> send(ex, 200, "video/mp4", new byte[64 * 1024]));
        SitePages.register(server);
        SiteApis.register(server);
        server.start();
        System.out.println("Stand-in server on " + base);
    }

    private static void report(HttpExchange ex) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body(ex));
        send(ex, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
