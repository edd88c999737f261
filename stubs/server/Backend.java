// Stands in for the app's backend: token, time, link, status, media, video, list, config, update, apk, feedback, find (server search) and stats, answered from the catalogue and the request.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valvoria.mus.AesCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static server.ReplacementServer.*;

public final class Backend {
    /** Issued tokens and when they expire (ms). */
    private static final Map<String, Long> tokens = new ConcurrentHashMap<>();

    private Backend() {
    }

    public static void register(HttpServer server) {
        server.createContext("/api/time", ex -> text(ex, 200, String.valueOf(now())));
        server.createContext("/api/token", Backend::token);
        server.createContext("/api/link", Backend::link);
        server.createContext("/api/status", Backend::status);
        server.createContext("/api/media", ex -> text(ex, playable(param(ex, "id")) ? 200 : 404, playable(param(ex, "id")) ? mediaUrl(param(ex, "id"), 2) : "No media"));
        server.createContext("/api/video", Backend::video);
        server.createContext("/api/list", ex -> json(ex, results(catalogue())));
        server.createContext("/api/config", Backend::config);
        server.createContext("/api/update", Backend::update);
        server.createContext("/apk", Backend::apk);
        server.createContext("/api/feedback", Backend::feedback);
        server.createContext("/api/find", Backend::find);
        server.createContext("/api/stats", Backend::stats);
    }

    /** The server's clock in epoch seconds; server.time.offset (seconds) sets it apart from the device's. */
    private static long now() {
        return System.currentTimeMillis() / 1000 + Long.getLong("server.time.offset", 0);
    }

    /** hash must be the encrypted "id:time" and time within five minutes of the server's, else 401; the reply is a new token, encrypted. */
    private static void token(HttpExchange ex) throws IOException {
        try {
            String id = param(ex, "id"), time = param(ex, "time");
            String hash = new String(new AesCipher().decrypt(param(ex, "hash")), StandardCharsets.UTF_8);
            if (!hash.equals(id + ":" + time) || Math.abs(now() - Long.parseLong(time)) > 300) {
                text(ex, 401, "Expired or invalid request");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, System.currentTimeMillis() + 2 * 3600 * 1000);
            text(ex, 200, AesCipher.toHex(new AesCipher().encrypt(token)));
        } catch (Exception e) {
            text(ex, 401, "Invalid hash");
        }
    }

    private static boolean validToken(HttpExchange ex) {
        Long expiry = tokens.get(param(ex, "token"));
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** Items that have media: in the catalogue and not in the playlist "broken". */
    private static boolean playable(String id) {
        String[] item = item(id);
        return item != null && !item[PLAYLIST].equals("broken");
    }

    /** {"status":"ok","link":...} for a valid token and a playable item; 401 for a bad token, 404 otherwise. */
    private static void link(HttpExchange ex) throws IOException {
        String id = param(ex, "id");
        if (!validToken(ex)) {
            text(ex, 401, "Invalid token");
        } else if (!playable(id)) {
            text(ex, 404, "No link for " + id);
        } else {
            json(ex, "{\"status\":\"ok\",\"link\":" + quote(mediaUrl(id, 0)) + "}");
        }
    }

    private static void video(HttpExchange ex) throws IOException {
        String id = param(ex, "id");
        if (!validToken(ex)) {
            text(ex, 401, "Invalid token");
        } else {
            text(ex, playable(id) ? 200 : 404, playable(id) ? mediaUrl(id, 1) : "No video for " + id);
        }
    }

    /** The item's .m4a link when hash is the encrypted id; an empty reply when the item has none; 403 for a wrong hash. */
    private static void status(HttpExchange ex) throws IOException {
        String id = param(ex, "id");
        try {
            if (!new String(new AesCipher().decrypt(param(ex, "hash")), StandardCharsets.UTF_8).equals(id)) {
                throw new IllegalArgumentException(id);
            }
        } catch (Exception e) {
            text(ex, 403, "Wrong hash");
            return;
        }
        text(ex, 200, playable(id) ? mediaUrl(id, 2) : "");
    }

    /** The limited-mode flag only with -Dserver.limited=true; the keyword filter from server.filter (comma-separated). */
    private static void config(HttpExchange ex) throws IOException {
        List<String> words = new ArrayList<>();
        for (String word : System.getProperty("server.filter", "").split(",")) {
            if (!word.isBlank()) {
                words.add(quote(word.trim()));
            }
        }
        String filter = "[" + String.join(",", words) + "]";
        json(ex, "{" + (Boolean.getBoolean("server.limited") ? "\"limited\":\"true\"," : "") + "\"filter\":" + filter + "}");
    }

    /** A newer version when the request's is below server.update.version: hand-over package (server.update.package, default the requester's), dialog unless server.update.optional, APK install unless server.update.store. */
    private static void update(HttpExchange ex) throws IOException {
        int version = Integer.parseInt(param(ex, "version").isEmpty() ? "0" : param(ex, "version"));
        if (version >= Integer.getInteger("server.update.version", 0)) {
            json(ex, "{}");
            return;
        }
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        json(ex, "{\"router\":" + quote(System.getProperty("server.update.package", param(ex, "package")))
                + ",\"update\":" + !Boolean.getBoolean("server.update.optional")
                + ",\"install\":" + !Boolean.getBoolean("server.update.store")
                + ",\"link\":" + quote(host + "/apk") + ",\"version\":" + Integer.getInteger("server.update.version", 0) + "}");
    }

    /** A small zip (APK) file whose one entry names the version. */
    private static void apk(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(String.valueOf(Integer.getInteger("server.update.version", 0)).getBytes(StandardCharsets.UTF_8));
        }
        send(ex, 200, "application/vnd.android.package-archive", out.toByteArray());
    }

    /** 400 for an empty text, else a reply that acknowledges it. */
    private static void feedback(HttpExchange ex) throws IOException {
        String text = param(ex, "text").trim();
        if (text.isEmpty()) {
            text(ex, 400, "Empty feedback");
        } else {
            text(ex, 200, "Thank you, we received your message of " + text.length() + " characters.");
        }
    }

    /** The server search: items whose title or uploader holds a word of q, five a page (page from 0), with "next" while more remain. */
    private static void find(HttpExchange ex) throws IOException {
        List<String[]> found = matching(param(ex, "q"));
        int page = param(ex, "page").isEmpty() ? 0 : Integer.parseInt(param(ex, "page"));
        String json = results(found.subList(Math.min(found.size(), page * PAGE_SIZE), Math.min(found.size(), (page + 1) * PAGE_SIZE)));
        if ((page + 1) * PAGE_SIZE < found.size()) {
            json = json.substring(0, json.length() - 1) + ",\"next\":\"" + (page + 1) + "\"}";
        }
        json(ex, json);
    }

    /** {"id":{"views":...,"likes":...},...} for the comma-separated ids in the catalogue. */
    private static void stats(HttpExchange ex) throws IOException {
        List<String> counts = new ArrayList<>();
        for (String id : param(ex, "ids").split(",")) {
            String[] item = item(id);
            if (item != null) {
                counts.add(quote(id) + ":{\"views\":" + quote(item[VIEWS]) + ",\"likes\":" + quote(item[LIKES]) + "}");
            }
        }
        json(ex, "{" + String.join(",", counts) + "}");
    }

    private static String results(List<String[]> items) {
        List<String> rows = new ArrayList<>();
        for (String[] item : items) {
            rows.add("{\"id\":" + quote(item[ID]) + ",\"title\":" + quote(item[TITLE]) + ",\"uploader\":" + quote(item[UPLOADER]) + "}");
        }
        return "{\"results\":[" + String.join(",", rows) + "]}";
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
