// Stand-in for Mobile Vision's Detector (com.google.android.gms:play-services-vision-common): finds
// items in a frame; receiveFrame hands what it found to the processor set on it.
package com.google.android.gms.vision

import android.util.SparseArray

abstract class Detector<T> {

    private var processor: Processor<T>? = null

    abstract fun detect(frame: Frame): SparseArray<T>

    open fun isOperational(): Boolean = true

    fun setProcessor(processor: Processor<T>) {
        synchronized(this) {
            this.processor?.release()
            this.processor = processor
        }
    }

    /** Detects the items of [frame] and hands them to the processor. */
    fun receiveFrame(frame: Frame) {
        val items = detect(frame)
        val current = synchronized(this) { processor } ?: throw IllegalStateException("Detector processor must first be set with setProcessor in order to receive detection results.")
        current.receiveDetections(Detections(items, frame.metadata, isOperational()))
    }

    open fun release() {
        synchronized(this) {
            processor?.release()
            processor = null
        }
    }

    class Detections<T>(
        val detectedItems: SparseArray<T>,
        val frameMetadata: Frame.Metadata,
        private val detectorIsOperational: Boolean,
    ) {
        fun detectorIsOperational(): Boolean = detectorIsOperational
    }

    interface Processor<T> {
        fun receiveDetections(detections: Detections<T>)

        fun release()
    }
}
