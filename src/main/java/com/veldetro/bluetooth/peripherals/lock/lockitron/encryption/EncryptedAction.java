package com.veldetro.bluetooth.peripherals.lock.lockitron.encryption;

import com.veldetro.bluetooth.peripherals.PeripheralState;

/**
 * Steps of a command sent through a lock's encrypted pipe, broadcast with the command in the
 * "encryptedCommandData" extra.
 */
public enum EncryptedAction implements PeripheralState {

    /**
     * The lock's encrypted pipe notifications are enabled and commands can be sent.
     */
    ENCRYPTED_PIPE_ENABLED,
    /**
     * The lock's write nonce was read; the command is ready to get its message from the service.
     */
    ENCRYPTED_COMMAND_READY_TO_SEND_MW,
    /**
     * The lock answered the request payload; the response payload is in the command.
     */
    ENCRYPTED_COMMAND_COMPLETE,
    /**
     * The command failed; the failure reason is in the command's retries field.
     */
    ENCRYPTED_COMMAND_FAILED;

    private static final EncryptedAction[] VALUES = values();

    private final String action;

    EncryptedAction() {
        this.action = "com.veldetro.bluetooth.bluetooth.".concat(name());
    }

    /**
     * @return the action for the broadcast, or null when the broadcast is no encrypted action.
     */
    public static EncryptedAction fromAction(String action) {
        for (EncryptedAction encryptedAction : VALUES) {
            if (encryptedAction.action.equals(action)) {
                return encryptedAction;
            }
        }
        return null;
    }

    @Override
    public String getAction() {
        return action;
    }
}
