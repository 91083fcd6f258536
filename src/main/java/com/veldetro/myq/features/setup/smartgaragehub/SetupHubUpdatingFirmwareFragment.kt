/*
 * Shows an "updating software" screen for the gateway id passed in its arguments and leaves it
 * only when the view model reports an outcome. The completion event swaps in
 * SmartHubFirmwareUpdateCompleteFragment and the error event swaps in FirmwareErrorFragment, each
 * given the same id. Both observers are attached before polling starts, so an outcome from the
 * very first check already has a listener.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class SetupHubUpdatingFirmwareFragment : SetupBaseFragment() {

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.SMARTHUB_SETUP_UPDATING_FIRMWARE
    }

    private val viewModel: SetupHubUpdatingFirmwareViewModel by viewModels()

    companion object {
        fun newInstance(gatewayId: String) = SetupHubUpdatingFirmwareFragment().apply {
            // This key must match the one read in onViewCreated, or the id arrives empty and no
            // polling happens.
            arguments = bundleOf("device_id" to gatewayId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.updating_software)
        setHomeUpButtonVisible(false)

        // With the Next button hidden and the up button turned off, the view model's events are
        // the only way off this screen.
        view.findViewById<Button>(R.id.button_setup_next).setVisibleIfTrue(false)
        setupContent(
            view,
            R.string.chub_device_firmware_updating_msg,
            R.drawable.chub_update_animation,
            0,
            R.string.chub_device_firmware_updating_secondary_msg)

        // A missing argument becomes "", which startPolling treats as blank, so no check runs and
        // the screen stays as it is.
        val id = arguments?.getString("device_id", "") ?: ""

        viewModel.updateCompleteEvent.observe(viewLifecycleOwner) {
            switchFragment(SmartHubFirmwareUpdateCompleteFragment.newInstance(id), "setup_firmware_update_complete")
        }
        viewModel.updateErrorEvent.observe(viewLifecycleOwner) {
            switchFragment(FirmwareErrorFragment.newInstance(id), "setup_firmware_update_error")
        }

        // If the view is recreated, this runs again. startPolling cancels the earlier job first,
        // so only one loop polls the gateway.
        viewModel.startPolling(id)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
