package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.amazonkey.AmazonKeyAuthActivity;
import com.veldetro.myq.features.dealer.FindDealerViewModel;
import com.veldetro.myq.features.gdpr.GDPRConsentActivity;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.SupportedSequence;
import com.veldetro.myq.features.places.HomeScreen;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.DealerRecord;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.v6.AccountMyDealerV6;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Account screens whose layouts the code reads: My dealer, a dealer saved (with the success dialog),
 * the privacy consent, the key-partner authorisation and the sign-up form, each opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountScreensTest {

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
        NetworkHelper.getInstance().onAvailable(null);
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
        cloud.answer("/connect/token", new MockResponse().setBody(
                "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no " + what, condition.getAsBoolean());
    }

    private static <A extends Activity> A open(Class<A> activity, Intent intent) {
        A screen = Robolectric.buildActivity(activity, intent.setClass(ApplicationProvider.getApplicationContext(), activity))
                .setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Fragment accountPage(String tag) {
        UserAccountActivity hub = open(UserAccountActivity.class, new Intent().putExtra("requested_fragment", tag));
        Fragment page = hub.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", page);
        return page;
    }

    @Test
    public void myDealerShowsTheAccountsDealer() throws Exception {
        cloud.answer("/accounts/acc-1/dealer", new MockResponse().setBody(
                "{\"dealer_id\":\"d-1\",\"name\":\"Door Pros\",\"phone\":\"555-0100\"}"));

        Fragment page = accountPage("my_dealer");

        TextView title = page.requireView().findViewById(R.id.view_dealer_sticker_title);
        await("dealer shown", () -> "Door Pros".contentEquals(title.getText()));
    }

    @Test
    public void aDealerWithoutAPhoneIsShownWithoutACrash() throws Exception {
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        cloud.answer("/accounts/acc-1/dealer", new MockResponse().setBody(
                "{\"dealer_id\":\"d-1\",\"name\":\"Door Pros\",\"phone\":\"\"}"));

        Fragment page = accountPage("my_dealer");

        TextView title = page.requireView().findViewById(R.id.view_dealer_sticker_title);
        await("dealer shown", () -> "Door Pros".contentEquals(title.getText()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(thrown.toString(), thrown.isEmpty());
    }

    @Test
    public void aPolicyAcceptedWithoutConsentShowsWhatItIsNeededFor() {
        AppCompatActivity consent = open(GDPRConsentActivity.class, new Intent());
        Fragment policy = consent.getSupportFragmentManager().findFragmentByTag("GDPRPolicyUpdateFragment");

        policy.requireView().findViewById(R.id.button_gdpr_give_consent).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment required = consent.getSupportFragmentManager().findFragmentByTag("GDPRRequiresConsentSignupFragment");
        assertNotNull("requires-consent screen shown", required);
        assertEquals(consent.getString(R.string.gdpr_requirement_bullet_header1_new),
                ((TextView) required.requireView().findViewById(R.id.text_bullet_list_header1)).getText().toString());
        required.requireView().findViewById(R.id.button_requires_consent_return).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(policy.isVisible());
    }

    /** The host the sequence sheet needs (the app's base activity). */
    public static class Host extends SessionActivity {
    }

    @Test
    public void aSavedDealerIsConfirmedByTheSuccessDialog() throws Exception {
        cloud.answer("/accounts/acc-1/dealer", new MockResponse().setBody(
                "{\"dealer_id\":\"d-1\",\"name\":\"Door Pros\",\"phone\":\"555-0100\"}"));
        ActivityController<Host> screen = Robolectric.buildActivity(Host.class,
                new Intent(ApplicationProvider.getApplicationContext(), Host.class)).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Host host = screen.get();
        // The dealer search's pick opens this sequence on the chosen dealer.
        ScreenSequenceDialogFragment sheet = ScreenSequenceDialogFragment.newInstance(new SupportedSequence.DealerDetailEntry(
                FindDealerViewModel.FlowType.ADD, new DealerRecord(new AccountMyDealerV6("d-1", "Door Pros", "555-0100", "", "", ""))), null);
        sheet.show(host.getSupportFragmentManager(), "dealer");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        sheet.requireView().findViewById(R.id.view_dealer_save).performClick();

        await("dealer saved", () -> host.getSupportFragmentManager().findFragmentByTag("dealer_added") != null);
        assertNotNull(cloud.find("POST", "/accounts/acc-1/dealer"));
        DialogFragment success = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dealer_added");
        assertEquals(host.getString(R.string.find_dealer_dealer_added),
                ((TextView) success.requireView().findViewById(R.id.TITLE)).getText().toString());
        // The icon's animation runs as the dialog is drawn; when it ends the dialog and the sequence
        // close, also when the user has left the app meanwhile.
        success.requireView().draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        screen.pause().saveInstanceState(new Bundle()).stop();
        HomeScreen.await("the dialog closed", () -> !success.isAdded(), 10);
        screen.start().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
    }

    /** A short screen, on which the terms need scrolling to their end. */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void theKeyPartnerIsAuthorisedOnceTheTermsAreRead() throws Exception {
        // The extras DeepLinkNavigator puts on the partner's OAuth link.
        AmazonKeyAuthActivity auth = open(AmazonKeyAuthActivity.class, new Intent()
                .putExtra("response_type", "code").putExtra("client_id", "partner-1").putExtra("scope", "key")
                .putExtra("redirect_uri", "https://partner.example/return").putExtra("state", "s-1"));
        TextView email = auth.findViewById(R.id.information_about_you_email).findViewById(R.id.text_bullet_item);
        assertEquals(auth.getString(R.string.amazon_auth_email_or_username), email.getText().toString());

        Button next = auth.findViewById(R.id.button_next);
        next.performClick();
        // Next scrolls the terms to their end (a smooth scroll); the next frame tells the scroll
        // listeners (ViewRootImpl's draw, which Robolectric does not run).
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ReflectionHelpers.callInstanceMethod(next.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(auth.getString(R.string.Allow), next.getText().toString());
        next.performClick();

        await("authorisation request", () -> cloud.find("GET", "/OAuth2/Auth") != null);
        RecordedRequest sent = cloud.find("GET", "/OAuth2/Auth");
        assertTrue(sent.getPath(), sent.getPath().contains("partner-1"));
    }

    @Test
    public void aSignUpWithoutALastNameAsksForBothNames() throws Exception {
        cloud.answer("/countries", new MockResponse().setBody("{\"countries\":[{\"code\":\"US\",\"name\":\"United States\"}]}"));
        AccountSignUpActivity signUp = open(AccountSignUpActivity.class, new Intent());
        ListView countries = signUp.findViewById(R.id.list_searchable);
        await("countries", () -> countries.getCount() > 0);
        countries.performItemClick(null, 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment form = signUp.getSupportFragmentManager().findFragmentByTag("account_create");
        ((TextView) form.requireView().findViewById(R.id.fragment_account_create_email_edittext)).setText("new@example.com");
        ((TextView) form.requireView().findViewById(R.id.fragment_account_create_firstname_edittext)).setText("Nina");
        form.requireView().findViewById(R.id.button_accept_signup).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please enter your first and last name.", message.getText().toString());
    }
}
