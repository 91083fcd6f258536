package com.veldetro.myq.features.places.devices;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.login.SignInTest;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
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
 * A device's settings link on a cold start: the splash screen keeps it, the sign-in opens the
 * home, and the home opens the device's settings once the device list is loaded.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceSettingsLinkStandInTest {

    @Test
    public void theLinkOpensTheDoorsSettings() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(app);
        // A session and the terms' consent stored by an earlier start.
        MyQTools.getPreferenceHelper().setConsentToTermsVersion(AppConfig.INSTANCE.getVersionName());
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");

        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://links.garage-app.example/partners/deviceSettings?device_id=CG0800000001"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        Robolectric.buildActivity(LoginActivity.class, SignInTest.awaitStart(app)).setup();
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class, SignInTest.awaitStart(app)).setup().get();

        AddDeviceActivity settings = DeviceSettingsScreen.start(home, AddDeviceActivity.class);
        View details = DeviceSettingsScreen.shown(settings, "change_name").requireView();
        HomeScreen.await("the door's name", () -> HomeScreen.find(details, "Left Garage Door") != null, 10);
    }
}
