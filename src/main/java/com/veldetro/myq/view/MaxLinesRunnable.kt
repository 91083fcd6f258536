/*
 * Limits a TextView's maxLines to the whole lines its height fits, at least one.
 */
package com.veldetro.myq.view

import android.widget.TextView

internal class MaxLinesRunnable(private val textView: TextView) : Runnable {
    override fun run() {
        val lineHeight = textView.lineHeight.coerceAtLeast(1)
        textView.maxLines = (textView.height / lineHeight).coerceAtLeast(1)
    }
}
