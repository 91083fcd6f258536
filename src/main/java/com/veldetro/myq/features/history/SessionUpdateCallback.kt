package com.veldetro.myq.features.history

/**
 * Hands a non-blank session id from the filter request to the fragment's adapter.
 *
 * @param historyFragment The [HistoryFragment] whose adapter receives the session id.
 */
internal class SessionUpdateCallback(private val historyFragment: HistoryFragment) : (String) -> Unit {
    /**
     * Blank ids are dropped, so the adapter keeps its previous session id.
     */
    override fun invoke(session: String) {

        if (session.isNotBlank()) {
            historyFragment.adapter.setSessionId(session)
        }
    }
}
