/*
 * Answers HTTP requests on the loopback address as an IPTV provider would, from tab-separated
 * tables and a properties file read once in the constructor, so every port opened with start
 * serves the same data. handle records each path's hit count and User-Agent, then routes by path
 * to the JSON API, the M3U playlist, the XMLTV guide, generated PNG images or the stream URLs.
 * Each route checks the user name and password, and most routes also check expiry. stream raises
 * and lowers a per-account count that login reports as active connections. Stalled replies, live
 * streams and slow actions keep waiting or sending only while the servers list is non-empty, so
 * stop ends them.
 */
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

/**
 * STAND-IN for an IPTV provider, which can't be had here: an Xtream-Codes panel
 * (/player_api.php with its sign-in answer and the list and info actions), its M3U playlist
 * (/get.php), its XMLTV guide (/xmltv.php, plain or gzip as asked; /guide.xml.gz), its stream URLs
 * (/live, /movie, /series, /timeshift and the plain /user/pass/id form: a few bytes of an MPEG
 * transport stream, with a film's, episode's or archive window's length in X-Content-Duration),
 * and logo and poster images (small generated PNGs).
 *
 * It answers from the data folder read at start (see stubs/provider/data/README) and the request's
 * parameters. Listening on loopback only. Several ports serve the same data, as the several
 * servers of one provider account do. Like a provider's web server it keeps an idle kept-alive
 * connection open for 5 minutes, longer than a client's pool keeps one (the JDK's server closes
 * it after 30 s unless its JVM says otherwise: set here before its first server starts).
 *
 * Start: {@code java stubs/provider/ProviderServer.java [--data DIR] PORT [PORT...]}
 */
public final class ProviderServer {

    /** One account line of accounts.tsv. */
    static final class Account {
        String username, password, status, message;
        long expDate;
        int maxConnections;
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Rows of each table, each row its columns by header name. */
    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    final Properties settings = new Properties();
    final Map<String, AtomicInteger> activeStreams = new ConcurrentHashMap<>();
    final List<HttpServer> servers = new ArrayList<>();
    /** Requests served, by path, so a test can see what reached the provider. */
    public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /** The User-Agent each path was last asked with, so a test can see how the app introduced itself. */
    public final Map<String, String> agents = new ConcurrentHashMap<>();
    /** Live stream ids whose replies stop after the headers (a provider that stops sending), until taken out again. */
    public final java.util.Set<String> stalledStreams = ConcurrentHashMap.newKeySet();
    /** API actions whose answers wait (a slow provider), until taken out again. */
    public final java.util.Set<String> stalledActions = ConcurrentHashMap.newKeySet();

    static {
        if (System.getProperty("sun.net.httpserver.idleInterval") == null) {
            System.setProperty("sun.net.httpserver.idleInterval", "300");
        }
    }

    public ProviderServer(File dataDir) throws IOException {
        File settingsFile = new File(dataDir, "provider.properties");
        if (settingsFile.exists()) {
            try (java.io.Reader r = Files.newBufferedReader(settingsFile.toPath(), StandardCharsets.UTF_8)) {
                settings.load(r);
            }
        }
        for (Map<String, String> row : readTable(new File(dataDir, "accounts.tsv"))) {
            Account a = new Account();
            a.username = row.get("username");
            a.password = row.get("password");
            a.status = row.getOrDefault("status", "Active");
            a.message = row.getOrDefault("message", "");
            a.expDate = parseLong(row.get("exp_date"), 0L);
            a.maxConnections = (int) parseLong(row.get("max_connections"), 1L);
            accounts.put(a.username, a);
        }
        for (String name : new String[]{"categories", "channels", "guide", "films", "series", "episodes"}) {
            tables.put(name, readTable(new File(dataDir, name + ".tsv")));
        }
    }

    /** Reads a tab-separated file whose first line names the columns; '#' lines are comments. */
    static List<Map<String, String>> readTable(File file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        if (!file.exists()) return rows;
        String[] header = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) row.put(header[i], i < cells.length ? cells[i] : "");
            rows.add(row);
        }
        return rows;
    }

    /** A title's release date from its year; an empty year goes out empty, as a provider sends a field it has no value for. */
    static String releaseDate(String year) {
        return year == null || year.isEmpty() ? "" : year + "-01-01";
    }

    /** The rating out of 5 from the one out of 10, empty when the rating is. */
    static String fiveBased(String rating) {
        return rating == null || rating.isEmpty() ? "" : String.valueOf(Double.parseDouble(rating) / 2);
    }

    static long parseLong(String s, long fallback) {
        try {
            return s == null || s.isEmpty() ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Starts one listener on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "provider-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    // ---------------------------------------------------------------- requests

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            agents.put(path, String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/player_api.php")) {
                playerApi(ex, q);
            } else if (path.equals("/get.php")) {
                playlist(ex, q);
            } else if (path.equals("/xmltv.php")) {
                Account a = signedIn(q.get("username"), q.get("password"));
                if (a == null) {
                    send(ex, 401, "text/html", errorPage("Unauthorized", "Wrong username or password"));
                } else {
                    guide(ex, acceptsGzip(ex));
                }
            } else if (path.endsWith(".xml.gz")) {
                guide(ex, true);
            } else if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/clips/")) {
                send(ex, 200, "video/mp2t", transportStream(path));
            } else {
                stream(ex, path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", ("stand-in provider error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The account when user name and password match, else null. */
    Account signedIn(String user, String pass) {
        Account a = user == null ? null : accounts.get(user);
        return a != null && a.password.equals(pass) ? a : null;
    }

    boolean expired(Account a) {
        return !"Active".equalsIgnoreCase(a.status)
                || a.expDate > 0 && a.expDate * 1000L < System.currentTimeMillis();
    }

    void playerApi(HttpExchange ex, Map<String, String> q) throws IOException {
        Account a = signedIn(q.get("username"), q.get("password"));
        String action = q.get("action");
        Json out = new Json();
        if (a == null) {
            // A panel answers a refused sign-in with auth 0, for every action.
            out.beginObject().name("user_info").beginObject().name("auth").value(0);
            String reject = settings.getProperty("reject_message", "");
            if (!reject.isEmpty()) out.name("message").value(reject);
            out.endObject().endObject();
        } else if (action == null || action.isEmpty() || expired(a)) {
            login(out, a, ex);
        } else {
            String base = baseUrl(ex);
            while (stalledActions.contains(action) && !servers.isEmpty()) sleep(100);
            switch (action) {
                case "get_live_categories": categories(out, "live"); break;
                case "get_vod_categories": categories(out, "vod"); break;
                case "get_series_categories": categories(out, "series"); break;
                case "get_live_streams": liveStreams(out, q.get("category_id"), base); break;
                case "get_vod_streams": films(out, q.get("category_id"), base); break;
                case "get_series": seriesList(out, q.get("category_id"), base); break;
                case "get_vod_info": filmInfo(out, q.get("vod_id"), base); break;
                case "get_series_info": seriesInfo(out, q.get("series_id"), base); break;
                default: out.beginArray().endArray();
            }
        }
        send(ex, 200, "application/json", out.bytes());
    }

    void login(Json out, Account a, HttpExchange ex) {
        int active = activeStreams.computeIfAbsent(a.username, k -> new AtomicInteger()).get();
        long now = System.currentTimeMillis() / 1000L;
        String status = expired(a) ? "Expired" : a.status;
        // Some user_info values are fixed for every account: is_trial is always "0", created_at is
        // always 30 days before the request, and the output formats are always m3u8 and ts. A real
        // panel reports each account's own values for these.
        out.beginObject().name("user_info").beginObject()
                .name("username").value(a.username)
                .name("password").value(a.password)
                .name("message").value(a.message)
                .name("auth").value(1)
                .name("status").value(status)
                .name("exp_date").value(a.expDate > 0 ? String.valueOf(a.expDate) : null)
                .name("is_trial").value("0")
                .name("active_cons").value(String.valueOf(active))
                .name("created_at").value(String.valueOf(now - 86400L * 30))
                .name("max_connections").value(String.valueOf(a.maxConnections))
                .name("allowed_output_formats").beginArray().value("m3u8").value("ts").endArray()
                .endObject();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        String zone = settings.getProperty("timezone", "UTC");
        time.setTimeZone(TimeZone.getTimeZone(zone));
        out.name("server_info").beginObject()
                .name("url").value(host(ex))
                .name("port").value(String.valueOf(ex.getLocalAddress().getPort()))
                .name("https_port").value("443")
                .name("server_protocol").value("http")
                .name("rtmp_port").value("0")
                .name("timezone").value(zone)
                .name("timestamp_now").value(now)
                .name("time_now").value(time.format(new Date(now * 1000L)))
                .endObject().endObject();
    }

    List<Map<String, String>> rows(String table, String column, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : tables.get(table)) {
            if (value == null || value.isEmpty() || value.equals(row.get(column))) out.add(row);
        }
        return out;
    }

    void categories(Json out, String kind) {
        out.beginArray();
        for (Map<String, String> c : rows("categories", "kind", kind)) {
            out.beginObject().name("category_id").value(c.get("id")).name("category_name").value(c.get("name"))
                    .name("parent_id").value(0).endObject();
        }
        out.endArray();
    }

    void liveStreams(Json out, String categoryId, String base) {
        out.beginArray();
        int num = 0;
        for (Map<String, String> c : rows("channels", "category_id", categoryId)) {
            long archive = parseLong(c.get("archive_days"), 0L);
            out.beginObject()
                    .name("num").value(++num)
                    .name("name").value(c.get("name"))
                    .name("stream_type").value("live")
                    .name("stream_id").value(parseLong(c.get("stream_id"), 0L))
                    .name("stream_icon").value(base + "/images/logo-" + c.get("stream_id") + ".png")
                    .name("epg_channel_id").value(c.get("epg_id").isEmpty() ? null : c.get("epg_id"))
                    .name("added").value(c.getOrDefault("added", "1700000000"))
                    .name("category_id").value(c.get("category_id"))
                    .name("category_ids").beginArray().value(parseLong(c.get("category_id"), 0L)).endArray()
                    .name("custom_sid").value("")
                    .name("tv_archive").value(archive > 0 ? 1 : 0)
                    .name("direct_source").value("")
                    .name("tv_archive_duration").value(archive)
                    .endObject();
        }
        out.endArray();
    }

    void films(Json out, String categoryId, String base) {
        out.beginArray();
        int num = 0;
        for (Map<String, String> f : rows("films", "category_id", categoryId)) {
            out.beginObject()
                    .name("num").value(++num)
                    .name("name").value(f.get("name"))
                    .name("stream_type").value("movie")
                    .name("stream_id").value(parseLong(f.get("stream_id"), 0L))
                    .name("stream_icon").value(base + "/images/poster-" + f.get("stream_id") + ".png")
                    .name("rating").value(f.get("rating"))
                    .name("rating_5based").value(fiveBased(f.get("rating")))
                    .name("added").value(f.getOrDefault("added", "1700000000"))
                    .name("category_id").value(f.get("category_id"))
                    .name("category_ids").beginArray().value(parseLong(f.get("category_id"), 0L)).endArray()
                    .name("container_extension").value(f.get("ext"))
                    .name("year").value(f.get("year"))
                    .name("custom_sid").value("")
                    .name("direct_source").value("")
                    .endObject();
        }
        out.endArray();
    }

    void filmInfo(Json out, String vodId, String base) {
        List<Map<String, String>> found = vodId == null ? List.of() : rows("films", "stream_id", vodId);
        if (found.isEmpty()) {
            out.beginObject().name("info").beginArray().endArray().name("movie_data").beginArray().endArray().endObject();
            return;
        }
        Map<String, String> f = found.get(0);
        long secs = parseLong(f.get("duration_secs"), 0L);
        out.beginObject().name("info").beginObject()
                .name("name").value(f.get("name"))
                .name("movie_image").value(base + "/images/poster-" + f.get("stream_id") + ".png")
                .name("backdrop_path").beginArray().value(base + "/images/backdrop-" + f.get("stream_id") + ".png").endArray()
                .name("plot").value(f.get("plot"))
                .name("genre").value(f.get("genre"))
                .name("director").value(f.get("director"))
                .name("cast").value(f.get("cast"))
                .name("releasedate").value(releaseDate(f.get("year")))
                .name("year").value(f.get("year"))
                .name("youtube_trailer").value("")
                .name("duration_secs").value(secs)
                .name("duration").value(String.format(Locale.ROOT, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60))
                .name("rating").value(f.get("rating"))
                .endObject()
                .name("movie_data").beginObject()
                .name("stream_id").value(parseLong(f.get("stream_id"), 0L))
                .name("name").value(f.get("name"))
                .name("added").value(f.getOrDefault("added", "1700000000"))
                .name("category_id").value(f.get("category_id"))
                .name("container_extension").value(f.get("ext"))
                .endObject().endObject();
    }

    void seriesList(Json out, String categoryId, String base) {
        out.beginArray();
        int num = 0;
        for (Map<String, String> s : rows("series", "category_id", categoryId)) {
            // Every series gets episode_run_time "45" and an empty backdrop list, whatever its row
            // holds, where a provider gives each series its own values.
            out.beginObject()
                    .name("num").value(++num)
                    .name("name").value(s.get("name"))
                    .name("series_id").value(parseLong(s.get("series_id"), 0L))
                    .name("cover").value(base + "/images/cover-" + s.get("series_id") + ".png")
                    .name("plot").value(s.get("plot"))
                    .name("cast").value(s.get("cast"))
                    .name("director").value(s.get("director"))
                    .name("genre").value(s.get("genre"))
                    .name("releaseDate").value(releaseDate(s.get("year")))
                    .name("release_date").value(releaseDate(s.get("year")))
                    .name("year").value(s.get("year"))
                    .name("last_modified").value(s.getOrDefault("added", "1700000000"))

                    .name("rating").value(s.get("rating"))
                    .name("rating_5based").value(fiveBased(s.get("rating")))
                    .name("backdrop_path").beginArray().endArray()
                    .name("youtube_trailer").value("")
                    .name("episode_run_time").value("45")
                    .name("category_id").value(s.get("category_id"))
                    .name("category_ids").beginArray().value(parseLong(s.get("category_id"), 0L)).endArray()
                    .endObject();
        }
        out.endArray();
    }

    void seriesInfo(Json out, String seriesId, String base) {
        List<Map<String, String>> found = seriesId == null ? List.of() : rows("series", "series_id", seriesId);
        if (found.isEmpty()) {
            out.beginObject().name("seasons").beginArray().endArray().name("info").beginArray().endArray()
                    .name("episodes").beginArray().endArray().endObject();
            return;
        }
        Map<String, String> s = found.get(0);
        Map<String, List<Map<String, String>>> bySeason = new java.util.TreeMap<>(
                (x, y) -> Long.compare(parseLong(x, 0L), parseLong(y, 0L)));
        for (Map<String, String> e : rows("episodes", "series_id", seriesId)) {
            bySeason.computeIfAbsent(e.get("season"), k -> new ArrayList<>()).add(e);
        }
        out.beginObject().name("seasons").beginArray();
        for (Map.Entry<String, List<Map<String, String>>> season : bySeason.entrySet()) {
            out.beginObject().name("season_number").value(parseLong(season.getKey(), 0L))
                    .name("name").value("Season " + season.getKey())
                    .name("episode_count").value(String.valueOf(season.getValue().size()))
                    .name("cover").value(base + "/images/cover-" + seriesId + "-" + season.getKey() + ".png")
                    .endObject();
        }
        out.endArray().name("info").beginObject()
                .name("name").value(s.get("name"))
                .name("cover").value(base + "/images/cover-" + seriesId + ".png")
                .name("plot").value(s.get("plot"))
                .name("cast").value(s.get("cast"))
                .name("director").value(s.get("director"))
                .name("genre").value(s.get("genre"))
                .name("releaseDate").value(releaseDate(s.get("year")))
                .name("rating").value(s.get("rating"))
                .name("backdrop_path").beginArray().endArray()
                .name("youtube_trailer").value("")
                .name("category_id").value(s.get("category_id"))
                .endObject().name("episodes").beginObject();
        for (Map.Entry<String, List<Map<String, String>>> season : bySeason.entrySet()) {
            out.name(season.getKey()).beginArray();
            for (Map<String, String> e : season.getValue()) {
                long secs = parseLong(e.get("duration_secs"), 0L);
                out.beginObject()
                        .name("id").value(e.get("episode_id"))
                        .name("episode_num").value(parseLong(e.get("episode_num"), 0L))
                        .name("title").value(e.get("title"))
                        .name("container_extension").value(e.get("ext"))
                        .name("info").beginObject()
                        .name("duration_secs").value(secs)
                        .name("duration").value(String.format(Locale.ROOT, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60))
                        .name("plot").value(e.get("plot"))
                        .name("movie_image").value(base + "/images/still-" + e.get("episode_id") + ".png")
                        .endObject()
                        .name("custom_sid").value("")
                        .name("added").value(e.getOrDefault("added", "1700000000"))
                        .name("season").value(parseLong(season.getKey(), 0L))
                        .name("direct_source").value("")
                        .endObject();
            }
            out.endArray();
        }
        out.endObject().endObject();
    }

    /** The M3U playlist of the account's channels, films and episodes. */
    void playlist(HttpExchange ex, Map<String, String> q) throws IOException {
        Account a = signedIn(q.get("username"), q.get("password"));
        if (a == null) {
            send(ex, 401, "text/html", errorPage("Unauthorized", "Wrong username or password"));
            return;
        }
        if (expired(a)) {
            send(ex, 403, "text/html", errorPage("Forbidden", "Your subscription has expired"));
            return;
        }
        String base = baseUrl(ex);
        String creds = enc(a.username) + "/" + enc(a.password);
        String output = q.getOrDefault("output", "ts");
        boolean plus = "m3u_plus".equals(q.get("type"));
        StringBuilder sb = new StringBuilder("#EXTM3U");
        if (plus) {
            sb.append(" url-tvg=\"").append(base).append("/xmltv.php?username=").append(enc(a.username))
                    .append("&password=").append(enc(a.password)).append('"');
        }
        sb.append('\n');
        Map<String, String> names = new LinkedHashMap<>();
        for (Map<String, String> c : tables.get("categories")) names.put(c.get("kind") + c.get("id"), c.get("name"));
        for (Map<String, String> c : tables.get("channels")) {
            String id = c.get("stream_id");
            sb.append("#EXTINF:-1");
            if (plus) {
                sb.append(" tvg-id=\"").append(c.get("epg_id")).append("\" tvg-name=\"").append(c.get("name"))
                        .append("\" tvg-logo=\"").append(base).append("/images/logo-").append(id).append(".png\"")
                        .append(" group-title=\"").append(names.get("live" + c.get("category_id"))).append('"');
                long archive = parseLong(c.get("archive_days"), 0L);
                if (archive > 0) sb.append(" catchup=\"xc\" catchup-days=\"").append(archive).append('"');
            }
            sb.append(',').append(c.get("name")).append('\n');
            sb.append(base).append("/live/").append(creds).append('/').append(id).append('.').append(output).append('\n');
        }
        if (plus) {
            for (Map<String, String> f : tables.get("films")) {
                String id = f.get("stream_id");
                sb.append("#EXTINF:-1 tvg-id=\"\" tvg-name=\"").append(f.get("name")).append("\" tvg-logo=\"")
                        .append(base).append("/images/poster-").append(id).append(".png\" group-title=\"")
                        .append(names.get("vod" + f.get("category_id"))).append("\",").append(f.get("name")).append('\n');
                sb.append(base).append("/movie/").append(creds).append('/').append(id).append('.').append(f.get("ext")).append('\n');
            }
        }
        send(ex, 200, "audio/x-mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The XMLTV guide: every channel with a guide id, and the programmes of guide.tsv placed on today (UTC). */
    void guide(HttpExchange ex, boolean gzip) throws IOException {
        String base = baseUrl(ex);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stand-in provider\">\n");
        Map<String, String> seen = new LinkedHashMap<>();
        for (Map<String, String> c : tables.get("channels")) {
            String epg = c.get("epg_id");
            if (epg.isEmpty() || seen.containsKey(epg)) continue;
            seen.put(epg, c.get("stream_id"));
            sb.append("  <channel id=\"").append(xml(epg)).append("\"><display-name>").append(xml(c.get("name")))
                    .append("</display-name><icon src=\"").append(base).append("/images/logo-").append(c.get("stream_id"))
                    .append(".png\"/></channel>\n");
        }
        // The programmes of guide.tsv land on whatever UTC day the request falls on, so the guide
        // shows the same schedule every day, unlike a provider's dated listings.
        long day = System.currentTimeMillis() / 86_400_000L * 86_400_000L;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Map<String, String> p : tables.get("guide")) {
            long start = day + parseLong(p.get("start_minute"), 0L) * 60_000L;
            long stop = start + parseLong(p.get("minutes"), 30L) * 60_000L;
            sb.append("  <programme start=\"").append(f.format(new Date(start))).append("\" stop=\"")
                    .append(f.format(new Date(stop))).append("\" channel=\"").append(xml(p.get("epg_id"))).append("\">")
                    .append("<title>").append(xml(p.get("title"))).append("</title><desc>").append(xml(p.get("desc")))
                    .append("</desc></programme>\n");
        }
        sb.append("</tv>\n");
        byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
        boolean file = ex.getRequestURI().getRawPath().endsWith(".gz");
        if (gzip) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(bytes)) {
                z.write(body);
            }
            body = bytes.toByteArray();
            if (!file) ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        send(ex, 200, file ? "application/gzip" : "application/xml", body);
    }

    /**
     * Stream URLs: /live/u/p/id.ext, /movie/u/p/id.ext, /series/u/p/id.ext, /timeshift/u/p/minutes/start/id.ext
     * and /u/p/id. A channel marked offline in channels.tsv redirects to the provider's placeholder clip.
     */
    void stream(HttpExchange ex, String path) throws IOException {
        String[] seg = path.substring(1).split("/");
        String kind;
        int user;
        if (seg.length >= 4 && (seg[0].equals("live") || seg[0].equals("movie") || seg[0].equals("series") || seg[0].equals("timeshift"))) {
            kind = seg[0];
            user = 1;
        } else if (seg.length == 3) {
            kind = "live";
            user = 0;
        } else {
            send(ex, 404, "text/html", errorPage("Not Found", "No such page"));
            return;
        }
        Account a = signedIn(URLDecoder.decode(seg[user], StandardCharsets.UTF_8), URLDecoder.decode(seg[user + 1], StandardCharsets.UTF_8));
        if (a == null) {
            send(ex, 401, "text/html", errorPage("Unauthorized", "Wrong username or password"));
            return;
        }
        if (expired(a)) {
            send(ex, 403, "text/html", errorPage("Forbidden", "Your subscription has expired"));
            return;
        }
        String last = seg[seg.length - 1];
        int dot = last.lastIndexOf('.');
        String id = dot < 0 ? last : last.substring(0, dot);
        String ext = dot < 0 ? "ts" : last.substring(dot + 1);
        String table = kind.equals("movie") ? "films" : kind.equals("series") ? "episodes" : "channels";
        String column = kind.equals("series") ? "episode_id" : "stream_id";
        List<Map<String, String>> found = rows(table, column, id);
        if (id.isEmpty() || found.isEmpty()) {
            send(ex, 404, "text/html", errorPage("Not Found", "No stream at " + path));

            return;
        }
        if ("1".equals(found.get(0).get("offline"))) {
            ex.getResponseHeaders().set("Location", baseUrl(ex) + "/clips/offline.ts");
            send(ex, 302, "text/plain", new byte[0]);
            return;
        }
        AtomicInteger active = activeStreams.computeIfAbsent(a.username, k -> new AtomicInteger());
        active.incrementAndGet();
        try {
            if (ext.equals("m3u8")) {
                String media = "/" + String.join("/", java.util.Arrays.copyOf(seg, seg.length - 1)) + "/" + id + ".ts";
                // Even for a live channel the HLS playlist is one 2-second segment closed with
                // EXT-X-ENDLIST. A live provider sends a sliding window without an end tag, which
                // a player reloads.
                String m3u8 = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\n"
                        + media + "\n#EXT-X-ENDLIST\n";
                send(ex, 200, "application/vnd.apple.mpegurl", m3u8.getBytes(StandardCharsets.UTF_8));
            } else if (stalledStreams.contains(id)) {
                // The reply starts, then nothing comes until the stream is taken out of the set or the server stops.
                ex.getResponseHeaders().set("Content-Type", "video/mp2t");
                ex.sendResponseHeaders(200, 0);
                while (stalledStreams.contains(id) && !servers.isEmpty()) sleep(100);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(transportStream(path));
                }
            } else if (kind.equals("live") && !ext.equals("m3u8")) {
                // A live channel goes on as a broadcast does: a frame every 40 ms until the viewer leaves or the server stops.
                ex.getResponseHeaders().set("Content-Type", "video/mp2t");
                ex.sendResponseHeaders(200, 0);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(transportStream(path));
                    for (int f = 50; !servers.isEmpty(); f++) {
                        os.write(frame(f));
                        os.flush();
                        sleep(40);
                    }
                } catch (IOException viewerLeft) {
                    // The player closed the stream (another channel, a stop).
                }
            } else {
                // A film's, an episode's or an archive window's length, as a file server names it,
                // so the player knows when it ends.
                String secs = kind.equals("timeshift") && seg.length >= 6 && seg[3].matches("\\d{1,6}")
                        ? String.valueOf(Long.parseLong(seg[3]) * 60) : found.get(0).get("duration_secs");
                if (secs != null && !secs.isEmpty()) ex.getResponseHeaders().set("X-Content-Duration", secs);
                send(ex, 200, ext.equals("ts") ? "video/mp2t" : "video/" + ext, transportStream(path));
            }
        } finally {
            active.decrementAndGet();
        }
    }

    // ---------------------------------------------------------------- bodies

    /** Ten MPEG-TS packets (a PAT, then null packets whose payload names the request), then two seconds of 25 fps video frames' PES headers. */
    static byte[] transportStream(String what) {
        // The packets hold only headers and filler, not encoded pictures, so a player gets timing
        // but no image. A provider's stream carries real video.
        byte[] out = new byte[188 * (10 + 50)];
        for (int p = 0; p < 10; p++) {
            int o = p * 188;
            out[o] = 0x47;
            int pid = p == 0 ? 0 : 0x1FFF;
            out[o + 1] = (byte) (0x40 | (pid >> 8));
            out[o + 2] = (byte) pid;
            out[o + 3] = (byte) (0x10 | (p & 0x0F));
            byte[] label = what.getBytes(StandardCharsets.UTF_8);
            java.util.Arrays.fill(out, o + 4, o + 188, (byte) 0xFF);
            if (p == 0) {
                byte[] pat = {0x00, 0x00, (byte) 0xB0, 0x0D, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, 0x00, 0x01, (byte) 0xF0, 0x00};
                System.arraycopy(pat, 0, out, o + 4, pat.length);
            } else {
                System.arraycopy(label, 0, out, o + 4, Math.min(label.length, 184));
            }
        }
        // Video on PID 0x100: each packet starts a frame's PES (stream 0xE0) stamped with its presentation time, 3600 ticks of 90 kHz apart.
        for (int f = 0; f < 50; f++) System.arraycopy(frame(f), 0, out, (10 + f) * 188, 188);
        return out;
    }

    /** Video frame f's packet: a PES header stamped with its presentation time (wraps at 2^33 ticks). */
    static byte[] frame(int f) {
        byte[] out = new byte[188];
        long pts = (126_000L + f * 3600L) & 0x1FFFFFFFFL;
        java.util.Arrays.fill(out, (byte) 0xFF);
        byte[] head = {0x47, 0x41, 0x00, (byte) (0x10 | (f & 0x0F)), 0x00, 0x00, 0x01, (byte) 0xE0, 0x00, 0x00, (byte) 0x80, (byte) 0x80, 0x05,
                (byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (((pts >> 14) & 0xFE) | 1), (byte) (pts >> 7), (byte) (((pts << 1) & 0xFE) | 1)};
        System.arraycopy(head, 0, out, 0, head.length);
        return out;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static byte[] errorPage(String title, String text) {
        return ("<html><head><title>" + title + "</title><style>body{font-family:sans-serif}</style></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A 16x16 PNG in one solid colour picked from the path, so each image differs. */
    static byte[] png(String path) {
        // The image is a single flat colour derived from the path's hash, not the provider's logo
        // or poster artwork.
        int rgb = path.hashCode() & 0xFFFFFF | 0x404040;
        int w = 16, h = 16;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int o = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[o + 1 + x * 3] = (byte) (rgb >> 16);
                raw[o + 2 + x * 3] = (byte) (rgb >> 8);
                raw[o + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = deflater.deflate(buf);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int len = data.length;
        out.writeBytes(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    // ---------------------------------------------------------------- helpers

    static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) return ex.getLocalAddress().getAddress().getHostAddress();
        int colon = host.lastIndexOf(':');
        return colon > 0 && host.indexOf(']') < colon ? host.substring(0, colon) : host;
    }

    static String baseUrl(HttpExchange ex) {
        return "http://" + host(ex) + ":" + ex.getLocalAddress().getPort();
    }

    static boolean acceptsGzip(HttpExchange ex) {
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        return accept != null && accept.toLowerCase(Locale.ROOT).contains("gzip");
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** A small JSON writer. */
    static final class Json {
        private final StringBuilder sb = new StringBuilder();
        private boolean comma;

        private Json sep() {
            if (comma) sb.append(',');
            comma = false;
            return this;
        }

        Json beginObject() { sep().sb.append('{'); return this; }
        Json endObject() { sb.append('}'); comma = true; return this; }
        Json beginArray() { sep().sb.append('['); return this; }
        Json endArray() { sb.append(']'); comma = true; return this; }

        Json name(String name) {
            sep();
            string(name);
            sb.append(':');
            return this;
        }

        Json value(String v) {
            sep();
            if (v == null) sb.append("null");
            else string(v);
            comma = true;
            return this;
        }

        Json value(long v) { sep().sb.append(v); comma = true; return this; }
        Json value(double v) { sep().sb.append(v); comma = true; return this; }

        private void string(String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }

        byte[] bytes() { return sb.toString().getBytes(StandardCharsets.UTF_8); }
    }

    public static void main(String[] args) throws Exception {
        File data = new File("stubs/provider/data");
        List<Integer> ports = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--data")) data = new File(args[++i]);
            else ports.add(Integer.parseInt(args[i]));
        }
        if (ports.isEmpty()) ports.add(8089);
        ProviderServer server = new ProviderServer(data);
        for (int port : ports) {
            System.out.println("stand-in provider on http://127.0.0.1:" + server.start(port) + " (data " + data + ")");
        }
        Thread.currentThread().join();
    }
}
