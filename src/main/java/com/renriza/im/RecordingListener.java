package com.renriza.im;

/**
 * Asked to make a finished recording known to the media store.
 */
public interface RecordingListener {
	void scanMedia(String fileName);
}
