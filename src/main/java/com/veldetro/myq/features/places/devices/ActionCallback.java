/*
 * Single no-argument callback that callers implement to run an action when notified.
 */
package com.veldetro.myq.features.places.devices;

public interface ActionCallback {
    void onAction();
}
