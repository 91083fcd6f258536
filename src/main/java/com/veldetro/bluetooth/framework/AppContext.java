/*
 * Keeps one Context in a static field behind a single instance; getContext returns null until
 * setContext runs.
 */
package com.veldetro.bluetooth.framework;

import android.content.Context;

/**
 * Holds a shared application {@link Context}.
 */
public final class AppContext {

    private static Context context;

    public static final AppContext instance = new AppContext();

    private AppContext() {
    }

    public final Context getContext() {
        return context;
    }

    public final void setContext(Context context) {
        // Writes the static field, so all callers see the latest value.
        AppContext.context = context;
    }

}
