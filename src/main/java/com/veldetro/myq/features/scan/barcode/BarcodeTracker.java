package com.veldetro.myq.features.scan.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * This tracker object is intended to receive notifications on barcodes detected by
 * the MultiProcessor pipeline. However, only the detection result is used to trigger
 * an intent, so the implementation of this object does nothing.
 */
class BarcodeTracker extends Tracker<Barcode> {

    /**
     * Results are reported by BarcodeTrackerFactory.create, so this tracker ignores later updates,
     * misses and completion for its barcode.
     */
    BarcodeTracker() {
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
    }

    @Override
    public void onNewItem(int i, Barcode item) {
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
    }
}
