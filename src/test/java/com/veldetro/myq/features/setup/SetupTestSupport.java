package com.veldetro.myq.features.setup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.test.core.app.ApplicationProvider;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import myq.sdk.ApiRegistry;
import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Account;
import myq.sdk.external.api.auth.model.AuthOutcome;
import myq.sdk.external.api.model.ApiResult;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Shared setup of the setup-flow tests: the app (and with it the SDK) as the application class
 * starts it, and the SDK tests' local cloud (myq.sdk.SdkTestServer), which the SDK's hosts reach.
 */
public final class SetupTestSupport {

    private SetupTestSupport() {
    }

    /** The application; the application class (MyQApplication) has started the SDK. */
    public static Application startSdk() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The tests' cloud: answers set per path part; anything else gets 404. */
    public static final class Cloud {
        private final SdkTestServer server;

        private Cloud(SdkTestServer server) {
            this.server = server;
        }

        public void answer(String pathPart, MockResponse response) {
            server.answer(pathPart, response);
        }

        public RecordedRequest find(String method, String pathPart) {
            return server.find(method, pathPart);
        }
    }

    /** The cloud, emptied for each test. */
    public static Cloud cloud() throws Exception {
        return new Cloud(SdkTestServer.start(ApplicationProvider.getApplicationContext()));
    }

    /** Signs in to the tests' cloud with a stored refresh token, on account "acc-1". */
    public static void signIn(Cloud cloud) throws Exception {
        cloud.answer("/connect/token", new MockResponse().setBody(
                "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "", new Account.MaxUsers(0, 0), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        MyQTools.getOAuthManager().setAccessToken("");
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
        AtomicReference<ApiResult<AuthOutcome, ?>> result = new AtomicReference<>();
        ApiRegistry.createAuthApi().verifyCredentials("", "", result::set);
        if (!await(() -> result.get() != null) || !(result.get() instanceof ApiResult.Success)) {
            ApiResult<AuthOutcome, ?> failure = result.get();
            throw new AssertionError("sign-in failed: " + (failure instanceof ApiResult.Failure
                    ? ((ApiResult.Failure<AuthOutcome>) failure).getErrorType().getMessage() : String.valueOf(failure)));
        }
    }

    /** Runs the main looper until the live data holds a value (network answers arrive on other threads). */
    public static <T> T await(LiveData<T> data) throws InterruptedException {
        for (int i = 0; i < 500 && data.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (data.getValue() == null) {
                Thread.sleep(10);
            }
        }
        return data.getValue();
    }

    /** Runs the main looper until the condition holds or about five seconds pass. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                Thread.sleep(10);
            }
        }
        return condition.getAsBoolean();
    }
}
