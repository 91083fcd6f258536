package com.veldetro.myq.features.scan.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.scan.ScanValidator;
import com.veldetro.myq.features.scan.ui.camera.CameraSource;
import com.veldetro.myq.features.scan.ui.camera.CameraSourcePreview;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import myq.sdk.common.misc.helpers.DialogHelper;

/**
 * Activity that scans a barcode with the rear facing camera and returns its formatted value
 * to the caller.
 */
public final class BarcodeCaptureActivity extends AppCompatActivity implements BarcodeTrackerFactory.BarcodeResultListener {

	    // Intent request code to handle updating play services if needed.
	    private static final int RC_HANDLE_GMS = 9001;

	    // Permission request codes need to be < 256
	    private static final int RC_HANDLE_CAMERA_PERM = 2;

	    // Constants used to pass extra data in the intent
	    private static final String UseFlash = "UseFlash";
	    private static final String TAG = "Barcode-reader";
	    /**
	     * These keys and the barcode type 0 must match the ones OCRActivity reads back.
	     */
	    private static final String RETURN_VALUE = "RETURN_VALUE";
	    private static final String VISUAL_VIEW = "VISUAL_VIEW";
	    private static final int VISUAL_TYPE_BARCODE = 0;

	    private CameraSourcePreview preview;
	    private CameraSource cameraSource;

	    private ScaleGestureDetector scaleDetector;
	    private GestureDetector gestureDetector;

	    /**
	     * Initializes the UI and creates the detector pipeline.
	     */
	    @Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        // Shares the OCR layout, which must provide camera_preview and topLayout.
	        setContentView(R.layout.ocr_capture);

	        preview = (CameraSourcePreview) findViewById(R.id.camera_preview);

	        // Check for the camera permission before accessing the camera.  If the
	        // permission is not granted yet, request permission.
	        boolean autoFocus = true;
	        boolean useFlash = getIntent().getBooleanExtra(UseFlash, false);

	        // The camera source is built here only if permission is already held. Otherwise it is
	        // built in onRequestPermissionsResult.
	        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
	        if (rc == PackageManager.PERMISSION_GRANTED) {
	            startCameraSource(autoFocus, useFlash);
	        } else {
	            requestCameraAccess();
	        }
	        // Created whether or not permission is granted, because onTouchEvent uses both
	        // unconditionally.
	        gestureDetector = new GestureDetector(this, new TapListener());
	        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
	    }

	    /**
	     * Handles the requesting of the camera permission. If a rationale should be shown,
	     * the request is sent when the user taps the layout.
	     */
	    private void requestCameraAccess() {
	        Log.w(TAG, "Camera permission is not granted. Requesting permission");

	        final String[] permissions = new String[]{Manifest.permission.CAMERA};

	        // Without a rationale the system prompt is shown at once. Otherwise the request waits
	        // until the user taps topLayout.
	        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
	            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
	            return;
	        }

	        final Activity thisActivity = this;

	        View.OnClickListener listener = view -> ActivityCompat.requestPermissions(thisActivity, permissions,
                RC_HANDLE_CAMERA_PERM);

	        findViewById(R.id.topLayout).setOnClickListener(listener);

	    }
	    /**
	     * Always false, so confirmed single taps fall through to the default gesture handling.
	     */
	    private boolean handleTap(float x, float y) {
	    	return false;
		}

	    /**
	     * Creates the barcode detector and the camera source.
	     */
	    private void startCameraSource(boolean autoFocus, boolean useFlash) {
	        // A barcode detector is created to track barcodes.  An associated multi-processor instance
	        // is set to receive the barcode detection results.  The factory is used by the
	        // multi-processor to create a separate tracker instance for each barcode.
	        Context context = getApplicationContext();
	        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
	        BarcodeTrackerFactory trackerFactory = new BarcodeTrackerFactory(this);
	        // The factory is asked for a tracker once per newly seen barcode, and that is where
	        // the result gets reported.
	        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(trackerFactory).build());

	        // The camera is still built when the detector is not operational; low storage is only
	        // reported to the user.
	        if (!barcodeDetector.isOperational()) {
	            Log.w(TAG, "Detector dependencies are not yet available.");

	            // Check for low storage.
	            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
	            // With a null receiver and a sticky action, this returns the current sticky intent
	            // without registering, so non-null means storage is low.
	            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

	            if (hasLowStorage) {
	                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
	                Log.w(TAG, getString(R.string.low_storage_error));
	            }
	        }

	        // Creates the camera.
	        cameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
	                .setFacing(0)
                    .setRequestedPreviewSize(1600, 1024)
	                .setRequestedFps(15.0f)
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                    .setFlashMode(null)
                    .build();

	    }

	    /**
	     * Restarts the camera.
	     */
	    @Override
	    protected void onResume() {
	        super.onResume();
	        // Runs on every resume, including the first one after onCreate.
	        resumeCameraSource();
	    }


		private class TapListener extends GestureDetector.SimpleOnGestureListener {
	    	@Override
	    	public boolean onSingleTapConfirmed(MotionEvent e) {
	    		return handleTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
	    	}
	    }

	    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

	        /**
	         * Responds to scaling events for a gesture in progress.
	         * Reported by pointer motion.
	         *
	         * @param detector The detector reporting the event - use this to
	         *                 retrieve extended info about event state.
	         * @return Whether or not the detector should consider this event
	         * as handled. If an event was not handled, the detector
	         * will continue to accumulate movement until an event is
	         * handled.
	         */
	        @Override
	        public boolean onScale(ScaleGestureDetector detector) {
	            // Returning false keeps the factor accumulating, so onScaleEnd sees the scale of
	            // the whole gesture.
	            return false;
	        }

	        /**
	         * Responds to the beginning of a scaling gesture. Reported by
	         * new pointers going down.
	         *
	         * @param detector The detector reporting the event - use this to
	         *                 retrieve extended info about event state.
	         * @return Whether or not the detector should continue recognizing
	         * this gesture.
	         */
	        @Override
	        public boolean onScaleBegin(ScaleGestureDetector detector) {
	            return true;
	        }

	        /**
	         * Responds to the end of a scale gesture by zooming the camera.
	         *
	         * @param detector The detector reporting the event - use this to
	         *                 retrieve extended info about event state.
	         */
	        @Override
	        public void onScaleEnd(ScaleGestureDetector detector) {
	            // Zoom is applied once, when the gesture ends.
	            cameraSource.doZoom(detector.getScaleFactor());
	        }
	    }

	    /**
	     * Starts or restarts the camera source, if it exists.
	     */
	    private void resumeCameraSource() {
	        int result = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getApplicationContext());
	        // The error dialog is shown, but starting the camera is still attempted.
	        if (result != ConnectionResult.SUCCESS) {
	            GoogleApiAvailability.getInstance().getErrorDialog(this, result, RC_HANDLE_GMS).show();
	        }

	        // Stays null until permission is granted, and again after a failed start.
	        if (cameraSource != null) {
	            try {
	                preview.start(cameraSource);
	            } catch (IOException e) {
	                Log.e(TAG, "Unable to start camera source.", e);
	                // Released and cleared so later resumes skip the start instead of reusing a
	                // broken source.
	                cameraSource.release();
	                cameraSource = null;
	            }
	        }
	    }

	    /**
	     * Stops the camera.
	     */
	    @Override
	    protected void onPause() {
	        super.onPause();
	        if (preview != null) {
	            // Only the preview stops; the camera source is kept so onResume can restart it.
	            preview.stop();
	        }
	    }

	    /**
	     * Releases the resources associated with the camera preview.
	     */
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();

	        if (preview != null) {
	            preview.release();
	        }
	    }

	    /**
	     * Callback for the result from requesting the camera permission.
	     *
	     * @param requestCode  The request code passed with the request.
	     * @param permissions  The requested permissions.
	     * @param grantResults The grant results for the corresponding permissions.
	     */
	    @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        // Other request codes are passed to the superclass untouched.
	        if (requestCode != RC_HANDLE_CAMERA_PERM) {
	            Log.d(TAG, "Got unexpected permission result: " + requestCode);
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            return;
	        }

	        // An empty result array, as from an interrupted request, counts as denied.
	        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            Log.d(TAG, "Camera permission granted - initialize the camera source");
	            // we have permission, so create the camerasource
	            boolean autoFocus = true;
	            boolean useFlash = getIntent().getBooleanExtra(UseFlash, false);
	            // This only builds the source. The preview starts in resumeCameraSource when the
	            // activity resumes after the permission prompt.
	            startCameraSource(autoFocus, useFlash);
	            return;
	        }

	        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
	                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

	        final BarcodeCaptureActivity thisActivity = this;

	        DialogInterface.OnClickListener listener = (dialog, id) -> thisActivity.onPermissionDenied(dialog,id);
	        DialogHelper.getInstance().showErrorWithButton(this, getString(R.string.no_camera_permission), "Multitracker sample", getString(R.string.OK), listener);

	    }

        private void onPermissionDenied(DialogInterface d, int her)
        {
            // No result is set, so the caller receives RESULT_CANCELED.
            finish();
            return;
        }

	    /**
	     * Called when a barcode is detected; returns its formatted value to the caller.
	     */
	    @Override
	    public void onBarcodeDetected(Barcode barcode) {

	        Intent barcodeData = new Intent();
	        // The value goes through formatSerial, so a value of the wrong length arrives as "0000
	        // 000 000".
	        barcodeData.putExtra(RETURN_VALUE, ScanValidator.getInstance().formatSerial(barcode.rawValue));
	        barcodeData.putExtra(VISUAL_VIEW, VISUAL_TYPE_BARCODE);
	        setResult(RESULT_OK, barcodeData);
	        // The first detected barcode ends the scan.
	        finish();
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent e) {
	        // Both detectors are called before combining results, so neither is skipped by
	        // short-circuiting.
	        boolean b = scaleDetector.onTouchEvent(e);

	        boolean c = gestureDetector.onTouchEvent(e);

	        return b || c || super.onTouchEvent(e);
	    }
	}
