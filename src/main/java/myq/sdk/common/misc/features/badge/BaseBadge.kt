package myq.sdk.common.misc.features.badge

abstract class BaseBadge {
    protected var count = 0

    open val badgeCount: Int get() = count

    /**
     * By default the callback is never invoked.
     */
    open fun refresh(refreshCallback: ()->Unit) {
        // No-op by default; badges that load their count asynchronously override this
    }
}
