package com.veldetro.myq.features.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppState;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.splashscreen.SplashActivity;

import java.lang.reflect.Field;

import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * An e-mail change link whose confirmation the cloud refuses (an expired code): the sign-in
 * screen shows the refusal's message, and its OK opens the browser sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EmailChangeRefusedTest {

    @Test
    public void aRefusedChangeShowsItsMessageAndTheSignInPage() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        SdkTestServer cloud = SdkTestServer.start(app);
        cloud.answer("/connect/token", new MockResponse().setBody(HomeScreen.TOKENS));
        SignInTest.answerStoredAccount(cloud::answer);
        cloud.answer("/My/Email/ConfirmChange", new MockResponse().setResponseCode(400)
                .setBody("{\"code\":\"400.310\",\"description\":\"The confirmation code has expired.\"}"));
        NetworkHelper.getInstance().onAvailable(null);
        for (Class<?> holder : new Class<?>[]{AppState.class, MyQTools.class}) {
            Field application = holder.getDeclaredField("application");
            application.setAccessible(true);
            application.set(null, app);
        }
        MyQTools.getPreferenceHelper().setConsentToTermsVersion(AppConfig.INSTANCE.getVersionName());
        SignInTest.storedSession();

        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://links.garage-app.example/home?email=new@example.com&confirmationCode=c-1&from=change_email"))).setup();
        Robolectric.buildActivity(LoginActivity.class, SignInTest.awaitStart(app)).setup();
        HomeScreen.await("the refusal", () -> cloud.find("POST", "/My/Email/ConfirmChange") != null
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
