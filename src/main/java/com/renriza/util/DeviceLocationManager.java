/*
 * Gets a single device location on demand, preferring the network provider over GPS and returning
 * the last known fix when there is one. Otherwise getDeviceLocation registers mLocationListener
 * for updates on the main looper. It then blocks the calling thread on a CountDownLatch until
 * either the listener receives a fix or a Timer fires after MAX_WAITING_TIME; both paths
 * unregister the listener and count the latch down. The latch, timer, LocationManager and received
 * fix are instance fields shared by the caller, the listener callback and the timer thread.
 * getDeviceCountryCode reverse-geocodes that location into a country code.
 */
package com.renriza.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class DeviceLocationManager {

    /**
     * Upper bound on how long getDeviceLocation blocks waiting for a fresh fix when no last known
     * location exists.
     */
    private static final int MAX_WAITING_TIME = 5000; // ms
    /**
     * Created with a count of one for each wait; whichever of onLocationChanged or the timeout
     * task runs first releases the waiter, and a second countDown on a latch already at zero has
     * no effect.
     */
    private CountDownLatch locationReceivedSignal;
    private LocationManager locationManager;
    private Timer waitForLocationTimer;

    /**
     * Set only by the listener, so if the timeout fires first the call returns the value left from
     * earlier (null on a fresh instance).
     */
    private Location mLocation = null;

    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {


            if (waitForLocationTimer != null)
            {
                // Location Manager has been updated before the designated time. Thus, cancel the defined task
                waitForLocationTimer.cancel();
            }

            // Store current location
            mLocation = location;

            // Stop listening for location updates
            if (locationManager != null) {
                // Only one fix is wanted for each call, so the listener unregisters itself after
                // the first update.
                locationManager.removeUpdates(mLocationListener);
            }

            // Release the thread waiting for the location
            if (locationReceivedSignal != null) {
                locationReceivedSignal.countDown();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * When no last known fix exists, this blocks until a fix arrives or the timeout ends. Updates
     * are delivered on the main looper, so a call made on the main thread keeps onLocationChanged
     * from running and always waits the full MAX_WAITING_TIME. It returns null when there is no
     * app context, both providers are off, or a NullPointerException occurs.
     */
    public Location getDeviceLocation() {
        try {
            if (SdkConfig.getAppContext() == null) {
                return null;
            }

            String provider = null;
            locationManager = (LocationManager) SdkConfig.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // The network provider is tried first; GPS is used only when network is disabled, and
            // null is returned when both are off.
            if (isNetworkEnabled) {
                // Get the network provider location provider
                // Otherwise we request location updates from the gps provider
                provider = LocationManager.NETWORK_PROVIDER;
            } else {
                // getting GPS status
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isGPSEnabled) {
                    provider = LocationManager.GPS_PROVIDER;
                } else {
                    return null;
                }
            }
            LogUtils.println("===== the location provider: " + provider);
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            } else {
                Looper looper = Looper.getMainLooper();
                // initialize the latch with one event; i.e. the timer
                locationReceivedSignal = new CountDownLatch(1);
                // The very large minTime and minDistance values mean that in practice only the
                // first update is delivered.
                locationManager.requestLocationUpdates(provider, 10000000, 10000000, mLocationListener, looper);
                // remove location update if no location is received through the provider enabled in 5 seconds
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (locationManager != null) {
                            locationManager.removeUpdates(mLocationListener);
                        }
                        // Release the waiting thread since the time is up
                        if (locationReceivedSignal != null) {
                            locationReceivedSignal.countDown();
                        }
                    }
                };
                // create timer
                waitForLocationTimer = new Timer();
                // wait for MAX_WAITING_TIME
                waitForLocationTimer.schedule(task, MAX_WAITING_TIME);

                try {
                    // wait for a call on locationReceivedSignal.countDown() from onLocationChanged or the timer
                    locationReceivedSignal.await();
                } catch (InterruptedException ie) {
                }
                // Cancels the timeout when await returned because of a fix or an interrupt;
                // cancelling a Timer whose task already ran does nothing.
                waitForLocationTimer.cancel();
                return mLocation;
            }
        } catch (NullPointerException e) {

        }
        return null;
    }

    public String getDeviceCountryCode() {
        Location location = getDeviceLocation();
        return getDeviceCountryCode(location);
    }

    public String getDeviceCountryCode(Location location) {
        if (location == null || SdkConfig.getAppContext() == null) {
            return null;
        }
        Geocoder geocoder = new Geocoder(SdkConfig.getAppContext(), Locale.getDefault());
        try {
            double curLatitude = location.getLatitude();
            double curLongitude = location.getLongitude();
            LogUtils.println("====== curLatitude=" + curLatitude + "; curLongitude" + curLongitude);
            // getFromLocation throws IOException when the network or the geocoder service is
            // unavailable; the catch maps that, and any other failure, to null.
            List<Address> addresses = geocoder.getFromLocation(curLatitude, curLongitude, 1);
            if (addresses == null || addresses.size() == 0) {
                return null;
            }
            // Only one result is requested, so the first address is the only candidate.
            Address address = addresses.get(0);
            String deviceCountryCode = address.getCountryCode();
            return deviceCountryCode;
        } catch (Exception e) {
            return null;
        }
    }
}
