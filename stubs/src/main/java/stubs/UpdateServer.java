package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's update server: serves a folder over HTTPS on localhost.
 * <code>GET /&lt;file&gt;</code> answers the file, <code>POST /&lt;name&gt;.chng</code> answers
 * <code>&lt;name&gt;.html</code> (the changelog), and anything missing gets 404. The key is the one
 * of the system properties javax.net.ssl.keyStore and javax.net.ssl.keyStorePassword.
 */
public class UpdateServer {

    private final HttpsServer server;

    /**
     * Starts the server.
     *
     * @param folder the folder to serve
     * @param port the port, or 0 for a free one
     */
    public UpdateServer(Path folder, int port) throws IOException, GeneralSecurityException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            if ("POST".equals(exchange.getRequestMethod()) && name.endsWith(".chng")) {
                exchange.getRequestBody().readAllBytes();
                name = name.substring(0, name.length() - ".chng".length()) + ".html";
            }
            Path file = folder.resolve(name);
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * @param args the folder to serve (default stubs/updates) and the port (default 8443)
     */
    public static void main(String[] args) throws Exception {
        UpdateServer server = new UpdateServer(Paths.get(args.length > 0 ? args[0] : "stubs/updates"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("Update server listens on https://localhost:" + server.getPort() + "/");
    }
}
