/*
 * A stand-in for the Facebook, Instagram and Pinterest pages the app reads, which can't be reached
 * here: their real paths, answering in each site's format from the id asked, with stream URLs back
 * to StubServer's /media/.
 *
 * Short links (fb.watch/<code>, pin.it/<code>) arrive as /<code>: Facebook's request carries its
 * session cookie (c_user) and gets the video page; any other is redirected to the pin /pin/<code>/.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

class SitePages {
    static void register(HttpServer server) {
        server.createContext("/p/", SitePages::instagram);
        server.createContext("/pin/", SitePages::pinterest);
        server.createContext("/", SitePages::facebook);
    }

    /** The last segment of the path (or the query's v), letters, digits, - and _ only. */
    private static String id(HttpExchange ex) {
        String v = StubServer.query(ex).get("v");
        String[] parts = ex.getRequestURI().getPath().split("/");
        String id = v != null ? v : parts.length > 0 ? parts[parts.length - 1] : "";
        return id.replaceAll("[^\\w-]", "");
    }

    private static String url(String id, String quality) {
        return StubServer.base + "/media/" + id + "-" + quality + ".mp4";
    }

    private static String head(String title, String id) {
        return "<html><head><title>" + title + "</title><meta property=\"og:title\" content=\"" + title
                + "\"/><meta property=\"og:image\" content=\"" + StubServer.base + "/media/" + id + "-thumb.jpg\"/></head>";
    }

    private static void facebook(HttpExchange ex) throws IOException {
        String id = id(ex);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.contains("c_user")) {
            if (id.isEmpty() || ex.getRequestURI().getPath().split("/").length != 2) {
                StubServer.send(ex, 404, "text/html", "<html>Page not found</html>");
                return;
            }
            ex.getResponseHeaders().set("Location", "/pin/" + id + "/");
            StubServer.send(ex, 302, "text/html", "");
            return;
        }
        StubServer.send(ex, 200, "text/html", head("Facebook video " + id, id)
                + "<body><script type=\"application/json\">{\"video\":{\"id\":\"" + id + "\",\"playable_url\":\""
                + url(id, "sd").replace("/", "\\/") + "\",\"playable_url_quality_hd\":\""
                + url(id, "hd").replace("/", "\\/") + "\"}}</script></body></html>");
    }

    private static void instagram(HttpExchange ex) throws IOException {
        String id = id(ex);
        StubServer.send(ex, 200, "application/json", "{\"items\":[{\"code\":\"" + id + "\",\"video_versions\":["
                + "{\"type\":101,\"width\":720,\"height\":1280,\"url\":\"" + url(id, "hd") + "\"},"
                + "{\"type\":102,\"width\":480,\"height\":854,\"url\":\"" + url(id, "sd") + "\"},"
                + "{\"type\":103,\"width\":480,\"height\":854,\"url\":\"" + url(id, "sd") + "\"}],"
                + "\"caption\":{\"text\":\"Instagram post " + id + "\"},\"image_versions2\":{\"candidates\":[{\"width\":720,"
                + "\"height\":1280,\"url\":\"" + StubServer.base + "/media/" + id + "-thumb.jpg\"}]}}],\"num_results\":1}");
    }

    private static void pinterest(HttpExchange ex) throws IOException {
        String id = id(ex);
        StubServer.send(ex, 200, "text/html", head("Pin " + id, id)
                + "<body><script id=\"__PWS_DATA__\" type=\"application/json\">{\"props\":{\"initialReduxState\":"
                + "{\"pins\":{\"" + id + "\":{\"id\":\"" + id + "\",\"videos\":{\"video_list\":{"
                + "\"V_HLSV4\":{\"url\":\"" + StubServer.base + "/media/" + id + ".m3u8\",\"width\":720,\"height\":1280},"
                + "\"V_720P\":{\"url\":\"" + url(id, "hd") + "\",\"width\":720,\"height\":1280},"
                + "\"V_EXP3\":{\"url\":\"" + url(id, "sd") + "\",\"width\":360,\"height\":640}}}}}}}}"
                + "</script></body></html>");
    }
}
