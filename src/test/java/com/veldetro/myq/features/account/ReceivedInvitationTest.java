package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import myq.sdk.ApiRegistry;
import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.Invitation;
import myq.sdk.external.api.invitation.model.InvitationStatus;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * A received invitation that the inviter revoked is reported as revoked when it is accepted (the
 * list, accept and decline run against the stand-in cloud: ReceivedInvitationStandInCloudTest).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReceivedInvitationTest {

    private static final Invitation INVITATION = new Invitation("inv-9", "acc-2", "Dana's home",
            new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7)), AccountRole.RoleType.Guest,
            Collections.emptyList(), "Dana", "Doe");

    private SdkTestServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = SdkTestServer.start(ApplicationProvider.getApplicationContext());
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "", new Account.MaxUsers(0, 0), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
        cloud.answer("/connect/token", new MockResponse().setBody(
                "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
        // The phone is online (the connectivity callback the app registers).
        NetworkHelper.getInstance().onAvailable(null);
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        T answer = value.get();
        while (answer == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            answer = value.get();
        }
        assertNotNull("no answer", answer);
        return answer;
    }

    /** The invitation screen's view model, built as InvitationDetailsFragment builds it. */
    private static InvitationViewModel invitationScreen() {
        return new InvitationViewModelFactory("inv-9", ApiRegistry.invitationApi, ApiRegistry.accountApi,
                ApiRegistry.trackerApi).create(InvitationViewModel.class);
    }

    @Test
    public void anInvitationTheInviterRevokedIsReportedAsRevoked() throws Exception {
        cloud.answer("/my/accountInvitations/inv-9", new MockResponse().setResponseCode(404)
                .setBody("{\"code\":\"404.120\",\"description\":\"Invitation was revoked\"}"));
        InvitationViewModel accept = invitationScreen();

        accept.acceptInvitation(INVITATION);

        InvitationStatus status = await(() -> accept.getAcceptError().getValue());
        assertEquals("error_invitation_has_been_revoked_by_inviter",
                ((InvitationStatus.InvitationStatusFailure) status).getCode());
    }
}
