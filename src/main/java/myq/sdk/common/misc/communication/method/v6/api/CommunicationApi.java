/*
 * Declares messaging keyed by serial number: a listener is registered for a device, and messages,
 * commands and events are sent to it, with results delivered through Communication.ResultCallback.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import myq.sdk.common.misc.communication.method.BaseCommunicationMethod;
import myq.sdk.data.model.communication.Communication;

public interface CommunicationApi {
    void registerListener(String serialNumber, BaseCommunicationMethod.DeviceResultCallback deviceListener);
    void sendMessage(String serialNumber, String message, Communication.ResultCallback callback);
    /**
     * Unlike sendMessage, sendCommand and sendEvent take no payload, only the serial number.
     */
    void sendCommand(String serialNumber, Communication.ResultCallback callback);
    void sendEvent(String serialNumber, Communication.ResultCallback callback);
}
