/*
 * Declares remote PIN operations addressed by account id and device serial number, which return
 * PinInfo wrapped in MethodResult.Result.
 */
package myq.sdk.internal.api.pin.remote;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.PinInfo;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.external.api.pin.model.PinError;

public interface RemotePinApi {
    /**
     * Write operations split outcomes into onError, which receives a PinError, and onSuccess; get
     * and list use a single callback instead.
     */
    void createRemotePin(String accountId, String serialNumber, String firstName, String lastName, Function1<? super PinError, Unit> onError, Function1<? super MethodResult.Result<PinInfo>, Unit> onSuccess);

    void getRemotePin(String accountId, String serialNumber, int pinId, Function1<? super MethodResult.Result<PinInfo>, Unit> callback);

    void listRemotePins(String accountId, String serialNumber, Function1<? super MethodResult.Result<? extends List<PinInfo>>, Unit> callback);

    /**
     * Unlike the other calls, reset takes no account id and identifies the PIN by name, pinId and
     * serial number, plus updateHI.
     */
    void resetRemotePin(String name, int pinId, String serialNumber, String updateHI, Function1<? super PinError, Unit> onError, Function1<? super MethodResult.Result<PinInfo>, Unit> onSuccess);

    void updateRemotePin(String accountId, String serialNumber, int pinId, Function1<? super PinError, Unit> onError, Function1<? super MethodResult.Result<PinInfo>, Unit> onSuccess);
}
