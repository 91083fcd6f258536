package com.veldetro.myq.features.userprofile;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.veldetro.myq.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes one location on the IntentService worker thread. It replies through the
 * ResultReceiver passed in the same intent.
 */
public class FetchAddressIntentService extends IntentService {
    private ResultReceiver receiver;

    /**
     * Constructor.
     */
    public FetchAddressIntentService() {
        // Name the worker thread.
        super("FetchAddressIntentService");
    }

    /**
     * Send the address or an empty result back to the requesting receiver.
     *
     * @param resultCode Whether the query was successful.
     * @param message    The address, or empty if no address was found.
     */
    private void sendResult(final int resultCode, final String message) {
        final Bundle bundle = new Bundle();
        bundle.putString("com.veldetro.myq.RESULT_DATA_KEY", message);
        receiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        if (intent == null) {
            return;
        }
        // Get the location and the receiver passed to this service through extras.
        final Location location = intent.getParcelableExtra("com.veldetro.myq.LOCATION_DATA_EXTRA");
        // The receiver is read from each intent before any sendResult call, so every reply goes to
        // that request's receiver.
        receiver = intent.getParcelableExtra("com.veldetro.myq.RECEIVER");
        // Geocoder errors are logged and treated as "no address found". A missing location extra
        // also fails inside this try.
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
        } catch (final Exception ex) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, ex.getLocalizedMessage());
        }
        String address = "";
        // Replies with code 0 and the joined address lines on success, or code 1 and an empty
        // string when nothing was found.
        int result = 1;
        if (addresses != null && !addresses.isEmpty()) {
            final Address details = addresses.get(0);
            final List<String> addressFragments = new ArrayList<>();
            // getMaxAddressLineIndex is inclusive, hence <=. It is -1 for an address with no
            // lines, which yields an empty string with code 0.
            for (int i = 0; i <= details.getMaxAddressLineIndex(); i++) {
                addressFragments.add(details.getAddressLine(i));
            }
            address = TextUtils.join(System.getProperty("line.separator"), addressFragments);
            result = 0;
        }
        sendResult(result, address);
    }
}
