package com.veldetro.myq.features.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.common.WebViewFragmentActivity;
import com.veldetro.network.framework.model.partnerservice.PartnerDetails;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.UserProfile;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * Linking a partner service: the works-with tab lists the partners the tests' own server offers,
 * a partner's card opens its detail screen, and Link opens the partner's sign-in page that the
 * server hands out.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PartnerLinkingTest {

    /** The home screen's place for the tab (the app's signed-in base activity). */
    public static class Host extends SessionActivity {
    }

    private static final String PARTNERS = "{\"Partners\":["
            + partner(7, "Smart Speaker", false) + "," + partner(8, "Car Connect", true) + "]}";

    private static String partner(int id, String name, boolean paired) {
        return "{\"PartnerId\":" + id + ",\"PartnerName\":\"" + name + "\",\"IsConnectProvider\":true,"
                + "\"IsPairedWithCurrentUser\":" + paired + ",\"CardDescription\":\"Works with " + name + "\","
                + "\"LongDescription\":\"Open your garage by voice. Ask it to close the door.\","
                + "\"GooglePlayAppUri\":\"https://play.google.com/store/apps/details?id=example.partner" + id + "\"}";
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
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
        cloud.answer("/connect/token", new MockResponse().setBody(
                "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
        cloud.answer("/api/v5/partners", new MockResponse().setBody(PARTNERS));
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

    /** The next screen of the given class that the activity starts (the sign-in screen may come first). */
    private static Intent started(android.app.Activity from, Class<?> screen) throws InterruptedException {
        return await(() -> {
            Intent next;
            while ((next = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    return next;
                }
            }
            return null;
        });
    }

    /** Shows the works-with tab and taps the first partner's card. */
    private Intent openFirstPartner() throws InterruptedException {
        Host home = Robolectric.buildActivity(Host.class).setup().get();
        home.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PartnerLinkingFragment(), "works_with").commitNow();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        View card = await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildAt(0);
        });
        assertEquals(2, list.getAdapter().getItemCount());
        card.findViewById(R.id.partner_card).performClick();
        return started(home, PartnerDetailActivity.class);
    }

    @Test
    public void aListedPartnerIsLinkedThroughTheSignInPageTheServerGives() throws Exception {
        cloud.answer("/api/v5/partners/7/link", new MockResponse()
                .setBody("{\"AuthenticationUrl\":\"https://link.partner.example/authorize?state=7\"}"));

        Intent detail = openFirstPartner();
        assertEquals(PartnerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Smart Speaker", ((PartnerDetails) detail.getSerializableExtra("thisPartner")).getPartnerName());

        PartnerDetailActivity screen = Robolectric.buildActivity(PartnerDetailActivity.class, detail).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View link = screen.findViewById(R.id.leftAction);
        assertEquals(screen.getString(R.string.Link), ((android.widget.TextView) link).getText().toString());
        link.performClick();

        Intent signIn = started(screen, WebViewFragmentActivity.class);
        assertEquals("https://link.partner.example/authorize?state=7", signIn.getStringExtra("web_view_url"));
    }

    @Test
    public void aPairedPartnerOffersUnlinkAndNoSignIn() throws Exception {
        Intent detail = openFirstPartner();
        PartnerDetails paired = ((PartnerDetails) detail.getSerializableExtra("thisPartner"));
        paired.setPairedWithCurrentUser(true);
        detail.putExtra("thisPartner", paired);

        PartnerDetailActivity screen = Robolectric.buildActivity(PartnerDetailActivity.class, detail).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.Unlink),
                ((android.widget.TextView) screen.findViewById(R.id.leftAction)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.colored_status_bar).getVisibility());
        assertNull(cloud.find("GET", "/link"));
    }

    /** The Amazon Key partner, for an account in the USA with a garage door opener and no key yet. */
    @Test
    public void theKeyPartnerOffersInGarageDeliveryToAnEligibleAccount() throws Exception {
        MyQTools.getAccountManager().setProfile(new UserProfile("Olive", "Owner", "", "en", "olive@example.com",
                "", "user-1", new UserProfile.Address("", "", "", "", "", new UserProfile.Address.Country("USA", "United States", false), ""),
                new myq.sdk.data.model.TimeZoneInfo(), false, false, "", true, true, UserProfile.IdentityProvider.MYQ));
        cloud.answer("/api/v5/partners", new MockResponse().setBody("{\"Partners\":["
                + partner(9, "Amazon Key", false) + "," + partner(8, "Car Connect", true) + "]}"));
        cloud.answer("/api/v6.0/Accounts/acc-1/Devices", new MockResponse().setBody("{\"items\":[{\"serial_number\":\"GW0001\","
                + "\"device_family\":\"garagedoor\",\"device_platform\":\"myq\",\"device_type\":\"wifigaragedooropener\","
                + "\"name\":\"Garage\",\"state\":{\"door_state\":\"closed\",\"online\":true}}]}"));
        cloud.answer("/Delivery/Partners/Locations", new MockResponse().setBody("{\"delivery_locations\":[]}"));

        PartnerDetailActivity screen = Robolectric.buildActivity(PartnerDetailActivity.class, openFirstPartner()).setup().get();

        android.widget.TextView offer = await(() -> {
            androidx.fragment.app.Fragment promo = screen.getSupportFragmentManager().findFragmentByTag("works_with_myq_promo");
            android.widget.TextView button = promo == null || promo.getView() == null ? null : promo.getView().findViewById(R.id.button_prime_member);
            // The offer is bound once the promo's configuration, loaded off the main thread, arrives.
            return button != null && button.getVisibility() == View.VISIBLE && button.length() > 0 ? button : null;
        });
        assertEquals(screen.getString(R.string.prime_member_button), offer.getText().toString());
        assertNotNull(cloud.find("GET", "/Delivery/Partners/Locations"));
    }
}
