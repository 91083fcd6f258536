/*
 * Resolves this Int as a string resource id via MyQTools.application.
 */
@file:JvmName("ResourceExtensionsKt")

package myq.sdk.internal.api.utils

import myq.sdk.common.misc.MyQTools

internal fun Int.resolveString(): String = MyQTools.application.getString(this)
