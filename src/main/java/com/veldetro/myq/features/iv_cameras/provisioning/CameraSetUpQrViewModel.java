/*
 * Builds a Wi-Fi setup QR code for display and reports text read by a barcode scanner.
 * generateQrCode turns credentials, network name and password into a line-based payload, renders
 * it into a 320-pixel square bitmap and publishes it through qrBitmap. startScanning attaches a
 * callback to a scanner view and publishes each newly scanned text through scannedTextEvent.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModel;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.veldetro.myq.base.LiveEvent;
import com.veldetro.sdk.wifi.WifiCredentials;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class CameraSetUpQrViewModel extends ViewModel {

    private final LiveEvent<Bitmap> qrBitmap;
    private final LiveEvent<String> scannedTextEvent;
    private String lastScannedText;
    private String qrContent;

    public CameraSetUpQrViewModel() {
        qrBitmap = new LiveEvent<>();
        scannedTextEvent = new LiveEvent<>();
    }

    private String buildWifiQrPayload(WifiCredentials credentials, String networkName,  String password){
        // Payload lines are key=value after a "[WIFI]" header: for example, network "Home" with an
        // empty or null password gives "[WIFI]\nSS=Home" followed by the CI, LO and CT lines, with
        // no KI line.
        String generatedQRPayload = "[WIFI]\nSS=" + networkName + (!TextUtils.isEmpty(password) ? "\nKI=" + password : "");
        final StringBuilder sb = new StringBuilder();
        sb.append(generatedQRPayload);
        sb.append("\nCI=" + credentials.getCi());
        sb.append("\nLO=" + credentials.getLo());
        sb.append("\nCT=" + credentials.getCt());

        generatedQRPayload = sb.toString();

        return generatedQRPayload;
    }

    public LiveEvent<String> getScannedTextEvent() {
        return scannedTextEvent;
    }

    public void generateQrCode(WifiCredentials credentials, String networkName, String password) {

        final int imageWidth  = 320; //QR code size 320
        final int imageHeight = 320;
        // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
        final Bitmap qrCodeBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);

        final QRCodeWriter qrCodeWriter = new QRCodeWriter();

         qrContent = buildWifiQrPayload(credentials, networkName, password);

        BitMatrix qrCodeMatrix = null;

        try {
            // On a WriterException the matrix stays null and the method returns below without
            // publishing anything.
            qrCodeMatrix = qrCodeWriter.encode(qrContent, BarcodeFormat.QR_CODE, imageWidth, imageHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        if (qrCodeMatrix == null)
            return;

        // Stop drawing entirely once a pixel cannot be set
        outer:
        for (int i = 0; i < qrCodeMatrix.getWidth(); i++) {
            for (int j = 0; j < qrCodeMatrix.getHeight(); j++) {
                try {
                    qrCodeBitmap.setPixel(i, j, qrCodeMatrix.get(i,j) ? Color.BLACK : Color.WHITE);
                } catch (Exception e) {
                    e.printStackTrace();
                    break outer;
                }
            }
        }

        // Also reached after an early break from the loop, so observers may receive a partly drawn
        // bitmap.
        qrBitmap.setValue(qrCodeBitmap);
    }

    public void startScanning(final com.journeyapps.barcodescanner.d_2 scanner, DecoratedBarcodeView view) {
        scanner.b();

        // Reset so the first non-empty result after each start is always published.
        lastScannedText = "";

        BarcodeCallback callback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                if (!TextUtils.isEmpty(result.getText())) {
                    // Only consecutive repeats are dropped: scans A, A, B, A publish A, B, A.
                    if (result.getText().equals(lastScannedText))
                        return;
                    lastScannedText = result.getText();
                    scannedTextEvent.setValue(result.getText());
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        };
        view.b(callback);
    }

    public LiveEvent<Bitmap> getQrBitmap() {
        return qrBitmap;
    }
}
