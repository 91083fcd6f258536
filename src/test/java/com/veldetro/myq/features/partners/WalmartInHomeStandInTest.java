package com.veldetro.myq.features.partners;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * Walmart InHome from the home's Works-with tab against the stand-in cloud: the home's door makes
 * the account eligible, and the free trial opens the partner's delivery set-up page, signed with
 * the token the sign-in service exchanges for it.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WalmartInHomeStandInTest {

    @Test
    public void theFreeTrialOpensTheDeliverySetUpPage() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        PartnerDetailActivity partner = WorksWithTab.openPartner(home, "Walmart InHome");

        View trial = WorksWithTab.shown(partner, "works_with_myq_inhome_promo", R.id.in_home_promo_btn_free_trial);
        trial.performClick();
        SetupDeviceActivity linking = Robolectric.buildActivity(SetupDeviceActivity.class,
                HomeScreen.awaitStarted(partner, SetupDeviceActivity.class)).setup().get();

        WebView[] page = {null};
        HomeScreen.await("the delivery set-up page", () -> {
            Fragment screen = linking.getSupportFragmentManager().findFragmentByTag("in_home_linking");
            page[0] = screen == null || screen.getView() == null ? null : screen.getView().findViewById(R.id.fragment_webview_webview);
            return page[0] != null && shadowOf(page[0]).getLastLoadedUrl() != null;
        }, 10);
        String url = shadowOf(page[0]).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/deliverysetup?source=trialuser"));
        assertTrue(shadowOf(page[0]).getLastAdditionalHttpHeaders().toString(),
                shadowOf(page[0]).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer "));
    }
}
