package com.raltedex.RaltedexMobileSDK.providers;

import android.content.Context;

/**
 * Start-up switches of the locator SDK. initialize hands the config loader its context, so that
 * loadConfig can read sdkconfig.json; geo tracking starts a LocationReporter, which reads the two
 * delivery flags below.
 */
public class FaultCode {

    /** Location updates are also sent while the app is in the background or the device locked. */
    public static boolean deliverInBackground = false;

    /** Each location update carries the advertising id, unless ad tracking is limited. */
    public static boolean collectAdvertisingId = false;

    public static void initialize(Context context, boolean startGeoTracking, boolean deliverInBackground, boolean collectAdvertisingId)
    {
        Context applicationContext = context.getApplicationContext();
        new SdkConfigLoader().setContext(applicationContext);

        FaultCode.deliverInBackground = deliverInBackground;
        FaultCode.collectAdvertisingId = collectAdvertisingId;

        if (startGeoTracking) {
            new LocationReporter(applicationContext);
        }
    }
}
