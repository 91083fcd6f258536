package com.veldetro.myq.features.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Amazon Key from the home's Works-with tab against the stand-in cloud: the account is eligible,
 * "I'm a Member" reads the key's content and, without the partner's app on the phone, opens the
 * key's linking page with the code the cloud authorises and the state the app sent (the user's id).
 * Analytics counts the tap as the key's promo step, not as a completed linking.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AmazonKeyMemberStandInTest {

    @Test
    public void iAmAMemberOpensTheKeysLinkingPage() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        PartnerDetailActivity partner = WorksWithTab.openPartner(home, "Amazon Key");

        TextView member = WorksWithTab.shown(partner, "works_with_myq_promo", R.id.button_prime_member);
        assertEquals(partner.getString(R.string.prime_member_button), member.getText().toString());
        assertEquals(0, keyEvents("amazon_key_promo"));
        member.performClick();
        HomeScreen.await("the promo step tracked", () -> keyEvents("amazon_key_promo") > 0, 5);
        assertEquals(0, keyEvents("amazon_key_complete"));

        WebView page = WorksWithTab.shown(partner, "setup_amazon_key_linking", R.id.fragment_webview_webview);
        HomeScreen.await("the linking page", () -> shadowOf(page).getLastLoadedUrl() != null, 10);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(partner.getString(R.string.myQKeySetupUrl) + "?code="));
        assertEquals("user-1", Uri.parse(url).getQueryParameter("state"));
    }

    /** How many times Tealium tracked the event. */
    private static long keyEvents(String name) {
        return ShadowLog.getLogsForTag("Tealium").stream()
                .filter(log -> log.msg.startsWith("Tealium: track ") && log.msg.contains("tealium_event=" + name + ","))
                .count();
    }
}
