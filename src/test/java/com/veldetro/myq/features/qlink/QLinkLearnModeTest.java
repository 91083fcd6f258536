package com.veldetro.myq.features.qlink;

import static com.veldetro.myq.features.setup.SetupTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.veldetro.myq.features.qlink.viewmodel.QLinkDisableViewModel;
import com.veldetro.myq.features.qlink.viewmodel.QLinkEnableViewModel;
import com.veldetro.myq.features.setup.CloudTestSupport;
import com.veldetro.myq.features.setup.SetupTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import myq.sdk.data.model.Device2;
import okhttp3.mockwebserver.MockResponse;

/**
 * Q-Link pairing: the opener is put into and taken out of learn mode through the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class QLinkLearnModeTest {

    private CloudTestSupport.Cloud cloud;
    private final Device2 opener = new Device2();

    @Before
    public void setUp() throws Exception {
        SetupTestSupport.startSdk();
        cloud = CloudTestSupport.cloud();
        CloudTestSupport.signIn(cloud);
        opener.setSerialNumber("CG0800000001");
    }

    @Test
    public void theOpenerEntersAndLeavesLearnModeForTheSelectedAccount() throws Exception {
        cloud.answer("/door_openers/CG0800000001/enter_all_learn_mode", new MockResponse().setResponseCode(204));
        cloud.answer("/door_openers/CG0800000001/exit_all_learn_mode", new MockResponse().setResponseCode(204));
        QLinkEnableViewModel enable = new QLinkEnableViewModel();
        QLinkDisableViewModel disable = new QLinkDisableViewModel();

        enable.sendQLinkCommand(opener);
        assertEquals(Boolean.TRUE, await(enable.getResult()));
        disable.sendQLinkCommand(opener);
        assertEquals(Boolean.TRUE, await(disable.getResult()));

        assertNotNull(cloud.find("PUT", "/accounts/acc-1/door_openers/CG0800000001/enter_all_learn_mode"));
        assertNotNull(cloud.find("PUT", "/accounts/acc-1/door_openers/CG0800000001/exit_all_learn_mode"));
    }

    @Test
    public void aRefusedLearnModeRequestIsReportedAsFailed() throws Exception {
        cloud.answer("/enter_all_learn_mode", new MockResponse().setResponseCode(500));
        QLinkEnableViewModel enable = new QLinkEnableViewModel();

        enable.sendQLinkCommand(opener);

        assertEquals(Boolean.FALSE, await(enable.getResult()));
    }
}
