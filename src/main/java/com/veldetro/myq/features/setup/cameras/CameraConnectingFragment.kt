/*
 * Drives the camera onboarding step that connects a camera to the chosen Wi-Fi network and reacts
 * to every outcome of that attempt. The shared SetupCameraViewModel emits events, and observers
 * here turn them into further view-model calls, analytics and navigation. When the network check
 * passes, a LiveStreamViewModel connects, and each connected emission starts a Tend login whose
 * success sends the Wi-Fi credentials. The result arrives as one local broadcast, which either
 * continues setup or routes to an error screen. A 60-second timer runs while the fragment is
 * started and falls back to the same error handling if no result comes.
 */
package com.veldetro.myq.features.setup.cameras

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.live_stream.LiveStreamViewModel
import com.veldetro.myq.features.live_stream.StreamConfigProvider
import com.veldetro.myq.features.live_stream.StreamViewModelFactory
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo

import com.renriza.im.ServerManager
import com.renriza.mobilesdk.AuthenticationManager

import myq.sdk.ApiRegistry
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.internal.api.tracker.other.CameraTracker

class CameraConnectingFragment : SetupBaseFragment() {
    /**
     * Must be set through setWifiData before onCreateView runs, because onCreateView reads it
     * straight away; otherwise the lateinit access throws.
     */
    private lateinit var wifiData: WiFiScanInfo

    fun setWifiData(wiFiScanInfo: WiFiScanInfo) {
        wifiData = wiFiScanInfo
    }

    /**
     * Becomes true only when progressEvent emits 2. It then picks the apology-and-triggerError
     * path over the network error screen in both the timeout and the general-error handling.
     */
    private var hasTimedOut = false
    private val handler = Handler()

    // Gives up on the connection attempt when no result arrives in time
    private val timeoutRunnable = Runnable {
        // The runnable does nothing if the fragment has no activity when it fires.
        activity?.runOnUiThread {
            handleConnectFailure()
        }
    }
    /**
     * Assigned in registerBroadcastReceiver, which onCreateView calls, so onDestroyView can read
     * it later.
     */
    private lateinit var broadcastReceiver: BroadcastReceiver
    private lateinit var viewModel: SetupCameraViewModel
    private lateinit var videoViewModel: LiveStreamViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = baseActivity!!
        // Scoped to the activity rather than the fragment, so the same SetupCameraViewModel
        // instance is shared with other setup screens in that activity.
        viewModel = ViewModelProviders.of(activity).get(SetupCameraViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val v = inflater.inflate(R.layout.setup_connecting_to_ble_tend, container, false)

        setActionBarVisible(true)
        setHomeUpButtonVisible(false)
        setCustomTitle(getString(R.string.Connecting))
        v.findViewById<TextView>(ViewIds.connectingStatusText).text =
            getString(R.string.device_connecting_to_network)

        // Observers and the receiver are attached before setSelectedNetwork and loadSelectedHub
        // start work, so events those calls trigger have listeners.
        observeViewModel()
        registerBroadcastReceiver()

        viewModel.setSelectedNetwork(wifiData)
        viewModel.loadSelectedHub()

        return v
    }

    private fun observeViewModel() {
        // A null value is treated like false and leads to the network error screen.
        viewModel.hasNetworkState.observe(viewLifecycleOwner, Observer { hasNetwork ->
            if (hasNetwork != null && hasNetwork) {
                // Uses the selected hub's sessionId, which may be null if no hub has loaded yet.
                val streamCfg = StreamConfigProvider(
                    context!!, "myQ", null,
                    viewModel.getSelectedHub()?.sessionId
                )
                val videoViewFactory = StreamViewModelFactory(streamCfg)
                videoViewModel = ViewModelProviders.of(this, videoViewFactory)
                    .get(LiveStreamViewModel::class.java)
                videoViewModel.connectCamera()

                // Every emission of getConnected starts a fresh Tend login through
                // TendLoginObserver, not just the first one.
                videoViewModel.getConnected().observe(
                    viewLifecycleOwner, TendLoginObserver(streamCfg, this)
                )
            } else {
                showNetworkErrorScreen()
            }
        })

        viewModel.getDeviceIdEvent().observe(viewLifecycleOwner, Observer { deviceId ->
            changeFragment2(deviceId?.let { CameraRenameFragment.newInstance(it) },
                "camera_rename_screen")
        })

        // Sync failure is terminal for this screen: it reports and tracks the error, shows a
        // dialog and leaves through popBackStack.
        viewModel.syncErrorEvent.observe(viewLifecycleOwner, Observer {
            val errorValue: String = CameraTracker.CameraError.UNABLE_TO_SYNC_DEVICES.value
            viewModel.reportError(errorValue)

            val myQTracker = ApiRegistry.trackerApi.appTracker
            myQTracker.trackCameraVideoAccess(
                errorValue, viewModel.describeCameraType(), viewModel.deviceId
            )
            showProvisioningFailed()
            popBackStack()
        })

        viewModel.progressEvent.observe(viewLifecycleOwner, Observer { progress ->
            if (progress != null) {
                // Any non-null progress value reloads the hub. Only value 2 also marks the attempt
                // as timed out.
                viewModel.loadSelectedHub()
                when (progress) {
                    2 -> {
                        hasTimedOut = true
                    }
                }
            }
        })

        viewModel.getCameraNameEvent().observe(viewLifecycleOwner, Observer { deviceId ->
            val myQTracker = ApiRegistry.trackerApi.appTracker
            myQTracker.trackCameraSyncSuccessful(
                viewModel.describeCameraType(), deviceId, viewModel.deviceId
            )

            val cameraWord = getString(R.string.camera)
            // Passes the localized word for "camera" to the view model as the name to save.
            viewModel.saveCameraName(cameraWord)
        })

        viewModel.gatewayNameEvent.observe(viewLifecycleOwner, Observer { deviceId ->
            val myQTracker = ApiRegistry.trackerApi.appTracker
            myQTracker.trackCameraSetupSuccess(
                viewModel.describeCameraType(), deviceId, viewModel.deviceId
            )

            // A gateway name event is the final success signal and moves on to the success screen.
            changeFragment2(CameraSuccessFragment.newInstance(deviceId),
                "camera_success_screen")
        })

        viewModel.failureEvent.observe(viewLifecycleOwner, Observer {
            // Each failure event restarts discovery, with no retry limit kept here.
            viewModel.retryDiscover()
        })

        viewModel.readyToAssociateEvent.observe(viewLifecycleOwner, Observer {
            viewModel.connectTendCamera()
        })

        // Only reports and tracks the error. Unlike syncErrorEvent, it does not navigate away.
        viewModel.notFoundEvent.observe(viewLifecycleOwner, Observer {
            val errorValue: String = CameraTracker.CameraError.UNABLE_TO_SET_GDO_ID_TO_CAMERA.value
            viewModel.reportError(errorValue)

            val myQTracker = ApiRegistry.trackerApi.appTracker
            myQTracker.trackCameraTendConnection(
                errorValue, viewModel.describeCameraType(),
                viewModel.deviceId, viewModel.getTendDeviceId()
            )
        })
    }

    private fun registerBroadcastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Unregisters on the first broadcast, so only one provisioning result is handled
                // per registration. Later broadcasts of either action are ignored.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)

                // A result has arrived, so the pending 60-second timeout must not also fire
                // handleConnectFailure.
                handler.removeCallbacks(timeoutRunnable)

                when (intent.action) {
                    "BLE_TEND_CAMERA_PROVISIONING_IS_SUCCESS" -> {
                        val mTracker = ApiRegistry.trackerApi.appTracker
                        mTracker.trackCameraConnectedToTend(
                            viewModel.describeCameraType(), viewModel.deviceId
                        )

                        // With a known deviceId setup goes straight to connecting. Without one it
                        // falls back to discovery.
                        if (viewModel.deviceId != null) {
                            viewModel.connectToCamera()
                        } else {
                            viewModel.retryDiscover()
                        }
                    }
                    "BLE_TEND_CAMERA_GENERAL_ERROR" -> {
                        // Stays empty when the intent has no extras or no error-data entry, and
                        // that case falls through to the generic connection error branch.
                        var errorData = ""
                        val extras = intent.extras
                        if (extras != null) {
                            val unformattedErrorData =
                                extras["BLE_TEND_CAMERA_GENERAL_ERROR_DATA"]
                            if (unformattedErrorData != null) {
                                errorData = unformattedErrorData.toString()
                            }
                        }

                        // Either marker, matched without regard to case, counts as a wrong
                        // password. For example, error data "WIFICONNECTFAILURE: timeout" takes
                        // this branch.
                        if (errorData.contains("wifiConnectFailure", ignoreCase = true) ||
                            errorData.contains("incorrectPassword", ignoreCase = true)
                        ) {
                            val errorValue: String = CameraTracker.CameraError.WRONG_PASSWORD.value
                            viewModel.reportError(errorValue)

                            val myQTracker = ApiRegistry.trackerApi.appTracker
                            myQTracker.trackCameraVideoAccess(
                                errorValue, viewModel.describeCameraType(), viewModel.deviceId
                            )

                            showIncorrectPasswordDialog()
                        } else {
                            val errorValue: String =
                                CameraTracker.CameraError.CAMERA_UNABLE_TO_CONNECT_TO_TEND.value
                            viewModel.reportError(errorValue)

                            val myQTracker = ApiRegistry.trackerApi.appTracker
                            myQTracker.trackCameraVideoAccess(
                                errorValue, viewModel.describeCameraType(), viewModel.deviceId
                            )

                            // Here two errors are reported: the Tend connection error above and
                            // the apology error below.
                            if (hasTimedOut) {
                                val errorValue: String =
                                    CameraTracker.CameraError.WE_APOLOGIZE_CANNOT_CONNECT.value
                                viewModel.reportError(errorValue)

                                val myQTracker = ApiRegistry.trackerApi.appTracker
                                myQTracker.trackCameraVideoAccess(
                                    errorValue, viewModel.describeCameraType(), viewModel.deviceId
                                )

                                viewModel.triggerError()
                            } else {
                                showNetworkErrorScreen()
                            }
                        }
                    }
                }
            }
        }

        val context = context
        // If the fragment has no context, the receiver object still exists but is never
        // registered, so no result broadcast will reach it.
        if(context != null) {
            val filters = IntentFilter()
            filters.addAction("BLE_TEND_CAMERA_PROVISIONING_IS_SUCCESS")
            filters.addAction("BLE_TEND_CAMERA_GENERAL_ERROR")
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(broadcastReceiver, filters)
        }
    }

    override fun onDestroyView() {
        context?.let {
            // Covers the case where no broadcast arrived before the view was destroyed, so the
            // receiver does not outlive the view.
            LocalBroadcastManager.getInstance(it).unregisterReceiver(broadcastReceiver)
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Posted on every onStart and cancelled in onStop, so returning to the screen starts a
        // full new 60-second window instead of resuming the old one.
        handler.postDelayed(timeoutRunnable, 60000)
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(timeoutRunnable)
    }

    /**
     * Same branching as the general-error broadcast handling, but without the Tend connection
     * error report first.
     */
    private fun handleConnectFailure() {
        if (hasTimedOut) {
            val errorValue: String = CameraTracker.CameraError.WE_APOLOGIZE_CANNOT_CONNECT.value
            viewModel.reportError(errorValue)

            val myQTracker = ApiRegistry.trackerApi.appTracker
            myQTracker.trackCameraVideoAccess(
                errorValue, viewModel.describeCameraType(), viewModel.deviceId
            )
            viewModel.triggerError()
        } else {
            showNetworkErrorScreen()
        }
    }

    private fun showProvisioningFailed() {
        baseActivity?.let {
            DialogHelper.getInstance().showErrorMessage(it, getString(R.string.error_in_provisioning))
        }
    }

    private fun showNetworkErrorScreen() {
        // Cancels the timeout so it cannot fire handleConnectFailure again after the fragment has
        // already moved to the error screen.
        handler.removeCallbacks(timeoutRunnable)
        val f = CameraNetworkErrorFragment()
        changeFragment2(f, "camera_network_error")
    }

    private fun showIncorrectPasswordDialog() {
        val baseActivity = baseActivity
        if (baseActivity != null) {
            // Leaves this screen before the dialog appears. The dialog text is filled with the
            // SSID of the network that was tried.
            popBackStack()
            DialogHelper.getInstance().showErrorWithDetails(baseActivity,
                getString(R.string.wifi_error_dialog_text, wifiData.ssid),
                getString(R.string.incorrect_password),
                getString(R.string.back))
        }
    }

    companion object

    /**
     * Ignores the emitted value, so any change in the observed LiveData triggers a login. It keeps
     * the fragment so it can read the selected hub's sessionId.
     */
    private class TendLoginObserver<T> constructor(
        private val streamConfig: StreamConfigProvider,
        private val fragment: CameraConnectingFragment
    ) : Observer<T> {
        override fun onChanged(loginEvent: T) {
            AuthenticationManager.getInstance().login(
                SdkSettings.environment.tendLoginCloudUrl, "", fragment.viewModel.getSelectedHub()?.sessionId,
                LoginFinishedListener(fragment)
            )
        }
    }

    /**
     * Holds the fragment so it can reach its private viewModel, wifiData and
     * showNetworkErrorScreen from the login callbacks.
     */
    private class LoginFinishedListener constructor(
        private val fragment: CameraConnectingFragment
    ) : AuthenticationManager.OnLoginFinishedListener {

        override fun onLoginSucceeded() {
            val authMgr = AuthenticationManager.getInstance()
            val user = authMgr.currentUser
            // Sends the Wi-Fi data chosen earlier together with the logged-in username, which may
            // be null, and the ServerManager session id.
            fragment.viewModel.sendWifiCredentials(
                fragment.wifiData, user?.username, ServerManager.getSessionId()
            )
        }

        override fun onLoginFailed(i: Int) {
            // Any login failure code leads to the same network error screen.
            fragment.showNetworkErrorScreen()
        }
    }

}
