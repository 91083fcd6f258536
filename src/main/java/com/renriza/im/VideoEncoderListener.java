package com.renriza.im;

import com.renriza.mobilesdk.VideoFrameData;

/**
 * Receives each encoded video frame.
 */
public interface VideoEncoderListener {
	void encodedVideoData(VideoFrameData videoFrameData);
}
