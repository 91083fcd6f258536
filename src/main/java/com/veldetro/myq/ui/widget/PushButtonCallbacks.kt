/*
 * Holds mutable push and release handlers, both defaulting to no-ops.
 */
package com.veldetro.myq.ui.widget

import android.view.View

data class PushButtonCallbacks(
    var onPushed: (View) -> Unit = {},
    var onReleased: (View) -> Unit = {},
)
