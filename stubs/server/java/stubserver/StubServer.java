// Stand-in for the app's own server, which is not to be had here (see the class comment below).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's own server, which is not to be had here. It listens on loopback and answers every request
 * the app sends (the URLs and parameter names of src/main/cpp/native-lib.cpp) from the files in its data folder
 * (server.properties, categories.txt, templates.txt, winners.txt, media/) and from what earlier requests stored:
 * users, events, push settings, Share &amp; Win claims and counts in memory; feedback and uploads on disk in the
 * store folder. It serves the template media under /media/, with URLs built from the request's Host header.
 * Values the app decodes are hex of AES/CBC/NoPadding over zero-padded text, key and IV both the key's bytes.
 * Each parameter value comes form-encoded inside its form field (native-lib.cpp); a lone "%" stands for empty.
 * <p>Run: {@code java -cp <classes> stubserver.StubServer [port 8089] [key LyricalStatus16b]
 * [data dir stubs/server/data] [store dir, default a new temporary folder]}.
 */
public final class StubServer {
    private static final List<String> COUNTS = Arrays.asList("view", "used", "share");
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final byte[] key;
    private final File data, store;
    private final Map<String, String> tokens = new HashMap<>(), auths = new HashMap<>(); // device id -> token -> auth
    private final Map<String, long[]> counts = new HashMap<>(); // template id -> views, uses, shares counted here
    private final Map<String, List<Map<String, String>>> events = new HashMap<>(); // token -> events
    private final Map<String, String> push = new HashMap<>(); // token -> "1-3-7": main switch, then category ids
    private final Map<String, String[]> claims = new LinkedHashMap<>(); // token -> name, paytm number
    private final Map<String, Map<String, String>> last = new HashMap<>(); // path -> parameters of its last request
    private int nextEventId, nextUpload;

    private StubServer(int port, String key, File data, File store) throws IOException {
        this.key = key.getBytes(UTF_8);
        this.data = data;
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? args[1] : "LyricalStatus16b", args.length > 2 ? args[2] : "stubs/server/data",
                args.length > 3 ? args[3] : null);
        System.out.println("Stub server on http://127.0.0.1:" + server.port() + "/, storing in " + server.store);
    }

    /** Starts a server in this process; port 0 takes a free one. A null store dir makes a temporary one. */
    public static StubServer start(int port, String key, String dataDir, String storeDir) throws IOException {
        File store = storeDir == null ? Files.createTempDirectory("stubserver").toFile() : new File(storeDir);
        store.mkdirs();
        return new StubServer(port, key, new File(dataDir), store);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public File storeDir() {
        return store;
    }

    /** The decoded parameters of the last request to path (e.g. "/api/feedback"), or null. */
    public synchronized Map<String, String> lastParams(String path) {
        return last.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                File file = new File(data, path.substring(1));
                boolean inside = file.getCanonicalPath().startsWith(new File(data, "media").getCanonicalPath());
                send(exchange, inside && file.isFile() ? 200 : 404, Files.probeContentType(file.toPath()),
                        inside && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            Object answer;
            synchronized (this) {
                Map<String, String> params = type.startsWith("multipart/") ? multipart(body, type) : form(body);
                last.put(path, params);
                answer = answer(path, params, base);
            }
            byte[] json = json(answer).getBytes(UTF_8);
            send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8", json);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Object answer(String path, Map<String, String> p, String base) throws Exception {
        Properties settings = settings();
        String token = p.getOrDefault("token", "");
        switch (path) {
            case "/api/category":
                return category(p, settings, base);
            case "/api/videos": {
                List<String[]> rows = templates().stream().filter(t -> t[1].equals(p.get("cat_id")))
                        .collect(Collectors.toList());
                if ("p".equals(p.get("sort"))) { // popular: the most viewed, used and shared first
                    rows.sort(Comparator.comparingLong(t -> -count(t, 0) - count(t, 1) - count(t, 2)));
                } else if ("r".equals(p.get("sort"))) { // random, the same order for one user all day (paging)
                    Collections.shuffle(rows, new Random(Objects.hash(token, LocalDate.now())));
                } else { // latest: the last added first
                    rows.sort(Comparator.comparing((String[] t) -> t[7]).reversed());
                }
                int size = Integer.parseInt(settings.getProperty("page_size")), page = Integer.parseInt(p.get("page"));
                rows = rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
                return obj("success", !rows.isEmpty(), "video", items(rows, base));
            }
            case "/api/search": {
                List<String[]> rows = templates().stream().filter(t -> t[2].toLowerCase().contains(
                        p.getOrDefault("keyword", "").toLowerCase())).collect(Collectors.toList());
                return obj("success", !rows.isEmpty(), "video", items(rows, base));
            }
            case "/api/event":
                return event(events.computeIfAbsent(token, t -> new ArrayList<>()), p);
            case "/api/push": {
                if (p.containsKey("push")) push.put(token, p.get("push"));
                List<String> saved = Arrays.asList(push.getOrDefault(token, "1").split("-"));
                List<Object> cats = new ArrayList<>();
                for (String[] c : rows("categories.txt")) {
                    boolean checked = !push.containsKey(token) || saved.subList(1, saved.size()).contains(c[0]);
                    cats.add(obj("catid", enc(c[0]), "catname", enc(c[1]), "check", checked));
                }
                return obj("success", true, "message", p.containsKey("push") ? "Settings saved" : "Settings",
                        "main", saved.get(0).equals("1"), "cat", cats);
            }
            case "/api/feedback":
                keep("feedback.txt", p);
                return obj("success", true, "message", "Thank you for your feedback");
            case "/api/upload":
                keep("uploads.txt", p);
                return obj("success", p.containsKey("flm_record"),
                        "message", p.containsKey("flm_record") ? "Video uploaded" : "No video received");
            case "/api/counter": {
                int kind = COUNTS.indexOf(p.get("count"));
                boolean known = kind >= 0 && templates().stream().anyMatch(t -> t[0].equals(p.get("video_id")));
                if (known) counts.computeIfAbsent(p.get("video_id"), id -> new long[3])[kind]++;
                return obj("success", known, "message", known ? "Counted" : "Unknown video or count");
            }
            case "/api/sharewin": {
                boolean added = p.containsKey("name") && !claims.containsKey(token);
                if (added) claims.put(token, new String[]{p.get("name"), p.get("paytm")});
                String[] claim = claims.get(token);
                Map<String, Object> answer = obj("isVisible", claim == null, "success", added);
                if (added) answer.put("message", "Your request is sent");
                if (claim != null) {
                    answer.put("title", settings.getProperty("share_win_title"));
                    answer.put("desc", String.format(settings.getProperty("share_win_description"), claim[0], claim[1]));
                    answer.put("button", settings.getProperty("share_win_button"));
                }
                return answer;
            }
            case "/api/winners": {
                List<Object> winners = new ArrayList<>();
                for (String[] w : rows("winners.txt")) winners.add(obj("name", w[0], "ss", base + "media/" + w[1]));
                for (String[] c : claims.values()) winners.add(obj("name", c[0], "ss", base + "media/winner/1.png"));
                return obj("status", !winners.isEmpty(), "win", winners, "message", "No winners yet");
            }
            default:
                return null;
        }
    }

    private Object category(Map<String, String> p, Properties s, String base) throws Exception {
        int status = Integer.parseInt(s.getProperty("status"));
        Map<String, Object> answer = obj("status", status, "tiny_url", s.getProperty("tiny_url"));
        if (status == 102) answer.put("message", s.getProperty("message"));
        if (status == 103) {
            answer.put("main_title", enc(s.getProperty("stop_header")));
            answer.put("title", enc(s.getProperty("stop_title")));
            answer.put("description", enc(s.getProperty("stop_description")));
            answer.put("button", enc(s.getProperty("button_text")));
            answer.put("link", enc(s.getProperty("button_link")));
        }
        if (status != 101) return answer;
        String token = tokens.computeIfAbsent(p.getOrDefault("device_id", ""), id -> UUID.randomUUID().toString());
        auths.computeIfAbsent(token, t -> UUID.randomUUID().toString());
        List<Object> cats = new ArrayList<>();
        for (String[] c : rows("categories.txt")) {
            long templates = templates().stream().filter(t -> t[1].equals(c[0])).count();
            cats.add(obj("catid", enc(c[0]), "catname", enc(c[1]), "catimg", enc(base + "media/" + c[2]),
                    "useen", enc(String.valueOf(templates))));
        }
        answer.putAll(obj("cat", cats, "utkn", enc(token), "auth", auths.get(token),
                "version_code", enc(s.getProperty("version_code")), "version_title", enc(s.getProperty("version_title")),
                "version_desc", enc(s.getProperty("version_description")),
                "watermark", enc(base + "media/watermark.png"), "date", LocalDate.now().toString(),
                "isUnity", Boolean.parseBoolean(s.getProperty("show_unity"))));
        return answer;
    }

    /** One user's events: action list (or none), insert, update or delete; the answer holds the list after it. */
    private Object event(List<Map<String, String>> list, Map<String, String> p) throws Exception {
        String action = p.getOrDefault("action", "list");
        Map<String, String> found = list.stream().filter(e -> e.get("id").equals(p.get("id"))).findFirst().orElse(null);
        if (!action.equals("list") && !action.equals("insert") && found == null) {
            return obj("success", false, "message", "No such event");
        }
        Map<String, String> event = new LinkedHashMap<>();
        event.put("id", action.equals("insert") ? String.valueOf(++nextEventId) : p.get("id"));
        for (String k : new String[]{"name", "note", "event"}) event.put(k, p.get(k));
        event.put("event_date", p.get("date"));
        if (action.equals("insert")) list.add(event);
        if (action.equals("update")) found.putAll(event);
        if (action.equals("delete")) list.remove(found);
        List<Object> out = new ArrayList<>();
        for (Map<String, String> e : list) {
            Map<String, Object> encoded = new LinkedHashMap<>();
            for (Map.Entry<String, String> f : e.entrySet()) encoded.put(f.getKey(), enc(f.getValue()));
            out.add(encoded);
        }
        String message = action.equals("insert") ? "Event added" : action.equals("list") ? "Events" : "Event " + action + "d";
        return obj("success", true, "message", message, "event", out);
    }

    /**
     * Template rows as the list and the search send them: "video" is the sample, videoruf (single-photo) or lyrical
     * (multi-photo) the template's video, and "type" the id the app counts views, uses and shares with.
     */
    private List<Object> items(List<String[]> rows, String base) throws Exception {
        List<Object> items = new ArrayList<>();
        for (String[] t : rows) {
            boolean multiple = Boolean.parseBoolean(t[4]);
            String video = media(base, "video/" + t[3] + ".mp4");
            items.add(obj("id", enc(t[0]), "name", enc(t[2]), "video", enc(media(base, "sample/" + t[3] + ".mp4")),
                    "thumb", enc(media(base, "thumb/" + t[3] + ".jpg")), "mask", enc(media(base, "mask/" + t[3] + ".png")),
                    "frame", enc(media(base, "frame/" + t[3] + ".png")), "view", enc(String.valueOf(count(t, 0))),
                    "used", enc(String.valueOf(count(t, 1))), "share", enc(String.valueOf(count(t, 2))),
                    "type", enc(t[0]), "effectJson", enc(t[6]), "opacity", enc(t[5]),
                    "videoruf", enc(multiple ? "NA" : video), "lyrical", enc(multiple ? video : "NA"),
                    "isMultiple", multiple, "date", enc(t[7] + " 00:00:00")));
        }
        return items;
    }

    private String media(String base, String file) {
        return new File(data, "media/" + file).isFile() ? base + "media/" + file : "NA";
    }

    /** A template's count (0 views, 1 uses, 2 shares): its count in templates.txt plus those counted here. */
    private long count(String[] template, int kind) {
        return Long.parseLong(template[8 + kind]) + counts.getOrDefault(template[0], new long[3])[kind];
    }

    private List<String[]> templates() throws IOException {
        return rows("templates.txt");
    }

    private List<String[]> rows(String name) throws IOException {
        return Files.readAllLines(new File(data, name).toPath(), UTF_8).stream()
                .filter(line -> !line.isEmpty() && !line.startsWith("#")).map(line -> line.split("\t"))
                .collect(Collectors.toList());
    }

    private Properties settings() throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(new File(data, "server.properties").toPath(), UTF_8)) {
            settings.load(reader);
        }
        return settings;
    }

    /** Appends what a request sent to a file in the store folder, one JSON object a line. */
    private void keep(String file, Map<String, String> p) throws IOException {
        Files.write(new File(store, file).toPath(), (json(p) + "\n").getBytes(UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private String enc(String text) throws Exception {
        byte[] plain = text.getBytes(UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(Arrays.copyOf(plain, Math.max(16, (plain.length + 15) / 16 * 16)))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(body, UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String value = URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), value.equals("%") ? "" : URLDecoder.decode(value, UTF_8));
        }
        return params;
    }

    /** Text parts become parameters; a file part is kept in the store's uploads folder and gives its path. */
    private Map<String, String> multipart(byte[] body, String type) throws IOException {
        Map<String, String> params = new HashMap<>();
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find()) continue;
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
            if (file.find()) {
                File saved = new File(store, "uploads/" + (++nextUpload) + "-" + new File(file.group(1)).getName());
                saved.getParentFile().mkdirs();
                Files.write(saved.toPath(), content);
                params.put(name.group(1), saved.getPath());
            } else {
                params.put(name.group(1), new String(content, UTF_8));
            }
        }
        return params;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return out.length() == 0 ? "{}" : out.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) out.append(out.length() == 0 ? "[" : ",").append(json(item));
            return out.length() == 0 ? "[]" : out.append(']').toString();
        }
        if (!(value instanceof String)) return String.valueOf(value);
        for (char c : ((String) value).toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + out + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
