package com.miririx;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's servers for the tests, on the port the settings name. A path answers from the
 * answers queued for it, the last one standing, else from its default; data reports go by "/data/".
 */
public class TestServer {
    /** Each request as {path, body}. */
    public final List<String[]> requests = new CopyOnWriteArrayList<>();
    /**
     * Keyed by exact path, or by "/data/" to cover every data report that has no queue of its own.
     */
    private final Map<String, Queue<Object[]>> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
        server.createContext("/", this::handle);
        // Serving starts in the constructor, so the server is live before any test code runs.
        // Because the port is fixed, a second live instance cannot bind it.
        server.start();
    }

    public TestServer answer(String path, int status, String body) {
        // Answers are queued in call order. Returning this lets calls be chained.
        answers.computeIfAbsent(path, p -> new ConcurrentLinkedQueue<>()).add(new Object[]{status, body});
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * synchronized so the size check and the poll happen together when requests arrive at once.
     * For example, with three answers queued, calls return the first, then the second, then the
     * third every time after.
     */
    private synchronized Object[] answerFor(String path) {
        // A /data/ path with no queue of its own uses the "/data/" key. For example, /data/login/
        // gets answer("/data/", ...) if one was queued, else the code "0" default.
        String key = path.startsWith("/data/") && !answers.containsKey(path) ? "/data/" : path;
        Queue<Object[]> queue = answers.get(key);
        if (queue != null) {
            return queue.size() > 1 ? queue.poll() : queue.peek();
        }
        switch (key) {
            case "/version.json":
                return new Object[]{200, "{\"version\":1}"};
            case "/platform/loginConvert":
                return new Object[]{200, "{\"code\":0,\"result\":{\"result\":true,\"uuid\":\"u100\",\"token\":\"t100\","
                        + "\"extra\":\"{\\\"UserID\\\":\\\"uc100\\\"}\"}}"};
            case "/data/":
                return new Object[]{200, "{\"code\":\"0\"}"};
            case "/ip":
                return new Object[]{200, "{\"result\":{\"ip\":\"127.0.0.1\"}}"};
            case "/share.png":
                return new Object[]{200, "PNG-image"};
            default:
                return new Object[]{404, ""};
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(new String[]{path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
        Object[] answer = answerFor(path);
        byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer there is no body, which an empty 404 needs. Otherwise
        // the exact byte count is sent.
        exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
