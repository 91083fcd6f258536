package com.veldetro.myq.features.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.startup.StartupWelcomeActivity;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.util.List;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign out from the account tab against the stand-in cloud: the dialog asks whether the user is
 * sure to log out, and OK leads to the welcome screen.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignOutStandInTest {

    @Test
    public void signOutAsksAndLeadsToTheWelcomeScreen() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        shadowOf(home).clickMenuItem(R.id.menu_account);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.user_account_info_btn_sign_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = HomeScreen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Are you sure?") && texts.contains("Are you sure you want to log out?"));
        HomeScreen.tapInDialog("OK");
        HomeScreen.awaitStarted(home, StartupWelcomeActivity.class);
    }
}
