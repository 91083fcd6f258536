package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A camera's availability, from its status as the camera cloud reports it (which the stream's
 * wake-up checks): offline, no power report, a sleep mode, and a power report without one.
 */
public class TendDeviceTest {

    private static Device.Availability availability(String status) {
        return GsonUtils.getGson().fromJson("{\"status\":" + status + "}", TendDevice.class).availability();
    }

    @Test
    public void theStatusDecidesTheAvailability() {
        assertEquals(Device.Availability.OFFLINE, availability("{\"online\":false}"));
        assertEquals(Device.Availability.AVAILABLE, availability("{\"online\":true}"));
        assertEquals(Device.Availability.SLEEPING, availability("{\"online\":true,\"pwr\":{\"sleepMode\":\"LPDS\"}}"));
        assertEquals(Device.Availability.UNKNOWN, availability("{\"online\":true,\"pwr\":{\"battLv\":80}}"));
    }
}
