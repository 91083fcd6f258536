/*
 * Declares device-sharing calls for an Account: sharing, unsharing and revoking devices one at a
 * time or in batches, listing shared devices, and updating one shared device.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.DeviceInfo2;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface SharedDeviceApi {
    void shareDevices(List<DeviceInfo2> devices, Account account, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    void shareDevice(DeviceInfo2 devices, Account account, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    /**
     * The revoke calls identify devices by serial-number strings, while share, unshare and update
     * take DeviceInfo2 objects.
     */
    void revokeDevices(List<String> serialNumbers, Account account, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    void unshareDevices(List<DeviceInfo2> devices, Account account, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    void revokeDevice(String serialNumber, Account account, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    /**
     * Delivers the shared devices as any List subtype of DeviceInfo2.
     */
    void getSharedDevices(Account account, Function1<? super MethodResult.Result<? extends List<DeviceInfo2>>, Unit> callback);
    void updateSharedDevice(DeviceInfo2 device, Account account, Function1<? super MethodResult.Unsuccessful, Unit> callback);
}
