/*
 * Reverse-geocodes a Location passed in the intent into one address, on the IntentService worker
 * thread. The answer goes back through a ResultReceiver that is also taken from the intent. Code 0
 * carries the address lines joined by the line separator. Code 1 carries an empty string when the
 * lookup throws or finds nothing.
 */
package com.veldetro.myq.features.signup;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.veldetro.utility.helpers.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asynchronously handles a request to fetch an address.
 */
public class FetchAddressIntentService extends IntentService {
    /**
     * Reassigned from each intent in onHandleIntent before sendResult reads it.
     */
    private ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super(FetchAddressIntentService.class.getSimpleName());
    }

    /**
     * Sends a result to the specified receiver.
     *
     * @param resultCode The result code to send.
     * @param message The message to send to the receiver.
     */
    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.veldetro.myq.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // A null intent returns without sending any result.
        if (intent == null) {
            return;
        }

        Location location = intent.getParcelableExtra("com.veldetro.myq.LOCATION_DATA_EXTRA");

        resultReceiver = intent.getParcelableExtra("com.veldetro.myq.RECEIVER");

        List<Address> addresses = null;

        try {
            // Asks for at most one match. A missing location makes getLatitude throw inside the
            // try, so it is logged and ends as result code 1.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1);
        } catch (Exception ioException) {
            Logger.errorObject(this, ioException.getLocalizedMessage());
        }

        // Did we get any useful addresses?
        if (addresses == null || addresses.isEmpty()) {
            sendResult(1, "");

        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();

            // The bound is inclusive. A max index of 1 gives two lines, and -1 gives none, so the
            // joined text is empty.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }

            sendResult(0, TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }
}
