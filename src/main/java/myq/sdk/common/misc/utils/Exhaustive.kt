package myq.sdk.common.misc.utils

/**
 * Turns a `when` used as a statement into an expression, so the compiler checks that it covers
 * every case: `when (x) { ... }.exhaustive`.
 */
val <T> T.exhaustive: T
    get() = this
