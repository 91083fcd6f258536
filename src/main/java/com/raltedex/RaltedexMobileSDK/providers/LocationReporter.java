package com.raltedex.RaltedexMobileSDK.providers;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.raltedex.RaltedexMobileSDK.common.connection.CollectorConfig;
import com.raltedex.RaltedexMobileSDK.models.CollectorRequest;
import com.raltedex.RaltedexMobileSDK.models.EventType;
import com.raltedex.RaltedexMobileSDK.models.GeoTrackingConfig;
import com.raltedex.RaltedexMobileSDK.models.ResponseCallback;
import com.raltedex.RaltedexMobileSDK.models.SdkConfig2;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Requests fused location updates once connected and forwards each one to the collector.
 */
public class LocationReporter implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Static, so only the first instance builds the client. Its context and callbacks are the ones
     * registered, and later instances receive no callbacks of their own.
     */
    private static GoogleApiClient apiClient = null;
    private LocationRequest locationRequest = null;
    private Context context = null;

    public LocationReporter(Context applicationContext)
    {
        this.context = applicationContext;
        connectClient();
    }

    /**
     * Builds and connects the shared Google API client.
     */

    public void connectClient ()
    {
        // The client is created only once
        if(apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.context);
            builder.addApi(LocationServices.API); // The Fused Location Provider API.
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);

            apiClient = builder.build();
            apiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        // Without fine location permission nothing is requested and nothing retries. Permission
        // granted later gives no updates until onConnected runs again.
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
        {
            // Pull the settings from the config
            SdkConfigLoader configLoader = new SdkConfigLoader();

            // Tracking settings are read once per connection, so later config changes apply only
            // after a reconnect.
            SdkConfig2 sdkConfig = configLoader.loadConfig(false);
            GeoTrackingConfig geoTrackingConfig = sdkConfig.geotrackingConfig;

            // Set the position update interval
            int UPDATE_INTERVAL = 1000 * geoTrackingConfig.updateIntervalMinutes;

            // The desired update distance setting
            int UPDATE_DISTANCE_METERS = geoTrackingConfig.updateDistanceMeters;


            locationRequest = LocationRequest.create();
            locationRequest.setPriority(100);

            // Set the update interval
            locationRequest.setInterval(UPDATE_INTERVAL);

            // Set the update distance
            locationRequest.setSmallestDisplacement(UPDATE_DISTANCE_METERS);

            // Request location updates
            LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause)
    {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {

    }

    /**
     * Sends the new location to the collector unless the app is in the background or the device is locked.
     */

    @Override
    public void onLocationChanged(Location newLocation)
    {
        // Don't log the location event if the screen is off or the application is in the background.
        boolean deliverEvent = true;
        ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> myProcesses = am.getRunningAppProcesses();
        // A background process with this exact name blocks delivery unless
        // FaultCode.deliverInBackground is true. That flag also overrides the keyguard check
        // below.
        for(ActivityManager.RunningAppProcessInfo info : myProcesses) {
            if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND && info.processName.equalsIgnoreCase("com.raltedex.RaltedexSDKDemo") && !FaultCode.deliverInBackground){
                deliverEvent = false;
            }
        }

        // Skip while the keyguard is showing, unless delivery is forced
        if(((KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode() && !FaultCode.deliverInBackground){
            deliverEvent = false;
        }

        if(deliverEvent){
            Log.i("RaltedexSDK", "Saving location event.");

            CollectorConfig collectorConfig = new CollectorConfig(this.context);

            final LocationUpdateSender sender = new LocationUpdateSender();

            final CollectorRequest request = new CollectorRequest();
            request.eventType = EventType.UpdateLocation;
            request.deviceId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The float cast keeps about 7 significant digits. Near longitude -122 the step is
            // 2^-17, about 7.6e-6 degrees or 0.85 m at the equator.
            request.longitude = (float) newLocation.getLongitude();
            request.latitude = (float) newLocation.getLatitude();

            final CollectorConfig finalConfig = collectorConfig;
            final LocationUpdateSender finalLocator = sender;

            // AsyncTask is used here because getAdvertisingIdInfo is a blocking call that should not
            // appear in the UI.
            new AsyncTask<Void, Void, String>()
            {
                // The ad ID is fetched only when FaultCode.collectAdvertisingId is set. It is null
                // when limit ad tracking is on or the lookup throws.
                protected String doInBackground(Void... params) {
                    if (FaultCode.collectAdvertisingId) {
                        try
                        {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            return adInfo.isLimitAdTrackingEnabled() ? null : adInfo.getId();
                        }
                        catch (Exception ex)
                        {
                            return null;
                        }
                    }
                    return null;
                }

                // onPostExecute runs on the main thread after the lookup, so the send always
                // follows it. The empty callback ignores the response.
                protected void onPostExecute(String adId)
                {
                    request.advertisingId = adId;
                    finalLocator.sendLocationUpdate(finalConfig, request, new ResponseCallback() {
                            public void run() {}
                    });
                }

            }.execute();
        }
    }


}
