/*
 * Playback contract for event video: load by Event or by URL, play, pause and seek in seconds,
 * start or stop time observation, and notify a listener.
 */
package com.renriza.mobilesdk;

public interface EventPlayer {
    double currentTime();

    Event event();
    boolean isPaused();

    void load(Event event);
    void load(String videoUrl);

    void pause();

    void play();

    void seekTo(double timeInSeconds);

    void setListener(EventPlayerListener eventPlayerListener);

    void startTimeObserver();

    void stopTimeObserver();

    double totalDuration();
}
