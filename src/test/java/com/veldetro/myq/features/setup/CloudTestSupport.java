package com.veldetro.myq.features.setup;

import static com.veldetro.myq.features.setup.SetupTestSupport.await;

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
 * The setup-flow tests' cloud: the SDK tests' local server (myq.sdk.SdkTestServer), which the
 * SDK's hosts reach, and a signed-in account on it.
 */
public final class CloudTestSupport {

    private CloudTestSupport() {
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
        // A refresh that the previous test's sign-out started may still answer (refused) first:
        // its answer ends the first attempt, so a second one is made.
        for (int attempt = 0; attempt < 2 && !(result.get() instanceof ApiResult.Success); attempt++) {
            result.set(null);
            ApiRegistry.createAuthApi().verifyCredentials("", "", result::set);
            await(() -> result.get() != null);
        }
        if (!(result.get() instanceof ApiResult.Success)) {
            ApiResult<AuthOutcome, ?> failure = result.get();
            throw new AssertionError("sign-in failed: " + (failure instanceof ApiResult.Failure
                    ? failure.getClass().getSimpleName() + "/" + ((ApiResult.Failure<AuthOutcome>) failure).getErrorType().getClass().getSimpleName()
                    : String.valueOf(failure)) + "; token request reached the cloud: " + (cloud.find("POST", "/connect/token") != null)
                    + "; refresh token kept: " + MyQTools.getOAuthManager().hasRefreshToken());
        }
    }

}
