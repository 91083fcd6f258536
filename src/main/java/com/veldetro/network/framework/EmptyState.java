package com.veldetro.network.framework;

/**
 * One shared instance. It passes null to the AppCheckTokenResult constructor.
 */
public final class EmptyState extends AppCheckTokenResult {
    public static final EmptyState instance = new EmptyState();

    private EmptyState() {
        super(null);
    }
}
