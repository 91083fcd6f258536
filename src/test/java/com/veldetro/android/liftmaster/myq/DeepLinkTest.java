package com.veldetro.android.liftmaster.myq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.login.SignInTest;
import com.veldetro.myq.features.splashscreen.SplashActivity;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;


import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import okhttp3.mockwebserver.MockResponse;

/**
 * A link the launcher receives: the manifest hands it to the splash screen, which keeps it; after
 * sign-in the home screen opens on the page the link names.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeepLinkTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        SdkTestServer cloud = SdkTestServer.start(app);
        cloud.answer("/connect/token", new MockResponse().setBody(
                "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
        SignInTest.answerStoredAccount(cloud::answer);
        NetworkHelper.getInstance().onAvailable(null);
        HomeScreen.useApplication(app);
        // Terms consented and a session stored by an earlier start.
        MyQTools.getPreferenceHelper().setConsentToTermsVersion(AppConfig.INSTANCE.getVersionName());
        SignInTest.storedSession();
    }

    /** Opens the link as the browser would, then the sign-in screen the splash opens; the screen that follows. */
    private Intent openedAfterSignIn(String link) throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        Robolectric.buildActivity(SplashActivity.class, view).setup();
        Intent login = SignInTest.awaitStart(app);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Robolectric.buildActivity(LoginActivity.class, login).setup();
        Intent next = SignInTest.awaitStart(app);
        assertNotNull("nothing opened", next);
        assertEquals(HomeTabsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aLinkOpensItsPageAfterSignIn() throws Exception {
        Intent home = openedAfterSignIn("https://links.garage-app.example/whatsNew");
        assertTrue(home.getBooleanExtra("navigate_to_whats_new_page", false));
    }
}
