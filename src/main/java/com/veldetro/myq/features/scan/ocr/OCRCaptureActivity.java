package com.veldetro.myq.features.scan.ocr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.scan.ScanValidator;
import com.veldetro.myq.features.scan.ui.camera.CameraSource;
import com.veldetro.myq.features.scan.ui.camera.CameraSourcePreview;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;

/**
 * Reads a device serial number printed on its label with the rear camera and returns it, formatted,
 * to OCRActivity (the OCR counterpart of BarcodeCaptureActivity, sharing its ocr_capture layout).
 * A line counts as a serial when, without spaces, it has 10 characters that ScanValidator accepts.
 */
public final class OCRCaptureActivity extends AppCompatActivity {
    private static final String TAG = "OCRCaptureActivity";
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    // These keys and the OCR type 1 must match the ones OCRActivity reads back.
    private static final String RETURN_VALUE = "RETURN_VALUE";
    private static final String VISUAL_VIEW = "VISUAL_VIEW";
    private static final int VISUAL_TYPE_OCR = 1;

    private CameraSourcePreview preview;
    private CameraSource cameraSource;
    private boolean serialFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_capture);
        preview = findViewById(R.id.camera_preview);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
        }
    }

    private void createCameraSource() {
        TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
        textRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
            @Override
            public void receiveDetections(Detector.Detections<TextBlock> detections) {
                String serial = findSerial(detections.getDetectedItems());
                if (serial != null) {
                    runOnUiThread(() -> onSerialRead(serial));
                }
            }

            @Override
            public void release() {
            }
        });
        cameraSource = new CameraSource.Builder(getApplicationContext(), textRecognizer)
                .setFacing(0)
                .setRequestedPreviewSize(1280, 1024)
                .setRequestedFps(2.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .build();
    }

    /**
     * The first line, in detection order, that reads as a serial number, or null.
     */
    static String findSerial(SparseArray<TextBlock> blocks) {
        for (int i = 0; i < blocks.size(); i++) {
            TextBlock block = blocks.valueAt(i);
            if (block == null) {
                continue;
            }
            for (Text line : block.getComponents()) {
                String candidate = line.getValue().replace(" ", "");
                if (candidate.length() == 10 && !ScanValidator.getInstance().isRejected(candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private void onSerialRead(String serial) {
        // Frames already in flight may find the serial again; only the first one answers.
        if (serialFound) {
            return;
        }
        serialFound = true;
        Intent data = new Intent();
        data.putExtra(RETURN_VALUE, ScanValidator.getInstance().formatSerial(serial));
        data.putExtra(VISUAL_VIEW, VISUAL_TYPE_OCR);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraSource != null) {
            try {
                preview.start(cameraSource);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            preview.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (preview != null) {
            preview.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            // No result is set, so OCRActivity receives RESULT_CANCELED.
            finish();
        }
    }
}
