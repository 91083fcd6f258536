/*
 * Connects the lock operations of DeviceLockApi to the devices API reached through the
 * communicator. Each public method reads the selected account id, builds a request DTO where the
 * call needs one, and passes the API a lambda that hands the ApiResult to a private handle method.
 * Each handle method splits the result with dispatch into a notify Success or notify Failure
 * method, which calls the caller's callback with a flag and the payload or message. The two final
 * fields are the only shared state, and the class keeps nothing between calls. The lambda in each
 * public method names its handler, and that handler, not the public method's own name, decides
 * which notify pair runs and what the callback receives.
 */
package myq.sdk.common.misc.communication.common.devices;

import java.util.Arrays;

import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand;
import com.veldetro.network.framework.model.lockservice.LockMessage;
import com.veldetro.network.framework.model.lockservice.PinList;
import com.veldetro.network.framework.model.lockservice.TimerToLock;
import com.veldetro.network.framework.model.v6.devices.lock.AddLockV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.CreateLockPinV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.LockFirmwareUpdateCompleteV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.PairLockHubV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.PostLockMessageV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.UpdateLockPinV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.UpdateLockV6RequestDto;
import kotlin.Unit;
import myq.sdk.common.misc.AccountManager;
import myq.sdk.common.misc.communication.ApiCommunicator;
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi;
import myq.sdk.common.misc.communication.method.v6.api.devices.LockDeviceApi;
import myq.sdk.external.api.model.ApiResult;

/**
 * Implements {@link DeviceLockApi} by forwarding each request to the devices API for the
 * selected account and reporting the outcome to the given callback.
 */
public class LockDeviceHandler implements DeviceLockApi {

    /**
     * Supplies the devices API; getLockDevicesApi() is fetched again on every call rather than
     * held in a field.
     */
    private final ApiCommunicator client;
    /**
     * Read for getSelectedAccountId() when each request is sent, so a request uses the account
     * selected at that moment, even if the selection changes before its result arrives.
     */
    private final AccountManager session;

    public LockDeviceHandler(final ApiCommunicator client, final AccountManager session) {
        this.client = client;
        this.session = session;
    }

    @Override
    public void setRemoteEnabled(final String serialNumber, final boolean remoteEnabled, final ActionCallback callback) {
        // Passes the remoteEnabled flag to resetLock; the result goes to
        // handleSetRemoteEnabledResult, which drops it when callback is null.
        client.getLockDevicesApi().resetLock(session.getSelectedAccountId(), serialNumber, remoteEnabled, result -> LockDeviceHandler.this.handleSetRemoteEnabledResult(callback, result));
    }

    @Override
    public void getLockState(final String serialNumber, final boolean remoteAccess, final String code, final LockNotifyCallback callback) {
        // Sends remoteAccess and code through setLockSecurity; the LockNotifyCallback gets a flag
        // plus the API's string on both the success and the failure branch.
        client.getLockDevicesApi().setLockSecurity(session.getSelectedAccountId(), serialNumber, remoteAccess, code, result -> LockDeviceHandler.this.handleSetRemoteAccessResult(callback, result));
    }

    @Override
    public void updateLock(final UpdateLockParams params, final AuthCallback callback) {
        // The DTO takes serial number, name and the type's toString(); getType() must be non-null
        // or this line throws before any request is sent.
        final UpdateLockV6RequestDto requestParams = new UpdateLockV6RequestDto(
                params.getSerialNumber(),
                params.getName(),
                params.getType().toString());
        // The serial number is passed both inside the DTO and as its own argument, and
        // getRequestRemote() travels beside the DTO rather than in it.
        client.getLockDevicesApi().setLockLocation(session.getSelectedAccountId(), params.getSerialNumber(), requestParams, params.getRequestRemote(), result -> LockDeviceHandler.this.handleUpdateLockResult(callback, result));
    }

    @Override
    public void fetchLockDetails(final String serialNumber, final String lockType, final LockStateCallback callback) {
        // Calls getLockPinCode with the lock type; the handler reports a pin and a code on both
        // branches and, having no null check, needs a non-null callback.
        client.getLockDevicesApi().getLockPinCode(session.getSelectedAccountId(), serialNumber, lockType, result -> LockDeviceHandler.this.handleFetchLockDetailsResult(callback, result));
    }

    @Override
    public void removeLockPin(final String serialNumber, final RemoveCallback callback) {
        // Calls getLockFirmware, and handleRemoveLockPinResult reports the API's string with a
        // true or false flag.
        client.getLockDevicesApi().getLockFirmware(session.getSelectedAccountId(), serialNumber, result -> LockDeviceHandler.this.handleRemoveLockPinResult(callback, result));
    }

    @Override
    public void addLock(final AddLockParams params, final RegisterCallback callback) {
        // Only serial number, name and firmware version go into the DTO; configureLock gets no
        // separate serial argument, so the serial reaches the API only through this object.
        final AddLockV6RequestDto requestParams = new AddLockV6RequestDto(
                params.getSerialNumber(),
                params.getName(),
                params.getFirmwareVersion());
        client.getLockDevicesApi().configureLock(session.getSelectedAccountId(), requestParams, result -> LockDeviceHandler.this.handleAddLockResult(callback, result));
    }

    @Override
    public void getLockStatus(final String serialNumber, final PinCallback callback) {
        // Reuses renameLock with a null name, so this sends sendLockCommand without a name and
        // reports through the same PinCallback handler; any change to renameLock changes this
        // method too.
        renameLock(serialNumber, null, callback);
    }

    @Override
    public void setRemoteAccess(final String serialNumber, final boolean remoteAccess, final ActionCallback callback) {
        // Calls setLockSetting; the ActionCallback has the same (flag, string) shape as in
        // setRemoteEnabled, but results pass through a separate handler pair.
        client.getLockDevicesApi().setLockSetting(session.getSelectedAccountId(), serialNumber, remoteAccess, result -> LockDeviceHandler.this.handleSetRemoteEnabledWithAccessResult(callback, result));
    }

    @Override
    public void getLockSettings(final String serialNumber, final LockSettingsCallback callback) {
        // Calls getLockFirmwareLocation; the callback gets a location on success and null on
        // failure, with the response code on both.
        client.getLockDevicesApi().getLockFirmwareLocation(session.getSelectedAccountId(), serialNumber, result -> LockDeviceHandler.this.handleGetLockSettingsResult(callback, result));
    }

    @Override
    public void deleteLockPin(final String serialNumber, final String name, final boolean override, final UpdateCallback callback) {
        // Calls setLockOptions with name and override; its handler has no null check, so callback
        // must be non-null.
        client.getLockDevicesApi().setLockOptions(session.getSelectedAccountId(), serialNumber, name, override, result -> LockDeviceHandler.this.handleUpdateLockNameResult(callback, result));
    }

    @Override
    public void notifyFirmwareUpdateComplete(final LockFirmwareUpdateCompleteParams params, final RenameCallback callback) {
        // The DTO holds only the success flag and failure reason; the serial number goes to
        // setLockPinAccess as a separate argument.
        final LockFirmwareUpdateCompleteV6RequestDto requestParams = new LockFirmwareUpdateCompleteV6RequestDto(
                params.isSuccess(),
                params.getFailureReason());
        client.getLockDevicesApi().setLockPinAccess(session.getSelectedAccountId(), params.getSerialNumber(), requestParams, result -> LockDeviceHandler.this.handleFirmwareUpdateCompleteResult(callback, result));
    }

    @Override
    public void renameLock(final String serialNumber, final String name, final PinCallback callback) {
        // Also reached from getLockStatus with name null, so the API call must accept a missing
        // name.
        client.getLockDevicesApi().sendLockCommand(session.getSelectedAccountId(), serialNumber, name, result -> LockDeviceHandler.this.handleRenameLockResult(callback, result));
    }

    @Override
    public void deleteLockPins(final String[] pinIds, final String serialNumber, final PinCreatedCallback callback) {
        // Arrays.asList wraps pinIds as a fixed-size list in the same order, so {"p1","p2"}
        // reaches lookupLocks as a two-element list, and a null array throws NullPointerException
        // here before any request.
        client.getLockDevicesApi().lookupLocks(session.getSelectedAccountId(), Arrays.asList(pinIds), serialNumber, result -> LockDeviceHandler.this.handleDeleteLockPinsResult(callback, result));
    }

    @Override
    public void getLockFirmwareUpdate(final String serialNumber, final ResultCallback callback) {
        // Calls removeLockPin with only account and serial; the ResultCallback gets a flag and the
        // API's string.
        client.getLockDevicesApi().removeLockPin(session.getSelectedAccountId(), serialNumber, result -> LockDeviceHandler.this.handleGetLockFirmwareUpdateResult(callback, result));
    }

    @Override
    public void createLockPin(final CreateLockPinParams params, final LockStatusCallback callback) {
        // Arguments are positional as name, access, pin; the update DTO below takes name, pin,
        // access, so copying one call into the other would swap access and pin.
        final CreateLockPinV6RequestDto requestParams = new CreateLockPinV6RequestDto(
                params.getPinToCreate().getName(),
                params.getPinToCreate().getAccess(),
                params.getPinToCreate().getPin());
        // getRequestRemote() is passed ahead of the DTO; the serial number travels outside the
        // DTO.
        client.getLockDevicesApi().createLockPin(session.getSelectedAccountId(), params.getSerialNumber(), params.getRequestRemote(), requestParams, result -> LockDeviceHandler.this.handleCreateLockPinResult(callback, result));
    }

    @Override
    public void sendEncryptedCommand(final String serialNumber, final EncryptedCommand messageParams, final StatusCodeCallback callback) {
        // Copies request id, response payload and command code from the EncryptedCommand as they
        // are; no encryption or encoding happens in this class.
        final PostLockMessageV6RequestDto requestParams = new PostLockMessageV6RequestDto(
                messageParams.getRequestId(),
                messageParams.getResponsePayload(),
                messageParams.getCommandCode());
        // Both branches of this result carry an Integer, so the StatusCodeCallback always gets a
        // number and tells the outcomes apart only by the flag.
        client.getLockDevicesApi().setLockTimes(session.getSelectedAccountId(), serialNumber, requestParams, result -> LockDeviceHandler.this.handleBindLockEncryptionResult(callback, result));
    }

    @Override
    public void startLockFirmwareUpdate(final String serialNumber, final FirmwareCallback callback) {
        // Calls getLockPins; the FirmwareCallback receives a PinList on both branches, from the
        // success value or from the error.
        client.getLockDevicesApi().getLockPins(session.getSelectedAccountId(), serialNumber, result -> LockDeviceHandler.this.handleStartLockFirmwareUpdateResult(callback, result));
    }

    @Override
    public void updateTimerToLock(final String serialNumber, final boolean isPermanent, final TimerToLock schedule, final ResetCallback callback) {
        // The TimerToLock schedule and isPermanent flag are forwarded unchanged to
        // updateLockSchedule.
        client.getLockDevicesApi().updateLockSchedule(session.getSelectedAccountId(), serialNumber, isPermanent, schedule, result -> LockDeviceHandler.this.handleResetLockPinResult(callback, result));
    }

    @Override
    public void getLockRemoteState(final String serialNumber, final String lockType, final LockInfoCallback callback) {
        // Calls getLockDetails with the lock type; success delivers a LockMessage, failure
        // delivers null in its place.
        client.getLockDevicesApi().getLockDetails(session.getSelectedAccountId(), serialNumber, lockType, result -> LockDeviceHandler.this.handlePairLockWithHubResult(callback, result));
    }

    @Override
    public void pairLockHub(final PairLockHubParams params, final BindCallback callback) {
        // Only the gateway id goes into the DTO; the serial number is passed to updateLockSettings
        // separately.
        final PairLockHubV6RequestDto requestParams = new PairLockHubV6RequestDto(
                params.getGatewayId());
        client.getLockDevicesApi().updateLockSettings(session.getSelectedAccountId(), params.getSerialNumber(), requestParams, result -> LockDeviceHandler.this.handlePairLockHubResult(callback, result));
    }

    @Override
    public void updateLockPin(final UpdateLockPinParams params, final LockStatusUpdateCallback callback) {
        // Order here is name, updated pin, access, which differs from the create DTO above.
        final UpdateLockPinV6RequestDto requestParams = new UpdateLockPinV6RequestDto(
                params.getPinToUpdate().getName(),
                params.getPinToUpdate().getUpdatedPin(),
                params.getPinToUpdate().getAccess());
        // Needs both the pin id and the request-remote flag besides the DTO; the pin id picks
        // which pin on the lock is changed.
        client.getLockDevicesApi().updateLockPin(session.getSelectedAccountId(), params.getSerialNumber(), params.getPinId(), params.getRequestRemote(), requestParams, result -> LockDeviceHandler.this.handleUpdateLockPinResult(callback, result));
    }

    @Override
    public void syncLockPins(final String serialNumber, final boolean remoteEnabled, final TokenCallback callback) {
        // Calls setLockAutoLock with remoteEnabled; success has no payload, so the TokenCallback
        // gets an empty message.
        client.getLockDevicesApi().setLockAutoLock(session.getSelectedAccountId(), serialNumber, remoteEnabled, result -> LockDeviceHandler.this.handleGetLockRemoteStateResult(callback, result));
    }

    /**
     * Returns Unit.INSTANCE because the result lambda must yield kotlin Unit; dispatch gives the
     * first lambda the success value and the second the error value. This handler has no null
     * check, so a null callback fails inside the notify method.
     */
    private static Unit handleResetLockPinResult(final ResetCallback callback, final ApiResult<String, Unit> result) {
        result.dispatch(
                t -> LockDeviceHandler.notifyResetLockPinSuccess(callback, t),
                t -> LockDeviceHandler.notifyResetLockPinFailure(callback, t));
        return Unit.INSTANCE;
    }

    /**
     * Both branches report a pin, taken from the success or from the error object; callback must
     * be non-null here.
     */
    private static Unit handleCreateLockPinResult(final LockStatusCallback callback, final ApiResult<LockDeviceApi.CreateLockPinError, LockDeviceApi.CreateLockPinSuccess> result) {
        result.dispatch(
                t -> LockDeviceHandler.notifyCreateLockPinSuccess(callback, t),
                t -> LockDeviceHandler.notifyCreateLockPinFailure(callback, t));
        return Unit.INSTANCE;
    }

    /**
     * Unguarded like the two above, so syncLockPins needs a non-null TokenCallback.
     */
    private static Unit handleGetLockRemoteStateResult(final TokenCallback callback, final ApiResult<String, Unit> result) {
        result.dispatch(
                t -> LockDeviceHandler.notifyGetLockRemoteStateSuccess(callback, t),
                t -> LockDeviceHandler.notifyGetLockRemoteStateFailure(callback, t));
        return Unit.INSTANCE;
    }

    /**
     * With a null callback the result is dropped silently, so callers that pass null for this
     * operation get no notification and no exception.
     */
    private static Unit handleSetRemoteAccessResult(final LockNotifyCallback callback, final ApiResult<String, String> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifySetRemoteAccessSuccess(callback, t),
                    t -> LockDeviceHandler.notifySetRemoteAccessFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    private static Unit handleSetRemoteEnabledResult(final ActionCallback callback, final ApiResult<String, String> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifySetRemoteEnabledSuccess(callback, t),
                    t -> LockDeviceHandler.notifySetRemoteEnabledFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    /**
     * Guarded; dispatch splits the result into the location success and the response-code error.
     */
    private static Unit handleGetLockSettingsResult(final LockSettingsCallback callback, final ApiResult<LockDeviceApi.LockFirmwareLocationRequestError, LockDeviceApi.LockFirmwareLocationRequestComplete> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifyGetLockSettingsSuccess(callback, t),
                    t -> LockDeviceHandler.notifyGetLockSettingsFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    /**
     * No null check, so deleteLockPin requires a callback.
     */
    private static Unit handleUpdateLockNameResult(final UpdateCallback callback, final ApiResult<String, Unit> result) {
        result.dispatch(
                t -> LockDeviceHandler.notifyUpdateLockNameSuccess(callback, t),
                t -> LockDeviceHandler.notifyUpdateLockNameFailure(callback, t));
        return Unit.INSTANCE;
    }

    /**
     * Unguarded; both branches hand the callback a pin list.
     */
    private static Unit handleStartLockFirmwareUpdateResult(final FirmwareCallback callback, final ApiResult<LockDeviceApi.GetLockPinsListError, PinList> result) {
        result.dispatch(
                t -> LockDeviceHandler.notifyStartLockFirmwareUpdateSuccess(callback, t),
                t -> LockDeviceHandler.notifyStartLockFirmwareUpdateFailure(callback, t));
        return Unit.INSTANCE;
    }

    /**
     * Guarded like handleSetRemoteEnabledResult, but routes to its own notify pair.
     */
    private static Unit handleSetRemoteEnabledWithAccessResult(final ActionCallback callback, final ApiResult<String, String> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifySetRemoteEnabledWithAccessSuccess(callback, t),
                    t -> LockDeviceHandler.notifySetRemoteEnabledWithAccessFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    private static Unit handleGetLockFirmwareUpdateResult(final ResultCallback callback, final ApiResult<String, String> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifyGetLockFirmwareUpdateSuccess(callback, t),
                    t -> LockDeviceHandler.notifyGetLockFirmwareUpdateFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    private static Unit handleAddLockResult(final RegisterCallback callback, final ApiResult<String, String> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifyAddLockSuccess(callback, t),
                    t -> LockDeviceHandler.notifyAddLockFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    /**
     * Guarded; both branches carry an Integer status code.
     */
    private static Unit handleBindLockEncryptionResult(final StatusCodeCallback callback, final ApiResult<Integer, Integer> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifyBindLockEncryptionSuccess(callback, t),
                    t -> LockDeviceHandler.notifyBindLockEncryptionFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    /**
     * Unguarded, so updateLockPin requires a callback; both branches carry a pin.
     */
    private static Unit handleUpdateLockPinResult(final LockStatusUpdateCallback callback, final ApiResult<LockDeviceApi.UpdateLockPinError, LockDeviceApi.UpdateLockPinSuccess> result) {
        result.dispatch(
                t -> LockDeviceHandler.notifyUpdateLockPinSuccess(callback, t),
                t -> LockDeviceHandler.notifyUpdateLockPinFailure(callback, t));
        return Unit.INSTANCE;
    }

    private static Unit handleUpdateLockResult(final AuthCallback callback, final ApiResult<String, String> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifyUpdateLockSuccess(callback, t),
                    t -> LockDeviceHandler.notifyUpdateLockFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    /**
     * Guarded; only success carries the LockMessage.
     */
    private static Unit handlePairLockWithHubResult(final LockInfoCallback callback, final ApiResult<String, LockMessage> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifyPairLockWithHubSuccess(callback, t),
                    t -> LockDeviceHandler.notifyPairLockWithHubFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    private static Unit handlePairLockHubResult(final BindCallback callback, final ApiResult<String, String> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifyPairLockHubSuccess(callback, t),
                    t -> LockDeviceHandler.notifyPairLockHubFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    /**
     * Guarded; the success value bundles the locks and a message.
     */
    private static Unit handleDeleteLockPinsResult(final PinCreatedCallback callback, final ApiResult<String, LockDeviceApi.LocksLookupComplete> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifyDeleteLockPinsSuccess(callback, t),
                    t -> LockDeviceHandler.notifyDeleteLockPinsFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    /**
     * Serves both renameLock and getLockStatus, so a change here affects both operations.
     */
    private static Unit handleRenameLockResult(final PinCallback callback, final ApiResult<String, String> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifyRenameLockSuccess(callback, t),
                    t -> LockDeviceHandler.notifyRenameLockFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    private static Unit handleRemoveLockPinResult(final RemoveCallback callback, final ApiResult<String, String> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifyRemoveLockPinSuccess(callback, t),
                    t -> LockDeviceHandler.notifyRemoveLockPinFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    /**
     * Unguarded, so fetchLockDetails requires a callback.
     */
    private static Unit handleFetchLockDetailsResult(final LockStateCallback callback, final ApiResult<LockDeviceApi.GetLockPinError, LockDeviceApi.GetLockPinSuccess> result) {
        result.dispatch(
                t -> LockDeviceHandler.notifyFetchLockDetailsSuccess(callback, t),
                t -> LockDeviceHandler.notifyFetchLockDetailsFailure(callback, t));
        return Unit.INSTANCE;
    }

    private static Unit handleFirmwareUpdateCompleteResult(final RenameCallback callback, final ApiResult<String, String> result) {
        if (callback != null) {
            result.dispatch(
                    t -> LockDeviceHandler.notifyFirmwareUpdateCompleteSuccess(callback, t),
                    t -> LockDeviceHandler.notifyFirmwareUpdateCompleteFailure(callback, t));
        }
        return Unit.INSTANCE;
    }

    /**
     * Unit carries no data, so success reports an empty message.
     */
    private static void notifyResetLockPinSuccess(final ResetCallback callback, final Unit t) {
        callback.onResult(true, "");
    }

    private static void notifyCreateLockPinSuccess(final LockStatusCallback callback, final LockDeviceApi.CreateLockPinSuccess t) {
        // The pin sent back is the one in the success value, with an empty message.
        callback.onResult(true, t.getPin(), "");
    }

    private static void notifyGetLockRemoteStateSuccess(final TokenCallback callback, final Unit t) {
        final boolean result = true;
        callback.onResult(result, "");
    }

    private static void notifySetRemoteAccessSuccess(final LockNotifyCallback callback, final String t) {
        final boolean result = true;
        callback.onResult(result, t);
    }

    private static void notifySetRemoteEnabledSuccess(final ActionCallback callback, final String t) {
        final boolean result = true;
        callback.onResult(result, t);
    }

    private static void notifyGetLockSettingsSuccess(final LockSettingsCallback callback, final LockDeviceApi.LockFirmwareLocationRequestComplete t) {
        // Passes the location and the response code from the success value.
        callback.onResult(true, t.getLocation(), t.getResponseCode());
    }

    private static void notifyUpdateLockNameSuccess(final UpdateCallback callback, final Unit t) {
        callback.onResult(true, "");
    }

    private static void notifyStartLockFirmwareUpdateSuccess(final FirmwareCallback callback, final PinList t) {
        // Hands over the whole PinList, not a copy or a filtered view.
        callback.onResult(true, t, "");
    }

    private static void notifySetRemoteEnabledWithAccessSuccess(final ActionCallback callback, final String t) {
        callback.onResult(true, t);
    }

    private static void notifyGetLockFirmwareUpdateSuccess(final ResultCallback callback, final String t) {
        callback.onResult(true, t);
    }

    private static void notifyAddLockSuccess(final RegisterCallback callback, final String t) {
        callback.onResult(true, t);
    }

    private static void notifyBindLockEncryptionSuccess(final StatusCodeCallback callback, final Integer t) {
        // The status code is passed to the callback as it arrived.
        callback.onResult(true, t);
    }

    private static void notifyUpdateLockPinSuccess(final LockStatusUpdateCallback callback, final LockDeviceApi.UpdateLockPinSuccess t) {
        callback.onResult(true, t.getPin(), "");
    }

    private static void notifyUpdateLockSuccess(final AuthCallback callback, final String t) {
        callback.onResult(true, t);
    }

    private static void notifyPairLockWithHubSuccess(final LockInfoCallback callback, final LockMessage t) {
        callback.onResult(true, t);
    }

    private static void notifyPairLockHubSuccess(final BindCallback callback, final String t) {
        callback.onResult(true, t);
    }

    private static void notifyDeleteLockPinsSuccess(final PinCreatedCallback callback, final LockDeviceApi.LocksLookupComplete t) {
        // PinCreatedCallback takes no flag: success passes the locks and the message, failure
        // passes null locks, so callers tell the outcomes apart by the null list.
        callback.onResult(t.getLocks(), t.getMessage());
    }

    private static void notifyRenameLockSuccess(final PinCallback callback, final String t) {
        callback.onResult(true, t);
    }

    private static void notifyRemoveLockPinSuccess(final RemoveCallback callback, final String t) {
        callback.onResult(true, t);
    }

    private static void notifyFetchLockDetailsSuccess(final LockStateCallback callback, final LockDeviceApi.GetLockPinSuccess t) {
        // Success reports both the pin and the code from the result.
        callback.onResult(true, t.getPin(), t.getCode());
    }

    private static void notifyFirmwareUpdateCompleteSuccess(final RenameCallback callback, final String t) {
        callback.onResult(true, t);
    }

    private static void notifyResetLockPinFailure(final ResetCallback callback, final String t) {
        callback.onResult(false, t);
    }

    private static void notifyCreateLockPinFailure(final LockStatusCallback callback, final LockDeviceApi.CreateLockPinError t) {
        final boolean result = false;
        // Failure still reports the pin held in the error together with its message.
        callback.onResult(result, t.getPin(), t.getMessage());
    }

    private static void notifyGetLockRemoteStateFailure(final TokenCallback callback, final String t) {
        final boolean result = false;
        callback.onResult(result, t);
    }

    private static void notifySetRemoteAccessFailure(final LockNotifyCallback callback, final String t) {
        final boolean result = false;
        callback.onResult(result, t);
    }

    private static void notifySetRemoteEnabledFailure(final ActionCallback callback, final String t) {
        final boolean result = false;
        callback.onResult(result, t);
    }

    private static void notifyGetLockSettingsFailure(final LockSettingsCallback callback, final LockDeviceApi.LockFirmwareLocationRequestError t) {
        // Location is null on failure, but the error's response code is still reported.
        callback.onResult(false, null, t.getResponseCode());
    }

    private static void notifyUpdateLockNameFailure(final UpdateCallback callback, final String t) {
        callback.onResult(false, t);
    }

    private static void notifyStartLockFirmwareUpdateFailure(final FirmwareCallback callback, final LockDeviceApi.GetLockPinsListError t) {
        // Failure still hands over the pins carried in the error, with its message.
        callback.onResult(false, t.getPins(), t.getMessage());
    }

    private static void notifySetRemoteEnabledWithAccessFailure(final ActionCallback callback, final String t) {
        callback.onResult(false, t);
    }

    private static void notifyGetLockFirmwareUpdateFailure(final ResultCallback callback, final String t) {
        callback.onResult(false, t);
    }

    private static void notifyAddLockFailure(final RegisterCallback callback, final String t) {
        callback.onResult(false, t);
    }

    private static void notifyBindLockEncryptionFailure(final StatusCodeCallback callback, final Integer t) {
        callback.onResult(false, t);
    }

    private static void notifyUpdateLockPinFailure(final LockStatusUpdateCallback callback, final LockDeviceApi.UpdateLockPinError t) {
        callback.onResult(false, t.getPin(), t.getMessage());
    }

    private static void notifyUpdateLockFailure(final AuthCallback callback, final String t) {
        callback.onResult(false, t);
    }

    private static void notifyPairLockWithHubFailure(final LockInfoCallback callback, final String t) {
        final boolean result = false;
        // The error string is not passed on; the callback gets false and a null message.
        callback.onResult(result, null);
    }

    private static void notifyPairLockHubFailure(final BindCallback callback, final String t) {
        final boolean result = false;
        callback.onResult(result, t);
    }

    private static void notifyDeleteLockPinsFailure(final PinCreatedCallback callback, final String t) {
        // Null locks mark the failure; the error string becomes the message.
        callback.onResult(null, t);
    }

    private static void notifyRenameLockFailure(final PinCallback callback, final String t) {
        final boolean result = false;
        callback.onResult(result, t);
    }

    private static void notifyRemoveLockPinFailure(final RemoveCallback callback, final String t) {
        final boolean result = false;
        callback.onResult(result, t);
    }

    private static void notifyFetchLockDetailsFailure(final LockStateCallback callback, final LockDeviceApi.GetLockPinError t) {
        // Failure reports the pin and code carried in the error, the same shape as success.
        callback.onResult(false, t.getPin(), t.getCode());
    }

    private static void notifyFirmwareUpdateCompleteFailure(final RenameCallback callback, final String t) {
        callback.onResult(false, t);
    }
}
