package server;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's config server (not reachable here): serves the files under a folder over
 * HTTP on this machine, so that GET <base_url>app/settings/android.json returns the config JSON
 * (styles.model.Config) kept beside this file. Unknown paths answer 404.
 */
public final class ConfigServer {
    public static final int PORT = 8089;

    private ConfigServer() {}

    public static HttpServer start(Path root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Serves stubs/server (or the folder given) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args.length > 0 ? args[0] : "stubs/server").toAbsolutePath().normalize();
        start(root, PORT);
        System.out.println("Config server stand-in on http://127.0.0.1:" + PORT + "/ serving " + root);
    }
}
