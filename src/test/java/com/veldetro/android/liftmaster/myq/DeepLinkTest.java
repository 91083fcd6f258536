package com.veldetro.android.liftmaster.myq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.kochava.base.Deeplink;
import com.veldetro.myq.features.login.AppLaunchRouter;
import com.veldetro.myq.features.splashscreen.SplashActivity;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.myq.model.DeepLinkParams;

import java.lang.reflect.Field;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import myq.sdk.common.misc.MyQTools;

/**
 * A deep link the launcher receives: the splash screen keeps only allow-listed paths, and after
 * sign-in the launch router opens the home screen on the page the link names.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private final AppLaunchRouter router = new AppLaunchRouter(DeepLinkNavigator.getInstance());

    private DeepLinkParams processAtSplash(String destination) throws Exception {
        // The SDK keeps the application of the JVM's first test (the app has only one): point it
        // at this test's, where the navigator's starts are recorded.
        Field application = MyQTools.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(null, ApplicationProvider.getApplicationContext());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        DeepLinkParams launchInfo = AppState.getAppLaunchInfo();
        launchInfo.clear();
        splash.onDeeplinkProcessed(new Deeplink(destination));
        return launchInfo;
    }

    @Test
    public void anAllowedLinkOpensItsPageOnTheHomeScreen() throws Exception {
        DeepLinkParams launchInfo = processAtSplash("https://links.garage-app.example/whatsNew");
        assertTrue(launchInfo.isWhatsNewPath());

        assertTrue(router.routeAppLaunch(launchInfo));

        Intent home = shadowOf(MyQTools.getApplication()).getNextStartedActivity();
        assertEquals(HomeTabsActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("navigate_to_whats_new_page", false));
        // The link is used once.
        assertFalse(launchInfo.isWhatsNewPath());
    }

    @Test
    public void aLinkOutsideTheAllowListIsDropped() throws Exception {
        DeepLinkParams launchInfo = processAtSplash("https://links.garage-app.example/account/remove");
        assertEquals("", launchInfo.getEncodedPath());

        assertFalse(router.routeAppLaunch(launchInfo));
        assertNull(shadowOf(MyQTools.getApplication()).getNextStartedActivity());
    }
}
