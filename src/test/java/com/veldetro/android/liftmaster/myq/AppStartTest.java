package com.veldetro.android.liftmaster.myq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.kochava.base.Tracker;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.splashscreen.SplashActivity;
import com.veldetro.myq.features.startup.ConsentToTermsActivity;
import com.veldetro.myq.features.startup.StartupWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import myq.sdk.common.misc.MyQTools;

/**
 * The app's start as the launcher runs it: the manifest's application class, the splash screen,
 * the terms consent of a first start, then the sign-in screen with the consent banner.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartAsksForConsentThenOpensSignIn() {
        assertEquals(MyQApplication.class.getName(),
                ApplicationProvider.getApplicationContext().getApplicationInfo().className);
        assertTrue(ApplicationProvider.getApplicationContext() instanceof MyQApplication);
        // The SDK's preferences outlive a test: start as a first install.
        MyQTools.getPreferenceHelper().setConsentToTermsVersion(null);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent consent = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(ConsentToTermsActivity.class.getName(), consent.getComponent().getClassName());

        ActivityController<ConsentToTermsActivity> terms =
                Robolectric.buildActivity(ConsentToTermsActivity.class, consent).setup();
        terms.get().findViewById(R.id.consent_agree_button).performClick();
        assertTrue(terms.get().isFinishing());
        shadowOf(splash.get()).receiveResult(consent, shadowOf(terms.get()).getResultCode(), null);
        splash.pause().resume();

        Intent login = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // With no stored session the sign-in screen resolves the signed-out state after its retry
        // delay: a first start shows the consent banner, and the welcome screen follows the choice.
        ActivityController<LoginActivity> signIn = Robolectric.buildActivity(LoginActivity.class, login).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no consent banner", banner != null && banner.isShowing());
        banner.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Reject All
        shadowOf(Looper.getMainLooper()).idle();
        // The choice is kept (no banner on a later start) and stops the attribution tracker.
        assertFalse(MyQTools.oneTrustManager.isInitialized());
        assertFalse(Tracker.isConfigured());
        Intent welcome = shadowOf(signIn.get()).getNextStartedActivity();
        assertEquals(StartupWelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        ActivityController<StartupWelcomeActivity> welcomeScreen =
                Robolectric.buildActivity(StartupWelcomeActivity.class, welcome).setup();
        assertFalse(welcomeScreen.get().isFinishing());
    }

    @Test
    public void laterStartSkipsConsent() {
        // The first start took consent for this version.
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent consent = shadowOf(first.get()).getNextStartedActivity();
        shadowOf(first.get()).receiveResult(consent, 31, null);
        first.pause().resume();

        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(second.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
