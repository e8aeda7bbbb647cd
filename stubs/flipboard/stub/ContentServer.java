// Stand-in for the app's content server: a loopback HTTP server keeping sections, boards, section lists, favorites and notifications in memory, its first state read from a JSON file.
package flipboard.stub;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Serves JSON over a loopback HTTP server whose whole state is one JsonObject, read from a file by
 * start and changed in place by later calls. Each request goes through handle, which decodes the
 * path segments and merges the query and form-body parameters (the body wins on a shared key).
 * Still in handle, holding the server's lock, it routes on the method plus the path, with the id
 * segment after sections, boards, items, sectionLists and flipmags turned into a star. An
 * HttpError becomes its status with an error object, and any other runtime exception becomes 400.
 * Board changes need the board's current version and raise it, or else answer 409.
 */
public final class ContentServer {
    private static final Set<String> ID_PATHS = Set.of("sections", "boards", "items", "sectionLists", "flipmags");
    private final HttpServer http;
    private final JsonObject state;

    private ContentServer(JsonObject state, int port) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the given loopback port (0 = any free port) with the state in the JSON file. */
    public static ContentServer start(String file, int port) throws IOException {
        return new ContentServer(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject(), port);
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Content server at " + server.getUrl());
    }

    public String getUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            String[] p = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/");
            for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
            Map<String, String> args = parse(ex.getRequestURI().getRawQuery());
            args.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            synchronized (this) {
                body = answer(ex.getRequestMethod(), p, args);
            }
        } catch (HttpError e) {
            status = e.status;
            body = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = error(String.valueOf(e));
        }
        byte[] out = new GsonBuilder().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement answer(String method, String[] p, Map<String, String> a) {
        String[] r = p.clone();
        if (r.length > 1 && ID_PATHS.contains(r[0])) r[1] = "*";
        String route = method + " " + String.join("/", r);
        switch (route) {
            case "GET sections": {
                JsonObject o = new JsonObject();
                o.add("sections", metas(null));
                o.add("favorites", list("favorites"));
                return o;
            }
            case "GET search":
                return sectionsAnswer(metas(a.getOrDefault("q", "").toLowerCase()));
            case "GET sections/*/items":
                return items(section("remoteid", p[1]), a.get("pageKey"));
            case "GET boards/*":
                return boardAnswer(board(p[1]));
            case "POST boards/*/update": {
                JsonObject b = checkedBoard(p[1], a);
                if (a.containsKey("title")) b.addProperty("title", a.get("title"));
                if (a.containsKey("description")) b.addProperty("description", a.get("description"));
                return boardAnswer(b);
            }
            case "POST boards/*/exclusions": {
                JsonObject b = checkedBoard(p[1], a);
                if (!b.has("exclusions")) b.add("exclusions", new JsonArray());
                b.getAsJsonArray("exclusions").add(required(a, "sectionId"));
                return boardAnswer(b);
            }
            case "POST boards/*/delete": {
                list("boards").remove(board(p[1]));
                JsonArray sections = list("sections");
                for (int i = sections.size() - 1; i >= 0; i--) {
                    if (p[1].equals(str(sections.get(i), "boardId"))) list("favorites").remove(sections.remove(i).getAsJsonObject().get("remoteid"));
                }
                return success();
            }
            case "POST favorites/remove": {
                if (!list("favorites").remove(new JsonPrimitive(required(a, "sectionId")))) {
                    throw new HttpError(404, "not a favorite: " + a.get("sectionId"));
                }
                JsonArray favorites = new JsonArray();
                for (JsonElement id : list("favorites")) favorites.add(meta(section("remoteid", id.getAsString())));
                return sectionsAnswer(favorites);
            }
            case "GET sectionLists/*": {
                JsonElement pages = obj("sectionLists").get(p[1]);
                String key = a.getOrDefault("pageKey", "");
                if (pages == null || !pages.getAsJsonObject().has(key)) throw new HttpError(404, "no section list " + p[1] + " " + key);
                return pages.getAsJsonObject().get(key);
            }
            case "GET notifications":
                return obj("notifications");
            case "POST notifications/read":
                obj("notifications").addProperty("unreadCount", 0);
                return obj("notifications");
            case "GET items/*/related":
                return related(p[1]);
            case "POST sections/*/flip": {
                JsonObject item = item(required(a, "itemId"));
                JsonArray items = arr(section("remoteid", p[1]), "items");
                if (find(items, "id", str(item, "id")) == null) items.add(item.deepCopy());
                return success();
            }
            case "GET items/*/reader":
                return reader(p[1]);
            case "GET flipmags/*": {
                JsonElement mag = obj("flipmags").get(p[1]);
                if (mag == null) throw new HttpError(404, "no flipmag " + p[1]);
                return mag;
            }
            default:
                throw new HttpError(404, "no such call: " + route);
        }
    }

    /** One page of a section's items (pageKey = index of the first item), without the items excluded by its board. */
    private JsonObject items(JsonObject section, String pageKey) {
        JsonObject board = section.has("boardId") ? find(list("boards"), "boardId", str(section, "boardId")) : null;
        JsonArray all = new JsonArray();
        for (JsonElement item : arr(section, "items")) {
            if (board == null || !excluded(item.getAsJsonObject(), board.getAsJsonArray("exclusions"))) all.add(item);
        }
        int size = state.has("pageSize") ? state.get("pageSize").getAsInt() : 20;
        int from = pageKey == null ? 0 : Integer.parseInt(pageKey);
        int to = Math.min(all.size(), from + size);
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) page.add(all.get(i));
        JsonObject o = new JsonObject();
        o.add("section", meta(section));
        o.add("items", page);
        if (to < all.size()) o.addProperty("pageKey", String.valueOf(to));
        return o;
    }

    /** An item is excluded when one of its section links names an excluded section. */
    private static boolean excluded(JsonObject item, JsonArray exclusions) {
        if (exclusions == null) return false;
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            if (e.getValue().isJsonObject() && exclusions.contains(e.getValue().getAsJsonObject().get("remoteid"))) return true;
        }
        return false;
    }

    /** Items of the sections that do not hold the item, each once. */
    private JsonObject related(String itemId) {
        JsonArray items = new JsonArray();
        boolean known = false;
        for (JsonElement s : list("sections")) {
            JsonArray sectionItems = arr(s.getAsJsonObject(), "items");
            if (find(sectionItems, "id", itemId) != null) {
                known = true;
                continue;
            }
            for (JsonElement item : sectionItems) if (!items.contains(item)) items.add(item);
        }
        if (!known) throw new HttpError(404, "no item " + itemId);
        JsonObject o = new JsonObject();
        o.addProperty("type", "related");
        o.addProperty("id", "related/" + itemId);
        o.add("items", items);
        return o;
    }

    /** An item's reader view: its article's address and title, and a page of its title, author and text. */
    private JsonObject reader(String itemId) {
        JsonObject item = item(itemId);
        JsonObject document = new JsonObject();
        document.addProperty("url", item.has("article") ? str(item.get("article"), "url") : str(item, "sourceURL"));
        document.addProperty("title", str(item, "title"));
        JsonObject o = new JsonObject();
        o.add("document", document);
        o.addProperty("html", String.format("<html><head><title>%1$s</title></head><body><h1>%1$s</h1><p>%2$s</p>%3$s</body></html>",
                str(item, "title"), item.has("authorDisplayName") ? str(item, "authorDisplayName") : "", item.has("text") ? str(item, "text") : ""));
        return o;
    }

    private JsonObject item(String itemId) {
        for (JsonElement s : list("sections")) {
            JsonObject found = find(arr(s.getAsJsonObject(), "items"), "id", itemId);
            if (found != null) return found;
        }
        throw new HttpError(404, "no item " + itemId);
    }

    private JsonObject checkedBoard(String boardId, Map<String, String> a) {
        JsonObject b = board(boardId);
        if (b.get("version").getAsInt() != Integer.parseInt(required(a, "version"))) {
            throw new HttpError(409, "stale version " + a.get("version") + " of board " + boardId);
        }
        b.addProperty("version", b.get("version").getAsInt() + 1);
        return b;
    }

    private JsonObject board(String boardId) {
        JsonObject b = find(list("boards"), "boardId", boardId);
        if (b == null) throw new HttpError(404, "no board " + boardId);
        return b;
    }

    private JsonObject section(String key, String id) {
        JsonObject s = find(list("sections"), key, id);
        if (s == null) throw new HttpError(404, "no section " + id);
        return s;
    }

    /** Sections without their items (title and description from their board), those matching the query if one is given. */
    private JsonArray metas(String query) {
        JsonArray out = new JsonArray();
        for (JsonElement s : list("sections")) {
            JsonObject m = meta(s.getAsJsonObject());
            if (query == null || (str(m, "title") + " " + str(m, "description")).toLowerCase().contains(query)) out.add(m);
        }
        return out;
    }

    private JsonObject meta(JsonObject section) {
        JsonObject m = section.deepCopy();
        m.remove("items");
        JsonObject b = m.has("boardId") ? find(list("boards"), "boardId", str(m, "boardId")) : null;
        if (b != null) {
            m.add("title", b.get("title"));
            if (b.has("description")) m.add("description", b.get("description"));
        }
        return m;
    }

    private static JsonObject boardAnswer(JsonObject board) {
        JsonArray results = new JsonArray();
        results.add(board);
        JsonObject o = new JsonObject();
        o.add("results", results);
        return o;
    }

    private static JsonObject sectionsAnswer(JsonArray sections) {
        JsonObject o = new JsonObject();
        o.add("sections", sections);
        return o;
    }

    private JsonArray list(String name) {
        return arr(state, name);
    }

    private static JsonArray arr(JsonObject o, String name) {
        if (!o.has(name)) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    private JsonObject obj(String name) {
        if (!state.has(name)) state.add(name, new JsonObject());
        return state.getAsJsonObject(name);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) if (value != null && value.equals(str(e, key))) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonElement e, String key) {
        JsonElement v = e.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static String required(Map<String, String> a, String key) {
        String v = a.get(key);
        if (v == null) throw new HttpError(400, "missing " + key);
        return v;
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> m = new HashMap<>();
        if (form == null || form.isEmpty()) return m;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
