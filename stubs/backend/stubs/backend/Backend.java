/*
 * Stands in for the app's servers, which cannot be had: the sign-in service (every host), the
 * licence service (api.example getcode, backend.example changecode; it always refuses), the
 * category API (backend.example), the series API (www.series-api.example) and the content server
 * tv.example (player_api.php, HLS streams, images). One HTTPS server on 127.0.0.1:443 that answers
 * from the JSON files in the data directory (system property stub.data), read on every request.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend implements HttpHandler {
    // Robolectric loads this class once per sandbox, so the guard and the log live in system properties.
    private static final String RUNNING = "stub.backend.running", LOG = "stub.backend.log";
    private static final List<String> REFUSALS = Arrays.asList("Code expired", "Test expired", "User disabled");
    private static final Pattern STREAM_FILE = Pattern.compile("(\\d+)(?:_([vas])(?:-([a-z]+))?(?:_(\\d+))?)?\\.(\\w+)");
    private static final int SEGMENTS = 3, SEGMENT_SECONDS = 6;

    private final Path data;

    private Backend(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in backend on https://127.0.0.1:443");
    }

    /** Starts the server once per JVM; a port already taken means it is already running. */
    public static void start() throws Exception {
        if (System.getProperties().putIfAbsent(RUNNING, "true") != null) return;
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "target/stub-tls/server.p12")))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            // the first provider's TLS: under Robolectric that is Conscrypt, which the JDK's own TLS cannot run beside
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", new Backend(dataDir()));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        } catch (BindException e) {
            // within this JVM the guard above prevents a second bind, so another process holds the port
            System.err.println("stand-in backend: 127.0.0.1:443 is held by another process; its answers and log are not this JVM's");
        } catch (Exception e) {
            System.getProperties().remove(RUNNING);
            throw e;
        }
    }

    /** Every request so far (decoded path, then "?" and the decoded query), oldest first. */
    public static List<String> requests() {
        String log = System.getProperty(LOG, "");
        return log.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(log.substring(1).split("\n")));
    }

    /** The content account of the data (username, password, domain, http_port, code). */
    public static Map<String, Object> account() throws IOException {
        return obj(new Backend(dataDir()).read("content.json").get("account"));
    }

    private static Path dataDir() {
        return Paths.get(System.getProperty("stub.data", "stubs/backend/data"));
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), raw = x.getRequestURI().getRawQuery();
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        synchronized (System.getProperties()) {
            String entry = path + (raw == null ? "" : "?" + decode(raw));
            System.setProperty(LOG, System.getProperty(LOG, "") + "\n" + entry.replace('\n', ' '));
        }
        try {
            route(x, path, q);
        } catch (IllegalArgumentException e) {
            json(x, 400, map("error", e.getMessage()));
        } catch (Exception e) {
            json(x, 500, map("error", String.valueOf(e)));
        } finally {
            x.close();
        }
    }

    private void route(HttpExchange x, String path, Map<String, String> q) throws IOException {
        if (path.equals("/auth/loginservice/login")) {
            String token = unquote(q.get("username")) + ":" + Instant.now().getEpochSecond();
            json(x, 200, map("value", Base64.getEncoder().encodeToString(token.getBytes(UTF_8))));
            return;
        }
        if (path.startsWith("/api/")) {
            String auth = x.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.trim().length() < 8) {
                json(x, 401, map("error", "sign in first"));
            } else if (path.equals("/api/getcodeservice/getcode")) {
                licence(x, unquote(q.get("code")), unquote(q.get("stbid")), null);
            } else if (path.equals("/api/changecodeservice/changecode")) {
                licence(x, unquote(q.get("newcode")), null, unquote(q.get("oldcode")));
            } else if (path.equals("/api/stream_categories")) {
                categories(x, q.get("$filter"), q.get("$orderby"));
            } else if (path.equals("/api/getseriesservice/getseries")) {
                searchSeries(x, unquote(q.get("searchstr")));
            } else {
                json(x, 404, map("error", "no such service"));
            }
            return;
        }
        Map<String, Object> db = read("content.json"), account = obj(db.get("account"));
        String[] parts = path.split("/");
        if (path.startsWith("/img/")) {
            image(x, path);
        } else if (path.equals("/player_api.php") || parts.length == 5 && (parts[1].equals("live") || parts[1].equals("series"))) {
            String user = parts.length == 5 ? parts[2] : q.get("username"), pass = parts.length == 5 ? parts[3] : q.get("password");
            if (!account.get("username").equals(user) || !account.get("password").equals(pass)) {
                json(x, 401, map("user_info", map("auth", 0)));
            } else if (parts.length == 5) {
                stream(x, db, parts[1], parts[4]);
            } else {
                playerApi(x, db, q);
            }
        } else {
            json(x, 404, map("error", "not found"));
        }
    }

    /** The licence service: looks up the code (for code '' the device's code) and answers its refusal, never OK. */
    private void licence(HttpExchange x, String code, String stbid, String oldCode) throws IOException {
        Map<String, Object> db = read("licence.json");
        Map<String, Object> found = null, old = null;
        for (Object o : list(db.get("codes"))) {
            Map<String, Object> c = obj(o);
            boolean match = code.isEmpty() ? stbid != null && stbid.equals(c.get("stbid")) : code.equals(c.get("code"));
            if (match && found == null) found = c;
            if (oldCode != null && oldCode.equals(c.get("code"))) old = c;
        }
        String device = oldCode == null ? stbid : old == null ? null : (String) old.get("stbid");
        if (found == null || device == null || !REFUSALS.contains(found.get("result"))) {
            json(x, 404, map("result", "Unknown code", "user_response", db.get("unknown")));
            return;
        }
        boolean otherDevice = !device.equals(found.get("stbid"));
        json(x, 200, map("result", otherDevice ? "Stbid changed" : found.get("result"), "id_code", found.get("id_code"),
                "user_response", otherDevice ? db.get("stbid_changed") : found.get("user_response")));
    }

    /** Category rows matching "field eq|ne value [and ...]", sorted by "$orderby=field [asc|desc], ...". */
    private void categories(HttpExchange x, String filter, String orderBy) throws IOException {
        List<Object> rows = new ArrayList<>(list(read("categories.json").get("rows")));
        if (filter != null) {
            Matcher m = Pattern.compile("'(?:[^']|'')*'|\\S+").matcher(filter);
            List<String> t = new ArrayList<>();
            while (m.find()) t.add(m.group());
            for (int i = 0; i < t.size(); i += 4) {
                if (i + 2 >= t.size() || !t.get(i + 1).matches("eq|ne") || i + 3 < t.size() && !t.get(i + 3).equals("and")
                        || i + 3 == t.size() - 1) {
                    throw new IllegalArgumentException("bad $filter: " + filter);
                }
                String field = t.get(i), value = canonical(literal(t.get(i + 2)));
                boolean eq = t.get(i + 1).equals("eq");
                rows.removeIf(r -> Objects.equals(canonical(obj(r).get(field)), value) != eq);
            }
        }
        if (orderBy != null) {
            List<String> keys = new ArrayList<>(Arrays.asList(orderBy.split(",")));
            Collections.reverse(keys); // stable sorts, last key first
            for (String key : keys) {
                String[] p = key.trim().split("\\s+");
                Comparator<Object> c = (a, b) -> compare(obj(a).get(p[0]), obj(b).get(p[0]));
                rows.sort(p.length > 1 && p[1].equals("desc") ? c.reversed() : c);
            }
        }
        json(x, 200, map("value", rows));
    }

    private static Object literal(String token) {
        if (token.startsWith("'")) return unquote(token);
        if (token.equals("null")) return null;
        if (token.equals("true") || token.equals("false")) return Boolean.valueOf(token);
        try {
            return new BigDecimal(token);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad value in $filter: " + token);
        }
    }

    /** Equal values give equal strings: numbers and booleans (as 1/0) by value, strings as they are. */
    private static String canonical(Object v) {
        if (v instanceof Boolean) v = (Boolean) v ? 1 : 0;
        if (v instanceof Number) return "n:" + new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        return v == null ? null : "s:" + v;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        return a.toString().compareTo(b.toString());
    }

    /** Series whose name contains the text (case-insensitive); no match is a 404. */
    private void searchSeries(HttpExchange x, String text) throws IOException {
        List<Object> hits = new ArrayList<>();
        for (Object o : list(read("content.json").get("series"))) {
            Map<String, Object> s = obj(o);
            if (s.get("name").toString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                hits.add(pick(s, "series_id", "name", "cover", "plot", "category_id"));
            }
        }
        if (hits.isEmpty()) json(x, 404, map("error", "no series matches '" + text + "'"));
        else json(x, 200, hits);
    }

    private void playerApi(HttpExchange x, Map<String, Object> db, Map<String, String> q) throws IOException {
        String action = String.valueOf(q.get("action"));
        if (action.equals("get_series_categories")) {
            json(x, 200, db.get("series_categories"));
        } else if (action.equals("get_live_streams")) {
            List<Object> out = new ArrayList<>();
            int num = 0;
            for (Object o : list(db.get("live"))) {
                Map<String, Object> c = obj(o);
                num++;
                if (q.get("category_id") == null || q.get("category_id").equals(c.get("category_id"))) {
                    Map<String, Object> r = pick(c, "stream_id", "name", "stream_icon", "category_id");
                    r.put("num", num);
                    r.put("stream_type", "live");
                    out.add(r);
                }
            }
            json(x, 200, out);
        } else if (action.equals("get_short_epg")) {
            Map<String, Object> channel = find(list(db.get("live")), "stream_id", q.get("stream_id"));
            if (channel == null) json(x, 404, map("error", "no stream " + q.get("stream_id")));
            else json(x, 200, map("epg_listings", epg(list(channel.get("epg")))));
        } else if (action.equals("get_series_info")) {
            Map<String, Object> s = find(list(db.get("series")), "series_id", q.get("series_id"));
            if (s == null) json(x, 404, map("error", "no series " + q.get("series_id")));
            else json(x, 200, seriesInfo(s));
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** The programme on air now and the three after it, from the channel's schedule repeated from 00:00 UTC. */
    private static List<Object> epg(List<Object> schedule) {
        List<Object> out = new ArrayList<>();
        if (schedule.isEmpty()) return out;
        long cycle = 0;
        for (Object p : schedule) cycle += 60 * ((Number) list(p).get(2)).longValue();
        long now = Instant.now().getEpochSecond(), start = now - now % 86400;
        start += (now - start) / cycle * cycle;
        int i = 0;
        for (long len; start + (len = 60 * ((Number) list(schedule.get(i)).get(2)).longValue()) <= now; i = (i + 1) % schedule.size()) {
            start += len;
        }
        for (int k = 0; k < 4; k++, i = (i + 1) % schedule.size()) {
            List<Object> p = list(schedule.get(i));
            long stop = start + 60 * ((Number) p.get(2)).longValue();
            out.add(map("title", base64(p.get(0)), "description", base64(p.get(1)),
                    "start_timestamp", String.valueOf(start), "stop_timestamp", String.valueOf(stop)));
            start = stop;
        }
        return out;
    }

    private static String base64(Object text) {
        return Base64.getEncoder().encodeToString(text.toString().getBytes(UTF_8));
    }

    private static Map<String, Object> seriesInfo(Map<String, Object> s) {
        Map<String, Object> info = pick(s, "name", "cover", "plot", "category_id");
        info.put("backdrop_path", Collections.singletonList(s.getOrDefault("backdrop", s.get("cover"))));
        Map<String, Object> episodes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : obj(s.getOrDefault("episodes", new LinkedHashMap<>())).entrySet()) {
            List<Object> out = new ArrayList<>();
            for (Object o : list(e.getValue())) {
                Map<String, Object> ep = obj(o), r = pick(ep, "id", "title", "container_extension");
                r.put("episode_num", out.size() + 1);
                r.put("season", Long.valueOf(e.getKey()));
                r.put("info", map("movie_image", ep.get("movie_image")));
                out.add(r);
            }
            episodes.put(e.getKey(), out);
        }
        List<Object> seasons = new ArrayList<>();
        for (Object o : list(s.getOrDefault("seasons", new ArrayList<>()))) {
            Map<String, Object> season = new LinkedHashMap<>(obj(o));
            Object eps = episodes.get(String.valueOf(season.get("season_number")));
            season.put("episode_count", eps == null ? 0 : list(eps).size());
            season.putIfAbsent("cover", s.get("cover"));
            seasons.add(season);
        }
        return map("info", info, "seasons", seasons, "episodes", episodes);
    }

    /**
     * A stream: "<id>.<ext>" is the HLS master playlist (video variant, audio and subtitle renditions
     * from the data); "<id>_v", "<id>_a-<lang>", "<id>_s-<lang>" .m3u8 are its media playlists and
     * "..._<n>.ts|vtt" their (empty) segments.
     */
    private void stream(HttpExchange x, Map<String, Object> db, String kind, String file) throws IOException {
        Matcher m = STREAM_FILE.matcher(file);
        Map<String, Object> item = null;
        if (m.matches() && kind.equals("live")) {
            item = find(list(db.get("live")), "stream_id", m.group(1));
        } else if (m.matches()) {
            for (Object s : list(db.get("series"))) {
                for (Object eps : obj(obj(s).getOrDefault("episodes", new LinkedHashMap<>())).values()) {
                    if (item == null) item = find(list(eps), "id", m.group(1));
                }
            }
        }
        String ext = m.matches() ? m.group(5) : "", track = m.matches() ? m.group(2) : null, lang = m.matches() ? m.group(3) : null;
        String segmentExt = "s".equals(track) ? "vtt" : "ts";
        List<Object> audio = item == null ? null : list(item.getOrDefault("audio", db.get("audio")));
        List<Object> subs = item == null ? null : list(item.getOrDefault("subs", db.get("subs")));
        boolean known = item != null && (track == null
                ? ext.equals(kind.equals("live") ? "m3u8" : item.get("container_extension"))
                : (track.equals("v") ? lang == null : (track.equals("a") ? audio : subs).contains(lang))
                        && (m.group(4) == null ? ext.equals("m3u8") : ext.equals(segmentExt) && Integer.parseInt(m.group(4)) < SEGMENTS));
        if (!known) {
            json(x, 404, map("error", "no stream " + file));
            return;
        }
        String id = m.group(1);
        StringBuilder b = new StringBuilder("#EXTM3U\n");
        if (track == null) {
            Map<String, Object> langs = obj(db.get("langs"));
            for (Object a : audio) {
                b.append(String.format("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"%s\",NAME=\"%s\",DEFAULT=%s,AUTOSELECT=YES,URI=\"%s_a-%s.m3u8\"\n",
                        a, langs.getOrDefault(a.toString(), a), a.equals(audio.get(0)) ? "YES" : "NO", id, a));
            }
            for (Object s : subs) {
                b.append(String.format("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",LANGUAGE=\"%s\",NAME=\"%s\",DEFAULT=NO,AUTOSELECT=YES,URI=\"%s_s-%s.m3u8\"\n",
                        s, langs.getOrDefault(s.toString(), s), id, s));
            }
            b.append("#EXT-X-STREAM-INF:BANDWIDTH=1280000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\"")
                    .append(audio.isEmpty() ? "" : ",AUDIO=\"aud\"").append(subs.isEmpty() ? "" : ",SUBTITLES=\"sub\"")
                    .append('\n').append(id).append("_v.m3u8\n");
            send(x, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(UTF_8));
        } else if (m.group(4) == null) {
            String base = file.substring(0, file.length() - ".m3u8".length());
            b.append("#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS)
                    .append("\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int n = 0; n < SEGMENTS; n++) {
                b.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(base).append('_').append(n).append('.').append(segmentExt).append('\n');
            }
            send(x, 200, "application/vnd.apple.mpegurl", b.append("#EXT-X-ENDLIST\n").toString().getBytes(UTF_8));
        } else {
            send(x, 200, track.equals("s") ? "text/vtt" : "video/mp2t", track.equals("s") ? "WEBVTT\n\n".getBytes(UTF_8) : new byte[0]);
        }
    }

    /** Images that the data names are served from the one placeholder PNG. */
    private void image(HttpExchange x, String path) throws IOException {
        boolean named = false;
        for (String f : new String[] {"content.json", "categories.json"}) {
            named |= Files.readString(data.resolve(f)).contains(path + "\"");
        }
        if (named) send(x, 200, "image/png", Files.readAllBytes(data.resolve("placeholder.png")));
        else json(x, 404, map("error", "no image " + path));
    }

    private Map<String, Object> read(String file) throws IOException {
        return obj(Json.parse(Files.readString(data.resolve(file))));
    }

    private static Map<String, Object> find(List<Object> items, String key, String value) {
        for (Object o : items) {
            if (String.valueOf(obj(o).get(key)).equals(value)) return obj(o);
        }
        return null;
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, from.get(k));
        return out;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    /** Strips the single quotes the app puts around values ('' inside stands for one quote). */
    private static String unquote(String v) {
        if (v == null) return "";
        return v.length() > 1 && v.startsWith("'") && v.endsWith("'") ? v.substring(1, v.length() - 1).replace("''", "'") : v;
    }

    /** Percent-decoding only: a '+' that reaches the server is a plus sign. */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
    }

    private static void json(HttpExchange x, int status, Object body) throws IOException {
        send(x, status, "application/json; charset=utf-8", Json.write(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
    }
}
