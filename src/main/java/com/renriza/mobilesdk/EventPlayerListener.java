/*
 * Callbacks an EventPlayer sends to its listener; each one passes the player in, so one listener
 * can serve several players.
 */
package com.renriza.mobilesdk;

public interface EventPlayerListener {
    void onActionEnded(EventPlayer eventPlayer);

    void onActionStarted(EventPlayer eventPlayer);

    void onErrorOccurred(EventPlayer eventPlayer, Error error);

    void onPlayedToEndTime(EventPlayer eventPlayer);

    void onUpdatedTime(EventPlayer eventPlayer, double time);
}
