package com.renriza.mobilesdk;

/**
 * State of an audio track a device was asked to play.
 */
public enum AudioTrackStatus {
    STARTED
}
