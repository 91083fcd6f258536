package com.veldetro.myq.features.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.vision.barcode.Barcode;
import com.veldetro.myq.features.scan.barcode.BarcodeCaptureActivity;
import com.veldetro.myq.features.setup.CloudTestSupport;
import com.veldetro.myq.features.setup.SetupTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The serial number scan screen: it opens the chosen capture screen and hands what that read back
 * to the screen that asked for the serial.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialScanTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SetupTestSupport.startSdk();
        // The scan screens are session screens: signed in, they stay open.
        CloudTestSupport.signIn(CloudTestSupport.cloud());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private OCRActivity openScan(int visualView) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), OCRActivity.class);
        intent.putExtra("VISUAL_VIEW", visualView);
        return Robolectric.buildActivity(OCRActivity.class, intent).setup().get();
    }

    @Test
    public void aScannedLabelBarcodeReachesTheCallerAsAGroupedSerial() {
        OCRActivity scan = openScan(0);
        ShadowActivity.IntentForResult capture = shadowOf(scan).getNextStartedActivityForResult();
        assertNotNull(capture);
        assertEquals(BarcodeCaptureActivity.class.getName(), capture.intent.getComponent().getClassName());

        BarcodeCaptureActivity camera = Robolectric.buildActivity(BarcodeCaptureActivity.class, capture.intent).setup().get();
        camera.onBarcodeDetected(new Barcode(Barcode.CODE_128, "CH0123ABCD", "CH0123ABCD", new Point[0]));
        assertTrue(camera.isFinishing());
        Intent read = shadowOf(camera).getResultIntent();
        assertEquals("CH01 23A BCD", read.getStringExtra("RETURN_VALUE"));

        shadowOf(scan).receiveResult(capture.intent, shadowOf(camera).getResultCode(), read);

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("CH01 23A BCD", shadowOf(scan).getResultIntent().getStringExtra("RETURN_VALUE"));
    }

    @Test
    public void theTextReaderIsTheDefaultAndAnUnknownKindOpensNothing() {
        OCRActivity scan = openScan(1);
        assertEquals("com.veldetro.myq.features.scan.ocr.OCRCaptureActivity",
                shadowOf(scan).getNextStartedActivityForResult().intent.getComponent().getClassName());

        OCRActivity unknown = openScan(7);
        assertTrue(unknown.isFinishing());
        assertNull(shadowOf(unknown).getNextStartedActivityForResult());
    }

    @Test
    public void aCancelledCaptureClosesTheScanWithoutASerial() {
        OCRActivity scan = openScan(0);
        ShadowActivity.IntentForResult capture = shadowOf(scan).getNextStartedActivityForResult();

        shadowOf(scan).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getResultIntent());
    }
}
