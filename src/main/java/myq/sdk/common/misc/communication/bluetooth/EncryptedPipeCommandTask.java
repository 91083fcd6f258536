/*
 * Moves one encrypted lock command a step forward each time it runs. A command with no id gets a
 * fresh random UUID and is started through the BluetoothDeviceManager. A command that already has
 * an id is continued instead. If the manager returns false, a local broadcast reports the failure
 * so receivers in the same app process can react.
 */
package myq.sdk.common.misc.communication.bluetooth;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldetro.bluetooth.framework.ActionType;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedAction;
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand;
import com.veldetro.utility.helpers.Logger;

import java.util.UUID;

class EncryptedPipeCommandTask implements Runnable {
   /**
    * run() writes the new id into this object, so the caller's command changes too, and a second
    * run of the same command continues it rather than starting it again.
    */
   private EncryptedCommand command;
   private final BluetoothDeviceManager commandSender;
   private final Context context;

   EncryptedPipeCommandTask(EncryptedCommand command, Context context, BluetoothDeviceManager commandSender) {
      Logger.debugMessage("EncryptedPipeCommandTask: " + command);
      this.command = command;
      this.context = context;
      this.commandSender = commandSender;
   }

   private String generateRequestId() {
      return UUID.randomUUID().toString();
   }

   private void notifyFailure() {
      Logger.errorMessage("Notify failure in EncryptedPipeCommandTask: " + this.command);
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
      Intent intent = new Intent();
      intent.setAction(EncryptedAction.ENCRYPTED_COMMAND_FAILED.getAction());
      intent.putExtra("encryptedCommandData", this.command);
      // This is sent as an int ordinal, so receivers must map it back using the same ActionType
      // order.
      intent.putExtra("actionTypeKey", ActionType.ACTION_TYPE_ENCRYPTED_STATE.ordinal());
      broadcastManager.sendBroadcast(intent);
   }

   @Override
   public void run() {
      boolean sent;
      // A command without an id has not been started yet
      if(this.command.getCommandId() == null) {
         this.command.setCommandId(this.generateRequestId());
         sent = this.commandSender.startEncrypted(this.command);
      } else {
         sent = this.commandSender.continueEncryptedCommand(this.command);
      }

      if(!sent) {
         this.notifyFailure();
      }

   }
}
