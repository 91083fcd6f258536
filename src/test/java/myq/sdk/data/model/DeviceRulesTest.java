package myq.sdk.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import myq.sdk.common.DoorState;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.data.model.devices.DeviceType2;
import myq.sdk.data.model.devices.DeviceType3;
import myq.sdk.data.model.devices.GarageDoor;
import myq.sdk.data.model.devices.LampDevice;
import myq.sdk.data.model.devices.LockDevice;
import myq.sdk.data.model.devices.property.DeviceKindPredicatesKt;
import myq.sdk.data.model.devices.property.GatewayTypePredicatesKt;

/**
 * The device model's rules: which model a cloud device becomes, how its state values read, the
 * kind predicates the lists filter by, and the door-state command rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    @org.junit.Before
    public void configureLogging() {
        com.veldetro.utility.helpers.Logger.INSTANCE.configure(false, "test");
    }

    private static com.veldetro.network.framework.model.deviceservice.Device2 base(
            int typeId, String type, String family, String serial, String stateJson) throws Exception {
        com.veldetro.network.framework.model.deviceservice.Device2 base =
                new com.veldetro.network.framework.model.deviceservice.Device2();
        base.setSignal(typeId);
        base.setDeviceType(type);
        base.setDeviceFamily(family);
        base.setSerialNumber(serial);
        base.setLabel(serial);
        base.setName("Front");
        base.setOverrideJson(new JSONObject(stateJson));
        return base;
    }

    @Test
    public void typeIdTypeAndFamilyPickTheModelAndItsKind() throws Exception {
        Device2 door = Device2.createFromBase(
                base(2, "garagedooropener", "garagedoor", "CG0812345678", "{\"door_state\":\"open\",\"online\":true}"), "acc-1");

        assertTrue(door instanceof GarageDoor);
        assertEquals(DeviceType3.GDO, door.getDeviceType2());
        assertEquals(DeviceType2.GARAGE_DOORS, door.getStatus2());
        assertEquals(2, door.getTypeId());
        assertEquals("acc-1", door.getAccountId());
        assertEquals("CG0812345678", door.getDeviceId());
        assertTrue(DeviceKindPredicatesKt.isGarageDoor(door));
        assertFalse(DeviceKindPredicatesKt.isLamp(door));

        com.veldetro.network.framework.model.deviceservice.Device2 lockBase =
                base(18, "lockitron", "locks", "LK0012345678", "{}");
        assertTrue(Device2.createFromBase(lockBase, "acc-1") instanceof LockDevice);

        // An unknown type keeps a fresh model: nothing of the cloud device is copied.
        Device2 unknown = Device2.createFromBase(base(99, "spaceship", "", "XX0012345678", "{}"), "acc-1");
        assertEquals(DeviceType3.UNKNOWN, unknown.getDeviceType2());
        assertEquals("", unknown.getSerialNumber());
    }

    @Test
    public void doorAndLampStatesReadAsTheCloudReportsThem() throws Exception {
        Device2 door = Device2.createFromBase(
                base(2, "garagedooropener", "garagedoor", "CG0812345678", "{\"door_state\":\"OPEN\"}"), "acc-1");
        assertEquals(DoorState.OPEN, door.getState2());
        // An open door's command is close.
        assertEquals(DoorState.CLOSED, door.getInitialState());
        assertTrue(DeviceKindPredicatesKt.isOpenOrTiltedOpen(door));

        door.setOverrideJson(new JSONObject("{\"door_state\":\"closing\"}"));
        assertEquals(DoorState.CLOSING, door.getState2());
        assertTrue(DeviceKindPredicatesKt.isClosing(door));
        assertTrue(DeviceKindPredicatesKt.isDoorDevice(door));

        door.setOverrideJson(new JSONObject("{}"));
        assertEquals(DoorState.UNKNOWN, door.getState2());
        assertTrue(door.isStateUnknown());

        Device2 lamp = Device2.createFromBase(base(3, "lamp", "lamp", "LP0012345678", "{\"lamp_state\":\"on\"}"), "acc-1");
        assertTrue(lamp instanceof LampDevice);
        assertEquals(DoorState.ON, lamp.getState2());
        assertTrue(DeviceKindPredicatesKt.isOn(lamp));
    }

    @Test
    public void commandTargetsAndStateCodes() {
        assertEquals(Arrays.asList(DoorState.OPEN, DoorState.CLOSED), DoorState.Companion.getCommandStates(DoorState.MOVING));
        assertEquals(Arrays.asList(DoorState.CLOSED), DoorState.Companion.getCommandStates(DoorState.STOPPED));
        assertEquals(Arrays.asList(DoorState.LOCKED), DoorState.Companion.getCommandStates(DoorState.UNLOCKED));
        assertEquals(6, DoorState.Companion.getCommandStates(DoorState.UNKNOWN).size());
        assertTrue(DoorState.Companion.isIntermediate(DoorState.OPENING));
        assertFalse(DoorState.Companion.isIntermediate(DoorState.STOPPED));
        assertEquals(DoorState.MOVING, DoorState.Companion.fromIntValue(8));
        assertEquals(DoorState.UNKNOWN, DoorState.Companion.fromIntValue(11));
        assertEquals(DoorState.OFF, DoorState.Companion.fromStringValue("OFF"));
    }

    @Test
    public void gatewaySerialPrefixesNameTheGatewayKind() throws Exception {
        assertEquals("chub", MyQUtils.getDeviceType("GW3312345678"));
        assertEquals("smarthub", MyQUtils.getDeviceType("GW2312345678"));
        assertEquals("hub", MyQUtils.getDeviceType("0412345678"));
        assertEquals("vkpgateway", MyQUtils.getDeviceType("3912345678"));
        // Short or unknown serials fall back to the Wi-Fi GDO gateway.
        assertEquals("wifigdogateway", MyQUtils.getDeviceType("12"));

        Device2 hub = Device2.createFromBase(base(1, "ethernetgateway", "gateway", "GW2312345678", "{}"), "acc-1");
        assertTrue(GatewayTypePredicatesKt.isSmartHubGateway(hub));
        assertTrue(DeviceKindPredicatesKt.isGateway(hub));
    }
}
