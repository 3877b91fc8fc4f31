// Stand-in for the ad service the app names (ads-config.example and ads-impression.example): an
// HTTPS server on this machine that answers a POST by its packagename from the data files under
// one folder (stubs/host/ads): <folder>/config/<package>.json for the ad config,
// <folder>/trending/<package>.json for the start screen's trending apps and
// <folder>/impression/<package>.json for impressions; a package with no file gets {"success":0}.
// GET /icons/<name> serves the trending apps' icons. The runs point the two host names at
// 127.0.0.1 (stubs/host/hosts) and trust the certificate in the JVM's trust store, which this
// server also takes as its key store.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServiceStandIn {

    private final File dataDir;
    private HttpsServer server;

    public AdServiceStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    public AdServiceStandIn start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        if (path.startsWith("/icons/")) {
            File icon = new File(dataDir, "icons/" + new File(path).getName());
            if (!icon.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            answer = Files.readAllBytes(icon.toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String packageName = "";
            for (String pair : body.split("&"))
                if (pair.startsWith("packagename="))
                    packageName = URLDecoder.decode(pair.substring("packagename=".length()), StandardCharsets.UTF_8);
            File data = new File(dataDir, kind(path) + "/" + packageName + ".json");
            answer = packageName.matches("[A-Za-z0-9._]+") && data.isFile() ? Files.readAllBytes(data.toPath())
                    : "{\"success\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String kind(String path) {
        if (path.endsWith("/updateimpression.php"))
            return "impression";
        return path.endsWith("/trendingapps.php") ? "trending" : "config";
    }
}
