package com.veldetro.myq.features.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.common.WebViewFragmentActivity;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.SetupTestSupport;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The account screen's Support and Privacy & legal against the stand-in cloud: a Support item opens
 * its page in the browser, and each legal row, tapped by its label, opens its page in the app's web
 * view, at the addresses the cloud's content names.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SupportAndLegalStandInCloudTest {

    private static String page(UserAccountActivity legal, String row) throws InterruptedException {
        SetupTestSupport.tap(legal, row);
        return HomeScreen.awaitStarted(legal, WebViewFragmentActivity.class).getStringExtra("web_view_url");
    }

    @Test
    public void aSupportItemAndTheLegalRowsOpenTheirPages() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        UserAccountActivity support = HomeScreen.openAccountPage(home, R.id.user_account_info_btn_support);
        GridView items = support.findViewById(R.id.fragment_support_grid_view);
        assertEquals(8, items.getCount());
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        DevicesCloud.await("the browser", () -> shadowOf(support).peekNextStartedActivity() != null);
        Intent browser = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://support.example/hub", browser.getDataString());

        UserAccountActivity legal = HomeScreen.openAccountPage(home, R.id.layout_privacy_legal);
        assertEquals("https://www.garage-app.example/legal/terms-of-use", page(legal, "License agreement and terms of use"));
        assertEquals("https://support.example/privacy", page(legal, "Privacy notice"));
        assertEquals("https://www.garage-app.example/legal/disclaimer", page(legal, "Legal disclaimer"));
    }
}
