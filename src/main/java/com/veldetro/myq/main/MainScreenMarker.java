package com.veldetro.myq.main;

/**
 * A marker interface.
 */
public interface MainScreenMarker {
}
