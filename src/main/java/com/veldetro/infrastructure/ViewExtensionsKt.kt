/*
 * Small view, fragment and activity helpers used across the screens for inflating rows, adding
 * list dividers, dismissing the keyboard and toggling visibility.
 */
@file:JvmName("ViewExtensionsKt")

package com.veldetro.infrastructure

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * attachToRoot is false, so the parent's layout params apply while the caller, such as a
 * RecyclerView, attaches the view.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View = LayoutInflater.from(context).inflate(layoutRes, this, false)

fun RecyclerView.addVerticalDivider() {
    val dividerItemDecoration = DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL)
    this.addItemDecoration(dividerItemDecoration)
}

fun Fragment.dismissKeyboard() {
    activity?.let {
        val imm = it.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        if (it.currentFocus != null) {
            // Nothing happens when the fragment has no activity or no view has focus.
            imm.hideSoftInputFromWindow(it.currentFocus!!.applicationWindowToken, 0)
        }
    }
}

internal fun Activity.finishWithResult(resultCode: Int) {
    setResult(resultCode)
    finish()
}

internal fun TextView.goneIfEmpty() {
    // Null, empty or whitespace-only text such as "  " hides the view without keeping its space.
    visibility = if (this.text.isNullOrBlank()) {
        View.GONE
    } else {
        View.VISIBLE
    }
}
