// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (com.google.firebase:firebase-iid),
// which no registry serves: the service that the token refresh intent starts; it hands the
// refresh on to its subclass's onTokenRefresh.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {

    open fun onTokenRefresh() {
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_TOKEN_REFRESH) {
            onTokenRefresh()
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT"
    }
}
