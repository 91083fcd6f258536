package com.renriza.im;

/**
 * Told when a saved file has been scanned into the media store, with the message to show.
 */
public interface MediaScanListener {
	void scanCompleted(String fileAbsolutePath, int resultMessageResId);
}
