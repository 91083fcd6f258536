package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.cloud.DocumentStore;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.login.SignInTest;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.splashscreen.SplashActivity;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;
import myq.sdk.common.misc.MyQTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * Confirming a new e-mail address against the stand-in cloud: the link of the confirmation
 * e-mail opens the app, which sends the address with the link's code, and the account's e-mail
 * is the new one.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EmailChangeStandInCloudTest {

    @Test
    public void theLinkConfirmsTheNewAddress() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        DocumentStore store = StandInCloud.start(new File("stubs/cloud")).store();
        DevicesCloud.online(app);
        // A session and the terms' consent stored by an earlier start.
        MyQTools.getPreferenceHelper().setConsentToTermsVersion(AppConfig.INSTANCE.getVersionName());
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.garage-app.example/home"
                + "?from=change_email&email=sam.new@example.com&confirmationCode=C0DE42")).addCategory(Intent.CATEGORY_BROWSABLE);
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        Robolectric.buildActivity(LoginActivity.class, SignInTest.awaitStart(app)).setup();

        Intent home = SignInTest.awaitStart(app);
        assertEquals(HomeTabsActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("navigate_to_change_email", false));
        assertEquals("sam.new@example.com", MyQTools.getPreferenceHelper().getUsername());
        assertEquals("sam.new@example.com", store.get("/api/v6.0/my/profile").getAsJsonObject().get("email").getAsString());
    }
}
