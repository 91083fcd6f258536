package myq.sdk.internal.api.auth;

import androidx.lifecycle.i0;

import kotlin.Unit;

/**
 * All callers share the one INSTANCE, and logoutEvent is static, so every observer sees the same
 * event.
 */
public final class AuthState {
    private static final i0<Unit> logoutEvent = new i0<>();

    private AuthState() {}

    public static final AuthState INSTANCE = new AuthState();

    public i0<Unit> getLogoutEvent() {
        return logoutEvent;
    }

    /**
     * Emits Unit because a logout carries no data beyond the fact that it happened.
     */
    public final void notifyLogout() {
        getLogoutEvent().l(Unit.INSTANCE);
    }
}
