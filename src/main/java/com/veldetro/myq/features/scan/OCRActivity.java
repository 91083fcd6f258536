/*
 * Relays a scan request to a capture screen and hands its answer back to the caller. onCreate
 * picks the barcode or OCR capture activity from the VISUAL_VIEW extra and starts it for a result.
 * onActivityResult copies the returned RETURN_VALUE into this activity's own result and then
 * finishes.
 */
package com.veldetro.myq.features.scan;

import android.content.Intent;
import android.os.Bundle;

import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.scan.barcode.BarcodeCaptureActivity;
import com.veldetro.myq.features.scan.ocr.OCRCaptureActivity;
import com.veldetro.utility.helpers.Logger;

public class OCRActivity extends SessionActivity {

    private final static String TAG = "OCRActivity";
    /**
     * Both capture types use this one request code; results arriving under any other code are
     * ignored.
     */
    private final static int RC_OCRCAPTURE = 1;

    private final static String VISUAL_VIEW = "VISUAL_VIEW";
    private final static String RETURN_VALUE = "RETURN_VALUE";
    private final static int VISUAL_TYPE_BARCODE = 0;
    private final static int VISUAL_TYPE_OCR = 1;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_OCRCAPTURE) {
            if (resultCode == RESULT_OK) {
                // -1 matches neither type constant, so a result without VISUAL_VIEW falls to the
                // default branch and is reported as cancelled.
                int type = data.getIntExtra(VISUAL_VIEW, -1);
                String returnValue = data.getStringExtra(RETURN_VALUE);
                switch (type) {
                    case VISUAL_TYPE_BARCODE:
                        Intent intent = new Intent();
                        intent.putExtra(RETURN_VALUE, returnValue);
                        setResult(RESULT_OK, intent);
                        break;
                    case VISUAL_TYPE_OCR:
                        Intent intent2 = new Intent();
                        intent2.putExtra(RETURN_VALUE, returnValue);
                        setResult(RESULT_OK, intent2);
                        break;
                    default:
                    	Logger.debugTagged(TAG, "Ooops");
                        setResult(RESULT_CANCELED);
                        break;
                }
                // Runs after every RESULT_OK, whether or not the type was known, so the caller
                // always receives the result set just above.
                finish();
            } else if (resultCode == RESULT_CANCELED){
                // A cancelled capture is passed on as a back press; any other result code leaves
                // this activity open.
                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // With no extra the OCR screen is chosen; the barcode screen needs VISUAL_VIEW set to 0.
        int type = getIntent().getIntExtra(VISUAL_VIEW, VISUAL_TYPE_OCR);

        Intent go;
        switch (type) {
            case VISUAL_TYPE_BARCODE:
                go = new Intent(this, BarcodeCaptureActivity.class);
                break;
            case VISUAL_TYPE_OCR:
                go = new Intent(this, OCRCaptureActivity.class);
                break;
            // Unknown types close the screen without starting a capture or setting a result.
            default:
                finish();
                return;
        }

        go.putExtra(VISUAL_VIEW, type);
        startActivityForResult(go,RC_OCRCAPTURE);
    }
}
