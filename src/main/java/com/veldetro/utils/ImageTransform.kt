/*
 * Keeps a zoomed crop quad inside the unit square. applyZoom places four corners z in from each
 * edge and shifts them by the shared offsets. clampToBounds then slides the whole quad back inside
 * 0..1 while keeping its size. Offsets, overflow and scale live in the companion object, so every
 * instance shares them.
 */
package com.veldetro.utils

import com.renriza.util.MyStaticObject

open class ImageTransform {
    /**
     * Four x,y pairs: indices 0,1 and 2,3 form the edge at y = 1 - z, and indices 4,5 and 6,7 form
     * the edge at y = z.
     */
    var corners = FloatArray(8)
    private fun clampToBounds() {
        // Example: z 0.25 with offsetX -0.4 gives left x -0.15 and right x 0.35; left becomes 0
        // and right 0.5, so the width stays 0.5.
        if (corners[0] < 0.0f) {
            overflowX = 0.0f - corners[0]
            corners[0] = 0.0f
            corners[4] = 0.0f
            corners[2] += overflowX
            corners[6] += overflowX
        }
        if (corners[6] > 1.0f) {
            overflowX = 1.0f - corners[6]
            corners[2] = 1.0f
            corners[6] = 1.0f
            corners[0] += overflowX
            corners[4] += overflowX
        }
        if (corners[1] > 1.0f) {
            overflowY = 1.0f - corners[1]
            corners[1] = 1.0f
            corners[3] = 1.0f
            corners[5] += overflowY
            corners[7] += overflowY
        }
        if (corners[7] < 0.0f) {
            overflowY = 0.0f - corners[7]
            corners[5] = 0.0f
            corners[7] = 0.0f
            corners[1] += overflowY
            corners[3] += overflowY
        }
    }

    fun applyZoom(z: Float) {
        corners[0] = z
        corners[1] = 1.0f - z
        corners[2] = 1.0f - z
        corners[3] = 1.0f - z
        corners[4] = z
        corners[5] = z
        corners[6] = 1.0f - z
        corners[7] = z
        corners[0] += offsetX
        corners[2] += offsetX
        corners[4] += offsetX
        corners[6] += offsetX
        corners[1] += offsetY
        corners[3] += offsetY
        corners[5] += offsetY
        corners[7] += offsetY
        clampToBounds()
    }

    private val values = FloatArray(9)

    companion object {
        var scale = 1.0f
        fun getCenterOffset(): Float {
            // With scale 2 this gives (1 - 0.5) / 2 = 0.25.
            return if (scale == 1.0f) MyStaticObject.getOffset() else (1.0f - 1 / ImageTransform.scale) / 2
        }

        var offsetX = 0f
        var offsetY = 0f
        var overflowY = 0f
        var overflowX = 0f
        // For example, a 1080, b 540 and scale 2 give 1.0.
        fun computeFitScale(a: Int, b: Int): Float {
            return a.toFloat() / b / scale
        }
    }
}
