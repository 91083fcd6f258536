/*
 * Provides a click handler for history items that ignores every click it receives.
 */
package com.veldetro.myq.features.history

import com.veldetro.myq.adapter.EventHistoryAdapter

internal object EmptyItemClickListener: Function1<EventHistoryAdapter.HistoryItem, Unit> {
    override fun invoke(item: EventHistoryAdapter.HistoryItem) {
        // do nothing
    }
}
