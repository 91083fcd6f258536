package com.renriza.im;

import com.renriza.mobilesdk.DecodedVideoFrameData;

/**
 * Receives each decoded video frame.
 */
public interface VideoDecoderListener {
	void onDecodedVideoData(DecodedVideoFrameData decodedData);
}
