/*
 * Declares calls that create, list, update, verify and delete PINs, scoped by account id and
 * device serial, each delivering PinInfo results through Kotlin callbacks.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.veldetro.network.framework.model.v6.pin.CreatePinV6Dto;
import com.veldetro.network.framework.model.v6.pin.UpdatePinV6Dto;
import myq.sdk.data.model.PinInfo;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface PinApi {

    /**
     * Create takes an id rather than a serial number, and the PIN as an int.
     */
    void createPin(String accountId, String id, int pinNumber, Function1<? super MethodResult.Result<PinInfo>, Unit> callback);

    void getPins(String accountId, String serialNumber, Function1<? super MethodResult.Result<? extends List<PinInfo>>, Unit> callback);

    void updatePin(String accountId, String serialNumber, int pinNumber, Function1<? super MethodResult.Result<PinInfo>, Unit> callback);

    /**
     * Verify sends a CreatePinV6Dto body rather than a plain number.
     */
    void verifyPin(String accountId, String serialNumber, CreatePinV6Dto createPinV6Dto, Function1<? super MethodResult.Result<PinInfo>, Unit> callback);

    /**
     * Delete identifies the PIN by an int id, also sends an UpdatePinV6Dto body, and returns a
     * PinInfo result.
     */
    void deletePin(String accountId, String deviceSerial, int pinId, UpdatePinV6Dto updatePinV6Dto, Function1<? super MethodResult.Result<PinInfo>, Unit> callback);
}
