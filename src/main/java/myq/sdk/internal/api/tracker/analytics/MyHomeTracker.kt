/*
 * Maps the three progress callbacks to three fixed events for the My Home landing page, each
 * carrying the same four page parameters plus extra fields where needed.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.internal.api.tracker.Tracker2

class MyHomeTracker(
    private val tracker: Tracker2
) : ProgressListener {
    override fun onStart() {
        tracker.trackEvent(
            "my home",
            mapOf(
                "page_category" to "contentpage",
                "page_subcategory" to "home",
                "page_type" to "landing",
                "page_name" to "My Home"
            )
        )
    }

    /**
     * Progress records a hit on the trial button, adding element and text parameters to the shared
     * page fields.
     */
    override fun onProgress() {
        tracker.trackEvent(
            "hit",
            mapOf(
                "page_category" to "contentpage",
                "page_subcategory" to "home",
                "page_type" to "landing",
                "page_name" to "My Home",
                "element_id" to "start trial",
                "text_content" to "Start 30-day free trial"
            )
        )
    }

    /**
     * Finish records a modal being shown, identified by its modal name parameter.
     */
    override fun onFinish() {
        tracker.trackEvent(
            "modal",
            mapOf(
                "page_category" to "contentpage",
                "page_subcategory" to "home",
                "page_type" to "landing",
                "page_name" to "My Home",
                "modal_name" to "walmart inhome free trial"
            )
        )
    }
}
