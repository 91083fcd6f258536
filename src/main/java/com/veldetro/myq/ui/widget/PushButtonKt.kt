/*
 * Configures callbacks in a block and installs them as a touch listener.
 */
package com.veldetro.myq.ui.widget

import android.view.View

fun View.attachPushButton(block: PushButtonCallbacks.() -> Unit) {
    setOnTouchListener(PushButtonCallbacks().apply(block).let(::PushButtonTouchListener))
}
