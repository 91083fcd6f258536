package com.veldetro.myq.features.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.splashscreen.SplashActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;
import myq.sdk.common.misc.MyQTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * An e-mail change link whose confirmation the stand-in cloud refuses (an old link's code, not the
 * one it e-mailed last): the sign-in screen shows the refusal's message, and its OK opens the
 * browser sign-in page.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EmailChangeRefusedTest {

    @Test
    public void aRefusedChangeShowsItsMessageAndTheSignInPage() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(app);
        HomeScreen.useApplication(app);
        MyQTools.getPreferenceHelper().setConsentToTermsVersion(AppConfig.INSTANCE.getVersionName());
        SignInTest.storedSession();

        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://links.garage-app.example/home?email=new@example.com&confirmationCode=0LD123&from=change_email"))).setup();
        Robolectric.buildActivity(LoginActivity.class, SignInTest.awaitStart(app)).setup();
        HomeScreen.await("the refusal", () -> cloud.requests.contains("POST /api/v6.0/My/Email/ConfirmChange")
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10);

        Dialog refusal = ShadowDialog.getLatestDialog();
        // The refusal's description, as the app's parser reads it (with its code's number).
        assertEquals("The confirmation code has expired. (310)", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) refusal).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = SignInTest.awaitStart(app);
        assertNotNull("no sign-in page", browser);
        assertEquals("/connect/authorize", browser.getData().getPath());
    }
}
