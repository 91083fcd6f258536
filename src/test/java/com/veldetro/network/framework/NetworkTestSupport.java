package com.veldetro.network.framework;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.veldetro.network.framework.network.GenericNetworkResponse;

import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Builds the framework's ServiceProvider against a test's own local server, with a session whose
 * token refresh the test controls.
 */
final class NetworkTestSupport {

    private NetworkTestSupport() {
    }

    static ServiceProvider client(MockWebServer server, Session session) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("BrandId", "2");
        ServiceConfig config = new ServiceConfig.ServiceConfigBuilder(server.url("/").toString(), false)
                .setHeaders(headers)
                .build();
        return ClientFactory.createSecureClient(config, session, new NoOpLogger());
    }

    /**
     * Answers with the access token it holds. A refresh (addListener) replaces it with the next
     * token and reports the refresh to the listener.
     */
    static final class TestSession implements Session {
        volatile String accessToken;
        final String refreshedToken;
        int refreshes;

        TestSession(String accessToken, String refreshedToken) {
            this.accessToken = accessToken;
            this.refreshedToken = refreshedToken;
        }

        @Override public void addListener(SessionListener listener) {
            refreshes++;
            accessToken = refreshedToken;
            listener.onSessionFailed();
        }
        @Override public void connect() { }
        @Override public boolean isConnected() { return true; }
        @Override public boolean isAuthenticated() { return true; }
        @Override public String getToken() { return "refresh-token"; }
        @Override public boolean isExpired() { return false; }
        @Override public String getUserId() { return "user"; }
        @Override public String getHost() { return accessToken; }
        @Override public String getRegion() { return ""; }
        @Override public void refresh() { accessToken = ""; }
        @Override public void logout() { }
        @Override public void clearSession() { }
        @Override public void reset() { }
    }

    /**
     * Keeps what the service reports; the framework delivers on the main looper.
     */
    static final class Result<T> extends RequestCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        GenericNetworkResponse<T> response;
        Throwable error;

        @Override public void onSuccess(GenericNetworkResponse<T> response) {
            this.response = response;
            done.countDown();
        }

        @Override public void onError(Throwable error) {
            this.error = error;
            done.countDown();
        }

        Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15_000;
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                assertTrue("no answer from the service", System.currentTimeMillis() < end);
            }
            return this;
        }
    }
}
