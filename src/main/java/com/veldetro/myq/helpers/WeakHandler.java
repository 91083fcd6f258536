/*
 * Forwards messages from an Android Handler to a listener held only through a weak reference, so
 * queued messages do not keep the listener reachable.
 */
package com.veldetro.myq.helpers;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that forwards messages to a weakly referenced listener.
 */
public class WeakHandler<T extends WeakHandler.MessageListener> extends Handler {

    public interface MessageListener {
        void handleMessage(Message message);
    }

    private final WeakReference<T> targetRef;

    public WeakHandler(T targetRef) {
        this.targetRef = new WeakReference<>(targetRef);
    }

    @Override
    public void handleMessage(Message message) {
        MessageListener target = targetRef.get();
        // Null means the listener has been garbage-collected, and the message is dropped.
        if (target != null) {
            target.handleMessage(message);
        }
    }
}
