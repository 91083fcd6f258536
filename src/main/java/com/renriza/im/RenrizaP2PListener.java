package com.renriza.im;

/**
 * The native init call receives this listener, and the peer-to-peer session reports start, stop,
 * failure and received data through it.
 */
public interface RenrizaP2PListener {
	void renrizaP2PCallback(byte[] data, int size, int eventType, byte[] extra);
}
