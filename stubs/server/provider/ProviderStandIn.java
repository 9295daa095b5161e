/*
 * Stand-in for the provider's two web services, which can't be reached from here: the member
 * check behind GlobalVariables.WS_LOGIN_PRO_ENV and the content pages behind
 * WS_RESTAURANTS_PRO_ENV, WS_OTHERS_PRO_ENV and WS_NEARME_PRO_ENV. It serves both on 127.0.0.1,
 * on the JDK's own HTTP server, from a members file (one member ID a line) and a content file (a
 * tree of pages, each with its id, slug and children).
 */
package provider;

import com.alveno.discountsunlocked.GlobalVariables.GlobalVariables;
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderStandIn {

    public static final String CONTENT = "stubs/data/content.json";
    public static final String MEMBERS = "stubs/data/members.txt";

    private final HttpServer server;
    private final JSONObject root;
    private final Set<String> members = new HashSet<>();

    /**
     * Serves the given files on the given port of 127.0.0.1; port 0 takes a free one.
     */
    public static ProviderStandIn start(String contentFile, String membersFile, int port) throws IOException, JSONException {
        return new ProviderStandIn(contentFile, membersFile, port);
    }

    private ProviderStandIn(String contentFile, String membersFile, int port) throws IOException, JSONException {
        root = new JSONObject(new String(Files.readAllBytes(Paths.get(contentFile)), StandardCharsets.UTF_8));
        setParents(root);
        for (String line : Files.readAllLines(Paths.get(membersFile), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) members.add(line.trim());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/KeysTools/Get/MemberCheck.aspx", exchange -> {
            String memberId = query(exchange).get("keys_id");
            answer(exchange, 200, members.contains(memberId) ? "True" : "False");
        });
        server.createContext("/api/get_page/", exchange -> {
            Map<String, String> query = query(exchange);
            try {
                JSONObject page = find(query.get("slug"));
                if (page == null) {
                    answer(exchange, 404, "{\"status\":\"error\",\"error\":\"Not found.\"}");
                    return;
                }
                page = new JSONObject(page.toString());
                if (!"true".equals(query.get("children"))) page.remove("children");
                answer(exchange, 200, new JSONObject().put("page", page).toString());
            } catch (JSONException e) {
                answer(exchange, 500, e.getMessage());
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Points the app's production URLs at this server, keeping their paths and queries.
     */
    public void pointGlobalVariablesHere() {
        GlobalVariables.WS_LOGIN_PRO_ENV = here(GlobalVariables.WS_LOGIN_PRO_ENV);
        GlobalVariables.WS_RESTAURANTS_PRO_ENV = here(GlobalVariables.WS_RESTAURANTS_PRO_ENV);
        GlobalVariables.WS_OTHERS_PRO_ENV = here(GlobalVariables.WS_OTHERS_PRO_ENV);
        GlobalVariables.WS_NEARME_PRO_ENV = here(GlobalVariables.WS_NEARME_PRO_ENV);
    }

    private String here(String url) {
        return "http://127.0.0.1:" + port() + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    public void stop() {
        server.stop(0);
    }

    /** Each child's "parent" is its page's id, as the content service gives it. */
    private static void setParents(JSONObject page) throws JSONException {
        JSONArray children = page.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            children.getJSONObject(i).put("parent", page.getInt("id"));
            setParents(children.getJSONObject(i));
        }
    }

    /** The page of a slug path such as root/discounts-app/restaurants, or null. */
    private JSONObject find(String slug) throws JSONException {
        if (slug == null) return null;
        String[] parts = slug.split("/");
        JSONObject page = parts[0].equals(root.getString("slug")) ? root : null;
        for (int p = 1; p < parts.length && page != null; p++) {
            JSONArray children = page.optJSONArray("children");
            page = null;
            for (int i = 0; children != null && i < children.length(); i++) {
                if (parts[p].equals(children.getJSONObject(i).optString("slug"))) page = children.getJSONObject(i);
            }
        }
        return page;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
