/*
 * Wraps a Boolean lambda as AppBarConfiguration's navigate-up fallback and returns its result.
 */
package com.veldetro.myq.ui.gallery

import androidx.navigation.ui.AppBarConfiguration

class NavigateUpListener(private val upCheck: () -> Boolean): AppBarConfiguration.OnNavigateUpListener {
    override fun onNavigateUp(): Boolean {
        return upCheck()
    }
}
