package com.veldetro.myq.features.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;

import java.io.File;

import myq.sdk.StandInCloudRunner;
import myq.sdk.common.misc.MyQTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The sign-in of a user who owns none of their homes (the stand-in cloud without the user's own
 * home: only Olive's, where they are a guest): the app creates a home for them, which the cloud
 * then lists as created by them (the home the app takes for the user's own).
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewHomeStandInTest {

    @Test
    public void aUserWithoutAHomeGetsOne() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        cloud.store().handle("DELETE", "/api/v6.0/accounts/acc-1", null);
        DevicesCloud.online(ApplicationProvider.getApplicationContext());

        HomeScreen.openWithStoredSession("acc-2");

        assertTrue(cloud.requests.contains("POST /api/v6.0/accounts"));
        assertNotNull("no home of the user's own", MyQTools.getAccountManager().findAccountByProfileName());
    }
}
