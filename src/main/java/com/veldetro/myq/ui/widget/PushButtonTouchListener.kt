package com.veldetro.myq.ui.widget

import android.view.MotionEvent
import android.view.View

class PushButtonTouchListener(
    private val onPushed: (View) -> Unit,
    private val onReleased: (View) -> Unit,
) : View.OnTouchListener {

    constructor(callbacks: PushButtonCallbacks) : this(callbacks.onPushed, callbacks.onReleased)

    // While pressed, the parent is kept from intercepting the gesture.
    override fun onTouch(view: View, event: MotionEvent): Boolean = when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            view.parent.requestDisallowInterceptTouchEvent(true)
            onPushed(view)
            // The event is also passed to the view's own handling, so clicks and the
            // pressed state still work.
            view.onTouchEvent(event)
            true
        }

        // CANCEL also releases, so onReleased runs even when the gesture is taken away.
        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
            view.parent.requestDisallowInterceptTouchEvent(false)
            onReleased(view)
            false
        }

        // Moves are left to the view's own touch handling.
        MotionEvent.ACTION_MOVE -> false
        else -> false
    }
}
