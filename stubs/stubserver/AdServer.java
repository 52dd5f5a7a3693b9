/*
 * Stand-in (stubs/, see README) for the fenvezo ad server, from the data file stubs/ads.json.
 * POST /search.shtml answers a slot's ads ({"success", "ad_source", "ads"}; an unknown slot
 * fails); POST /sdkcheck.shtml passes a source unless its code id is refused; config.example
 * answers the poly config of an app id; /img/{name}.png is a plain placeholder image, /video/ad.mp4 a small placeholder video.
 * On track.example every GET is recorded as a tracking hit, and /hits lists the hits recorded.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer implements HttpHandler {
    private final JSONObject data;
    private final List<String> hits = new CopyOnWriteArrayList<>();

    public AdServer(String json) throws JSONException {
        data = new JSONObject(json);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            if (host.equals("track.example")) {
                if (path.equals("/hits")) {
                    StubServer.send(exchange, 200, "application/json", new JSONObject().put("hits", new JSONArray(hits)).toString());
                } else {
                    hits.add(exchange.getRequestURI().toString());
                    StubServer.send(exchange, 200, "text/plain", "ok");
                }
            } else if (host.equals("config.example")) {
                JSONObject config = data.getJSONObject("config").optJSONObject(query(exchange, "appId"));
                StubServer.send(exchange, config == null ? 404 : 200, "application/json", String.valueOf(config));
            } else if (path.equals("/sdkcheck.shtml")) {
                StubServer.send(exchange, 200, "application/json", sdkCheck(new JSONObject(StubServer.body(exchange))).toString());
            } else if (path.equals("/search.shtml")) {
                StubServer.send(exchange, 200, "application/json; charset=utf-8", search(new JSONObject(StubServer.body(exchange))).toString());
            } else if (path.startsWith("/img/")) {
                StubServer.send(exchange, 200, "image/png", StubServer.png(path, 320, 160));
            } else if (path.equals("/video/ad.mp4")) {
                StubServer.send(exchange, 200, "video/mp4", Files.readAllBytes(Paths.get("stubs/ad.mp4")));
            } else {
                StubServer.send(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            StubServer.send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    /** The check passes unless the source's code id is in "refuse". */
    JSONObject sdkCheck(JSONObject request) throws JSONException {
        JSONObject check = data.getJSONObject("sdkcheck");
        String code = request.getJSONObject("media").optString("sdkSourceSlotId");
        boolean refused = check.getJSONArray("refuse").toString().contains("\"" + code + "\"");
        return new JSONObject().put("success", String.valueOf(!refused)).put("msg", check.getString("msg"));
    }

    private static String query(HttpExchange exchange, String key) {
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return "";
    }

    JSONObject search(JSONObject request) throws JSONException {
        JSONObject slot = data.getJSONObject("slots").optJSONObject(request.optString("slot_id"));
        if (slot == null) {
            return new JSONObject().put("success", false).put("error_code", "40004")
                    .put("ad_return_empty_reason", "unknown slot");
        }
        return new JSONObject().put("success", true).put("ad_source", slot.getInt("ad_source")).put("ads", slot.getJSONArray("ads"));
    }
}
