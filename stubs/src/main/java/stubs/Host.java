package stubs;

import com.inet.file.CombinedFileDescription;
import com.inet.lib.json.Json;
import com.inet.maintenance.api.MaintenanceExtension;
import com.inet.maintenance.api.MaintenanceHandler;
import com.inet.notification.Notification;
import com.inet.notification.NotificationManager;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.utils.Version;
import com.inet.updatecheck.UpdateCheckPlugin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the host server: does the host's part for the update check plugin and no more. It
 * registers the application (system properties "host.applicationName" and "host.version") and the
 * core plugin id "core", marks the maintenance plugin as loaded, starts the plugin and serves on
 * localhost (port of "host.port", default 8080):
 * <ul>
 * <li><code>GET /</code>: the maintenance extensions and the current notifications</li>
 * <li><code>GET /maintenance/&lt;id&gt;</code>: that extension's page</li>
 * <li><code>GET /weblib/&lt;path&gt;</code>: the combined file registered for the path</li>
 * <li><code>POST /api/&lt;method name&gt;</code>: the maintenance handler's answer to the JSON
 * request, as JSON; 400 with the message when the handler refuses</li>
 * </ul>
 */
public class Host {

    public static void main(String[] args) throws IOException {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        spm.register(ApplicationDescription.class, new ApplicationDescription(System.getProperty("host.applicationName", "Test Server"),
                new Version(System.getProperty("host.version", "26.4"))));
        spm.setCorePluginId("core");
        spm.setPluginLoaded("maintenance");
        UpdateCheckPlugin plugin = new UpdateCheckPlugin();
        plugin.registerHelp(new HelpProviderContainer());
        plugin.registerExtension(spm);
        plugin.init(spm);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("host.port", 8080)), 0);
        server.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/")) {
                send(exchange, 404, null, new byte[0]);
                return;
            }
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Maintenance</title></head><body><h1>Maintenance</h1><ul>");
            for (MaintenanceExtension extension : spm.get(MaintenanceExtension.class)) {
                page.append("<li><a href=\"/maintenance/").append(extension.getId()).append("\">").append(extension.getName()).append("</a></li>");
            }
            page.append("</ul><h2>Notifications</h2><ul>");
            for (Notification notification : NotificationManager.getInstance().getNotifications()) {
                page.append("<li><a href=\"/").append(notification.getTargetUrl()).append("\">").append(notification.getTitle())
                        .append("</a>: ").append(notification.getMessage()).append("</li>");
            }
            send(exchange, 200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/maintenance/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/maintenance/".length());
            for (MaintenanceExtension extension : spm.get(MaintenanceExtension.class)) {
                if (extension.getId().equals(id)) {
                    exchange.getResponseHeaders().set("Location", "/" + extension.getHtmlPage());
                    send(exchange, 302, null, new byte[0]);
                    return;
                }
            }
            send(exchange, 404, null, new byte[0]);
        });
        server.createContext("/weblib/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/weblib/".length());
            for (CombinedFileDescription description : spm.get(CombinedFileDescription.class)) {
                if (description.getPath().equals(path)) {
                    send(exchange, 200, description.getFile().getContentType(), description.getFile().getContent());
                    return;
                }
            }
            send(exchange, 404, null, new byte[0]);
        });
        server.createContext("/api/", exchange -> {
            String methodName = exchange.getRequestURI().getPath().substring("/api/".length());
            for (MaintenanceHandler<?, ?> handler : spm.get(MaintenanceHandler.class)) {
                if (handler.getMethodName().equals(methodName)) {
                    Json json = new Json();
                    try {
                        Object response = handler.invoke(json.fromJson(exchange.getRequestBody(), handler.getRequestType()));
                        send(exchange, 200, "application/json; charset=utf-8", json.toJson(response).getBytes(StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        send(exchange, 400, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
            }
            send(exchange, 404, null, new byte[0]);
        });
        server.start();
        System.out.println("Open http://localhost:" + server.getAddress().getPort() + "/");
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
