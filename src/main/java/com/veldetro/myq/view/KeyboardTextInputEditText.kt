/*
 * Tells a KeyboardListener when this text field gains or loses focus. It also reports false when
 * the back key is released before the input method handles it.
 */
package com.veldetro.myq.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import com.google.android.material.textfield.TextInputEditText

class KeyboardTextInputEditText(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {

    interface KeyboardListener {
        fun onKeyboardStateChanged(editText: KeyboardTextInputEditText, hasFocus: Boolean)
    }

    var listener: KeyboardListener? = null

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Reports true when focus is gained and false when it is lost. The back key below also reports false.
        listener?.onKeyboardStateChanged(this, focused)
    }

    /**
     * Only the key-up reports, so one press gives one call. The event still goes to super and is
     * not consumed here.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if(event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP)  {
            listener?.apply {
                listener?.onKeyboardStateChanged(this@KeyboardTextInputEditText, false)
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }

    /**
     * This has the same effect as assigning listener; null stops the reports.
     */
    fun setOnKeyboardListener(listener: KeyboardListener?) {
        this.listener = listener
    }

}
