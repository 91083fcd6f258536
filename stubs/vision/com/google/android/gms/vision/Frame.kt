// Stand-in for Mobile Vision's Frame (com.google.android.gms:play-services-vision-common): one
// image for a detector, as a bitmap or as NV21 camera data. The served library's detectors need
// the Play services vision module, which is not on this host; see BarcodeDetector.
package com.google.android.gms.vision

import android.graphics.Bitmap
import android.graphics.ImageFormat
import java.nio.ByteBuffer

class Frame private constructor(
    val metadata: Metadata,
    val bitmap: Bitmap?,
    private val imageData: ByteBuffer?,
) {
    /** The image's luminance (the Y plane of NV21 data), one byte per pixel. */
    val grayscaleImageData: ByteBuffer?
        get() = imageData?.duplicate()

    class Metadata internal constructor(
        val width: Int,
        val height: Int,
        val id: Int,
        val timestampMillis: Long,
        val rotation: Int,
        val format: Int,
    )

    class Builder {
        private var bitmap: Bitmap? = null
        private var imageData: ByteBuffer? = null
        private var width = 0
        private var height = 0
        private var format = ImageFormat.UNKNOWN
        private var id = 0
        private var timestampMillis = 0L
        private var rotation = ROTATION_0

        fun setBitmap(image: Bitmap): Builder = apply {
            bitmap = image
            imageData = null
            width = image.width
            height = image.height
            format = ImageFormat.UNKNOWN
        }

        /** NV21 (or YV12) camera data of the given size. */
        fun setImageData(data: ByteBuffer, width: Int, height: Int, format: Int): Builder = apply {
            require(format == ImageFormat.NV16 || format == ImageFormat.NV21 || format == ImageFormat.YV12) {
                "Unsupported image format: $format"
            }
            require(data.capacity() >= width * height) { "Invalid image data size." }
            bitmap = null
            imageData = data
            this.width = width
            this.height = height
            this.format = format
        }

        fun setId(id: Int): Builder = apply { this.id = id }

        fun setTimestampMillis(timestampMillis: Long): Builder = apply { this.timestampMillis = timestampMillis }

        fun setRotation(rotation: Int): Builder = apply { this.rotation = rotation }

        fun build(): Frame {
            check(bitmap != null || imageData != null) { "Missing image data.  Call either setBitmap or setImageData to specify the image" }
            return Frame(Metadata(width, height, id, timestampMillis, rotation, format), bitmap, imageData)
        }
    }

    companion object {
        const val ROTATION_0 = 0
        const val ROTATION_90 = 1
        const val ROTATION_180 = 2
        const val ROTATION_270 = 3
    }
}
