/*
 * Reduces a frame's width and height by their greatest common divisor and matches the result to
 * one of two known ratios, each tied to a screen orientation, defaulting to 16:9.
 */
package com.veldetro.myq.features.live_stream

enum class AspectRatio(val mode: ScreenOrientation, val ratio: String)  {
    RATIO_16_9(ScreenOrientation.LANDSCAPE, "16:9" ),
    RATIO_4_3(ScreenOrientation.PORTRAIT, "4:3"  ),
    ;
    companion object {
        private val defaultAspectRatio: AspectRatio = RATIO_16_9

        private fun gcd(a: Int, b: Int): Int = if (b != 0) gcd(b, a % b) else a

        fun fromDimensions(width: Int, height: Int): AspectRatio {
            val divisor = gcd(width, height)
            val ratio = "${width / divisor}:${height / divisor}"
            return values().singleOrNull { it.ratio == ratio } ?: defaultAspectRatio
        }
    }
}
