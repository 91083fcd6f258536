package myq.sdk;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.InvocationHandler;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.veldetro.utility.helpers.Logger;

import kotlin.coroutines.Continuation;
import myq.sdk.common.misc.AccountManager;
import myq.sdk.common.misc.DeviceHandler;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.SdkSettings;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.common.misc.tend.TendService;
import myq.sdk.data.model.Device2;
import myq.sdk.res.ResourceEntry;
import myq.sdk.res.SdkResources;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The tests' own cloud: one local HTTPS server that every host the SDK names reaches through the
 * JVM's default proxy (CONNECT tunnel), with a certificate for those hosts that the test trusts.
 * Answers are set per path prefix; anything else gets 404.
 */
public final class SdkTestServer {

    private static final char[] PASSWORD = "sdktest".toCharArray();
    private static SdkTestServer instance;
    private static boolean sdkStarted;

    final MockWebServer server = new MockWebServer();
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private File trustStore;

    private SdkTestServer() {
    }

    /**
     * Starts the server and, where no application class has done it, the SDK (MyQTools +
     * ApiRegistry), once per test JVM. The application class named by the manifest starts the SDK
     * itself, before each test.
     */
    public static synchronized SdkTestServer start(Application application) throws Exception {
        listenBeforeApp();
        if (!sdkStarted && application.getClass() == Application.class) {
            // As the application does before starting the SDK.
            Logger.INSTANCE.configure(false, "MyQ");
            new NetworkHelper(application);
            SdkResources.Companion.install(noResources());
            // A debuggable build (AppConfig.debuggable): the platform's trust, no key pinning.
            SdkSettings.loggingEnabled = true;
            MyQTools.initialize(application, new MyQTools.MyQToolsConfiguration()
                    .setDeviceRudimentProvider(new NoDeviceHandlers())
                    .setTendSDKManager(new NoTend()));
            sdkStarted = true;
        }
        instance.route();
        instance.requests.clear();
        instance.answers.clear();
        return instance;
    }

    /**
     * Listens and routes the SDK's hosts here before the application is created
     * (SdkTestCloudPlugin), so that the network stack the application builds reaches this server.
     */
    static synchronized void listenBeforeApp() throws Exception {
        if (instance == null) {
            SdkTestServer s = new SdkTestServer();
            s.listen();
            instance = s;
        }
        instance.route();
    }

    public void answer(String pathPrefix, MockResponse response) {
        answers.put(pathPrefix, response);
    }

    public RecordedRequest find(String method, String pathPart) {
        for (RecordedRequest r : requests) {
            if (r.getMethod().equals(method) && r.getPath() != null && r.getPath().contains(pathPart)) {
                return r;
            }
        }
        return null;
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        trustStore = File.createTempFile("sdk-test", ".p12");
        trustStore.deleteOnExit();
        try (InputStream in = SdkTestServer.class.getResourceAsStream("sdk-test-server.p12")) {
            Files.copy(in, trustStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (InputStream in = Files.newInputStream(trustStore.toPath())) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        initJsse(context);
        server.useHttps(context.getSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            /** Every connection opens with a CONNECT, then TLS (MockWebServer's tunnel mode). */
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    // the proxy tunnel every SDK host goes through; TLS starts after it
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                requests.add(request);
                String path = request.getPath() == null ? "" : request.getPath();
                MockResponse best = null;
                int bestLength = -1;
                for (Map.Entry<String, MockResponse> e : answers.entrySet()) {
                    if (path.contains(e.getKey()) && e.getKey().length() > bestLength) {
                        best = e.getValue();
                        bestLength = e.getKey().length();
                    }
                }
                return best != null ? best : new MockResponse().setResponseCode(404).setBody("{}");
            }
        });
        server.start();
    }

    /**
     * JSSE sets its TLS classes up once per JVM, reading EC parameters from the first provider;
     * Robolectric's Conscrypt provider can't give those, so the set-up runs without it.
     */
    static void initJsse(SSLContext context) throws IOException {
        Provider[] providers = Security.getProviders();
        for (Provider provider : providers) {
            if (provider.getName().startsWith("Conscrypt")) {
                Security.removeProvider(provider.getName());
            }
        }
        try {
            context.getSocketFactory().createSocket().close();
        } finally {
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].getName().startsWith("Conscrypt")) {
                    Security.insertProviderAt(providers[i], i + 1);
                }
            }
        }
    }

    /**
     * Points the SDK's hosts (*.portal-one/two/three.example, the camera cloud's
     * *.camera-vendor.example) at this server through the JVM's
     * default proxy, and trusts its certificate; other hosts (other tests' servers) go direct.
     */
    private void route() {
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost() == null ? "" : uri.getHost();
                return Collections.singletonList(host.matches(".*\\.(portal-(one|two|three)|camera-vendor)\\.example")
                        ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /**
     * The app hands its resource ids to the SDK (AppConfig); these tests read no resources, so
     * every id is 0.
     */
    private static ResourceEntry noResources() {
        ClassLoader loader = SdkTestServer.class.getClassLoader();
        InvocationHandler zero = (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null;
        InvocationHandler sets = (proxy, method, args) -> method.getReturnType().isInterface()
                ? java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[]{method.getReturnType()}, zero)
                : null;
        return (ResourceEntry) java.lang.reflect.Proxy.newProxyInstance(loader,
                new Class<?>[]{ResourceEntry.class}, sets);
    }

    /** The app's device card handlers are not part of these tests. */
    private static final class NoDeviceHandlers implements DeviceHandler.DeviceHandlerFactory<Object> {
        @Override
        public DeviceHandler<Object> createHandler(AccountManager account) {
            return new DeviceHandler<Object>() {
                @Override public void resetState() { }
                @Override public Object getDeviceHandler(Device2 device, Activity activity) { return null; }
                @Override public void refreshState() { }
            };
        }
    }

    /** No battery-powered (Tend) cameras in these tests. */
    private static final class NoTend implements TendService {
        @Override public void initialize(android.content.Context context) { }
        @Override public Object fetchDeviceStatus(String deviceId, Continuation continuation) {
            throw new UnsupportedOperationException("no Tend device in this test");
        }
        @Override public Object fetchDeviceInfo(String deviceId, Continuation continuation) {
            throw new UnsupportedOperationException("no Tend device in this test");
        }
    }
}
