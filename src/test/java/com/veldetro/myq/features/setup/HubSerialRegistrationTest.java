package com.veldetro.myq.features.setup;

import static com.veldetro.myq.features.setup.SetupTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldetro.myq.features.setup.CloudTestSupport.Cloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Registering a smart garage hub by its serial number: the serial rules and the account's gateway
 * registration against the tests' own cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class HubSerialRegistrationTest {

    private static final String HUB_SERIAL = "25AB12CD34";
    private Cloud cloud;
    private HubSetupViewModel viewModel;
    private final AtomicInteger tooShort = new AtomicInteger();
    private final AtomicInteger unsupported = new AtomicInteger();
    private final AtomicInteger success = new AtomicInteger();
    private final AtomicInteger hubFailed = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        SetupTestSupport.startSdk();
        cloud = CloudTestSupport.cloud();
        CloudTestSupport.signIn(cloud);
        viewModel = new HubSetupViewModel();
        viewModel.getSerialTooShortEvent().observeForever(v -> tooShort.incrementAndGet());
        viewModel.getUnsupportedEvent().observeForever(v -> unsupported.incrementAndGet());
        viewModel.getSuccessEvent().observeForever(v -> success.incrementAndGet());
        viewModel.getHubFailedEvent().observeForever(v -> hubFailed.incrementAndGet());
        // The smart hub flow: both hub families are accepted.
        viewModel.setDeviceFlow("smarthub");
    }

    private void submit(String serial) {
        viewModel.submitSerial(new StringBuilder(serial), serial);
    }

    @Test
    public void hubSerialIsRegisteredOnTheAccountAndTheHubKept() throws Exception {
        cloud.answer("/accounts/acc-1/gateways", new MockResponse().setBody(
                "{\"serial_number\":\"GW" + HUB_SERIAL + "\",\"device_type\":\"hub\",\"name\":\"Hub\"}"));

        submit(HUB_SERIAL);

        assertTrue(await(() -> success.get() == 1));
        assertEquals(0, hubFailed.get());
        RecordedRequest add = cloud.find("POST", "/accounts/acc-1/gateways");
        assertNotNull(add);
        assertTrue(add.getBody().readUtf8().contains(HUB_SERIAL));
    }

    @Test
    public void shortOrOtherFamilySerialsAreStoppedBeforeAnyRequest() throws Exception {
        submit("25AB12");
        // A Wi-Fi garage door opener's serial in the smart hub flow.
        submit("0A12345678");

        assertEquals(1, tooShort.get());
        assertEquals(1, unsupported.get());
        assertNull(cloud.find("POST", "/gateways"));
    }

    @Test
    public void refusedRegistrationReportsTheCloudMessageWithoutRedirect() throws Exception {
        cloud.answer("/accounts/acc-1/gateways", new MockResponse().setResponseCode(500)
                .setBody("{\"code\":\"500.100\",\"message\":\"Internal\",\"description\":\"Try later\"}"));

        submit(HUB_SERIAL);

        Map<String, Object> error = await(viewModel.getErrorMessages());
        assertNotNull(error);
        assertEquals(Boolean.FALSE, error.get("should_redirect_to_show_devices"));
        assertEquals(0, success.get());
    }
}
