package com.veldetro.myq.features.multiuser.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel;
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel.SendStatus;
import com.veldetro.myq.features.multiuser.invitation.one_time_pass.OneTimePassFragment;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.invitation.access_type.AccessWindow;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * Inviting a guest: the invite sequence opened as the Users tab opens it, its shared view model
 * filled as the screens fill it, and the invitation sent to the tests' own server; a one-time
 * guest pass shared from the sequence's pass screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InviteGuestTest {

    /** The host the sequence sheet needs (the app's base activity). */
    public static class Host extends BaseActivity {
    }

    private SdkTestServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = SdkTestServer.start(ApplicationProvider.getApplicationContext());
        MyQTools.getAccountManager().setProfile(new UserProfile("Olive", "Owner", "", "en", "olive@example.com",
                "", "user-1", new UserProfile.Address(), new myq.sdk.data.model.TimeZoneInfo(), false, false, "",
                true, true, UserProfile.IdentityProvider.MYQ));
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "user-1", new Account.MaxUsers(5, 1), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        // The phone is online (the connectivity callback the app registers).
        NetworkHelper.getInstance().onAvailable(null);
    }

    private GuestDetailsViewModel openInviteSequence() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ScreenSequenceDialogFragment sheet = ScreenSequenceDialogFragment.newInstance(
                ScreenSequenceDialogFragment.SupportedSequence.InviterEntry.INSTANCE, null);
        sheet.show(host.getSupportFragmentManager(), "invite");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return sheet.getInviteGuestViewModel();
    }

    private static SendStatus send(GuestDetailsViewModel invite, String name, String email) throws InterruptedException {
        AtomicReference<SendStatus> status = new AtomicReference<>();
        invite.getSendStateLive().observeForever(status::set);
        invite.setFirstName(name);
        invite.setEmail(email);
        invite.setConfirmEmail(email);
        invite.setUserRole(AccountRole.RoleType.Guest);
        invite.setStep(GuestDetailsViewModel.Step.SEND_INVITE);
        invite.submitStep();
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (status.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no send result", status.get());
        return status.get();
    }

    @Test
    public void aGuestInvitedThroughTheSequenceReachesTheServer() throws Exception {
        cloud.answer("/accounts/acc-1/invitations", new MockResponse().setResponseCode(201).setBody("{\"id\":\"inv-1\","
                + "\"account_id\":\"acc-1\",\"account_name\":\"Home\",\"inviter_first_name\":\"Olive\","
                + "\"inviter_email\":\"olive@example.com\",\"name\":\"Gail\",\"email\":\"gail@example.com\","
                + "\"role\":\"guest\",\"expiration_date\":\"2027-01-01T00:00:00.000Z\",\"access_schedules\":[]}"));

        SendStatus status = send(openInviteSequence(), "Gail", "gail@example.com");

        assertTrue(String.valueOf(status), status instanceof SendStatus.SendSuccess);
        RecordedRequest sent = cloud.find("POST", "/accounts/acc-1/invitations");
        assertNotNull("invitation sent", sent);
        String body = sent.getBody().readUtf8();
        assertTrue(body, body.contains("gail@example.com"));
        assertTrue(body, body.contains("Gail"));
    }

    @Test
    public void aGuestInvitedTwiceGetsTheAlreadyInvitedMessage() throws Exception {
        cloud.answer("/accounts/acc-1/invitations", new MockResponse().setResponseCode(400)
                .setBody("{\"code\":\"400.122\",\"description\":\"Guest is already invited\"}"));

        SendStatus status = send(openInviteSequence(), "Gail", "gail@example.com");

        assertTrue(String.valueOf(status), status instanceof SendStatus.SendError);
        assertEquals(R.string.send_invite_error_guest_or_invite_already_exists_with_the_specified_email_title,
                ((SendStatus.SendError) status).getTitleRes());
    }

    @Test
    public void anUnknownRefusalGetsTheCannotSendMessage() throws Exception {
        cloud.answer("/accounts/acc-1/invitations", new MockResponse().setResponseCode(500)
                .setBody("{\"code\":\"500.1\",\"description\":\"Service unavailable\"}"));

        SendStatus status = send(openInviteSequence(), "Gail", "gail@example.com");

        assertTrue(String.valueOf(status), status instanceof SendStatus.SendError);
        assertEquals(R.string.error_message_cannot_send_invite, ((SendStatus.SendError) status).getMessageRes());
    }

    @Test
    public void aOneTimePassIsSharedWithItsIcon() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ScreenSequenceDialogFragment sheet = ScreenSequenceDialogFragment.newInstance(
                ScreenSequenceDialogFragment.SupportedSequence.InviterEntry.INSTANCE, null);
        sheet.show(host.getSupportFragmentManager(), "invite");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // What the pass screens chose: a one-time pass for Gail, for the next hour.
        GuestDetailsViewModel invite = sheet.getInviteGuestViewModel();
        invite.setFirstName("Gail");
        invite.setAccessType(new AccessWindow.DateRangeAccess.FixedDateRange(new myq.sdk.data.model.TimeZoneInfo(),
                new Date(), new Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)), java.util.Calendar.getInstance()));
        // The PIN screen hands a one-time guest on to the pass screen.
        sheet.pushFragment(new OneTimePassFragment());
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        sheet.requireView().findViewById(R.id.create_one_time_pass_btn_share).performClick();

        Intent chooser = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("shared a guest pass"));
        Uri icon = share.getClipData().getItemAt(0).getUri();
        assertEquals("com.veldetro.android.liftmaster.myq.fileProvider", icon.getAuthority());
        // The receiving app finds the pass icon behind the address.
        try (Cursor file = host.getContentResolver().query(icon, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertTrue("icon size", file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }
}
