/*
 * Stores enums by ordinal in Bundles and Intents, so reordering enum constants changes stored
 * meanings.
 */
@file:JvmName("EnumExtensionsKt")

package myq.sdk.internal.api.utils

import android.content.Intent
import android.os.Bundle

internal fun Bundle.putEnumToBundle(key: String, enum: Enum<*>) {
    this.putInt(key, enum.ordinal)
}

internal fun Intent.putEnumToIntent(key: String, enum: Enum<*>) {
    this.putExtra(key, enum.ordinal)
}
