// Stand-in for the app's web API back end: a small HTTP server on 127.0.0.1 that serves the sample
// records of data.json in the JSON shape the app's ApiClient reads ({"success":"1","msg":[...]}).
// Images, watch pages and live streams are served from the same server as placeholders.
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebApiServer {
    private static final String API = "/v1-4/webapi/";
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final byte[] png;
    private final List<JSONObject> channels, talkshows, videos, comments, columns, columnists, papers;

    private WebApiServer(HttpServer server, JSONObject data, byte[] png) throws JSONException {
        this.server = server;
        this.png = png;
        channels = records(data, "channels");
        talkshows = records(data, "talkshows");
        videos = records(data, "videos");
        comments = records(data, "comments");
        columns = records(data, "columns");
        columnists = records(data, "columnists");
        papers = records(data, "news_papers");
    }

    /** Reads dataFile (placeholder.png must sit beside it) and serves it on 127.0.0.1:port (0 = any free port). */
    public static WebApiServer start(int port, String dataFile) {
        try {
            Path path = Paths.get(dataFile);
            JSONObject data = new JSONObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
            byte[] png = Files.readAllBytes(path.resolveSibling("placeholder.png"));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            WebApiServer api = new WebApiServer(http, data, png);
            http.createContext("/", api::handle);
            http.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad data file " + dataFile, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + API;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        WebApiServer api = start(port, args.length > 1 ? args[1] : "stubs/webapi/data.json");
        System.out.println(api.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API)) {
                String token = ex.getRequestHeaders().getFirst("pca-token");
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (token == null || token.isEmpty()) {
                    send(ex, 401, "text/plain", "missing pca-token");
                } else if (!"POST".equals(ex.getRequestMethod())) {
                    send(ex, 405, "text/plain", "POST only");
                } else {
                    JSONObject reply = answer(path.substring(API.length()), parseForm(body));
                    if (reply == null) {
                        send(ex, 404, "text/plain", "unknown endpoint");
                    } else {
                        send(ex, 200, "application/json; charset=utf-8", reply.toString());
                    }
                }
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png);
            } else if (path.startsWith("/watch/") || path.startsWith("/column/")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><p>" + path + "</p></body></html>");
            } else if (path.startsWith("/live/")) {
                send(ex, 200, "video/mp4", new byte[0]);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.toString());
        } finally {
            ex.close();
        }
    }

    /** The reply for an API endpoint, or null for an unknown one. */
    private synchronized JSONObject answer(String endpoint, Map<String, String> p) throws JSONException {
        int offset = toInt(p.get("offset"));
        List<JSONObject> out = new ArrayList<>();
        switch (endpoint) {
            case "get_latest_talkshow_videos":
            case "get_videos_by_talkshow_id":
                boolean latest = endpoint.equals("get_latest_talkshow_videos");
                for (JSONObject v : newestFirst(videos)) {
                    if (latest || v.optString("talkshow_id").equals(p.get("talkshow_id"))) out.add(video(v));
                }
                return page(out, offset);
            case "get_all_talkshows":
            case "get_most_viewed_talkshows":
            case "get_talkshows_by_channel_id":
                List<JSONObject> shows = newestFirst(talkshows);
                if (endpoint.equals("get_most_viewed_talkshows")) {
                    shows.sort(Comparator.comparingInt((JSONObject t) -> toInt(t.optString("total_views"))).reversed());
                }
                for (JSONObject t : shows) {
                    if (!endpoint.equals("get_talkshows_by_channel_id") || t.optString("channel_id").equals(p.get("channel_id"))) {
                        out.add(pick(t, "pk_id", "name", "img"));
                    }
                }
                return endpoint.equals("get_talkshows_by_channel_id") ? all(out) : page(out, offset);
            case "get_all_channels":
                for (JSONObject c : channels) out.add(pick(c, "pk_id", "channel_name", "img", "hex_color"));
                return all(out);
            case "get_all_live_channels":
                for (JSONObject c : channels) {
                    if (!c.optString("live_link").isEmpty()) out.add(pick(c, "pk_id", "channel_name", "img", "hex_color", "live_link"));
                }
                return all(out);
            case "get_daily_columns":
            case "get_daily_columns_by_columnist_id":
                boolean every = endpoint.equals("get_daily_columns");
                for (JSONObject c : newestFirst(columns)) {
                    if (every || c.optString("columnist_id").equals(p.get("columnist_id"))) out.add(column(c));
                }
                return page(out, offset);
            case "get_all_columnists":
            case "get_columnist_by_news_papers":
                List<JSONObject> people = new ArrayList<>(columnists);
                people.sort(Comparator.comparing((JSONObject c) -> c.optString("name")));
                for (JSONObject c : people) {
                    if (endpoint.equals("get_all_columnists") || writesIn(c.optString("pk_id"), p.get("paper_id"))) {
                        out.add(pick(c, "pk_id", "name"));
                    }
                }
                return all(out);
            case "get_all_news_papers":
                for (JSONObject n : papers) out.add(pick(n, "pk_id", "name", "img"));
                return all(out);
            case "get_comments_by_video_id":
                for (int i = comments.size() - 1; i >= 0; i--) {
                    if (comments.get(i).optString("video_id").equals(p.get("video_id"))) {
                        out.add(pick(comments.get(i), "username", "comment", "timestamp"));
                    }
                }
                out.sort(Comparator.comparing((JSONObject c) -> c.optString("timestamp")).reversed());
                return page(out, offset);
            case "insert_comment":
                String user = p.get("username"), text = p.get("comment"), videoId = p.get("video_id");
                if (empty(user) || empty(text) || empty(videoId)) return reply("0", "Missing parameter");
                if (byId(videos, videoId) == null) return reply("0", "Unknown video");
                JSONObject comment = new JSONObject();
                comment.put("video_id", videoId);
                comment.put("username", user);
                comment.put("comment", text);
                comment.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                comments.add(comment);
                return reply("1", "Comment added");
            case "insert_column_stat":
                JSONObject col = empty(p.get("column_id")) ? null : byId(columns, p.get("column_id"));
                if (col == null) return reply("0", "Unknown column");
                col.put("total_views", String.valueOf(toInt(col.optString("total_views")) + 1));
                return reply("1", "Stat added");
            default:
                return null;
        }
    }

    private JSONObject video(JSONObject v) throws JSONException {
        JSONObject show = orEmpty(byId(talkshows, v.optString("talkshow_id")));
        JSONObject channel = orEmpty(byId(channels, show.optString("channel_id")));
        int count = 0;
        for (JSONObject c : comments) {
            if (c.optString("video_id").equals(v.optString("pk_id"))) count++;
        }
        JSONObject o = pick(v, "pk_id", "name", "img", "app_link", "timestamp", "talkshow_id", "total_views", "player_type");
        o.put("talkshow_name", show.optString("name"));
        o.put("channel_name", channel.optString("channel_name"));
        o.put("channel_img", image(channel.optString("img")));
        o.put("channel_id", channel.optString("pk_id"));
        o.put("total_comments", String.valueOf(count));
        return o;
    }

    private JSONObject column(JSONObject c) throws JSONException {
        JSONObject o = pick(c, "pk_id", "column_name", "column_link", "columnist_id", "col_img", "paper_id", "date", "total_views");
        o.put("columnist_name", orEmpty(byId(columnists, c.optString("columnist_id"))).optString("name"));
        o.put("paper_name", orEmpty(byId(papers, c.optString("paper_id"))).optString("name"));
        return o;
    }

    private boolean writesIn(String columnistId, String paperId) {
        for (JSONObject c : columns) {
            if (c.optString("columnist_id").equals(columnistId) && c.optString("paper_id").equals(paperId)) return true;
        }
        return false;
    }

    /** Copies the keys as strings; image names become /img/ URLs and links become URLs on this server. */
    private JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            String value = from.optString(k);
            if (k.equals("img") || k.equals("col_img")) value = image(value);
            if (k.endsWith("_link")) value = "http://127.0.0.1:" + getPort() + "/" + value;
            o.put(k, value);
        }
        return o;
    }

    private String image(String name) {
        return "http://127.0.0.1:" + getPort() + "/img/" + name;
    }

    private static JSONObject page(List<JSONObject> list, int offset) throws JSONException {
        int from = Math.min(Math.max(offset, 0), list.size());
        return all(list.subList(from, Math.min(from + PAGE_SIZE, list.size())));
    }

    private static JSONObject all(List<JSONObject> list) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("success", list.isEmpty() ? "0" : "1");
        o.put("msg", new JSONArray(list));
        return o;
    }

    private static JSONObject reply(String success, String msg) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("success", success);
        o.put("msg", msg);
        return o;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        List<JSONObject> copy = new ArrayList<>(list);
        copy.sort(Comparator.comparingInt((JSONObject r) -> toInt(r.optString("pk_id"))).reversed());
        return copy;
    }

    private static JSONObject byId(List<JSONObject> list, String id) {
        for (JSONObject r : list) {
            if (r.optString("pk_id").equals(id)) return r;
        }
        return null;
    }

    private static JSONObject orEmpty(JSONObject o) {
        return o != null ? o : new JSONObject();
    }

    private static List<JSONObject> records(JSONObject data, String key) throws JSONException {
        JSONArray array = data.getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
