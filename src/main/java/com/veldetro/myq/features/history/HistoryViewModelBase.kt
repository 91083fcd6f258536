/*
 * Base view model for history screens. It holds an event store that records the current list and
 * publishes each change as a Replace, Append or Clear action, plus one-shot streams for
 * refreshing, loading, empty state, list visibility, messages and delete requests. Subclasses
 * implement load and push state through the protected mutable accessors, while the UI sees only
 * read-only LiveData.
 */
package com.veldetro.myq.features.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.data.model.HistoryEvent

abstract class HistoryViewModelBase(
        private val accountApi: myq.sdk.external.api.AccountApi
) : ViewModel() {

    /**
     * Lets an observer append a page to the adapter instead of replacing the whole list.
     */
    sealed class EventStoreAction {
        class Replace(val events : List<HistoryEvent>): EventStoreAction()
        class Append(val events : List<HistoryEvent>) : EventStoreAction()
        object Clear: EventStoreAction()
    }

    /**
     * Keeps the list and the published action in step: each mutator changes events first, then
     * sets the LiveData value, which must happen on the main thread.
     */
    class HistoryEventStore(
            private val storeAction : MutableLiveData<EventStoreAction>) {
        private val events : MutableList<HistoryEvent> = mutableListOf()

        fun clearEvents() : Unit {
            events.clear()
            storeAction.value = EventStoreAction.Clear
        }

        /**
         * Returns the internal mutable list typed as read-only, so later mutations show through to
         * the caller.
         */
        fun getEvents(): List<HistoryEvent> = events

        fun setEvents(events: List<HistoryEvent>) : Unit {
            this.events.clear()
            this.events.addAll(events)

            storeAction.value = EventStoreAction.Replace(events)
        }

        fun isEmpty(): Boolean = getEvents().isEmpty()

        fun appendEvents(events: List<HistoryEvent>) : Unit {
            this.events.addAll(events)
            storeAction.value = EventStoreAction.Append(events)
        }
    }

    /**
     * Plain MutableLiveData, so a newly registered observer, such as the one from a recreated
     * view, is handed the last store action at once.
     */
    private val _storeAction = MutableLiveData<EventStoreAction>()
    private val eventStore = HistoryEventStore(_storeAction)
    private val _refreshing = SingleLiveEvent<Boolean>()
    private val _loading = SingleLiveEvent<Boolean>()
    private val _emptyState = SingleLiveEvent<Boolean>()
    private val _recyclerVisible = SingleLiveEvent<Boolean>()
    private val _message = SingleLiveEvent<String>()

    private val _refreshRequest = SingleLiveEvent<Void>()
    /**
     * Has no mutable accessor for subclasses. Only requestDelete fires it.
     */
    private val _deleteRequest = SingleLiveEvent<Void>()

    protected fun mutableRefreshing() = _refreshing
    protected fun mutableLoading() = _loading
    protected fun mutableEmptyState() = _emptyState
    protected fun mutableRecyclerVisible() = _recyclerVisible
    protected fun mutableMessage() = _message
    protected fun mutableRefreshRequest() = _refreshRequest

    protected fun getAccountApi(): myq.sdk.external.api.AccountApi {
        return accountApi
    }

    abstract fun load(): Unit

    fun getEventStore() = eventStore

    val recyclerVisible : LiveData<Boolean> get() = _recyclerVisible
    val emptyState : LiveData<Boolean> get() = _emptyState
    val message : LiveData<String> get() = _message
    val refreshRequest : LiveData<Void> get() = _refreshRequest
    val deleteRequest : LiveData<Void> get() = _deleteRequest
    /**
     * Read from the current device on every access, not cached.
     */
    val accountName: String get() = accountApi.currentDevice.name
    val refreshing : LiveData<Boolean> get() = _refreshing
    val storeAction : LiveData<EventStoreAction> get() = _storeAction
    val loading : LiveData<Boolean> get() = _loading


    /**
     * False when the store is empty or the account is a guest; for example, a guest with 20 events
     * still cannot delete.
     */
    fun canDelete(): Boolean = !eventStore.isEmpty() && !accountApi.config.isGuest

    /**
     * Delegates straight to the subclass load without touching any state.
     */
    fun reload() {
        load()
    }

    fun requestDelete() : Unit {
        _deleteRequest.call()
    }
}
