package stubs.adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.LoopbackServer;

/**
 * Stand-in for the splash-ad SDK's ad server (an ad service, not rebuilt): a small HTTP server on
 * this machine's loopback. For a known pos_id it answers one splash ad that points at its own
 * addresses: a plain placeholder image, the impression and click trackers, and a landing page. It
 * counts each tracker hit. An unknown pos_id answers code 40102.
 */
public class AdServer extends LoopbackServer {
    private final Set<String> posIds;
    private final byte[] image;
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** When false, the ad's image is missing (404), as a broken creative would be. */
    public volatile boolean serveImages = true;

    public AdServer(String... posIds) throws IOException {
        this.posIds = new HashSet<>(Arrays.asList(posIds));
        image = data("icon.png");
        start();
    }

    /** How often a tracker was hit, by its path, such as /track/imp/1001. */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/splash")) {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            send(exchange, 200, "application/json; charset=utf-8", splash(request.get("pos_id").getAsString()).toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/track/")) {
            hits.merge(path, 1, Integer::sum);
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (path.startsWith("/image/") && serveImages) {
            send(exchange, 200, "image/png", image);
        } else if (path.startsWith("/landing/")) {
            String page = "<html><head><title>广告落地页</title></head><body><h1>" + path.substring(9) + "</h1></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private JsonObject splash(String posId) {
        JsonObject answer = new JsonObject();
        if (!posIds.contains(posId)) {
            answer.addProperty("code", 40102);
            answer.addProperty("msg", "ppid无效");
            return answer;
        }
        JsonObject adm = new JsonObject();
        adm.addProperty("action_url", url() + "/landing/" + posId);
        adm.addProperty("fail_safe_url", url() + "/landing/" + posId);
        adm.add("imp_trackers", list(url() + "/track/imp/" + posId));
        adm.add("clk_trackers", list(url() + "/track/clk/" + posId));
        adm.add("images", list(url() + "/image/" + posId + ".png"));
        adm.addProperty("duration", 3000);
        adm.addProperty("splash_type", 1);
        adm.addProperty("expire", System.currentTimeMillis() + 3600000L);
        adm.addProperty("pkg", "");
        JsonObject res = new JsonObject();
        res.add("adm", adm);
        answer.addProperty("code", 2000);
        answer.addProperty("msg", "ok");
        answer.add("res", res);
        return answer;
    }

    private static JsonArray list(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }
}
