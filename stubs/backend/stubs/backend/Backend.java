/*
 * Stands in for the app's servers: sign-in (all hosts), the licence service (getcode, changecode;
 * it always refuses), the category and series APIs and the content server tv.example (player_api.php,
 * HLS streams, images). One HTTPS server on 127.0.0.1:443 answering from the JSON files in the data
 * directory (system property stub.data), read on every request.
 */
package stubs.backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.net.ssl.*;

public final class Backend implements HttpHandler {
    // Robolectric loads this class once per sandbox, so the guard and the log live in system properties.
    private static final String RUNNING = "stub.backend.running", LOG = "stub.backend.log";
    private static final List<String> REFUSALS = Arrays.asList("Code expired", "Test expired", "User disabled");
    private static final int SEGMENTS = 3;
    private static final ObjectMapper JSON = new ObjectMapper();
    private final Path data = Paths.get(System.getProperty("stub.data", "stubs/backend/data"));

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
            // the first provider's TLS: under Robolectric that is Conscrypt, beside which the JDK's own TLS fails
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", new Backend());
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
        return obj(new Backend().read("content.json").get("account"));
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), raw = x.getRequestURI().getRawQuery();
        synchronized (System.getProperties()) {
            String entry = (path + (raw == null ? "" : "?" + x.getRequestURI().getQuery())).replace('\n', ' ');
            System.setProperty(LOG, System.getProperty(LOG, "") + "\n" + entry);
        }
        try {
            Map<String, String> q = new HashMap<>();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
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
        String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
        if (path.equals("/auth/loginservice/login")) {
            String token = unquote(q.get("username")) + ":" + Instant.now().getEpochSecond();
            json(x, 200, map("value", Base64.getEncoder().encodeToString(token.getBytes(UTF_8))));
        } else if (path.startsWith("/api/") && !auth.matches("Bearer \\S+")) {
            json(x, 401, map("error", "sign in first"));
        } else if (path.equals("/api/getcodeservice/getcode")) {
            licence(x, unquote(q.get("code")), unquote(q.get("stbid")), null);
        } else if (path.equals("/api/changecodeservice/changecode")) {
            licence(x, unquote(q.get("newcode")), null, unquote(q.get("oldcode")));
        } else if (path.equals("/api/stream_categories")) {
            categories(x, q.get("$filter"), q.get("$orderby"));
        } else if (path.equals("/api/getseriesservice/getseries")) {
            String text = unquote(q.get("searchstr")).toLowerCase(Locale.ROOT);
            List<Object> hits = new ArrayList<>();
            for (Object s : list(read("content.json").get("series"))) {
                if (obj(s).get("name").toString().toLowerCase(Locale.ROOT).contains(text)) {
                    hits.add(pick(obj(s), "series_id", "name", "cover", "plot", "category_id"));
                }
            }
            json(x, hits.isEmpty() ? 404 : 200, hits.isEmpty() ? map("error", "no series matches '" + text + "'") : hits);
        } else if (path.startsWith("/img/")) {
            // images that the data names are all served from the one placeholder (flags are asked for as .svg)
            path = path.replaceAll("\\.svg$", ".png");
            String names = Files.readString(data.resolve("content.json")) + Files.readString(data.resolve("categories.json"));
            if (names.contains(path + "\"")) send(x, 200, "image/png", Files.readAllBytes(data.resolve("placeholder.png")));
            else json(x, 404, map("error", "no image " + path));
        } else {
            content(x, path, q);
        }
    }

    /** The licence service: looks up the code (for code '' the device's code) and answers its refusal, never OK. */
    private void licence(HttpExchange x, String code, String stbid, String oldCode) throws IOException {
        Map<String, Object> db = read("licence.json"), found = null, old = null;
        for (Object o : list(db.get("codes"))) {
            Map<String, Object> c = obj(o);
            if (found == null && (code.isEmpty() ? Objects.equals(c.get("stbid"), stbid) : code.equals(c.get("code")))) found = c;
            if (c.get("code").equals(oldCode)) old = c;
        }
        String device = oldCode == null ? stbid : old == null ? null : (String) old.get("stbid");
        if (found == null || device == null || !REFUSALS.contains(found.get("result"))) {
            json(x, 404, map("result", "Unknown code", "user_response", db.get("unknown")));
            return;
        }
        boolean moved = !device.equals(found.get("stbid"));
        json(x, 200, map("result", moved ? "Stbid changed" : found.get("result"), "id_code", found.get("id_code"),
                "user_response", moved ? db.get("stbid_changed") : found.get("user_response")));
    }

    /** Category rows matching "field eq|ne value [and ...]", sorted by "$orderby=field [asc|desc]". */
    private void categories(HttpExchange x, String filter, String orderBy) throws IOException {
        List<Object> rows = new ArrayList<>(list(read("categories.json").get("rows")));
        List<String> t = new ArrayList<>();
        Matcher m = Pattern.compile("'(?:[^']|'')*'|\\S+").matcher(filter == null ? "" : filter);
        while (m.find()) t.add(m.group());
        for (int i = 0; i < t.size(); i += 4) {
            if (i + 2 >= t.size() || !t.get(i + 1).matches("eq|ne") || i + 3 < t.size() && (!t.get(i + 3).equals("and") || i + 4 == t.size())) {
                throw new IllegalArgumentException("bad $filter: " + filter);
            }
            String field = t.get(i), value = t.get(i + 2);
            boolean eq = t.get(i + 1).equals("eq");
            rows.removeIf(r -> literal(obj(r).get(field)).equals(value) != eq);
        }
        if (orderBy != null) {
            String[] p = orderBy.trim().split("\\s+");
            Comparator<Object> c = (r1, r2) -> compare(obj(r1).get(p[0]), obj(r2).get(p[0]));
            rows.sort(p.length > 1 && p[1].equals("desc") ? c.reversed() : c);
        }
        json(x, 200, map("value", rows));
    }

    /** A data value as the $filter writes it: 'text' (quotes doubled), a number, or null. */
    private static String literal(Object v) {
        return v instanceof String ? "'" + ((String) v).replace("'", "''") + "'" : String.valueOf(v);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** The content server: player_api.php actions and the stream paths, for the data's account only. */
    private void content(HttpExchange x, String path, Map<String, String> q) throws IOException {
        Map<String, Object> db = read("content.json"), account = obj(db.get("account"));
        String[] p = path.split("/");
        boolean stream = p.length == 5 && p[1].matches("live|series");
        if (!stream && !path.equals("/player_api.php")) {
            json(x, 404, map("error", "not found"));
        } else if (!account.get("username").equals(stream ? p[2] : q.get("username")) || !account.get("password").equals(stream ? p[3] : q.get("password"))) {
            json(x, 401, map("user_info", map("auth", 0)));
        } else if (stream) {
            stream(x, db, p[1].equals("live"), p[4]);
        } else if ("get_series_categories".equals(q.get("action"))) {
            json(x, 200, db.get("series_categories"));
        } else if ("get_live_streams".equals(q.get("action"))) {
            List<Object> out = new ArrayList<>(), live = list(db.get("live"));
            for (int i = 0; i < live.size(); i++) {
                Map<String, Object> r = pick(obj(live.get(i)), "stream_id", "name", "stream_icon", "category_id");
                r.put("num", i + 1);
                if (q.get("category_id") == null || q.get("category_id").equals(r.get("category_id"))) out.add(r);
            }
            json(x, 200, out);
        } else if ("get_short_epg".equals(q.get("action"))) {
            Map<String, Object> channel = find(list(db.get("live")), "stream_id", q.get("stream_id"));
            json(x, channel == null ? 404 : 200, channel == null ? map("error", "no stream") : map("epg_listings", epg(list(channel.get("epg")))));
        } else if ("get_series_info".equals(q.get("action"))) {
            Map<String, Object> s = find(list(db.get("series")), "series_id", q.get("series_id"));
            json(x, s == null ? 404 : 200, s == null ? map("error", "no series") : seriesInfo(s));
        } else {
            throw new IllegalArgumentException("unknown action " + q.get("action"));
        }
    }

    /** The programme on air now and the three after it, from the channel's schedule repeated from 00:00 UTC. */
    private static List<Object> epg(List<Object> schedule) {
        List<Object> out = new ArrayList<>();
        long cycle = 0, now = Instant.now().getEpochSecond(), start = now - now % 86400;
        for (Object p : schedule) cycle += seconds(p);
        if (cycle == 0) return out;
        int i = 0;
        for (start += (now - start) / cycle * cycle; start + seconds(schedule.get(i)) <= now; i = (i + 1) % schedule.size()) {
            start += seconds(schedule.get(i));
        }
        for (int k = 0; k < 4; k++, i = (i + 1) % schedule.size()) {
            List<Object> p = list(schedule.get(i));
            out.add(map("title", base64(p.get(0)), "description", base64(p.get(1)),
                    "start_timestamp", String.valueOf(start), "stop_timestamp", String.valueOf(start += seconds(p))));
        }
        return out;
    }

    private static long seconds(Object entry) {
        return 60 * ((Number) list(entry).get(2)).longValue();
    }

    private static String base64(Object text) {
        return Base64.getEncoder().encodeToString(text.toString().getBytes(UTF_8));
    }

    private static Map<String, Object> seriesInfo(Map<String, Object> s) {
        Map<String, Object> info = pick(s, "name", "cover", "plot", "category_id"), episodes = new LinkedHashMap<>();
        info.put("backdrop_path", s.containsKey("backdrop") ? Collections.singletonList(s.get("backdrop")) : new ArrayList<>());
        for (Map.Entry<String, Object> e : obj(s.getOrDefault("episodes", map())).entrySet()) {
            List<Object> out = new ArrayList<>();
            for (Object o : list(e.getValue())) {
                Map<String, Object> r = pick(obj(o), "id", "title", "container_extension");
                r.put("info", map("movie_image", obj(o).get("movie_image")));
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

    /** A WAV file of the given length: 8 kHz, mono, 8-bit silence. */
    private static byte[] wav(int seconds) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + seconds * 8000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(UTF_8)).putInt(36 + seconds * 8000).put("WAVEfmt ".getBytes(UTF_8)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(UTF_8)).putInt(seconds * 8000);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }

    /**
     * A live id's streams: "<id>.m3u8" the HLS master playlist (audio and subtitle renditions from the data),
     * "<id>_<rendition>.m3u8" their media playlists, "<id>_<rendition>_<n>.ts|vtt" the segments; an episode's file as WAV.
     */
    private void stream(HttpExchange x, Map<String, Object> db, boolean live, String file) throws IOException {
        String id = file.replaceAll("[_.].*", "");
        Map<String, Object> item = live ? find(list(db.get("live")), "stream_id", id) : null;
        for (Object s : live ? new ArrayList<>() : list(db.get("series"))) {
            for (Object eps : obj(obj(s).getOrDefault("episodes", map())).values()) {
                if (item == null) item = find(list(eps), "id", id);
            }
        }
        if (item == null) {
            json(x, 404, map("error", "no stream " + file));
            return;
        }
        List<Object> audio = list(item.getOrDefault("audio", db.get("audio"))), subs = list(item.getOrDefault("subs", db.get("subs")));
        List<String> renditions = new ArrayList<>(Collections.singletonList("v"));
        StringBuilder b = new StringBuilder("#EXTM3U\n");
        for (Object[] g : new Object[][] {{"AUDIO", "aud", "a", audio}, {"SUBTITLES", "sub", "s", subs}}) {
            for (Object lang : list(g[3])) {
                renditions.add(g[2] + "-" + lang);
                b.append(String.format("#EXT-X-MEDIA:TYPE=%s,GROUP-ID=\"%s\",LANGUAGE=\"%s\",NAME=\"%s\",DEFAULT=%s,AUTOSELECT=YES,URI=\"%s_%s-%3$s.m3u8\"\n",
                        g[0], g[1], lang, obj(db.get("langs")).getOrDefault(lang.toString(), lang), g[2].equals("a") && lang.equals(audio.get(0)) ? "YES" : "NO", id, g[2]));
            }
        }
        b.append("#EXT-X-STREAM-INF:BANDWIDTH=1280000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\"")
                .append(audio.isEmpty() ? "" : ",AUDIO=\"aud\"").append(subs.isEmpty() ? "" : ",SUBTITLES=\"sub\"").append('\n').append(id).append("_v.m3u8\n");
        if (!live && file.equals(id + "." + item.get("container_extension"))) {
            // an episode is a file, which the player reads by its extension: served as silent PCM audio
            // (WAV, which the player's extractors recognise by content) of the episode's length
            send(x, 200, "audio/wav", wav(((Number) item.getOrDefault("duration_secs", 60)).intValue()));
            return;
        }
        if (file.equals(id + ".m3u8")) {
            send(x, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(UTF_8));
            return;
        }
        for (String r : renditions) {
            String base = id + "_" + r + "_", ext = r.startsWith("s") ? ".vtt" : ".ts";
            StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int n = 0; n < SEGMENTS; n++) {
                media.append("#EXTINF:6.0,\n").append(base).append(n).append(ext).append('\n');
                if (file.equals(base + n + ext)) {
                    send(x, 200, r.startsWith("s") ? "text/vtt" : "video/mp2t", (r.startsWith("s") ? "WEBVTT\n\n" : "").getBytes(UTF_8));
                    return;
                }
            }
            if (file.equals(id + "_" + r + ".m3u8")) {
                send(x, 200, "application/vnd.apple.mpegurl", media.append("#EXT-X-ENDLIST\n").toString().getBytes(UTF_8));
                return;
            }
        }
        json(x, 404, map("error", "no stream " + file));
    }

    private Map<String, Object> read(String file) throws IOException {
        return obj(JSON.readValue(Files.readString(data.resolve(file)), Object.class));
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
        return v.matches("'.*'") ? v.substring(1, v.length() - 1).replace("''", "'") : v;
    }

    /** Percent-decoding only: a '+' that reaches the server is a plus sign. */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
    }

    private static void json(HttpExchange x, int status, Object body) throws IOException {
        send(x, status, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
    }
}
