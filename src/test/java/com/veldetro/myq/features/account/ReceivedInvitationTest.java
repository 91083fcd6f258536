package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * Received invitations: the account screen lists those the cloud holds, and one is accepted from
 * the list. A received invitation: accepting or declining it reaches the tests' own server, and an
 * invitation the inviter revoked is reported as revoked.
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
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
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
    public void acceptingAndDecliningReachTheServer() throws Exception {
        cloud.answer("/my/accountInvitations/inv-9", new MockResponse().setResponseCode(204));
        InvitationViewModel accept = invitationScreen();
        accept.getLoading().observeForever(loading -> { });

        accept.acceptInvitation(INVITATION);
        assertNotNull(await(() -> cloud.find("PUT", "/my/accountInvitations/inv-9/accept")));

        invitationScreen().denyInvitation(INVITATION);
        assertNotNull(await(() -> cloud.find("DELETE", "/my/accountInvitations/inv-9")));
    }

    private static String received(String id, String home, String inviter) {
        return "{\"id\":\"" + id + "\",\"account_id\":\"acc-" + id + "\",\"account_name\":\"" + home + "\","
                + "\"role\":\"guest\",\"inviter_first_name\":\"" + inviter + "\",\"inviter_last_name\":\"Doe\","
                + "\"expiration_date\":\"2099-01-01T00:00:00.000Z\",\"access_schedules\":[]}";
    }

    @Test
    public void theAccountScreenListsReceivedInvitationsAndOneIsAccepted() throws Exception {
        cloud.answer("/my/accountInvitations", new MockResponse().setBody("{\"my_account_invitations\":["
                + received("inv-7", "Lake house", "Lee") + "," + received("inv-8", "Dana's home", "Dana") + "]}"));
        cloud.answer("/my/accountInvitations/inv-8", new MockResponse().setResponseCode(204));
        MyQTools.getOAuthManager().setAccessToken("access-1");

        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), UserAccountActivity.class)
                        .putExtra("requested_fragment", "invitations")).setup().get();
        RecyclerView list = account.findViewById(R.id.invitations_recycler_invite_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 ? list : null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_title);
            if ("Dana's home".contentEquals(title.getText())) row = list.getChildAt(i);
        }
        assertNotNull("Dana's invitation listed", row);

        row.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment details = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("invitations")
                .getChildFragmentManager().getFragments().get(0);
        details.requireDialog().findViewById(R.id.invitation_details_btn_accept).performClick();

        assertNotNull(await(() -> cloud.find("PUT", "/my/accountInvitations/inv-8/accept")));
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
