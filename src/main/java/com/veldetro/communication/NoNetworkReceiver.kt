package com.veldetro.communication

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.NetworkHelper

/**
 * A BroadcastReceiver that listens for network connectivity changes and updates a "no network"
 * view accordingly.
 *
 * This class is used to show or hide a "no network" view based on the current
 * network state. It also reports the network status to the network status tracker.
 */
class NoNetworkReceiver(private val noNetworkView: View) : BroadcastReceiver() {

    /**
     * The state comes from a fresh query rather than the intent extras, so any broadcast re-syncs
     * the view and the tracker.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val isNetworkAvailable = NetworkHelper.getInstance().isNetworkAvailable(context)
        if (isNetworkAvailable) {
            Logger.debugObject(this, "Connected")
            noNetworkView.visibility = View.GONE
            // The tracker is notified on every broadcast, even when the state has not changed
            // since the last one.
            ApiRegistry.networkStatusTracker().onConnected()
        } else {
            Logger.debugObject(this, "Connected Failed")
            noNetworkView.visibility = View.VISIBLE
            ApiRegistry.networkStatusTracker().onDisconnected()
        }
    }
}
