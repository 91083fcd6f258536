// Stand-in for Mobile Vision's Tracker (com.google.android.gms:play-services-vision-common): follows
// one detected item from frame to frame for a MultiProcessor.
package com.google.android.gms.vision

open class Tracker<T> {
    open fun onNewItem(id: Int, item: T) {
    }

    open fun onUpdate(detections: Detector.Detections<T>, item: T) {
    }

    open fun onMissing(detections: Detector.Detections<T>) {
    }

    open fun onDone() {
    }
}
