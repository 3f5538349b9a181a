/*
 * Stand-in for the game's servers, which can't be had here: one small HTTP server on 127.0.0.1
 * for the start. The settings file in assets points every host at it.
 *   GET  /version.json            the version file (version 1: no update)
 *   POST /platform/loginConvert   verifies a sid: a uuid for that sid and a new token
 *   POST /data/<report>/          takes a data report: code "0" for a JSON body, else "1"
 *   GET  /ip                      the caller's address
 *   GET  /share.png               the share image (the app's launcher icon)
 *   GET  /game/index.html         a game page that shows the uuid it was opened with
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    public static final int PORT = 18765;

    private final Map<String, String> uuids = new ConcurrentHashMap<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        System.out.println("[game server] " + exchange.getRequestMethod() + " " + path + " " + body);
        try {
            if (path.equals("/version.json")) {
                answer(exchange, 200, "{\"version\":1,\"path\":\"\",\"phone_type\":\"\",\"gameUrl\":\"\",\"isAliSdk\":true,\"cancelable\":true}");
            } else if (path.equals("/platform/loginConvert")) {
                answer(exchange, 200, loginConvert(new JSONObject(body)).toString());
            } else if (path.startsWith("/data/")) {
                answer(exchange, 200, "{\"code\":\"" + (isJson(body) ? 0 : 1) + "\"}");
            } else if (path.equals("/ip")) {
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                answer(exchange, 200, new JSONObject().put("result", new JSONObject().put("ip", ip)).toString());
            } else if (path.equals("/share.png")) {
                byte[] image = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
                exchange.sendResponseHeaders(200, image.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(image);
                }
            } else if (path.equals("/game/index.html")) {
                answer(exchange, 200, "<html><body>uuid: " + exchange.getRequestURI().getQuery() + "</body></html>");
            } else {
                answer(exchange, 404, "");
            }
        } catch (JSONException e) {
            answer(exchange, 400, e.getMessage());
        }
    }

    /** A sid gets the same uuid each time it is verified, and a new token. */
    private JSONObject loginConvert(JSONObject request) throws JSONException {
        String sid = request.optString("sid");
        if (sid.isEmpty()) {
            return new JSONObject().put("code", 1).put("msg", "no sid");
        }
        String uuid = uuids.computeIfAbsent(sid, s -> String.valueOf(10000 + uuids.size()));
        JSONObject extra = new JSONObject().put("UserID", "uc" + uuid).put("cert_state", false);
        JSONObject result = new JSONObject().put("result", true).put("uuid", uuid)
                .put("token", UUID.randomUUID().toString().replace("-", "")).put("extra", extra.toString());
        return new JSONObject().put("code", 0).put("result", result);
    }

    private static boolean isJson(String body) {
        try {
            new JSONObject(body);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
