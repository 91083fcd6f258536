package com.veldetro.myq.features.notifications.azure;

import android.content.Intent;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.features.analytics.AnalyticsTracker;
import com.veldetro.myq.logging.AppLogger;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyQnstanceIDListenerService
		extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		AnalyticsTracker.getInstance().trackEvent( "azure_notification", AppServices.getUserSession().getUserName() + ": Gcm Token Refresh" );
		AppLogger.log(AppLogger.LogLevel.ERROR, this, "GCM Token Refresh" );
		startService( new Intent( this, RegisterNotificationService.class ) );
	}

}
