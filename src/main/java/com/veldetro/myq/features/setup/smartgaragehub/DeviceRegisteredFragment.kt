/*
 * Confirms that a hub has been paired and moves on to naming the device. onCreateView builds the
 * view through the base class, sets the title and picks the success image by gateway type. It also
 * records the registration with the hub setup tracker. A click logs a Next event and opens the
 * naming screen with the device id held by the TransmitterLearnViewModel.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.places.devices.TransmitterLearnViewModel
import com.veldetro.myq.features.setup.NameDeviceFragment
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class DeviceRegisteredFragment : SetupBaseFragment() {
    private val analytics = ApiRegistry.tracker
    /**
     * Scoped to the activity, so this is the same instance SelectButtonColorFragment gets from the
     * same activity; lazy delays the lookup until the first click reads it.
     */
    private val viewModel by lazy { ViewModelProvider(baseActivity)[TransmitterLearnViewModel::class.java] }

    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_PAIRED

    override fun onClick(view: View?) {
        analytics.logSimpleEvent(
            AnalyticsCategory.DEVICE_SETUP,
            AnalyticsAction.NEXT
        )

        val fragment = NameDeviceFragment().apply {
            // The serial handed to the naming screen is whatever deviceId the shared view model
            // holds at the moment of the click.
            setDeviceSerial(viewModel.deviceId)
        }

        changeFragment(fragment, "setup_register_device")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = super.onCreateView(inflater, container, savedInstanceState)

        setTitleResource(R.string.paired)
        setHomeUpButtonVisible(false)

        // The Chub image is shown only when DeviceTypes.isChubGateway. Every other hub gets the garage
        // hub image.
        val drawable = if (DeviceTypes.isChubGateway) R.drawable.chub_gdo_paired_success else R.drawable.garage_hub_paired_success
        showImage(result, 0, drawable)
        // Runs each time the view is created, so coming back to this screen records the
        // registration again.
        analytics.hubSetupTracker.trackHubRegistered()
        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory
}
