/*
 * Sends lock requests (add, rename, pins, timer, state and encrypted commands) to the lock service
 * and turns each asynchronous answer into calls on one CommandListener. Every public or package
 * entry point first checks the network: offline it returns false at once and no callback ever
 * fires, while online it returns true and the answer arrives later through a matching notify or
 * handle method. When the caller asks to poll, a successful request usually starts a poller, and
 * the listener hears only the poll's outcome. Encrypted requests copy the service's reply into the
 * EncryptedCommand and hand that object back.
 */
package myq.sdk.common.misc.communication.bluetooth;

import android.content.Context;

import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand;
import com.veldetro.network.framework.model.lockservice.TimerToLock;
import com.veldetro.network.framework.model.lockservice.CreatePin;
import com.veldetro.network.framework.model.lockservice.LockMessage;
import com.veldetro.network.framework.model.lockservice.Pin;
import com.veldetro.network.framework.model.lockservice.UpdatePin;
import com.veldetro.utility.helpers.Logger;

import kotlin.Unit;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.communication.ApiCommunicator;
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.common.misc.poller.LockTimerPoller;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.devices.BluetoothDevice2;
import myq.sdk.data.model.devices.DeviceCodes;

public final class LockServiceRequester {
   private final Context context;
   private final DeviceLockApi devicesApi;
   private final ApiCommunicator communicationClient;
   private final NetworkHelper networkStatus;
   private final CommandListener callback;
   /**
    * Both policies hold the same values. pinRetryPolicy drives the pin and sync pollers, and
    * lockRetryPolicy drives only the state poller, so either one can be tuned without affecting
    * the other.
    */
   private final TimeoutConfig pinRetryPolicy = new TimeoutConfig(5000L, 10000L, 0, 60000L);
   private final TimeoutConfig lockRetryPolicy = new TimeoutConfig(5000L, 10000L, 0, 60000L);

   public LockServiceRequester(CommandListener callback, Context context, DeviceLockApi devicesApi, ApiCommunicator communicationClient, NetworkHelper networkStatus) {
      this.context = context;
      this.devicesApi = devicesApi;
      this.communicationClient = communicationClient;
      this.networkStatus = networkStatus;
      this.callback = callback;
   }

   /**
    * After a successful polled sync, the listener hears from the connectability poller instead of
    * from here. On failure, shouldPoll is passed through unchanged, so a failed polled sync still
    * reports its sync flag as true.
    */
   private void notifySyncLockPinsResult(boolean shouldPoll, String serialNumber, String deviceId, boolean success, String requestId) {
      if(success) {
         if(shouldPoll) {
            MyQTools.getPollers().createTimerPoller(this.pinRetryPolicy, MyQTools.getDeviceManager(), serialNumber,
                  connectability -> forwardConnectabilityResult(deviceId, serialNumber, requestId, connectability)).start();
            return;
         }

         this.callback.onCommandResult(deviceId, serialNumber, true, requestId, false);
         return;
      }

      this.callback.onCommandResult(deviceId, serialNumber, false, requestId, shouldPoll);
   }

   /**
    * The name is set only when the service succeeded and findById returns a device. The listener
    * is told in both cases, with the caller's isSyncCommand echoed back.
    */
   private void notifyUpdateLockResult(String deviceId, String name, String serialNumber, Boolean isSyncCommand, boolean success, String requestId) {
      Device2 device = Device2.findById(deviceId);
      if(success && device != null) {
         device.setName(name);
      }

      this.callback.onCommandResult(deviceId, serialNumber, success, requestId, isSyncCommand);
   }

   private void notifyUpdateLockPinResult(String deviceId, String serialNumber, boolean shouldPoll, PinResultCallback resultCallback, boolean success, Pin pin, String requestId) {
      this.handlePinResponse(deviceId, serialNumber, shouldPoll, success, pin, requestId, resultCallback);
   }

   private void notifyUpdateTimerResult(String deviceId, String serialNumber, TimerToLock timer, boolean shouldPoll, boolean success, String requestId) {
      this.handleTimerResponse(deviceId, serialNumber, requestId, timer, shouldPoll, success);
   }

   /**
    * resultCallback is called first with the pin id, or null when no pin came back. The listener
    * is called only when the pin has an id, whatever success says, so a null pin is reported only
    * through onPinResult.
    */
   private void handlePinResponse(final String deviceId, final String serialNumber, boolean shouldPoll, boolean success, Pin pin, final String requestId, PinResultCallback resultCallback) {
      resultCallback.onPinResult(pin == null ? null : pin.getId(), requestId);
      if(pin != null && pin.getId() != null) {
         if(shouldPoll) {
            // The poller is keyed on the returned pin id, and each poll outcome maps directly to
            // the listener's status, with the sync flag set to true.
            MyQTools.getPollers().createLockCommandPoller(deviceId, pin.getId(), this.pinRetryPolicy, MyQTools.getLockServiceHelper(), new PinPollCallback() {
               @Override
               public void onSuccess(String pinId) {
                  LockServiceRequester.this.callback.onCommandResult(deviceId, serialNumber, true, requestId, true);
               }

               @Override
               public void onFailure() {
                  LockServiceRequester.this.callback.onCommandResult(deviceId, serialNumber, false, requestId, true);
               }
            }).start();
         } else {
            // Without polling, the request's success flag is passed on as is, even though a pin
            // with an id was returned.
            this.callback.onCommandResult(deviceId, serialNumber, success, requestId, false);
         }
      }
   }

   /**
    * Only a request that succeeded and asked to poll starts a LockTimerPoller. Any other case
    * reports at once and echoes shouldPoll.
    */
   private void handleTimerResponse(String deviceId, String serialNumber, String requestId, TimerToLock timer, boolean shouldPoll, boolean success) {
      if(success && shouldPoll) {
         this.pollTimerUpdate(deviceId, serialNumber, requestId, timer);
      } else {
         this.callback.onCommandResult(deviceId, serialNumber, success, requestId, shouldPoll);
      }
   }

   private void pollTimerUpdate(String deviceId, String serialNumber, String requestId, TimerToLock timer) {
      // The account id is read when polling starts. The poller's Boolean result reaches the
      // listener through forwardTimerPollResult.
      String accountId = ApiRegistry.AppSettings.getAccountId();
      new LockTimerPoller(this.communicationClient, deviceId, accountId, timer,
            result -> forwardTimerPollResult(deviceId, serialNumber, requestId, result)).start();
   }

   private void notifyAddLockResult(String deviceId, String serialNumber, Boolean isSyncCommand, boolean success, String requestId) {
      this.callback.onCommandResult(deviceId, serialNumber, success, requestId, isSyncCommand);
   }

   private void notifyCreatePinResult(String deviceId, String serialNumber, boolean shouldPoll, PinResultCallback resultCallback, boolean success, Pin pin, String requestId) {
      this.handlePinResponse(deviceId, serialNumber, shouldPoll, success, pin, requestId, resultCallback);
   }

   /**
    * A polled delete watches the pin id the caller asked to remove. Both poll outcomes report
    * true, so once the service has accepted the delete, the listener never sees a failure from
    * polling.
    */
   private void notifyDeletePinResult(boolean shouldPoll, final String deviceId, String pinId, final String serialNumber, boolean success, final String requestId) {
      if(success) {
         if(shouldPoll) {
            MyQTools.getPollers().createLockCommandPoller(deviceId, pinId, this.pinRetryPolicy, MyQTools.getLockServiceHelper(), new PinPollCallback() {
               @Override
               public void onSuccess(String deletedPinId) {
                  LockServiceRequester.this.callback.onCommandResult(deviceId, serialNumber, true, requestId, true);
               }

               // The poll fails once the PIN is gone, as a delete wants it; the caller's own fetch
               // tells a deleted PIN (404) from one still held.
               @Override
               public void onFailure() {
                  LockServiceRequester.this.callback.onCommandResult(deviceId, serialNumber, true, requestId, true);
               }
            }).start();
            return;
         }

         this.callback.onCommandResult(deviceId, serialNumber, true, requestId, false);
         return;
      }

      this.callback.onCommandResult(deviceId, serialNumber, false, requestId, shouldPoll);
   }

   /**
    * Fields from the service message are written into the same command object the caller passed,
    * and that object is handed back, so the caller continues with the updated nonce, payload and
    * counts. If success is false or msg is null, the command is returned unchanged with false.
    */
   private void handleStateResponse(EncryptedCommand encryptedCommand, boolean success, LockMessage msg) {
      if(success && msg != null) {
         Logger.debugMessage("response: " + msg + " pendingCount=" + encryptedCommand.getPendingCount());
         encryptedCommand.setReadNonce(msg.getReadNonce());
         encryptedCommand.setRequestPayload(msg.getRequestPayload());
         encryptedCommand.setRequestId(msg.getRequestId());
         // The pending count arrives as a string and must parse as an int. This happens before the
         // listener is called.
         encryptedCommand.setPendingCount(Integer.parseInt(msg.getPendingCount()));
         encryptedCommand.setCommandCode(msg.getCommandCode());
         this.callback.onEncryptedStateResult(encryptedCommand, true);
      } else {
         this.callback.onEncryptedStateResult(encryptedCommand, false);
      }
   }

   private void notifyGetStateResult(boolean shouldPoll, String pollSerialNumber, final String deviceId, final String serialNumber, boolean success, final String requestId) {
      // Unlike the other polled requests, polling here starts whatever success says. The poller
      // watches pollSerialNumber, while the listener is given serialNumber.
      if(shouldPoll) {
         MyQTools.getPollers().createBluetoothDevicePoller(this.lockRetryPolicy, MyQTools.getDeviceManager(), pollSerialNumber, new StatePollCallback() {
            @Override
            public void onSuccess() {
               LockServiceRequester.this.callback.onCommandResult(deviceId, serialNumber, true, requestId, true);
            }

            @Override
            public void onFailure() {
               LockServiceRequester.this.callback.onCommandResult(deviceId, serialNumber, false, requestId, true);
            }
         }).start();
      } else {
         this.callback.onCommandResult(deviceId, serialNumber, success, requestId, false);
      }
   }

   /**
    * success is ignored, and acceptance rests on the code alone. For example, 200 gives accepted =
    * false, and only 202 gives true.
    */
   private void handleCommandResponse(EncryptedCommand encryptedCommand, boolean success, int responseCode) {
      Logger.debugMessage("Response: " + responseCode);
      // 202 (Accepted) means the service took the command
      this.callback.onEncryptedCommandResult(encryptedCommand, responseCode == 202);
   }

   /**
    * It returns Unit because the poller takes a Kotlin function. result must be non-null, since it
    * is unboxed into the listener's boolean.
    */
   private Unit forwardTimerPollResult(String deviceId, String serialNumber, String requestId, Boolean result) {
      this.callback.onCommandResult(deviceId, serialNumber, result, requestId, true);
      return Unit.INSTANCE;
   }

   /**
    * The connectability value is not inspected: any callback from the connectability poller is
    * reported as success.
    */
   private void forwardConnectabilityResult(String deviceId, String serialNumber, String requestId, BluetoothDevice2.BluetoothConnectability connectability) {
      this.callback.onCommandResult(deviceId, serialNumber, true, requestId, true);
   }

   /**
    * serialNumber is not used here. A true return means only that the request was handed to the
    * API; acceptance arrives later through onEncryptedCommandResult.
    */
   public boolean sendEncryptedCommand(String deviceId, String serialNumber, EncryptedCommand encryptedCommand) {
      if(this.networkStatus.isConnected()) {
         this.devicesApi.sendEncryptedCommand(deviceId, encryptedCommand,
               (success, responseCode) -> handleCommandResponse(encryptedCommand, success, responseCode));
         return true;
      }
      return false;
   }

   boolean syncLockPins(String deviceId, String serialNumber, boolean shouldPoll) {
      Logger.verboseMessage("Call syncLockPins : " + serialNumber);
      if(this.networkStatus.isConnected()) {
         // shouldPoll goes to the service and is also captured for the result handling, which
         // decides whether a poller starts.
         this.devicesApi.syncLockPins(deviceId, shouldPoll,
               (success, requestId) -> notifySyncLockPinsResult(shouldPoll, serialNumber, deviceId, success, requestId));
         return true;
      }
      return false;
   }

   boolean updateLock(String deviceId, String serialNumber, String name, DeviceCodes.LockDirection direction, Boolean isSyncCommand) {
      Logger.verboseMessage("Call updateLock : " + serialNumber);
      if(this.networkStatus.isConnected()) {
         // isSyncCommand travels to the service and is also echoed to the listener. For this
         // request no poller is started.
         this.devicesApi.updateLock(new DeviceLockApi.UpdateLockParams(deviceId, name, direction, isSyncCommand),
               (success, requestId) -> notifyUpdateLockResult(deviceId, name, serialNumber, isSyncCommand, success, requestId));
         return true;
      }
      return false;
   }

   boolean updateLockPin(String deviceId, String serialNumber, String pinId, UpdatePin pin, boolean shouldPoll, PinResultCallback resultCallback) {
      Logger.verboseMessage("Call updateLockPin : " + serialNumber);
      if(this.networkStatus.isConnected()) {
         this.devicesApi.updateLockPin(new DeviceLockApi.UpdateLockPinParams(deviceId, pinId, shouldPoll, pin),
               (success, updatedPin, requestId) -> notifyUpdateLockPinResult(deviceId, serialNumber, shouldPoll, resultCallback, success, updatedPin, requestId));
         return true;
      }
      return false;
   }

   boolean updateTimerToLock(String deviceId, String serialNumber, TimerToLock timer, boolean shouldPoll) {
      Logger.verboseMessage("Call updateTimerToLock : " + serialNumber);
      if(this.networkStatus.isConnected()) {
         this.devicesApi.updateTimerToLock(deviceId, shouldPoll, timer,
               (success, requestId) -> notifyUpdateTimerResult(deviceId, serialNumber, timer, shouldPoll, success, requestId));
         return true;
      }
      return false;
   }

   boolean addLock(String deviceId, String serialNumber, String lockName, String lockModel, Boolean isSyncCommand) {
      Logger.verboseMessage("Call addLock : " + serialNumber);
      if(this.networkStatus.isConnected()) {
         this.devicesApi.addLock(new DeviceLockApi.AddLockParams(deviceId, lockName, lockModel),
               (success, requestId) -> notifyAddLockResult(deviceId, serialNumber, isSyncCommand, success, requestId));
         return true;
      }
      return false;
   }

   boolean createLockPin(String deviceId, String serialNumber, CreatePin pin, boolean shouldPoll, PinResultCallback resultCallback) {
      Logger.verboseMessage("Call createLockPin : " + serialNumber);
      if(this.networkStatus.isConnected()) {
         // The listener may never be called for this request, because handlePinResponse skips it
         // when the created pin has no id. onPinResult always fires.
         this.devicesApi.createLockPin(new DeviceLockApi.CreateLockPinParams(deviceId, shouldPoll, pin),
               (success, createdPin, requestId) -> notifyCreatePinResult(deviceId, serialNumber, shouldPoll, resultCallback, success, createdPin, requestId));
         return true;
      }
      return false;
   }

   boolean deleteLockPin(String deviceId, String serialNumber, String pinId, boolean shouldPoll) {
      Logger.verboseMessage("Call deleteLockPin : " + serialNumber);
      if(this.networkStatus.isConnected()) {
         // pinId is captured so that a polled delete can watch the same pin.
         this.devicesApi.deleteLockPin(deviceId, pinId, shouldPoll,
               (success, requestId) -> notifyDeletePinResult(shouldPoll, deviceId, pinId, serialNumber, success, requestId));
         return true;
      }
      return false;
   }

   public boolean requestEncryptedState(String deviceId, String serialNumber, EncryptedCommand encryptedCommand) {
      if(this.networkStatus.isConnected()) {
         // Only the command's write nonce is sent. The reply's read nonce, payload and counts are
         // stored on the command by handleStateResponse.
         this.devicesApi.getLockRemoteState(deviceId, encryptedCommand.getWriteNonce(),
               (success, msg) -> handleStateResponse(encryptedCommand, success, msg));
         return true;
      }
      return false;
   }

   boolean getState(String deviceId, String serialNumber, String pollSerialNumber, boolean shouldPoll, String stateFilter) {
      Logger.verboseMessage("Call getState : " + serialNumber);
      if(this.networkStatus.isConnected()) {
         // stateFilter is passed to the service unchanged. The poll, if any, uses pollSerialNumber
         // rather than serialNumber.
         this.devicesApi.getLockState(deviceId, shouldPoll, stateFilter,
               (success, requestId) -> notifyGetStateResult(shouldPoll, pollSerialNumber, deviceId, serialNumber, success, requestId));
         return true;
      }
      return false;
   }

   /**
    * Receives the id of a created or updated pin, or null when the service returned none, together
    * with the request id.
    */
   public interface PinResultCallback {

      void onPinResult(String id, String requestId);
   }

   /**
    * Every result from this class arrives here. The last flag of onCommandResult is true for every
    * poller outcome; otherwise it is false or echoes the caller's shouldPoll or isSyncCommand.
    */
   public interface CommandListener {

      void onEncryptedStateResult(EncryptedCommand command, boolean success);

      void onEncryptedCommandResult(EncryptedCommand command, boolean accepted);

      void onCommandResult(String deviceId, String serialNumber, boolean status, String requestId, boolean isSyncCommand);
   }
}
