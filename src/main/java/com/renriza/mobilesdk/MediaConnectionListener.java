/*
 * Callbacks for a media connection's opening, incoming data, closing and network statistics
 * reports.
 */
package com.renriza.mobilesdk;

public interface MediaConnectionListener {
    void onConnectionOpen(int mediaType, int mediaFlag);
    void onConnectionData(ReceivedMediaData receivedMediaData);
    void onConnectionClose(int mediaFlag, int reason);

    void onReceiveNetworkStatistic(NetworkStatistic networkQuality);
}
