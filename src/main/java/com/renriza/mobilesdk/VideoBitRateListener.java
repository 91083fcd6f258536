/*
 * Callbacks reporting a new JPEG quality percent, target FPS and measured FPS.
 */
package com.renriza.mobilesdk;

interface VideoBitRateListener {
    void onNewVideoQuality(int jpegQualityPercent);
    void onNewVideoFPS(double newVideoRateFPS);
    void onRealVideoFPS(double measuredVideoFPS);
}
