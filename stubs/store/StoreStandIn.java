/*
 * Stand-in for the app store's web pages, which can't be reached here. It answers
 * https://play.google.com/store/apps/details?id=PACKAGE on 127.0.0.1:443 (a hosts file points
 * play.google.com here) with a page in the form the app reads, built from a data file of apps
 * (package, title, version, cover image), and 404 for a package the file doesn't hold. The cover
 * images, from covers/ beside the data file, are served over plain HTTP on a free port.
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreStandIn {
    private final Map<String, String[]> apps = new HashMap<>();
    private final Path covers;
    private final HttpsServer https;
    private final HttpServer http;

    public StoreStandIn(Path dataFile, Path keyStore, String password) throws Exception {
        for (String line : Files.readAllLines(dataFile)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] app = line.split("\t");
                apps.put(app[0], app);
            }
        }
        covers = dataFile.resolveSibling("covers");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/covers/", this::cover);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/store/apps/details", this::details);
        http.start();
        https.start();
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    private void details(HttpExchange exchange) throws IOException {
        String id = null;
        // Only the id parameter is read; any other query parameter, such as the hl language
        // parameter the real store honours, is ignored here, so every page comes out in one form.
        for (String param : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            if (param.startsWith("id=")) {
                id = URLDecoder.decode(param.substring(3), StandardCharsets.UTF_8);
            }
        }
        String[] app = apps.get(id);
        if (app == null) {
            send(exchange, 404, "text/plain", "No such app".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The app adds the scheme to the cover's address itself.
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        // The page holds only a title, a cover image and a version, a small part of what a real
        // store page carries.
        String page = "<html><head><title id=\"main-title\">" + app[1] + " - Apps</title></head><body>\n"
                + "<div class=\"cover-container\"><img src=\"" + host + ":" + http.getAddress().getPort()
                + "/covers/" + app[3] + "\"></div>\n"
                + "<div itemprop=\"softwareVersion\">" + app[2] + "</div>\n"
                + "</body></html>\n";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void cover(HttpExchange exchange) throws IOException {
        Path file = covers.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
