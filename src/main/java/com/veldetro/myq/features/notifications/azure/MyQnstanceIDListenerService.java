/*
 * When the Firebase instance ID token is refreshed, records a tracker event that includes the user
 * name, writes an error-level log entry and starts RegisterNotificationService.
 */
package com.veldetro.myq.features.notifications.azure;

import android.content.Intent;

import com.veldetro.utility.helpers.Logger;
import com.google.firebase.iid.FirebaseInstanceIdService;

import myq.sdk.ApiRegistry;

public class MyQnstanceIDListenerService
		extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		ApiRegistry.trackerApi.logEvent( "azure_notification", ApiRegistry.accountApi.getUserName() + ": Gcm Token Refresh" );
		Logger.INSTANCE.errorObject(this, "GCM Token Refresh" );
		startService( new Intent( this, RegisterNotificationService.class ) );
	}

}
