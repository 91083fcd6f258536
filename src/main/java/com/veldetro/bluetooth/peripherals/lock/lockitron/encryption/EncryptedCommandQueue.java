package com.veldetro.bluetooth.peripherals.lock.lockitron.encryption;

import com.veldetro.bluetooth.peripherals.lock.lockitron.LockitronBlePeripheral;

import java.util.LinkedList;

/**
 * Commands waiting for one lock's encrypted pipe. The lock takes one command at a time: the head
 * is handed to the peripheral once the pipe is open and no other command is running, and leaves
 * the queue when the peripheral reports it complete.
 */
public class EncryptedCommandQueue {

    private final LockitronBlePeripheral peripheral;
    private final LinkedList<EncryptedCommand> commands = new LinkedList<>();
    /**
     * True while the head has been accepted by the peripheral and has not completed.
     */
    private boolean headStarted;

    public EncryptedCommandQueue(LockitronBlePeripheral peripheral) {
        this.peripheral = peripheral;
    }

    /**
     * Queues the command and starts it when the pipe is free.
     *
     * @return false only for a null command.
     */
    public synchronized boolean enqueue(EncryptedCommand command) {
        if (command == null) {
            return false;
        }
        commands.add(command);
        processQueueHead();
        return true;
    }

    /**
     * Hands the head to the peripheral unless it already runs. A head the peripheral refuses
     * (pipe not open yet, another command pending) stays first in line.
     */
    public synchronized void processQueueHead() {
        if (!headStarted && !commands.isEmpty()) {
            headStarted = peripheral.beginEncryptedCommand(commands.peek());
        }
    }

    /**
     * The running command finished, with success or failure: drop it and start the next.
     */
    public synchronized void onCommandComplete() {
        if (headStarted) {
            commands.poll();
            headStarted = false;
        }
        processQueueHead();
    }

    public synchronized void clear() {
        commands.clear();
        headStarted = false;
    }
}
