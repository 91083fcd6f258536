// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter
// (androidx.databinding:databinding-adapters), which no registry serves: the static adapters the
// generated bindings call for android:text and its two-way binding.
package androidx.databinding.adapters

import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.widget.TextView
import androidx.databinding.InverseBindingListener
import java.util.Collections
import java.util.WeakHashMap

object TextViewBindingAdapter {

    private val watchers: MutableMap<TextView, TextWatcher> = Collections.synchronizedMap(WeakHashMap())

    /** Sets the text unless the view already shows it (so the cursor and a user's edit stay). */
    @JvmStatic
    fun setText(view: TextView, text: CharSequence?) {
        val oldText: CharSequence = view.text
        if (text === oldText || (text == null && oldText.isEmpty())) return
        if (text is Spanned) {
            if (text == oldText) return
        } else if (!haveContentsChanged(text, oldText)) {
            return
        }
        view.text = text
    }

    @JvmStatic
    fun getTextString(view: TextView): String = view.text.toString()

    /**
     * Replaces the TextWatcher this adapter put on the view by one calling the given listeners;
     * [textAttrChanged] hears each change of the text (the inverse binding).
     */
    @JvmStatic
    fun setTextWatcher(
        view: TextView,
        before: BeforeTextChanged?,
        on: OnTextChanged?,
        after: AfterTextChanged?,
        textAttrChanged: InverseBindingListener?,
    ) {
        val newWatcher = if (before == null && after == null && on == null && textAttrChanged == null) {
            null
        } else {
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    before?.beforeTextChanged(s, start, count, after)
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    on?.onTextChanged(s, start, before, count)
                    textAttrChanged?.onChange()
                }

                override fun afterTextChanged(s: Editable) {
                    after?.afterTextChanged(s)
                }
            }
        }
        val oldWatcher = if (newWatcher == null) watchers.remove(view) else watchers.put(view, newWatcher)
        oldWatcher?.let { view.removeTextChangedListener(it) }
        newWatcher?.let { view.addTextChangedListener(it) }
    }

    private fun haveContentsChanged(str1: CharSequence?, str2: CharSequence?): Boolean {
        if ((str1 == null) != (str2 == null)) return true
        if (str1 == null || str2 == null) return false
        return str1.toString() != str2.toString()
    }

    fun interface BeforeTextChanged {
        fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
    }

    fun interface OnTextChanged {
        fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
    }

    fun interface AfterTextChanged {
        fun afterTextChanged(s: Editable)
    }
}
