/*
 * Stand-in for the app's backend, which is not part of this project: a small local HTTP server
 * (JDK only) for the start and the tests. It serves
 *   /config          the configuration JSON UrlController reads ({base} becomes this server's URL),
 *   /register        records the push tokens ServerUtilities posts,
 *   /ws/...          the web client's page,
 *   /files/NAME      files to download (an image, the update pack) from data/files,
 *   /echo            the method, the parameters and the cookie it was sent, one a line,
 * and gives a session cookie to a client that sends none.
 */
package org.belriria.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    private final HttpServer server;
    private final File dataDir;
    private final AtomicInteger sessions = new AtomicInteger();
    private final List<Map<String, String>> registered = new CopyOnWriteArrayList<>();
    private volatile String config;

    /**
     * Listens on localhost:port (0: any free port) and serves dataDir (stubs/data).
     */
    public BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        config = new String(Files.readAllBytes(new File(dataDir, "config.json").toPath()), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The configuration JSON to serve from now on. */
    public void setConfig(String json) {
        config = json;
    }

    /** The parameters of each token registration, oldest first. */
    public List<Map<String, String>> getRegistered() {
        return registered;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        String params = "POST".equals(exchange.getRequestMethod()) ? body : query == null ? "" : query;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null)
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + sessions.incrementAndGet());

        if (path.equals("/config")) {
            send(exchange, 200, "application/json", config.replace("{base}", getUrl()).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/register")) {
            registered.add(parse(params));
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/ws/")) {
            send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(dataDir, "web/index.html").toPath()));
        } else if (path.equals("/echo")) {
            String text = exchange.getRequestMethod() + "\n" + params + "\n" + cookie;
            send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/") && new File(dataDir, "files/" + new File(path).getName()).isFile()) {
            File file = new File(dataDir, "files/" + new File(path).getName());
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
            String type = Files.probeContentType(file.toPath());
            send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new ConcurrentHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
