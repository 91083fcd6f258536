package com.veldetro.myq.features.places.devices;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.myq.features.places.GatewayActivity;

import myq.sdk.common.misc.MyQTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The device info screen with no device selected closes its host instead of reading a device
 * that is not there.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void withNoDeviceSelectedTheInfoScreenCloses() {
        MyQTools.getState().setSecond("");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), GatewayActivity.class)
                .putExtra("requested_fragment", "camera_info");

        GatewayActivity screen = Robolectric.buildActivity(GatewayActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
    }
}
