/*
 * Callback types that carry an AppCheckTokenResult to listeners.
 */
package com.veldetro.network.framework;

public interface Observer {
    void onEvent(ObserverEvent event);

    public interface ObserverEvent {
        void onResult(AppCheckTokenResult result);
    }
}
