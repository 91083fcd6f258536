package com.renriza.im;

/**
 * Receives each encoded audio frame and the encoder type it came from.
 */
public interface AudioEncoderListener {
	void encodedAudioData(byte[] data, int encoderType);
}
