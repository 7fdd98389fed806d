/*
 * Stand-in helper (not part of the app): a small HTTP server on 127.0.0.1 that the stand-in
 * servers use to serve a folder's files and their computed answers.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class HttpStandIn {

    /** Answers one request; returns null for 404. */
    public interface Handler {
        Answer answer(HttpExchange exchange, String path, String body) throws Exception;
    }

    public static class Answer {
        final int status;
        final String type;
        final byte[] data;
        final String location;

        public Answer(int status, String type, byte[] data, String location) {
            this.status = status;
            this.type = type;
            this.data = data;
            this.location = location;
        }

        public static Answer text(String type, String text) {
            return new Answer(200, type, text.getBytes(java.nio.charset.StandardCharsets.UTF_8), null);
        }
    }

    private final HttpServer server;

    public HttpStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves the files under root at prefix + relative path. */
    public void files(String prefix, final File root) {
        handle(prefix, (exchange, path, body) -> {
            File file = new File(root, path);
            if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                return null;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            return new Answer(200, type == null ? "application/octet-stream" : type,
                    Files.readAllBytes(file.toPath()), null);
        });
    }

    public void handle(final String prefix, final Handler handler) {
        server.createContext(prefix, exchange -> {
            try {
                String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(prefix.length()), "UTF-8");
                byte[] in = readAll(exchange);
                exchange.setAttribute("body", in);
                Answer answer = handler.answer(exchange, path, new String(in, "UTF-8"));
                if (answer == null) {
                    answer = new Answer(404, "text/plain", "not found".getBytes("UTF-8"), null);
                }
                if (answer.location != null) {
                    exchange.getResponseHeaders().add("Location", answer.location);
                }
                exchange.getResponseHeaders().add("Content-Type", answer.type);
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                exchange.sendResponseHeaders(answer.status, head ? -1 : answer.data.length);
                if (!head) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(answer.data);
                }
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = exchange.getRequestBody().read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    public void stop() {
        server.stop(0);
    }
}
