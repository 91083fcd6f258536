package com.veldetro.myq.features.scan.barcode;

import android.app.Activity;
import android.content.Context;

import com.veldetro.utility.helpers.Logger;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Factory that reports each detected barcode to the hosting activity and
 * returns an inert tracker for it.
 */

class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

	private BarcodeResultListener listener;
	
    BarcodeTrackerFactory(Context context) {
    	Activity activity = null;
    	if(context instanceof Activity) {
    		activity = (Activity) context;
    	}
        try {
            // A non-Activity context leaves listener null. Only an Activity that does not
            // implement the interface reaches the catch.
            listener = (BarcodeResultListener) activity;
        } catch (ClassCastException e) {
        	Logger.errorObject(this, "barcode failed " + e.toString());
        }
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
    	// Reports each newly tracked barcode to the listener, if any, before returning its tracker.
    	if (listener != null) {
    		listener.onBarcodeDetected(barcode);
    	}
        return new BarcodeTracker();
    }
    public interface BarcodeResultListener {
    	void onBarcodeDetected(Barcode barcode);
    }
}
