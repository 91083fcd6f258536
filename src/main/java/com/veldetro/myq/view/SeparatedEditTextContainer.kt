/*
 * Treats its visible EditText children as one segmented code entry field. When attached it
 * rebuilds the field list from the current children and wires each one to this container's text,
 * key and editor-action listeners. Typing a character moves focus right, and Delete in an empty
 * field moves it left. Each change reports the joined text through onTextChanged, and filling
 * every field also fires onAllDataEntered and drops focus. Children added or hidden after attach
 * are only picked up by calling reset.
 */
package com.veldetro.myq.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible

class SeparatedEditTextContainer(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs), View.OnKeyListener, TextView.OnEditorActionListener, TextWatcher {

    /**
     * Holds only the visible EditText children, in child order, as filled by initEditTexts.
     */
    private val editTexts = mutableListOf<EditText>()

    var onAllDataEntered: ((String) -> Unit)? = null

    var onTextChanged: ((String) -> Unit)? = null

    init {
        isFocusable = true
        background = null
    }

    /**
     * The fields' texts are concatenated in list order.
     */
    val enteredText get() = editTexts.joinToString("") { et -> et.text }

    private fun moveFocus(direction: Int) {
        // The next field is found through the layout's focus search by direction, not through the
        // list order.
        findFocus()?.focusSearch(direction)?.requestFocus()
    }

    private fun initEditTexts() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is EditText && child.isVisible) {
                child.addTextChangedListener(this)
                child.setOnKeyListener(this)
                child.setOnEditorActionListener(this)
                // AllCaps is appended to any filters the field already has instead of replacing
                // them.
                child.filters = child.filters + InputFilter.AllCaps()
                editTexts.add(child)
            }
        }
    }

    private fun showKeyboard(editText: EditText) = ViewUtils.showKeyboard(editText.context, editText)

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        onTextChanged?.invoke(enteredText)
        when {
            // An emptied field, for example after a delete, does not advance focus.
            s.isNullOrEmpty() -> return
            else -> {
                moveFocus(View.FOCUS_RIGHT)
                // This is true when the total length equals the field count; for example, four
                // fields holding one character each give 4 == 4.
                if (isFullyEntered()) {
                    onAllDataEntered?.invoke(enteredText)
                    clearFocus()
                }
            }
        }
    }

    fun clearTexts() = editTexts.forEach { field ->
        field.setText("")
    }

    /**
     * Focus is cleared on each field rather than on the container.
     */
    override fun clearFocus() = editTexts.forEach(
        EditText::clearFocus
    )

    fun isFullyEntered() = editTexts.size == enteredText.length

    override fun beforeTextChanged(
        s: CharSequence?, start: Int, count: Int, after: Int
    ) = Unit

    /**
     * The old listeners are removed first so that repeated resets never leave a field with
     * duplicate listeners.
     */
    fun reset() {
        editTexts.forEach { editText ->
            editText.removeTextChangedListener(this)
            editText.setOnKeyListener(null)
            editText.setOnEditorActionListener(null)
        }
        editTexts.clear()
        initEditTexts()
        // This also clears every field. Each cleared field then reports through onTextChanged.
        focusFirstEditText(false)
    }

    fun setInputType(inputType: Int) = editTexts.forEach { editText ->
        editText.inputType = inputType
    }

    fun focusFirstEditText(focusDelayed: Boolean) {
        clearTexts()
        editTexts.firstOrNull()?.run {
            requestFocus()
            if (focusDelayed) {
                // The keyboard is shown only on request, and then after a 100 ms delay.
                postDelayed({ showKeyboard(this) }, 100L)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The field list is rebuilt on every attach.
        reset()
    }

    // "Next" on the last field wraps focus back to the first one.
    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?) =
        when {
            actionId == EditorInfo.IME_ACTION_NEXT && textView != null && textView == editTexts.lastOrNull() -> {
                editTexts.firstOrNull()?.apply {
                    requestFocus()
                }
                true
            }
            else -> false
        }

    /**
     * Delete on an already empty field moves focus to the left. Returning false in all cases
     * leaves the key to the field's own handling.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?) = when {
        view is EditText && keyCode == KeyEvent.KEYCODE_DEL -> {
            when {
                event != null
                        && event.action == KeyEvent.ACTION_DOWN
                        && view.text.isNullOrEmpty() -> {
                    moveFocus(View.FOCUS_LEFT)
                    view.text.clear()
                }
            }
            false
        }
        else -> false
    }
}
