package com.veldetro.myq.features.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.common.WebViewFragmentActivity;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.splashscreen.SplashActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * The terms screen of a first start against the stand-in cloud: its Terms of use and Privacy policy
 * links open, in the app's web view, the pages the cloud names for them.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TermsLinksStandInCloudTest {

    /** Taps the link and returns the page the web view screen it opens loads. */
    private static String open(ConsentToTermsActivity terms, int link) throws Exception {
        terms.findViewById(link).performClick();
        Intent page = HomeScreen.awaitStarted(terms, WebViewFragmentActivity.class);
        WebViewFragmentActivity web = Robolectric.buildActivity(WebViewFragmentActivity.class, page).setup().get();
        HomeScreen.await("the page", () -> webView(web) != null && shadowOf(webView(web)).getLastLoadedUrl() != null, 10);
        return shadowOf(webView(web)).getLastLoadedUrl();
    }

    private static WebView webView(WebViewFragmentActivity web) {
        return web.getWindow().getDecorView().findViewById(R.id.fragment_webview_webview);
    }

    @Test
    public void theTermsLinksOpenTheirPages() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ConsentToTermsActivity terms = Robolectric.buildActivity(ConsentToTermsActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();

        assertEquals("https://www.garage-app.example/legal/terms-of-use", open(terms, R.id.consent_terms_link));
        assertEquals("https://www.garage-app.example/privacy-policy", open(terms, R.id.consent_privacy_link));
    }
}
