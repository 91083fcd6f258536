// Stand-in for Mobile Vision's MultiProcessor (com.google.android.gms:play-services-vision-common):
// gives each item id its own Tracker, made by the factory when the id first shows; a tracker is
// told of each later frame (onUpdate, or onMissing), and is done once its item has been missing
// for more than maxGapFrames frames.
package com.google.android.gms.vision

import android.util.SparseArray

class MultiProcessor<T> private constructor(
    private val factory: Factory<T>,
    private val maxGapFrames: Int,
) : Detector.Processor<T> {

    private class Tracked<T>(val tracker: Tracker<T>, var missingFrames: Int = 0)

    private val tracked = SparseArray<Tracked<T>>()

    @Synchronized
    override fun receiveDetections(detections: Detector.Detections<T>) {
        val items = detections.detectedItems
        for (i in 0 until items.size()) {
            val id = items.keyAt(i)
            val item = items.valueAt(i)
            val entry = tracked.get(id) ?: Tracked(factory.create(item)).also {
                tracked.put(id, it)
                it.tracker.onNewItem(id, item)
            }
            entry.missingFrames = 0
            entry.tracker.onUpdate(detections, item)
        }
        val done = ArrayList<Int>()
        for (i in 0 until tracked.size()) {
            val id = tracked.keyAt(i)
            if (items.get(id) != null) continue
            val entry = tracked.valueAt(i)
            entry.missingFrames++
            if (entry.missingFrames > maxGapFrames) {
                entry.tracker.onDone()
                done.add(id)
            } else {
                entry.tracker.onMissing(detections)
            }
        }
        done.forEach { tracked.remove(it) }
    }

    @Synchronized
    override fun release() {
        for (i in 0 until tracked.size()) {
            tracked.valueAt(i).tracker.onDone()
        }
        tracked.clear()
    }

    interface Factory<T> {
        fun create(item: T): Tracker<T>
    }

    class Builder<T>(private val factory: Factory<T>) {
        private var maxGapFrames = 3

        fun setMaxGapFrames(maxGapFrames: Int): Builder<T> = apply {
            require(maxGapFrames >= 0) { "Invalid max gap: $maxGapFrames" }
            this.maxGapFrames = maxGapFrames
        }

        fun build(): MultiProcessor<T> = MultiProcessor(factory, maxGapFrames)
    }
}
