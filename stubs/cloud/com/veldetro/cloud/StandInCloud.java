// Stand-in for the app's clouds, which can't be had here: the vendor cloud's REST API and its
// sign-in service (the *.portal-one/two/three.example hosts), the camera cloud's REST API
// (web.*.camera-vendor.example) and its sign-in hub (server.camera-legacy.example:5104, CameraHub).
// It runs inside the app's JVM: the REST hosts lead to it through the JVM's default proxy selector
// (an HTTPS server behind a CONNECT tunnel), the hub's host through the hosts file stubs/cloud/hosts,
// with a certificate for those hosts (stubs/cloud/cloud.p12) that the JVM's trust store holds. Its documents come from stubs/cloud/cloud.json (DocumentStore);
// cameras' recent images are the one placeholder frame stubs/cloud/snapshot.jpg. A Wi-Fi opener in
// set-up mode (WifiOpener) answers at its network's gateway.
package com.veldetro.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInCloud {

    private static final String PASSWORD = "standin";
    /** The hosts that lead here through the proxy. */
    private static final String HOSTS = ".*\\.(portal-(one|two|three)|camera-vendor)\\.example";
    private static StandInCloud instance;

    private final File dir;
    private final DocumentStore store;
    /** "METHOD path" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-cloud");
        t.setDaemon(true);
        return t;
    });
    private HttpsServer https;
    private ServerSocket tunnel;
    private CameraHub hub;
    private WifiOpener opener;

    private StandInCloud(File dir) throws IOException {
        this.dir = dir;
        String data = new String(Files.readAllBytes(new File(dir, "cloud.json").toPath()), StandardCharsets.UTF_8);
        store = new DocumentStore(JsonParser.parseString(data).getAsJsonObject());
    }

    /**
     * Starts the stand-in once per JVM from the folder with cloud.json, cloud.p12 and hosts
     * (stubs/cloud), and leads the app's hosts to it.
     */
    public static synchronized StandInCloud start(File dir) throws Exception {
        if (instance == null) {
            StandInCloud cloud = new StandInCloud(dir);
            cloud.listen();
            instance = cloud;
        }
        instance.route();
        return instance;
    }

    public DocumentStore store() {
        return store;
    }

    /** A Wi-Fi opener in set-up mode, whose network a phone may join. */
    public WifiOpener opener() {
        return opener;
    }

    /** The camera cloud's sign-in hub. */
    public CameraHub hub() {
        return hub;
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(dir, "cloud.p12").toPath())) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", this::answer);
        https.setExecutor(threads);
        https.start();

        tunnel = new ServerSocket(0, 50, loopback);
        threads.execute(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    threads.execute(() -> connect(client));
                }
            } catch (IOException closed) {
                // the JVM is ending
            }
        });
        // the hub listens where the hosts file leads its host (a loopback address of this JVM's)
        hub = new CameraHub(context.getServerSocketFactory(), InetAddress.getByName("server.camera-legacy.example"), threads, store);
        opener = new WifiOpener(threads, store);
    }

    /**
     * The proxy's CONNECT: the tunnel leads to the HTTPS server, whatever host the client named.
     */
    private void connect(Socket client) {
        try (Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            String request = readLine(in);
            while (!readLine(in).isEmpty()) {
                // headers of the CONNECT
            }
            OutputStream out = client.getOutputStream();
            if (!request.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            threads.execute(() -> pipe(client, server));
            pipe(server, client);
        } catch (IOException closed) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException closed) {
            // one side closed
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("US-ASCII");
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(method + " " + path);
            if (path.endsWith(".jpg") && store.get(path) == null) {
                // a camera's recent image: one placeholder frame (snapshot.jpg) for every camera
                byte[] image = Files.readAllBytes(new File(dir, "snapshot.jpg").toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
                return;
            }
            DocumentStore.Answer answer = "/connect/token".equals(path)
                    ? tokens(body, exchange.getRequestHeaders().getFirst("IsRefresh") != null)
                    : store.handle(method, exchange.getRequestURI().getRawQuery() == null ? path
                            : path + "?" + exchange.getRequestURI().getRawQuery(), body);
            byte[] bytes = answer.body == null ? new byte[0] : answer.body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                exchange.getResponseBody().write(bytes);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * The sign-in service's token endpoint: the authorization-code grant (with a code), the
     * token exchange (with a subject token: a partner's delivery set-up) and the refresh-token grant
     * (with a refresh token) get fresh tokens; anything else invalid_grant.
     */
    private DocumentStore.Answer tokens(String form, boolean refresh) {
        Map<String, String> fields = new java.util.HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String grant = fields.getOrDefault("grant_type", refresh ? "refresh_token" : "");
        boolean ok = "authorization_code".equals(grant) ? !fields.getOrDefault("code", "").isEmpty()
                : grant.endsWith(":token-exchange") ? !fields.getOrDefault("subject_token", "").isEmpty()
                : "refresh_token".equals(grant) && (refresh || !fields.getOrDefault("refresh_token", "").isEmpty());
        JsonObject answer = new JsonObject();
        if (!ok) {
            answer.addProperty("error", "invalid_grant");
            return new DocumentStore.Answer(400, answer);
        }
        String access = UUID.randomUUID().toString();
        answer.addProperty("access_token", access);
        answer.addProperty("expires_in", 3600);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("refresh_token", UUID.randomUUID().toString());
        return new DocumentStore.Answer(200, answer);
    }

    /**
     * Leads the app's REST hosts here and the Wi-Fi opener's gateway to the opener through the
     * default proxy selector (other hosts, such as other local servers, go direct) and has the JVM trust this certificate. The camera hub's
     * host name resolves through the hosts file, which the JVM takes (jdk.net.hosts.file) before
     * it first resolves a name.
     */
    private void route() {
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "cloud.p12").getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), tunnel.getLocalPort()));
        final Proxy toOpener = new Proxy(Proxy.Type.HTTP, opener.address());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost() == null ? "" : uri.getHost();
                return Collections.singletonList(host.equals(WifiOpener.GATEWAY) ? toOpener
                        : host.matches(HOSTS) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }
}
