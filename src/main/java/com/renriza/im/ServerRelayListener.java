package com.renriza.im;

/**
 * Outcome of setting up a server-relay channel, then the media it relays.
 */
public interface ServerRelayListener {
    void handleServerRelayConnResult(boolean success);

    void serverRelayReceived(byte[] data);
}
