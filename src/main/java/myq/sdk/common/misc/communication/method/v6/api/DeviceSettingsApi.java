/*
 * Declares calls that set a device's name, alias and serial and that reset it, each keyed by
 * serial number and each reporting only a MethodResult.Unsuccessful value.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface DeviceSettingsApi {

    void setDeviceName(String serialNumber, String name, Function1<? super MethodResult.Unsuccessful, Unit> callback);

    void setDeviceAlias(String serialNumber, String deviceAlias, Function1<? super MethodResult.Unsuccessful, Unit> callback);

    /**
     * The new serial number comes first and the old one second, the reverse of what a reader might
     * assume.
     */
    void setDeviceSerial(String newSerialNumber, String oldSerialNumber, Function1<? super MethodResult.Unsuccessful, Unit> callback);

    void resetDevice(String serialNumber, Function1<? super MethodResult.Unsuccessful, Unit> callback);

}
