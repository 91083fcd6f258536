package com.veldetro.bluetooth.peripherals.lock.lockitron;

import com.veldetro.bluetooth.peripherals.lock.LockState;
import com.veldetro.bluetooth.peripherals.lock.lockitron.message.LockitronMessage;

/**
 * Reads the lock state from the first two bytes of the lock's status value: the lock command
 * byte and the bolt position.
 */
final class LockActionParser {

    private LockActionParser() {
    }

    static LockState parseLockAction(byte command, byte position) {
        if (command != LockitronMessage.LOCK_COMMAND) {
            return LockState.UNKNOWN;
        }
        switch (position) {
            case LockitronMessage.BOLT_LOCKED:
                return LockState.LOCK;
            case LockitronMessage.BOLT_UNLOCKED:
                return LockState.UNLOCK;
            default:
                return LockState.UNKNOWN;
        }
    }
}
