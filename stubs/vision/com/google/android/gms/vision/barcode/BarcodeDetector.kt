// Stand-in for Mobile Vision's BarcodeDetector (com.google.android.gms:play-services-vision). The
// served library (19.0.0) detects through the Play services vision module, which this host does
// not have, so detection is done here with ZXing (com.google.zxing:core, served): every barcode
// of the wanted formats in the frame, keyed by its value so that it keeps its id across frames.
package com.google.android.gms.vision.barcode

import android.content.Context
import android.graphics.Point
import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

class BarcodeDetector private constructor(private val formats: Int) : Detector<Barcode>() {

    private val reader = MultiFormatReader().apply {
        setHints(
            mapOf(
                DecodeHintType.POSSIBLE_FORMATS to zxingFormats(formats),
                DecodeHintType.TRY_HARDER to true,
            )
        )
    }

    override fun detect(frame: Frame): SparseArray<Barcode> {
        val found = SparseArray<Barcode>()
        val source = luminanceOf(frame) ?: return found
        val results = try {
            synchronized(reader) { GenericMultipleBarcodeReader(reader).decodeMultiple(BinaryBitmap(HybridBinarizer(source))) }
        } catch (e: ReaderException) {
            emptyArray()
        }
        for (result in results) {
            val format = visionFormat(result.barcodeFormat)
            val corners = result.resultPoints.orEmpty().filterNotNull().map { Point(it.x.toInt(), it.y.toInt()) }.toTypedArray()
            found.put(result.text.hashCode(), Barcode(format, result.text, result.text, corners))
        }
        return found
    }

    private fun luminanceOf(frame: Frame): LuminanceSource? {
        val width = frame.metadata.width
        val height = frame.metadata.height
        frame.bitmap?.let { bitmap ->
            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            return RGBLuminanceSource(width, height, pixels)
        }
        val data = frame.grayscaleImageData ?: return null
        val bytes = ByteArray(data.remaining())
        data.get(bytes)
        return PlanarYUVLuminanceSource(bytes, width, height, 0, 0, width, height, false)
    }

    class Builder(context: Context) {
        private var formats = Barcode.ALL_FORMATS

        /** A mask of Barcode format constants; ALL_FORMATS (0) for every format. */
        fun setBarcodeFormats(formats: Int): Builder = apply { this.formats = formats }

        fun build(): BarcodeDetector = BarcodeDetector(formats)
    }

    private companion object {
        val FORMATS = listOf(
            Barcode.CODE_128 to BarcodeFormat.CODE_128,
            Barcode.CODE_39 to BarcodeFormat.CODE_39,
            Barcode.CODE_93 to BarcodeFormat.CODE_93,
            Barcode.CODABAR to BarcodeFormat.CODABAR,
            Barcode.DATA_MATRIX to BarcodeFormat.DATA_MATRIX,
            Barcode.EAN_13 to BarcodeFormat.EAN_13,
            Barcode.EAN_8 to BarcodeFormat.EAN_8,
            Barcode.ITF to BarcodeFormat.ITF,
            Barcode.QR_CODE to BarcodeFormat.QR_CODE,
            Barcode.UPC_A to BarcodeFormat.UPC_A,
            Barcode.UPC_E to BarcodeFormat.UPC_E,
            Barcode.PDF417 to BarcodeFormat.PDF_417,
            Barcode.AZTEC to BarcodeFormat.AZTEC,
        )

        fun zxingFormats(mask: Int): List<BarcodeFormat> =
            FORMATS.filter { (vision, _) -> mask == Barcode.ALL_FORMATS || mask and vision != 0 }.map { it.second }

        fun visionFormat(format: BarcodeFormat): Int = FORMATS.firstOrNull { it.second == format }?.first ?: 0
    }
}
