/*
 * Stand-in for the ad-event collector behind EventSender's fixed https://bc.ad.example/bc, a service
 * that can't be had here: an HTTPS server on this machine (port 443) that answers POST /bc with 200
 * and keeps every body it got, or answers an error status while told to. The build makes its key
 * store; JVM options point bc.ad.example at this machine and trust its certificate (pom.xml).
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class EventCollector {
    private static final char[] PASSWORD = "collector".toCharArray();

    private final HttpsServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private volatile int errorStatus;

    private EventCollector(HttpsServer server) {
        this.server = server;
    }

    /** Starts the collector on port 443 with the key store named by the collector.keyStore property. */
    public static EventCollector start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("collector.keyStore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        EventCollector collector = new EventCollector(server);
        server.createContext("/bc", exchange -> {
            int status;
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else if (collector.errorStatus != 0) {
                status = collector.errorStatus;
            } else {
                try (InputStream body = exchange.getRequestBody()) {
                    collector.bodies.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
                }
                status = 200;
            }
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return collector;
    }

    /** The bodies received so far, oldest first. */
    public List<String> bodies() {
        return bodies;
    }

    /** Answers every request with this status from now on; 0 answers 200 again. */
    public void failWith(int status) {
        errorStatus = status;
    }

    public void stop() {
        server.stop(0);
    }
}
