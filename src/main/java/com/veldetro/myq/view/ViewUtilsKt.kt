/*
 * Kotlin extension helpers for Android views, compiled into one Java class named ViewUtilsKt so
 * Java code calls them as static methods. They cover visibility toggles, lazy view lookup, fitting
 * maxLines to height after layout, a checked-only radio listener, a click listener that drops
 * repeat taps, and WebView back-key handling.
 */
@file:JvmName("ViewUtilsKt")

package com.veldetro.myq.view

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.view.ViewCompat
import com.google.android.material.radiobutton.MaterialRadioButton

fun View.hide() {
    visibility = View.GONE
}

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun Drawable.isAnimated(): Boolean = this is AnimationDrawable

/**
 * The lookup runs on first access, and requireNotNull throws IllegalArgumentException if no view
 * with id exists then.
 */
fun <T : View> View.findViewLazy(@IdRes id: Int) = lazy { requireNotNull(findViewById<T>(id)) }

fun TextView.fitMaxLinesToHeight() {
    // A laid-out view with no pending layout already has its height, so the runnable is posted
    // now; otherwise it waits for the next layout.
    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
        post(MaxLinesRunnable(this))
    } else {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int) {
                // Removing itself first makes the listener fire only once.
                view.removeOnLayoutChangeListener(this)
                post(MaxLinesRunnable(this@fitMaxLinesToHeight))
            }
        })
    }
}

/**
 * Member functions win over extensions, so this calls TextView's own resource-id overload; the
 * defaults let callers name only the sides they need, 0 meaning none.
 */
fun TextView.setCompoundDrawablesWithIntrinsicBounds(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    this.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}

fun MaterialRadioButton.setOnCheckedListener(func: () -> Unit) {
    setOnCheckedChangeListener { compoundButton, checked ->
        if (checked) func()
    }
}

fun View.setOnSafeClickListener(onClick: Runnable) {
    val safeClickListener = object : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View?) {
            // Taps at 0, 600 and 1000 ms run at 0 and 1000, since lastClickTime changes only on
            // accepted taps.
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return // Ignore successive clicks
            }
            lastClickTime = System.currentTimeMillis()
            onClick.run()
        }
    }

    this.setOnClickListener(safeClickListener)
}

// Lets the back key go back through the web view's history while it has any
fun WebView.setupSimpleBackHandler() {
    setOnKeyListener { view, keyCode, event ->
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack()
                return@setOnKeyListener true
            }
        }
        return@setOnKeyListener false
    }
}

fun View.setVisibleIfTrue(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisibleUnless(hidden: Boolean) {
    this.visibility = if (hidden) View.GONE else View.VISIBLE
}
