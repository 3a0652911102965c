// Stand-in for the support SDK's backend (com/elmeren/sdk/android) and its support site, on this machine.
// Not part of the SDK. An HTTPS server on 127.0.0.1 with a self-signed certificate made at start by the
// JDK's keytool; trustIt() makes this JVM trust it. The SDK reaches it through its own settings:
// initialize(context, standIn.domain(), token, new InitializeOptions().setApiDomain(standIn.domain())).
// Answers: GET /settings, POST /events, /retention, /push-token (JSON), and the support page /sdk/...
// (a small page that calls the JS bridge "Android"). Every request is printed and kept in requests.
package com.elmeren.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SupportBackendStandIn {
    /** "METHOD path body" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Replies; tests and the start may change them. */
    public volatile String settingsJson = "{\"recordRetentionAfterSecs\":30,\"resetSessionAfterSecs\":600,"
            + "\"settingsPollIntervalSecs\":3600,\"sendPushToken\":\"always\",\"sendPlayerRetention\":\"always\","
            + "\"branding\":{\"statusBarStyle\":\"light\",\"colors\":{\"textColor\":{\"r\":18,\"g\":52,\"b\":86},"
            + "\"accentColor\":{\"r\":255,\"g\":128,\"b\":0},\"backgroundColor\":{\"r\":250,\"g\":250,\"b\":250}}}}";
    public volatile String eventsJson = "{\"unreadMessageCount\":2,\"unansweredMessageCount\":1,\"hasSupportInteraction\":true,\"nextPollSecs\":60}";
    static final String PAGE = "<!DOCTYPE html><html><body><h1>Support</h1>"
            + "<button onclick=\"Android.close()\">Close</button>"
            + "<script>window.elmeren={updateSafeAreaInsets:function(i){}};Android.ready();"
            + "Android.messageCountsChanged(0,0);</script></body></html>";

    /** The stand-in's self-signed certificate, for a client that trusts it beside others. */
    public final X509Certificate certificate;
    private final HttpsServer server;
    private final SSLContext sslContext;

    public SupportBackendStandIn() throws Exception {
        char[] password = "standin".toCharArray();
        File keyStoreFile = File.createTempFile("elmeren-standin", ".p12");
        keyStoreFile.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keyStoreFile.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        keyStoreFile.delete();
        certificate = (X509Certificate) keyStore.getCertificate("standin");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port of the stand-in, the value for the SDK's domain settings. */
    public String domain() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes HTTPS connections of this JVM trust the stand-in's certificate (and only it). */
    public void trustIt() {
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
        requests.add(request);
        System.out.println("[support stand-in] " + request);
        String reply;
        String type = "application/json";
        if (path.equals("/settings")) {
            reply = settingsJson;
        } else if (path.equals("/events")) {
            reply = eventsJson;
        } else if (path.equals("/retention") || path.equals("/push-token")) {
            reply = "{}";
        } else if (path.startsWith("/sdk/")) {
            reply = PAGE;
            type = "text/html";
        } else {
            reply = "{\"error\":\"not found\"}";
            send(exchange, 404, type, reply);
            return;
        }
        send(exchange, 200, type, reply);
    }

    private static void send(HttpExchange exchange, int code, String type, String reply) throws java.io.IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
