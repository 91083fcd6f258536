// Stand-in for Mobile Vision's text recognition (com.google.android.gms.vision.text, from
// play-services-vision): the recognizer, its text blocks and their lines. The OCR engine lives in
// the Play services vision module, which this host does not have, so the recognizer is not
// operational and finds no text in a frame; callers see an empty detection, as on a phone whose
// vision module is not yet downloaded.
package com.google.android.gms.vision.text

import android.content.Context
import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame

/** A piece of recognized text: a block, a line or a word. */
interface Text {
    fun getValue(): String

    fun getComponents(): List<Text>
}

/** A paragraph of recognized text; its components are its lines. */
class TextBlock(private val lines: List<Line>) : Text {
    override fun getValue(): String = lines.joinToString("\n") { it.getValue() }

    override fun getComponents(): List<Text> = lines
}

/** One line of recognized text. */
class Line(private val value: String) : Text {
    override fun getValue(): String = value

    override fun getComponents(): List<Text> = emptyList()
}

class TextRecognizer private constructor() : Detector<TextBlock>() {

    override fun detect(frame: Frame): SparseArray<TextBlock> = SparseArray()

    override fun isOperational(): Boolean = false

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        fun build(): TextRecognizer = TextRecognizer()
    }
}
