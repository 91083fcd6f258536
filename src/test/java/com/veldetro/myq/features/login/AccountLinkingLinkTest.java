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
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The account-linking link with a stored session: the sign-in screen shows its message, and OK
 * goes on with the stored-session sign-in to the home screen.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountLinkingLinkTest {

    @Test
    public void theLinkGoesOnFromItsMessageToTheHome() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(app);
        HomeScreen.useApplication(app);
        MyQTools.getPreferenceHelper().setConsentToTermsVersion(AppConfig.INSTANCE.getVersionName());
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        MyQTools.getOAuthManager().setAccessToken("");
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");

        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://links.garage-app.example/home?email=sam@example.com&confirmationCode=l-1&from=account_linking"))).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, SignInTest.awaitStart(app)).setup().get();
        HomeScreen.await("the message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10);

        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.Account_Linking_Login),
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent home = SignInTest.awaitStart(app);
        assertNotNull("nothing opened", home);
        assertEquals(HomeTabsActivity.class.getName(), home.getComponent().getClassName());
        assertNotNull(cloud.requests.stream().filter(r -> r.equals("POST /connect/token")).findFirst().orElse(null));
    }
}
