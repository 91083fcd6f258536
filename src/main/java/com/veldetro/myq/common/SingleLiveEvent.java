/*
 * LiveData that delivers each value set at most once, to whichever wrapped observer checks first,
 * so the value is not replayed on re-subscription, for example after a configuration change.
 */
package com.veldetro.myq.common;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean hasPendingValue = new AtomicBoolean(false);

    private void notifyObserver(Observer<? super T> observer, T value) {
        // compareAndSet lets exactly one observer consume the pending flag, and later observers or
        // repeat deliveries of the same value see false.
        if (hasPendingValue.compareAndSet(true, false)) {
            observer.onChanged(value);
        }
    }

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner,
                value -> notifyObserver(observer, value)
        );
    }

    @MainThread
    @Override
    public void setValue(T val) {
        hasPendingValue.set(true);
        super.setValue(val);
    }

    /**
     * Triggers the event without a value
     */
    @MainThread
    public void call() {
        setValue(null);
    }
}
