/*
 * Loads pages of account history through HistoryApi, keeps only a fixed set of event types, and
 * writes them into the event store and LiveData flags from HistoryViewModelBase. load() starts
 * over with a fresh first page, while loadMore() asks for the next page from the last response as
 * long as it reports a continuation token. Both paths end in handleHistoryResult, which replaces
 * or appends events, posts errors, shows the list or the empty state, and clears the refreshing or
 * loading flag. currentHistory is the shared state that links one page to the next.
 */
package com.veldetro.myq.features.history

import myq.sdk.ApiRegistry
import myq.sdk.data.model.HistoryEvent
import myq.sdk.data.model.v6.history.AccountHistoryItem
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.HistoryApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult

/**
 * Adapter class that converts the API responses to a ViewModel/LiveData
 */
class HistoryRepository(
    accountApi: AccountApi = ApiRegistry.accountApi,
    private val historyApi: HistoryApi = ApiRegistry.historyApi
) : HistoryViewModelBase(accountApi) {
    /**
     * Last successful response; null means no page has loaded yet, and it supplies the
     * continuation for the next page.
     */
    private var currentHistory: AccountHistoryItem? = null

    companion object {
        /**
         * Only events whose eventType2 is one of these strings reach the store; every other type
         * is dropped.
         */
        private val eventTypes = listOf(
            "SCHEDULE_EVENT_CREATED",
            "SCHEDULE_EVENT_UPDATED",
            "SCHEDULE_EVENT_DELETED",
            "INVITATION_EVENT_CREATED",
            "ACCOUNT_EVENT_DELETED",
            "INVITATION_EVENT_EXTENDED",
            "INVITATION_EVENT_DELETED"
        )
    }

    private fun filterEvents(results: AccountHistoryItem): List<HistoryEvent> {
        // Filter
        val displayList = mutableListOf<HistoryEvent>()
        for (result in results.data) {
            displayList.add(HistoryEvent(result))
        }
        // The page is wrapped first and filtered after, so a page whose events are all of other
        // types yields an empty list.
        return displayList.filter { eventTypes.contains(it.eventType2) }
    }

    private fun handleHistoryResult(
        res: ApiResult<ApiError, AccountHistoryItem>,
        isRefreshing: Boolean
    ) {
        res.onSuccess {
            currentHistory = it
            val displayList = filterEvents(it)

            // A refresh replaces the stored events, while a follow-up page is appended to them.
            if (isRefreshing) {
                getEventStore().setEvents(displayList)
            } else {
                getEventStore().appendEvents(displayList)
            }
        }

        res.onError {
            mutableMessage().value = it.message
        }

        // Raise an event to let the view know if there is data and stop the refreshing visual
        setLoadingState(!getEventStore().isEmpty())

        (if (isRefreshing) mutableRefreshing() else mutableLoading()).value = false
    }

    private fun setLoadingState(hasData: Boolean) {
        (if (hasData) mutableRecyclerVisible() else mutableEmptyState()).value = true
    }

    fun canLoadMore(): Boolean {
        // A refreshing flag that was never set (null) makes this false, while a loading flag that
        // was never set still counts as not loading.
        val notLoading = mutableRefreshing().value == false && mutableLoading().value != true
        // With nothing loaded yet, paging is allowed; after that, it needs the last response to
        // report a continuation token.
        return (currentHistory == null || currentHistory?.hasContinuationToken == true) && notLoading
    }

    fun observeHistory(callback: ((Boolean) -> Unit)?) {
        // On success the local store is cleared too, and the callback reports true; on failure the
        // error message is posted and the callback gets false.
        historyApi.clearHistory(getAccountApi().accountId) { res ->
            res.onSuccess {
                getEventStore().clearEvents()
                callback?.invoke(true)
            }
            res.onError {
                mutableMessage().value = it.message
                callback?.invoke(false)
            }
        }
    }

    fun loadMore() {
        // Guards fetchHistory(false), which only sends a request when currentHistory is non-null.
        if (currentHistory?.hasContinuationToken == true) {
            fetchHistory(false)
        }
    }

    private fun fetchHistory(isRefreshing: Boolean) {
        mutableEmptyState().value = false

        if (isRefreshing) {
            mutableRefreshing().value = true
            historyApi.getHistory(getAccountApi().accountId) { res -> handleHistoryResult(res, isRefreshing) }
        } else {
            mutableLoading().value = true
            currentHistory?.let { history ->
                historyApi.addHistoryEntry(history) { res -> handleHistoryResult(res, isRefreshing) }
            }
        }
    }

    override fun load() {
        // If it's a refresh, blow everything away and re-load
        getEventStore().clearEvents()
        fetchHistory(true)
    }

}
