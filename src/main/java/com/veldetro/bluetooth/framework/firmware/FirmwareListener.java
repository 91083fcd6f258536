package com.veldetro.bluetooth.framework.firmware;

/**
 * Listener to update the client application on firmware upgrades.
 */
public interface FirmwareListener {

    /**
     * Indicates the firmware update has started.
     *
     * @param address of Bluetooth device which is being updated
     */
    void onUpdateStarted(String address);
    /**
     * Indicates the firmware update has stopped.
     *
     * @param address of Bluetooth device which is being updated
     */
	void onUpdateStopped(String address);

    /**
     * Indicates the firmware update has been aborted.
     *
     * @param address of Bluetooth device which is being updated
     */
    void onUpdateAborted(String address);

    /**
     * Indicates the firmware update has finished.
     *
     * @param address of Bluetooth device which is being updated
     */
    void onUpdateCompleted(String address);

    /**
     * Indicates the firmware update has started the retry process.
     *
     * @param address of Bluetooth device which is being updated
     */
    void onUpdateRetry(String address);

    /**
     * Indicates the firmware update has timed out.
     *
     * @param address of Bluetooth device which is being updated
     */
    void onUpdateTimeout(String address);

    /**
     * Indicates the peripheral device has connected.
     *
     * @param address of Bluetooth device which is being updated
     */
    void onDeviceConnected(String address);

    /**
     * Indicates the peripheral device is connecting.
     *
     * @param address of Bluetooth device which is being updated
     */
    void onDeviceConnecting(String address);

    /**
     * Indicates the peripheral device has disconnected.
     *
     * @param address of Bluetooth device which is being updated
     */
    void onDeviceDisconnected(String address);

    /**
     * Indicates the peripheral device is disconnecting.
     *
     * @param address of Bluetooth device which is being updated
     */
    void onDeviceDisconnecting(String address);

    /**
     *  Indicates a firmware update error occurrence.
     *
     * @param address The Bluetooth device address of the device
     * @param errorType The type of error
     * @param errorCode The Error Code
     * @param message The message
     */
    void onError(String address, int errorType, int errorCode, String message);

    /**
     * Indicates that firmware is being validated
     *
     * @param address The Bluetooth device address of the device
     */
    void onFirmwareValidating(String address);

    /**
     * Provides firmware upgrade progress information to the client application.
     *
     * @param address of Bluetooth device which is being updated
     * @param progress Percentage of data sent
     * @param currentSpeedBytesPerSecond Current speed in bytes per second sent to the peripheral
     * @param avgSpeedBytesPerSecond Average speed in bytes per second sent so far to the peripheral
     * @param bytesSent Total number of bytes sent to the Bluetooth Peripheral
     * @param bytesTotal Total number of bytes to be sent to the Bluetooth Peripheral
     */
    void onProgressChanged(String address, int progress, float currentSpeedBytesPerSecond, float avgSpeedBytesPerSecond, int bytesSent, int bytesTotal);

}
