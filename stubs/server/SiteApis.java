/*
 * A stand-in for the public video APIs of Twitter, Dailymotion, Vimeo, YouTube and TikTok, which
 * can't be reached here: their real paths, answering in each site's format from the id asked,
 * with stream URLs back to StubServer's /media/.
 *
 * TikTok links are opened by the app before its API call: one on this server, such as
 * http://127.0.0.1:8080/@user/video/7234567890123456789?from=tiktok.com, is answered too.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers handlers that answer each site's API path with a fixed JSON layout built around the id
 * taken from the query, path or body; every reply is a 200, even for an empty or unknown id,
 * except a Vimeo path that is not /video/<digits>/config, and all stream and thumbnail URLs point
 * back to StubServer's /media/.
 */
class SiteApis {
    static void register(HttpServer server) {
        server.createContext("/tweet-result", SiteApis::twitter);
        server.createContext("/player/metadata/video/", SiteApis::dailymotion);
        server.createContext("/video/", SiteApis::vimeo);
        server.createContext("/youtubei/v1/player", SiteApis::youtube);
        server.createContext("/aweme/v1/feed/", SiteApis::tiktok);
        server.createContext("/@", ex -> StubServer.send(ex, 200, "text/html", "<html>TikTok video</html>"));
    }

    private static String media(String id, String quality) {
        return "\"" + StubServer.base + "/media/" + id + "-" + quality + ".mp4\"";
    }

    private static String thumb(String id) {
        return "\"" + StubServer.base + "/media/" + id + "-thumb.jpg\"";
    }

    private static void json(HttpExchange ex, String json) throws IOException {
        StubServer.send(ex, 200, "application/json", json);
    }

    private static void twitter(HttpExchange ex) throws IOException {
        String id = StubServer.query(ex).getOrDefault("id", "");
        json(ex, "{\"__typename\":\"Tweet\",\"id_str\":\"" + id + "\",\"text\":\"Tweet " + id + "\","
                + "\"mediaDetails\":[{\"type\":\"video\",\"media_url_https\":" + thumb(id)
                + ",\"video_info\":{\"variants\":["
                + "{\"content_type\":\"application/x-mpegURL\",\"url\":" + media(id, "hls") + "},"
                + "{\"bitrate\":832000,\"content_type\":\"video/mp4\",\"url\":" + media(id, "640x360") + "},"
                + "{\"bitrate\":2176000,\"content_type\":\"video/mp4\",\"url\":" + media(id, "1280x720") + "}]}}]}");
    }

    private static void dailymotion(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/player/metadata/video/".length());
        json(ex, "{\"id\":\"" + id + "\",\"title\":\"Dailymotion " + id + "\","
                + "\"thumbnails\":{\"120\":" + thumb(id) + ",\"720\":" + thumb(id) + "},"
                + "\"qualities\":{\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":" + media(id, "auto") + "}],"
                + "\"380\":[{\"type\":\"video/mp4\",\"url\":" + media(id, "380") + "}],"
                + "\"720\":[{\"type\":\"video/mp4\",\"url\":" + media(id, "720") + "}]}}");
    }

    private static void vimeo(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("^/video/(\\d+)/config$").matcher(ex.getRequestURI().getPath());
        if (!m.find()) {
            StubServer.send(ex, 404, "application/json", "{\"message\":\"Sorry, we couldn't find that page\"}");
            return;
        }
        String id = m.group(1);
        json(ex, "{\"request\":{\"files\":{\"progressive\":["
                + "{\"quality\":\"360p\",\"width\":640,\"height\":360,\"mime\":\"video/mp4\",\"url\":" + media(id, "360p") + "},"
                + "{\"quality\":\"1080p\",\"width\":1920,\"height\":1080,\"mime\":\"video/mp4\",\"url\":" + media(id, "1080p") + "}]}},"
                + "\"video\":{\"id\":" + id + ",\"title\":\"Vimeo " + id + "\",\"thumbs\":{\"base\":" + thumb(id) + "}}}");
    }

    private static void youtube(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("\"videoId\"\\s*:\\s*\"([^\"]+)\"").matcher(StubServer.body(ex));
        // A body with no videoId still gets an OK, playable answer, built with an empty id.
        String id = m.find() ? m.group(1) : "";
        json(ex, "{\"playabilityStatus\":{\"status\":\"OK\"},\"streamingData\":{\"formats\":["
                + "{\"itag\":18,\"url\":" + media(id, "360p") + ",\"mimeType\":\"video/mp4\",\"width\":640,\"height\":360,\"qualityLabel\":\"360p\"},"
                + "{\"itag\":22,\"url\":" + media(id, "720p") + ",\"mimeType\":\"video/mp4\",\"width\":1280,\"height\":720,\"qualityLabel\":\"720p\"}]},"
                + "\"videoDetails\":{\"videoId\":\"" + id + "\",\"title\":\"YouTube " + id + "\","
                + "\"thumbnail\":{\"thumbnails\":[{\"url\":" + thumb(id) + "},{\"url\":" + thumb(id) + "}]}}}");
    }

    private static void tiktok(HttpExchange ex) throws IOException {
        String id = StubServer.query(ex).getOrDefault("aweme_id", "");
        json(ex, "{\"aweme_list\":[{\"aweme_id\":\"" + id + "\",\"desc\":\"TikTok " + id + "\","
                + "\"video\":{\"play_addr\":{\"url_list\":[" + media(id, "play0") + "," + media(id, "nowm") + "]},"
                + "\"download_addr\":{\"url_list\":[" + media(id, "dl0") + "," + media(id, "wm") + "]},"
                + "\"cover\":{\"url_list\":[" + thumb(id) + "]}},"
                + "\"music\":{\"play_url\":{\"uri\":\"" + StubServer.base + "/media/" + id + "-audio.mp3\"}}}]}");
    }
}
