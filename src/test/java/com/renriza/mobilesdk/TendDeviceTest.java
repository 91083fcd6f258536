package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A camera's availability, from its status as the camera cloud reports it (which the stream's
 * wake-up checks): offline, no power report, a sleep mode, and a power report without one; and
 * the power values of a device report.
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

    @Test
    public void aDeviceReportKeepsBatteryChargeAndSolarPowerApart() {
        TendDevice device = new TendDevice();
        device.parseDeviceInfoString("BATT_CHRG_MW=500+SOLAR_PWR_MW=1200", false);
        assertEquals(Integer.valueOf(500), device.getStatus().getPower().getBatteryChargeMw());
        assertEquals(Integer.valueOf(1200), device.getStatus().getPower().getSolarPowerMw());
    }
}
