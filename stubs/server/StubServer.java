// Stand-in for the outside services the app talks to, for runs on this machine only (not part of the app):
// the content API, the game server and the messaging server, plus placeholder images.
//   /api.php?method=db_version|db_size|db_content|db_with_version&cid=..&pid=.. : one event database for any pid,
//       built at start from src/main/assets/schema.sql and sample.sql with the sqlite3 program;
//   /game/tabs, /game/trigger, /game/leaderboard : tabs, actions and players from game.json, unlocks kept in memory;
//   /messaging/login, /messaging/messages, /messaging/send : messages.json, new messages kept in memory;
//   /images/<name>[_<w>x<h>].png : a solid colour derived from the name (64x64 by default).
// Parameters come from the query string or a form-encoded POST body. The data files name the server
// http://127.0.0.1:8089/; that root is replaced by the port in use.
// Run with JDK 17: java stubs/server/StubServer.java <port> <dataDir>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * At start, main loads every fixture into static fields: the built database bytes and its version,
 * the action tree indexed by key, players with their unlocked keys as sets, and the messaging
 * account and message list. It then starts the server. Each request goes through handle, which
 * merges the query and body parameters and routes by path to api, png, game or messaging. Game and
 * messaging answers are maps and lists that json serializes. The small JSON reader (parse, value,
 * skip) keeps its cursor in static fields, and only main calls it, before any request is served.
 */
@SuppressWarnings("unchecked")
public class StubServer {

    /**
     * read() replaces this exact text, trailing slash included, so data files must spell the root
     * the same way.
     */
    static final String SAMPLE_ROOT = "http://127.0.0.1:8089/";

    static String root;
    /**
     * The whole built SQLite file; db_content and db_with_version serve these bytes, and db_size
     * reports their length.
     */
    static byte[] db;
    /**
     * Highest db_version in the info table; num turns an empty or non-numeric sqlite3 answer into
     * 0.
     */
    static long dbVersion;
    static List<Object> tabs;
    /**
     * Every action of every tab at any depth, keyed by its key; a later duplicate key replaces an
     * earlier one, and points() sums over these values.
     */
    static final Map<String, Map<String, Object>> actions = new HashMap<>();
    /**
     * Keyed by attendee_id in file order; the leaderboard's sort is stable, so players with equal
     * points keep this order.
     */
    static final Map<Long, Map<String, Object>> players = new LinkedHashMap<>();
    static Map<String, Object> account;
    /**
     * Mutable list parsed from messages.json; send appends to it, so new messages last only as
     * long as the process.
     */
    static List<Object> messages;

    public static void main(String[] args) throws Exception {
        // Lets png() draw with AWT on a machine without a display.
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        root = "http://127.0.0.1:" + port + "/";
        // The schema path is dataDir/../../src/main/assets, so it resolves only when the data
        // directory sits two levels below the project root, as the default does.
        buildDb(read(dir.resolve("../../src/main/assets/schema.sql")) + "\n" + read(dir.resolve("sample.sql")));

        Map<String, Object> game = obj(parse(read(dir.resolve("game.json"))));
        tabs = list(game.get("tabs"));
        for (Object tab : tabs) index(list(obj(tab).get("actions")));
        for (Object p : list(game.get("players"))) {
            Map<String, Object> player = obj(p);
            // A set replaces the list so that trigger can add keys and isUnlocked can test
            // membership; LinkedHashSet keeps the file order.
            player.put("unlocked", new LinkedHashSet<>(list(player.get("unlocked"))));
            players.put(num(player.get("attendee_id")), player);
        }
        Map<String, Object> messaging = obj(parse(read(dir.resolve("messages.json"))));
        account = obj(messaging.get("account"));
        messages = list(messaging.get("messages"));

        // Binds to loopback only, on the same port that root names.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer on " + root + ": event database version " + dbVersion + ", " + db.length + " bytes");
    }

    static String read(Path path) throws IOException { return Files.readString(path).replace(SAMPLE_ROOT, root); }

    /**
     * -bail makes sqlite3 stop at the first failing statement, and its nonzero exit becomes an
     * IOException that aborts startup.
     */
    static void buildDb(String sql) throws Exception {
        Path file = Files.createTempDirectory("stubserver").resolve("event.sqlite");
        sqlite(file, sql, "-bail");
        db = Files.readAllBytes(file);
        // A second sqlite3 run queries the finished file; the temporary file and its directory are
        // then deleted, so only the bytes remain.
        dbVersion = num(sqlite(file, "SELECT MAX(db_version) FROM info;"));
        Files.delete(file);
        Files.delete(file.getParent());
    }

    static String sqlite(Path file, String input, String... options) throws Exception {
        List<String> command = new ArrayList<>(List.of("sqlite3"));
        Collections.addAll(command, options);
        command.add(file.toString());
        // stderr is merged into stdout, so errors end up in the exception message and query
        // results come back in the same string.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing stdin ends sqlite3's input; its output is read only after that.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), UTF_8);
        if (process.waitFor() != 0) throw new IOException("sqlite3 failed: " + output);
        return output;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            // Body parameters are added after the query ones, so a name present in both takes the
            // body's value.
            if ("POST".equals(ex.getRequestMethod())) q.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.equals("/api.php")) {
                api(ex, q);
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring("/images/".length(), path.length() - ".png".length())));
            } else {
                // game and messaging return null for an unknown operation, and that null becomes
                // the 404 below.
                Object body = path.startsWith("/game/") ? game(path.substring("/game/".length()), q)
                        : path.startsWith("/messaging/") ? messaging(path.substring("/messaging/".length()), q) : null;
                if (body == null) text(ex, 404, "not found");
                else send(ex, 200, "application/json; charset=utf-8", json(body).getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a cast or number error from bad input, is answered as 500
            // with the exception's text.
            text(ex, 500, String.valueOf(e));
        }
    }

    static void text(HttpExchange ex, int code, String text) throws IOException { send(ex, code, "text/plain", text.getBytes(UTF_8)); }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For the JDK server, -1 means no body while 0 would mean chunked, so an empty array is
        // sent as no body at all.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void api(HttpExchange ex, Map<String, String> q) throws IOException {
        String method = q.getOrDefault("method", "");
        // pid is checked first, so even an unknown method needs it; any non-empty pid gets the
        // same database.
        if (q.getOrDefault("pid", "").isEmpty()) text(ex, 400, "pid missing");
        else if (method.equals("db_version")) text(ex, 200, String.valueOf(dbVersion));
        else if (method.equals("db_size")) text(ex, 200, String.valueOf(db.length));
        else if (method.equals("db_content")) send(ex, 200, "application/octet-stream", db);
        // The changes since version v: only one version is held, so an older client gets the whole database.
        else if (method.equals("db_with_version")) send(ex, 200, "application/octet-stream", num(q.get("v")) < dbVersion ? db : new byte[0]);
        else text(ex, 404, "unknown method " + method);
    }

    static void index(List<Object> list) {
        for (Object o : list) {
            actions.put((String) obj(o).get("key"), obj(o));
            // list(null) is empty, so the recursion ends at actions without children.
            index(list(obj(o).get("children")));
        }
    }

    static Object game(String op, Map<String, String> q) {
        // A missing or unknown attendee gives null: tabs then shows everything locked with 0
        // points and rank 0, and trigger answers "Unknown player".
        Map<String, Object> player = players.get(num(q.get("attendee")));
        if (op.equals("tabs")) {
            List<Object> result = new ArrayList<>();
            for (Object t : tabs) {
                Map<String, Object> tab = new LinkedHashMap<>(obj(t));
                tab.put("actions", view(list(tab.get("actions")), player == null ? Set.of() : unlocked(player)));
                result.add(tab);
            }
            // The copy of each tab keeps the stored tab and its codes untouched.
            return map("tabs", result, "points", player == null ? 0 : points(player), "rank", player == null ? 0 : rank(player));
        } else if (op.equals("trigger")) {
            return trigger(player, q);
        } else if (op.equals("leaderboard")) {
            // Sorted by points, highest first; rank() counts only strictly higher scores, so
            // points 30, 30 and 10 give ranks 1, 1 and 3.
            return map("leaders", players.values().stream().sorted(Comparator.comparingLong(p -> -points(p)))
                    .map(p -> map("attendee_id", p.get("attendee_id"), "name", p.get("name"), "picture_url", p.get("picture_url"),
                            "points", points(p), "rank", rank(p))).toList());
        }
        return null;
    }

    /** The actions as one player sees them: no codes, with the unlocked state and a count badge for parents. */
    static List<Object> view(List<Object> list, Set<Object> unlocked) {
        List<Object> result = new ArrayList<>();
        for (Object o : list) {
            Map<String, Object> action = new LinkedHashMap<>(obj(o));
            // Removed from a copy, so the stored action still holds its code for trigger to
            // compare.
            action.remove("code");
            action.put("unlocked", isUnlocked(obj(o), unlocked));
            if (action.get("children") != null) {
                List<Object> children = list(action.get("children"));
                // Counts direct children only, each by isUnlocked, so a child parent counts once
                // all of its own children are done; 2 of 3 gives "2/3".
                long done = children.stream().filter(c -> isUnlocked(obj(c), unlocked)).count();
                action.put("count_badge", done + "/" + children.size());
                action.put("children", view(children, unlocked));
            }
            result.add(action);
        }
        return result;
    }

    /** An action is unlocked by its code, or, when it has children, once all of them are. */
    static boolean isUnlocked(Map<String, Object> action, Set<Object> unlocked) {
        // A leaf is unlocked only by its key, while a parent is unlocked by its key or by all of
        // its children; an empty child list never completes a parent.
        List<Object> children = list(action.get("children"));
        return unlocked.contains(action.get("key"))
                || (!children.isEmpty() && children.stream().allMatch(c -> isUnlocked(obj(c), unlocked)));
    }

    static long points(Map<String, Object> player) {
        // Parents count too, so with a parent worth 50 and children worth 10 and 20, finishing
        // both children gives 80.
        return actions.values().stream().filter(a -> isUnlocked(a, unlocked(player))).mapToLong(a -> num(a.get("points"))).sum();
    }

    static long rank(Map<String, Object> player) {
        long mine = points(player);
        // One plus the number of players with strictly more points, so ties share a rank.
        return 1 + players.values().stream().filter(p -> points(p) > mine).count();
    }

    static Object trigger(Map<String, Object> player, Map<String, String> q) {
        Map<String, Object> action = actions.get(q.get("key"));
        String code = q.getOrDefault("code", "").trim();
        // The checks run in order and the first failure gives the message; the type and the code
        // are both compared ignoring case, and the code is trimmed first. A parent without a code
        // can only be completed through its children.
        String message = !"code".equalsIgnoreCase(q.get("type")) ? "Unsupported trigger type"
                : player == null ? "Unknown player"
                : action == null ? "Unknown action"
                : isUnlocked(action, unlocked(player)) ? "You have already unlocked " + action.get("label")
                : action.get("code") == null ? action.get("label") + " has no code"
                : code.isEmpty() ? "Please enter a code"
                : !code.equalsIgnoreCase((String) action.get("code")) ? "Wrong code, please try again" : null;
        if (message != null) return map("success", false, "message", message);
        // Points are measured before and after, so the gain includes any parent this unlock
        // completes: finishing the last child worth 10 of a parent worth 50 reports +60.
        long before = points(player);
        unlocked(player).add(action.get("key"));
        long after = points(player);
        return map("success", true, "message", "You unlocked " + action.get("label") + ": +" + (after - before) + " points",
                "points", after);
    }

    /**
     * Relies on main having replaced each player's unlocked list with a set.
     */
    static Set<Object> unlocked(Map<String, Object> player) { return (Set<Object>) player.get("unlocked"); }

    static Object messaging(String op, Map<String, String> q) {
        if (op.equals("login")) {
            return account.get("user").equals(q.get("user")) && account.get("password").equals(q.get("password"))
                    ? map("success", true, "attendee_id", account.get("attendee_id"), "name", account.get("name"))
                    : map("success", false, "message", "Unknown user name or wrong password");
        } else if (op.equals("messages")) {
            long attendee = num(q.get("attendee"));
            // A missing since counts as 0, which returns every message the attendee sent or
            // received.
            long since = num(q.get("since"));
            return map("messages", messages.stream().map(StubServer::obj).filter(m -> num(m.get("id")) > since
                    && (num(m.get("from")) == attendee || num(m.get("to")) == attendee)).toList());
        } else if (op.equals("send")) {
            String text = q.getOrDefault("text", "");
            // num gives 0 for a missing or non-numeric id, so both ids must be positive numbers.
            if (num(q.get("from")) <= 0 || num(q.get("to")) <= 0 || text.isEmpty()) {
                return map("success", false, "message", "from, to and text are required");
            }
            // One more than the largest existing id, or 1 when there are no messages.
            long id = 1 + messages.stream().mapToLong(o -> num(obj(o).get("id"))).max().orElse(0);
            // ISO-8601 UTC text, cut to whole seconds.
            String timestamp = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
            messages.add(map("id", id, "from", num(q.get("from")), "to", num(q.get("to")), "text", text, "timestamp", timestamp));
            return map("success", true, "id", id, "timestamp", timestamp);
        }
        return null;
    }

    static byte[] png(String name) throws IOException {
        // The lazy name group with an optional _WxH suffix of up to four digits each: "logo_32x16"
        // gives logo at 32x16, while "logo_32x16x" fails the suffix and is drawn as a 64x64 image
        // named "logo_32x16x".
        Matcher m = Pattern.compile("(.*?)(?:_(\\d{1,4})x(\\d{1,4}))?").matcher(name);
        m.matches();
        // A size of 0 is raised to 1, because an image needs at least one pixel.
        int w = m.group(2) == null ? 64 : Math.max(1, Integer.parseInt(m.group(2)));
        int h = m.group(3) == null ? 64 : Math.max(1, Integer.parseInt(m.group(3)));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // The hue comes from the low 16 bits of the name's hash, scaled to 0..1, with fixed
        // saturation and brightness, so one name keeps its colour at every size.
        g.setColor(new Color(Color.HSBtoRGB((m.group(1).hashCode() & 0xFFFF) / 65535f, 0.55f, 0.8f)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            // A pair without '=' maps to an empty value, a repeated name keeps its last value, and
            // URLDecoder turns '+' into a space.
            q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return q;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Reads alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static Map<String, Object> obj(Object o) { return (Map<String, Object>) o; }

    /**
     * The empty list made for null is new each time and is never stored in the map.
     */
    static List<Object> list(Object o) { return o == null ? new ArrayList<>() : (List<Object>) o; }

    static long num(Object o) {
        String s = String.valueOf(o).trim();
        // Numbers are truncated to long, and strings of up to 18 digits, with an optional minus
        // and outer spaces, are parsed. Anything else, null included, gives 0: " 42 " gives 42 and
        // "1e3" gives 0.
        return o instanceof Number ? ((Number) o).longValue() : s.matches("-?\\d{1,18}") ? Long.parseLong(s) : 0;
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) o).forEach((k, v) -> j.add(json(String.valueOf(k)) + ":" + json(v)));
            return j.toString();
        } else if (o instanceof Collection) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            ((Collection<?>) o).forEach(v -> j.add(json(v)));
            return j.toString();
        } else if (o instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) o).toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        // Numbers, booleans and null fall through to their plain text.
        return String.valueOf(o);
    }

    static String src;
    /**
     * The reader's cursor, an index into src that value and skip advance.
     */
    static int pos;

    static Object parse(String text) { src = text; pos = 0; return value(); }

    static Object value() {
        skip();
        // The first character picks the kind of value, and the cursor moves past it.
        char c = src.charAt(pos++);
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            // Objects and arrays share one loop: a comma after an item is skipped if present, and
            // the loop stops at the matching closing bracket.
            for (skip(); src.charAt(pos) != (c == '{' ? '}' : ']'); skip()) {
                Object v = value();
                if (c == '[') l.add(v);
                else { skip(); pos++; m.put((String) v, value()); }
                skip();
                if (src.charAt(pos) == ',') pos++;
            }
            // Steps past the closing bracket.
            pos++;
            return c == '{' ? m : l;
        } else if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (; src.charAt(pos) != '"'; pos++) {
                char ch = src.charAt(pos);
                if (ch == '\\') {
                    ch = src.charAt(++pos);
                    if (ch == 'u') {
                        ch = (char) Integer.parseInt(src.substring(pos + 1, pos + 5), 16);
                        pos += 4;
                    } else if ("nrtbf".indexOf(ch) >= 0) {
                        ch = "\n\r\t\b\f".charAt("nrtbf".indexOf(ch));
                    }
                }
                b.append(ch);
            }
            pos++;
            return b.toString();
        }
        // A bare token starts at the character already consumed and ends at a delimiter or the end
        // of the text.
        int start = pos - 1;
        while (pos < src.length() && ",]} \t\r\n".indexOf(src.charAt(pos)) < 0) pos++;
        String t = src.substring(start, pos);
        // Whole numbers become Long and other numbers Double, so 5 gives 5L and 1.5 gives 1.5; an
        // unknown word throws NumberFormatException.
        return t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t)
                : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
    }

    /**
     * Whitespace as Java defines it, so more than JSON's four characters are skipped.
     */
    static void skip() {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) pos++;
    }
}
