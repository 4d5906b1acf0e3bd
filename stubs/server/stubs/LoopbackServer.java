package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The part the stand-in servers share: the JDK's HTTP server on a free port of this machine's
 * loopback, with the stand-in's own files from stubs/data.
 */
public abstract class LoopbackServer {
    private final HttpServer server;

    protected LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    protected void start() {
        server.start();
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    /** The server's own address, such as http://127.0.0.1:40123. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    protected static byte[] data(String name) throws IOException {
        try (InputStream in = LoopbackServer.class.getResourceAsStream("/stubs/" + name)) {
            return in.readAllBytes();
        }
    }
}
