package com.renriza.mobilesdk;

/**
 * The native init call receives this listener, and native code delivers data and statistics
 * through it.
 */
interface RenrizaP2PListener {
	/**
	 * Callback from the JNI layer for P2P data receive notification. 
	 */
	void renrizaP2PCallback(byte[] data, int size, int nsecs, byte[] extra);

	void renrizaNetworkStatisticCallback(NetworkStatistic stats);
}
