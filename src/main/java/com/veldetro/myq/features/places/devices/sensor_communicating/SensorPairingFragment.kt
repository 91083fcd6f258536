/*
 * Shows the press-button screen during hub sensor pairing, starting polling when its view is
 * created and stopping it when the view is destroyed. On success it leads either to the pro-dealer
 * sensor questions on the host activity or to a result fragment. On failure it hands back to the
 * activity's retry. The host must be an AddDeviceActivity, because the cast in onViewCreated fails
 * otherwise.
 */
package com.veldetro.myq.features.places.devices.sensor_communicating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.setup.smartgaragehub.SensorPairingResultFragment
import myq.sdk.data.model.analytics.AnalyticsEvents

class SensorPairingFragment : BaseFragment() {

    private lateinit var addDeviceActivity: AddDeviceActivity
    private lateinit var viewModel: SensorCommunicatingViewModel

    private fun observeViewModel() {
        // Observers are bound to the view lifecycle, so they detach together with the polling stop
        // in onDestroyView.
        viewModel.readyEvents.observe(viewLifecycleOwner) { onPairingReady() }
        viewModel.errorEvents.observe(viewLifecycleOwner) { onPairingFailed() }
    }

    private fun onPairingReady() {
        // Either pro-dealer flag routes to the activity's question flow instead of the result
        // screen.
        if (addDeviceActivity.isProDealerSetup || addDeviceActivity.isProDealerSetupOntech) {
            addDeviceActivity.showSensorQuestions()
        } else {
            changeFragment(
                SensorPairingResultFragment.newInstance(true),
                "sgh_sensor_pairing_result"
            )
        }
    }

    private fun onPairingFailed() {
        addDeviceActivity.retrySensorTest()
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen =
         AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PRESS_BUTTON

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.setup_hub_sensor_pairing, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.stopPolling()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to the fragment, so it can outlive a view, and polling restarts
        // on every new view.
        viewModel = ViewModelProviders.of(this).get(SensorCommunicatingViewModel::class.java)
        viewModel.startPolling()

        // Assigned before the observers are registered, because both pairing handlers use this
        // lateinit field.
        addDeviceActivity = activity as AddDeviceActivity
        setTitleResource(R.string.press_button)
        setHomeUpButtonVisible(true)

        if (DeviceTypes.isSmartHubSensorTest) {
            requireView().findViewById<ImageView>(ViewIds.pressButtonImage)
                .setImageResource(R.drawable.chub_test_button_sensor)
        }

        observeViewModel()
    }
}
