@file:JvmName("BadgeCounterKt")

package myq.sdk.internal.api.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import myq.sdk.common.misc.utils.feature.FeatureFlags

/**
 * Holds 0 until updateBadgeCount first runs.
 */
private val mutableCount: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

val countFlow: Flow<Int> by lazy { mutableCount }

fun FeatureFlags.updateBadgeCount() {
    // Disabled flags contribute 1, so no flags gives 1 and all three give 2*3*5 = 30.
    fun factor(flag: Boolean, multiplier: Int): Int = if (flag) multiplier else 1

    // Each enabled anti-debugging flag contributes its own prime, so every combination yields a
    // distinct count (MyQTools.startAntiDebugging re-reads the flags on each new value).
    val featureFlagCount = factor(isAntiDebuggingEnabled(), 2) *
            factor(isAntiDebuggingSignatureCheckEnabled(), 3) *
            factor(isAntiDebuggingFatalModeEnabled(), 5)

    mutableCount.value = featureFlagCount
}
