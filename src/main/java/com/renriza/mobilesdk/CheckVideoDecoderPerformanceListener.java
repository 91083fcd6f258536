package com.renriza.mobilesdk;

/**
 * Receives the measured maximum decode frame rates at 1080p, 720p and VGA.
 */
public interface CheckVideoDecoderPerformanceListener {
    void OnVideoDecoderMaxFPS(int max1080pFps, int max720pFps, int maxVgaFps);
}
