package myq.sdk.internal.api.auth

import androidx.lifecycle.MutableLiveData

/**
 * All callers share this one object, so every observer sees the same event.
 */
object AuthState {
    val logoutEvent: MutableLiveData<Unit> = MutableLiveData()

    /**
     * Emits Unit because a logout carries no data beyond the fact that it happened.
     */
    fun notifyLogout() {
        logoutEvent.postValue(Unit)
    }
}
