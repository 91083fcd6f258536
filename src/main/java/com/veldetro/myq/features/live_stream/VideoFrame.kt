package com.veldetro.myq.features.live_stream

/**
 * One decoded video frame as the stream delivers it: NV12, the Y plane (height rows of yStride
 * bytes) followed by the interleaved UV plane (height / 2 rows of uvStride bytes). y, u and v give
 * the three planes unpadded, for renderers that take planar YUV.
 */
class VideoFrame(
    val data: ByteArray,
    val width: Int,
    val height: Int,
    val yStride: Int,
    val uvStride: Int
) {
    val y: ByteArray
        get() = ByteArray(width * height).also { plane ->
            for (row in 0 until height) {
                System.arraycopy(data, row * yStride, plane, row * width, width)
            }
        }

    val u: ByteArray
        get() = chroma(0)

    val v: ByteArray
        get() = chroma(1)

    private fun chroma(offset: Int): ByteArray {
        val chromaWidth = width / 2
        val plane = ByteArray(chromaWidth * (height / 2))
        val start = yStride * height
        for (row in 0 until height / 2) {
            for (col in 0 until chromaWidth) {
                plane[row * chromaWidth + col] = data[start + row * uvStride + 2 * col + offset]
            }
        }
        return plane
    }
}
