package com.veldetro.myq.features.places;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import myq.sdk.common.misc.MyQTools;

/**
 * An app start after a restart, with only what the phone stored (the selected account and the
 * refresh token): the sign-in renews the session and loads the account, so the home's first
 * device list is the selected account's.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeAfterRestartTest {

    @Test
    public void theHomesFirstDeviceListIsTheSelectedAccounts() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        // Nothing of the account is in memory after a restart.
        MyQTools.getAccountManager().setAccounts(null);

        HomeScreen.signIn(cloud, HomeGalleryTest.HUB_DEVICES);

        assertEquals("/api/v6.0/Accounts/acc-1/Devices", cloud.find("GET", "/Devices").getPath());
    }
}
