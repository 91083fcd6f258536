package com.veldetro.myq.features.live_stream;

/**
 * Orientation of the screen.
 */
public enum ScreenOrientation {
    /**
     * Exactly two values; no other orientation is modelled.
     */
    PORTRAIT, LANDSCAPE
}
