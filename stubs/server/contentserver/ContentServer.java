/*
 * Stand-in for the app's content server: a static file server (the JDK's com.sun.net.httpserver)
 * on 127.0.0.1 at a free port, serving the files of one folder, such as stubs/content/. A missing
 * file is a 404.
 */
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ContentServer implements AutoCloseable {

    private final HttpServer server;

    private ContentServer(HttpServer server) {
        this.server = server;
    }

    /** Serves root at http://127.0.0.1:PORT/ on a free port. */
    public static ContentServer start(Path root) throws IOException {
        Path base = root.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            Path file = base.resolve(path.substring(1)).normalize();
            try (OutputStream out = exchange.getResponseBody()) {
                if (!file.startsWith(base) || !Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                out.write(body);
            }
        });
        server.start();
        return new ContentServer(server);
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
