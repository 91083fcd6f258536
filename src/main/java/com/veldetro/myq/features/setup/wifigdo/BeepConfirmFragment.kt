/*
 * Shows the step where the user confirms they heard the device beep during Wi-Fi device setup. The
 * text and picture depend on the provisioning type held in a view model shared with the setup
 * activity. Tapping Yes checks location services, logs the confirmation, and then either connects
 * through an already connected hub or opens a device scan. Tapping the no-beep link sends setup
 * back through the activity and records an invalid-state error for the current type. Moving on to
 * the connecting screen happens only when the view model's networkAvailableEvent fires.
 */
package com.veldetro.myq.features.setup.wifigdo

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SearchingWifiDeviceFragment
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.wifi.ConnectingToDeviceFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.CONFIRM_BEEP
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.NO_BEEP
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.other.WgdoTracker
import myq.sdk.internal.api.tracker.other.CardScanTracker.CardScanError.WRJO_IN_INVALID_STATE

class BeepConfirmFragment : SetupBaseFragment() {

    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi

    private lateinit var wifiSetupViewModel: WiFiSetupViewModel

    /**
     * Only "wifirjo" and "wifigdogateway" get their own beep screens; any other type uses the base
     * class screen. This reads the view model, so it is valid only after onAttach has set it.
     */
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return when {
            "wifirjo" == wifiSetupViewModel.provisioningType -> AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_BEEP
            "wifigdogateway" == wifiSetupViewModel.provisioningType -> AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_BEEP
            else -> super.getAnalyticsScreen()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model comes from the hosting setup activity, so provisioning type, hub state
        // and events are shared with the other setup steps. It is lateinit and must be set here
        // before onCreateView or getAnalyticsScreen reads it.
        wifiSetupViewModel = SetupDeviceActivity.obtainViewModel(baseActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setActionBarVisible(true)
        setCustomTitle(getString(R.string.Beep))

        val contentId: Int
        val imageId: Int
        // Only "wifirjo" gets the RJO text and image; every other type, including
        // "wifigdogateway", gets the GDO ones.
        if (wifiSetupViewModel.provisioningType == "wifirjo") {
            contentId = R.string.heard_rjo_beep
            imageId = R.drawable.rjo_beep
        } else {
            contentId = R.string.heard_gdo_beep
            imageId = R.drawable.gdo_beep
        }

        setStepContent(view, contentId, imageId, R.string.Yes)
        setLinkText(view, R.string.Didnt_hear_beep)
        // The observer is bound to the view lifecycle, so it is dropped when the view is destroyed
        // and added again each time the view is rebuilt.
        observeSetupComplete()

        return view
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.button_setup_next -> {
                requireLocationThenConfirm()
            }
            R.id.text_setup_link -> {
                // The no-beep path hands navigation back to the activity for the current
                // provisioning type, passing false, before logging NO_BEEP.
                setupActivity?.replaceSetupFragmentForDevice(wifiSetupViewModel.provisioningType, false)
                trackerApi.logSimpleEvent(DEVICE_SETUP, NO_BEEP)

                // Only the two known types record an error, each both in the view model and in its
                // own tracker; other types only navigate and log.
                if ("wifirjo" == wifiSetupViewModel.provisioningType) {
                    val errorCode = WRJO_IN_INVALID_STATE.value
                    wifiSetupViewModel.trackSetupError(wifiSetupViewModel.provisioningType, errorCode)
                    trackerApi.wrjoSetupTracker.reportError(errorCode)

                } else if ("wifigdogateway" == wifiSetupViewModel.provisioningType) {
                    
                    val errorCode = WgdoTracker.WgdoError.WGDO_IN_INVALID_STATE.value
                    wifiSetupViewModel.trackSetupError(wifiSetupViewModel.provisioningType, errorCode)
                    trackerApi.wgdoSetupTracker.reportError(errorCode)
                }
            }
        }
    }

    private fun requireLocationThenConfirm() {
        // Confirmation proceeds only when this returns true. Otherwise the turn-on prompt is
        // shown, and because its callback ignores the result, the user has to tap Yes again after
        // enabling location.
        if (baseActivity.isLocationServiceEnabled(true,
                true,
                R.string.turn_on_location,
                R.string.location_for_add_device_message,
                R.string.Turn_On,
                ::ignoreLocationResult)
        ) {
            onConfirmBeep()
        }
    }

    private fun ignoreLocationResult(@Suppress("UNUSED_PARAMETER")result: Int) {
        // The result is intentionally ignored.
    }

    private fun onConfirmBeep() {
        trackerApi.logSimpleEvent(DEVICE_SETUP, CONFIRM_BEEP)

        // With a hub connected, the view model connects using hubId and this screen stays put
        // until networkAvailableEvent triggers navigateToConnecting. Without a hub, a scan screen
        // for the provisioning type is pushed.
        if (wifiSetupViewModel.hubConnected) {
            wifiSetupViewModel.connectToNetwork(wifiSetupViewModel.hubId)
        } else {

            changeFragment(SearchingWifiDeviceFragment.createWithScanType(wifiSetupViewModel.provisioningType), "setup_searching_devices")
        }
    }

    private fun observeSetupComplete() {
        wifiSetupViewModel.networkAvailableEvent.observe(viewLifecycleOwner, Observer(this::navigateToConnecting))
    }

    /**
     * The event carries no payload; only its arrival matters.
     */
    private fun navigateToConnecting(@Suppress("UNUSED_PARAMETER")result: Void?) {
        changeFragment(ConnectingToDeviceFragment(), "setup_connecting_device")
    }

    fun clearViews() {
        viewCache.clear()
    }

    val viewCache = mutableMapOf<Int, View>()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

}
