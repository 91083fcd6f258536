package com.veldetro.myq.features.login;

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
 * The feature flags the cloud sends at sign-in (stubs/cloud's /my/features) still hold once the
 * stored-session sign-in has opened the home: the sign-in's loading of the stored preferences
 * keeps them.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudFeatureFlagsTest {

    @Test
    public void theCloudsFlagsHoldOnTheHome() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());

        HomeScreen.openWithStoredSession();

        assertTrue(cloud.requests.contains("GET /api/v6.0/my/features"));
        assertTrue(MyQTools.getFeatures().isVideoActivityZonesEnabled());
        assertTrue(MyQTools.getFeatures().isQlinkEnabled());
    }
}
