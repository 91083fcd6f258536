package com.veldetro.myq.features.account;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.SetupTestSupport;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.util.List;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Account → Privacy and legal against the stand-in cloud, each row tapped by its label: the Privacy
 * notice row looks the statement's address up in the cloud, the Privacy settings row opens the
 * privacy preference centre.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LegalStandInTest {

    private static String preferenceCentreShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : HomeScreen.find(dialog.getWindow().getDecorView(), "Privacy preference center") == null ? null : "shown";
    }

    @Test
    public void eachLegalRowOpensWhatItNames() throws Exception {
        List<String> requests = StandInCloud.start(new File("stubs/cloud")).requests;
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        shadowOf(home).clickMenuItem(R.id.menu_account);
        HomeScreen.await("the account screen", () -> home.findViewById(R.id.layout_privacy_legal) != null, 10);
        home.findViewById(R.id.layout_privacy_legal).performClick();
        Intent legal = HomeScreen.awaitStarted(home, UserAccountActivity.class);
        UserAccountActivity hub = Robolectric.buildActivity(UserAccountActivity.class, legal).setup().get();

        SetupTestSupport.tap(hub, "Privacy notice");
        HomeScreen.await("the statement's address asked", () -> requests.contains("GET /api/v6.0/content"), 10);
        assertNull("the statement row opened the preference centre", preferenceCentreShown());

        SetupTestSupport.tap(hub, "Privacy settings");
        HomeScreen.await("the preference centre", () -> preferenceCentreShown() != null, 5);
    }
}
