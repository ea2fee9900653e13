// Stands in for the app's settings, cross-promotion and stats servers.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalServer {

    private final HttpServer server;
    private final Path root;
    private final List<String> events = new CopyOnWriteArrayList<>();

    private LocalServer(HttpServer server, Path root) {
        this.server = server;
        this.root = root;
    }

    /**
     * Binds the loopback address on a free port and starts serving the files folder, given by the
     * system property "localserver.files" (default "stubs/server/files", from the working directory).
     */
    public static LocalServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Path root = Paths.get(System.getProperty("localserver.files", "stubs/server/files")).toAbsolutePath().normalize();
        LocalServer local = new LocalServer(http, root);
        http.createContext("/", local::handle);
        http.start();
        return local;
    }

    /**
     * The base address, for example "http://127.0.0.1:41234".
     */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /**
     * The raw query string of each stats event received so far, in arrival order.
     */
    public List<String> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/stats.example/event")) {
            String query = exchange.getRequestURI().getRawQuery();
            events.add(query == null ? "" : query);
            send(exchange, 200, null, new byte[0]);
            return;
        }
        // Paths that climb out of the folder, or name no file in it, are not found.
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, null, new byte[0]);
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        if (name.endsWith(".json")) {
            String text = new String(body, StandardCharsets.UTF_8).replace("{server}", url());
            send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", body);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
