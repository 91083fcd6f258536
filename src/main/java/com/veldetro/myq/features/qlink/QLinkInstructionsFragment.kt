/*
 * Explains how to put a device into learn mode and sends the command through QLinkEnableViewModel
 * when the button is tapped. The device is found from the deviceId navigation argument. The view
 * model's result either moves on to the pairing screen or re-enables the button for another try.
 * isClicked keeps the button disabled while a command is outstanding.
 */
package com.veldetro.myq.features.qlink

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.qlink.viewmodel.QLinkEnableViewModel
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.data.model.Device2
import kotlin.properties.Delegates

class QLinkInstructionsFragment : Fragment() {

    private val tag = "QLinkInstructions"

    lateinit var viewModel: QLinkEnableViewModel

    val args: QLinkInstructionsFragmentArgs by navArgs()

    /**
     * Each assignment, even one repeating the same value, sets the button's enabled state to the
     * opposite, so true disables it and false enables it. The view must exist when it is set.
     */
    var isClicked by Delegates.observable(false) {_, _, isClicked ->
        requireView().findViewById<Button>(ViewIds.enterLearnModeButton)!!.isEnabled = !isClicked
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_qlink_instructions, container, false)

        val api = ApiRegistry.getDeviceApi()
        // The id argument is looked up with findDeviceBySerial. If that returns null, a tap only
        // disables the button and sends nothing.
        val device = api.findDeviceBySerial(args.deviceId)

        viewModel = ViewModelProviders.of(this).get(QLinkEnableViewModel::class.java)

        // Bound to the view's lifecycle, so results stop arriving once the view is destroyed. A
        // failure re-enables the button, and a success leaves it disabled while navigating.
        viewModel.result.observe(viewLifecycleOwner, { success ->
            if (success) {
                device?.let { navigateToDevice(it) }
            } else {
                isClicked = false
            }

            Logger.debugTagged(tag, "enter learn mode sent successfully = $success")
        })

        view.findViewById<Button>(ViewIds.enterLearnModeButton).apply {
            setOnClickListener {
                // Disables the button before sending, so repeated taps cannot send a second
                // command while one is outstanding.
                isClicked = true
                device?.let {
                    viewModel.sendQLinkCommand(device)
                }
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun navigateToDevice(device: Device2) {
        // Passes the same deviceId on to the pairing screen.
        val action = QLinkInstructionsDirections.actionInstructionsToPairing(device.deviceId)
        NavHostFragment.findNavController(this).navigate(action)
    }
}
