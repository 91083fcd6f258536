// Stand-in for Mobile Vision's Barcode (com.google.android.gms:play-services-vision): one barcode
// that BarcodeDetector found.
package com.google.android.gms.vision.barcode

import android.graphics.Point
import android.graphics.Rect

class Barcode(
    @JvmField var format: Int,
    @JvmField var rawValue: String?,
    @JvmField var displayValue: String?,
    @JvmField var cornerPoints: Array<Point>,
) {
    val boundingBox: Rect
        get() = Rect(
            cornerPoints.minOfOrNull { it.x } ?: 0,
            cornerPoints.minOfOrNull { it.y } ?: 0,
            cornerPoints.maxOfOrNull { it.x } ?: 0,
            cornerPoints.maxOfOrNull { it.y } ?: 0,
        )

    companion object {
        const val ALL_FORMATS = 0
        const val CODE_128 = 1
        const val CODE_39 = 2
        const val CODE_93 = 4
        const val CODABAR = 8
        const val DATA_MATRIX = 16
        const val EAN_13 = 32
        const val EAN_8 = 64
        const val ITF = 128
        const val QR_CODE = 256
        const val UPC_A = 512
        const val UPC_E = 1024
        const val PDF417 = 2048
        const val AZTEC = 4096
    }
}
