// Stand-in for the app maker's server (remote settings, push registration, store/video pages, web banner), on this machine.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInServer {

    public static final int PORT = 18080;
    public static final String SETTINGS = "stubs/server/settings.json";

    private static HttpServer server;
    private static Path settingsFile;
    private static final List<String> settingsRequests = new CopyOnWriteArrayList<>();
    private static final List<String> registrations = new CopyOnWriteArrayList<>();

    private StandInServer() {
    }

    public static void start(int port) throws IOException {
        start(port, SETTINGS);
    }

    public static synchronized void start(int port, String settings) throws IOException {
        settingsFile = Paths.get(settings);
        settingsRequests.clear();
        registrations.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // SplashActivity: POST config_base_url + package + ".json", parameter "request"
        server.createContext("/config/", exchange -> {
            settingsRequests.add(requestParameter(body(exchange)));
            // no charset: Volley reads the answer as ISO-8859-1 and the splash turns it back into UTF-8
            send(exchange, "application/json", Files.readAllBytes(settingsFile));
        });
        // PushRegistry: POST base_url + "push/api-user/" with the registration JSON, expects a JSON object back
        server.createContext("/push/api-user/", exchange -> {
            String registration = body(exchange);
            registrations.add(registration);
            send(exchange, "application/json; charset=utf-8", registration.getBytes(StandardCharsets.UTF_8));
        });
        // WebPageActivity: base_url + "str/" and "vid/"; ChapterActivity/FasteWhoso: base_url + "a/" + package + ".banner.html"
        for (String page : new String[]{"/str/", "/vid/", "/a/"}) {
            server.createContext(page, exchange -> {
                body(exchange);
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stand-in</title></head>"
                        + "<body><p>Stand-in page " + exchange.getRequestURI().getPath() + "</p></body></html>";
                send(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            });
        }
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The "request" parameters of the settings requests received since start, in order. */
    public static List<String> settingsRequests() {
        return new ArrayList<>(settingsRequests);
    }

    /** The push registration bodies (JSON text) received since start, in order. */
    public static List<String> registrations() {
        return new ArrayList<>(registrations);
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String requestParameter(String form) {
        for (String pair : form.split("&")) {
            if (pair.startsWith("request=")) {
                return URLDecoder.decode(pair.substring("request=".length()), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        String settings = args.length > 1 ? args[1] : SETTINGS;
        start(port, settings);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ with settings "
                + Paths.get(settings).toAbsolutePath() + " (Ctrl-C stops it)");
    }
}
