/*
 * A device state that can name the broadcast action announcing it.
 */
package com.veldetro.bluetooth.peripherals;

public interface PeripheralState {
    String getAction();
}
