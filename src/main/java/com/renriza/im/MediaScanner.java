package com.renriza.im;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;

/**
 * Adds a saved file to the media store, so the gallery shows it, and then tells the listener,
 * passing on the message the caller chose for the result.
 */
public class MediaScanner {

	private MediaScanListener mListener;

	public void setMediaScanListener(MediaScanListener listener) {
		mListener = listener;
	}

	/**
	 * Without an app context nothing is scanned and the listener is told at once.
	 */
	public void scanMediaByName(final String fileAbsolutePath, final int resultMessageResId) {
		Context context = SdkConfig.getAppContext();
		if (context == null) {
			notifyListener(fileAbsolutePath, resultMessageResId);
			return;
		}
		MediaScannerConnection.scanFile(context, new String[]{fileAbsolutePath}, null, (path, uri) -> {
			LogUtils.println("MediaScanner", "scanned " + path + " -> " + uri);
			notifyListener(fileAbsolutePath, resultMessageResId);
		});
	}

	private void notifyListener(String fileAbsolutePath, int resultMessageResId) {
		MediaScanListener listener = mListener;
		if (listener != null) {
			listener.scanCompleted(fileAbsolutePath, resultMessageResId);
		}
	}
}
