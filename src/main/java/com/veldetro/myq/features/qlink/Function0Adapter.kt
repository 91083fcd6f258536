/*
 * Wraps a Boolean-returning lambda so it can act as a navigate-up listener, and bases equality and
 * hashing on that lambda, so two adapters around the same lambda instance compare equal.
 */
package com.veldetro.myq.features.qlink

import androidx.navigation.ui.AppBarConfiguration
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a Kotlin function to [AppBarConfiguration.OnNavigateUpListener].
 */
class Function0Adapter(private val function: () -> Boolean):  AppBarConfiguration.OnNavigateUpListener, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onNavigateUp(): Boolean = function.invoke()

    /**
     * Another object counts as equal only if it is both a navigate-up listener and a function
     * adapter and its delegate equals this lambda.
     */
    override fun equals(other: Any?): Boolean =
            other is AppBarConfiguration.OnNavigateUpListener && other is FunctionAdapter &&
                    getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
