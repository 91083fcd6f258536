package com.renriza.im;

import com.sysalor.cxs.util.ByteBuffer2;

/**
 * Receives the thumbnail of a motion event pushed by a camera.
 */
public interface MotionListener {
	void motionImgReceived(String from, String to, String type, String imgName, ByteBuffer2 thumbNail);
}
