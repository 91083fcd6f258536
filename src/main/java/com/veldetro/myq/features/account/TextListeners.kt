/*
 * Adds an EditText extension that passes the field's full text to a callback after every change.
 */
package com.veldetro.myq.features.account

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.bindTextChanges(textListener: (String) -> Unit) {

    val updater = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // do nothing
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // do nothing
        }

        // Kotlin's toString() on a null s gives "null".
        override fun afterTextChanged(s: Editable?) {
            textListener.invoke(s.toString())
        }
    }

    // Each call adds one more watcher, and nothing here removes it.
    this.addTextChangedListener(updater)
}
