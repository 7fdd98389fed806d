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
        this(port, null);
    }

    /** Over TLS with the key of tls (see selfSigned) when it is given. */
    public HttpStandIn(int port, javax.net.ssl.SSLContext tls) throws IOException {
        server = tls == null ? HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
                : com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        if (tls != null) {
            ((com.sun.net.httpserver.HttpsServer) server).setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return (server instanceof com.sun.net.httpserver.HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A new key with a certificate for 127.0.0.1 (made by the JDK's keytool): serves TLS, and trusts that certificate alone. */
    public static javax.net.ssl.SSLContext selfSigned() throws IOException {
        File store = File.createTempFile("standin", ".p12");
        try {
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                    "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "standin").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            keytool.waitFor();
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (java.io.InputStream in = new java.io.FileInputStream(store)) {
                keys.load(in, "standin".toCharArray());
            }
            javax.net.ssl.KeyManagerFactory keyManagers = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
            keyManagers.init(keys, "standin".toCharArray());
            javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance("PKIX");
            trust.init(keys);
            javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            return tls;
        } catch (java.security.GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            store.delete();
        }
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
                byte[] in = readAll(exchange.getRequestBody());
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
                // Any exception in a handler becomes a 500 with no body, not the error bodies of
                // the services being imitated.
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    public void stop() {
        server.stop(0);
    }
}
