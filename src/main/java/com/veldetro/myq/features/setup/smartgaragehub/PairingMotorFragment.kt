/*
 * Runs the step that pairs the hub with the opener motor. It starts learning on the
 * activity-scoped TransmitterLearnViewModel, observes its events, and shows a non-cancelable
 * prompt when the view model asks the user to press the learn or transmitter button. A single
 * Runnable posted on timeoutHandler acts as a three-minute watchdog that dismisses any prompt and
 * calls handleFailure. Success goes to naming or registration; failure, unsupported learning and
 * monitor-only mode each report UNABLE_TO_PAIR_MOTOR and go to their own screen. The paired flag
 * and the shared dialog let onDestroyView close everything, cancelling pairing only when it did
 * not succeed.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.places.devices.TransmitterLearnViewModel
import com.veldetro.myq.features.setup.NameDeviceFragment
import com.veldetro.myq.features.setup.SetupDeviceFaqActivity
import com.ixvemex.android.view.SmartImageView
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.internal.api.tracker.other.HubTracker.HubError

class PairingMotorFragment : BaseFragment() {

    private val analytics = ApiRegistry.trackerApi
    override fun getAnalyticsScreen(): AnalyticsScreen = AnalyticsScreen.SMARTHUB_SETUP_PAIRING_MOTOR

    private lateinit var pressButtonDialog: Dialog
    private lateinit var viewModel: TransmitterLearnViewModel

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * timeout runs on that thread.
     */
    private val timeoutHandler = Handler()
    /**
     * Set to true only in onPairingSuccess; stopPairingTimeout reads it to decide whether to
     * cancel pairing.
     */
    private var paired = false
    /**
     * A single instance is reused so that removeCallbacks cancels exactly what postDelayed
     * scheduled.
     */
    private lateinit var pairingTimeoutRunnable: Runnable

    /**
     * Waiting on the user's button press stops the watchdog; onPressButtonConfirmed starts it
     * again. A second prompt is not opened while one is already showing.
     */
    private fun onLearnPromptTimeout(event: Void?) {
        timeoutHandler.removeCallbacks(pairingTimeoutRunnable)

        if (!pressButtonDialog.isShowing) {
            showLearnButtonDialog()
        }
    }

    private fun onTransmitterPromptTimeout(event: Void?) {
        timeoutHandler.removeCallbacks(pairingTimeoutRunnable)

        if (!pressButtonDialog.isShowing) {
            showTransmitterDialog()
        }
    }

    /**
     * Watchdog expiry: closes any open prompt and hands the failure to the view model.
     */
    private fun onPairingTimeout() {
        if (pressButtonDialog.isShowing) {
            pressButtonDialog.dismiss()
        }

        viewModel.handleFailure()
    }

    private fun showLearnButtonDialog() {
        val inflater = LayoutInflater.from(baseActivity)
        val learnButtonDialog = inflater.inflate(R.layout.dialog_press_gdo_learn_button, null)
        showPressButtonDialog(learnButtonDialog, AnalyticsAction.PRESS_LEARN_BUTTON)
    }

    /**
     * Shared by both prompts. The analytics action is passed through so the confirmation logs
     * which button was pressed.
     */
    private fun showPressButtonDialog(
        dialog: View,
        contentItem: AnalyticsAction
    ) {
        dialog.findViewById<Button>(R.id.button_pressed_it)
            ?.setOnClickListener { onPressButtonConfirmed(contentItem, it) }

        // Replaces the previous dialog object. Being non-cancelable, it closes only through the
        // confirm button or the teardown code.
        pressButtonDialog = Dialog(baseActivity).apply {
            setContentView(dialog)
            setCancelable(false)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        pressButtonDialog.show()
    }

    private fun onPressButtonConfirmed(contentItem: AnalyticsAction, view: View) {
        pressButtonDialog.dismiss()

        viewModel.continueLearning()

        // 3 * 60 * 1000 = 180,000 ms, so the user gets a fresh three-minute window after each
        // confirmation.
        timeoutHandler.postDelayed(pairingTimeoutRunnable, 3 * 60 * 1000L)

        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, contentItem)
    }

    private fun showTransmitterDialog() {
        val inflater = LayoutInflater.from(baseActivity)
        // Reuses the learn-button layout, swapping its text and image for the transmitter variant.
        val transmitterDialog = inflater.inflate(R.layout.dialog_press_gdo_learn_button, null)
        transmitterDialog.findViewById<TextView>(R.id.text_press_learn_button)
            .text = getString(R.string.press_transmitter)
        transmitterDialog.findViewById<ImageView>(R.id.image_led_hand)
            .setImageResource(R.drawable.genie_remote)
        showPressButtonDialog(transmitterDialog, AnalyticsAction.PRESS_TRANSMITTER_BUTTON)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Placeholder that is never shown, so every isShowing check, including the one in
        // onDestroyView, has an initialized dialog before any prompt appears.
        pressButtonDialog = Dialog(baseActivity)
        // Activity scope lets this view model outlive the fragment and be shared with other
        // fragments of the same activity.
        viewModel = ViewModelProviders.of(baseActivity).get(TransmitterLearnViewModel::class.java)
        pairingTimeoutRunnable = Runnable { onPairingTimeout() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitleResource(R.string.pairing)
        setHomeUpButtonVisible(false)

        return inflater.inflate(R.layout.smart_hub_pairing_motor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Started here rather than in onCreate because the observers need viewLifecycleOwner,
        // which exists only once the view is created.
        restartPairing()

        when {
            // Only the chub gateway replaces the single setup image; other types keep the layout's
            // image.
            DeviceTypes.isChubGateway -> {
                val pairingTitle = requireView().findViewById<ImageView>(ViewIds.SETUP_FRAGMENT_SINGLE_IMAGE)
                pairingTitle.setImageDrawable(context?.getDrawable(R.drawable.chub))
            }
        }

        val animation = view.findViewById<SmartImageView>(R.id.image_gdo_pairing_animation)
        animation.setImageResourceId(R.drawable.hub_gdo_pairing)
    }

    /**
     * Each call starts learning, registers the observers again, clears paired and arms a new
     * three-minute watchdog.
     */
    private fun restartPairing() {
        viewModel.startLearn()
        observeViewModel()

        paired = false
        timeoutHandler.postDelayed(pairingTimeoutRunnable, 3 * 60 * 1000L)
    }

    private fun stopPairingTimeout() {
        // A successful pairing is left in place when the screen is left; only an unfinished one is
        // cancelled.
        if (!paired) {
            viewModel.cancelPairing()
        }
        timeoutHandler.removeCallbacks(pairingTimeoutRunnable)
    }

    private fun openSensorFaq() {
        val faqIntent = Intent(context, SetupDeviceFaqActivity::class.java)
        // Starts the FAQ with CLEAR_TOP and then finishes this activity, which ends the setup flow
        // on this path.
        faqIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        faqIntent.putExtra(
            "device_type",
            if (DeviceTypes.isChubGateway) "chub" else "smarthub"
        )
        faqIntent.putExtra("target_fragment", "sensor_questions")
        // Passes the view model's learn flags so the FAQ knows the pro-dealer context.
        faqIntent.putExtra("pro_dealer_setup", viewModel.learnActive)
        faqIntent.putExtra("pro_dealer_setup_ontech", viewModel.learnCompleted)
        startActivity(faqIntent)
        activity?.finish()
    }

    private fun observeViewModel() {
        // All observers are tied to viewLifecycleOwner, so events stop arriving once the view is
        // destroyed.
        viewModel.removeDeviceEvent.observe(viewLifecycleOwner) { onPairingSuccess(it) }
        viewModel.retryEvent.observe(viewLifecycleOwner) { onPairingFailed(it) }
        viewModel.learnFailedEvent.observe(viewLifecycleOwner) { onPairingUnsupported(it) }
        viewModel.noColorsEvent.observe(viewLifecycleOwner) { onPairingMonitorMode(it) }
        viewModel.pressLearnEvent.observe(viewLifecycleOwner) { onLearnPromptTimeout(it) }
        viewModel.pressTransmitterEvent.observe(
            viewLifecycleOwner
        ) { onTransmitterPromptTimeout(it) }
    }

    private fun onPairingSuccess(event: Void?) {
        // Set before navigating, so the onDestroyView that follows does not cancel a completed
        // pairing.
        paired = true
        timeoutHandler.removeCallbacks(pairingTimeoutRunnable)

        // If either learn flag is set, the user goes to naming with the view model's device id; if
        // neither is set, the user goes to the registered screen.
        if (viewModel.learnActive || viewModel.learnCompleted) {
            val registerDeviceFragment = NameDeviceFragment()
            registerDeviceFragment.setDeviceSerial(viewModel.deviceId)
            changeFragment(registerDeviceFragment, "setup_register_device")

        } else {
            val monitorFragment = DeviceRegisteredFragment()
            changeFragment(monitorFragment, "smart_hub_pair_motor_success")
        }
    }

    private fun onPairingFailed(event: Void?) {
        // Stops the watchdog before switching to the error screen, then reports the error both to
        // the view model and to the hub setup tracker.
        timeoutHandler.removeCallbacks(pairingTimeoutRunnable)

        val error = HubError.UNABLE_TO_PAIR_MOTOR
        viewModel.reportError(error.value)

        analytics.hubSetupTracker.reportError(error.value)

        changeFragment(SmartHubPairingMotorErrorFragment(), "smart_hub_program_door_error")
    }

    /**
     * Reports the same error code as a failure but sends the user to the sensor FAQ instead of an
     * error screen.
     */
    private fun onPairingUnsupported(event: Void?) {
        val error = HubError.UNABLE_TO_PAIR_MOTOR
        viewModel.reportError(error.value)
        analytics.hubSetupTracker.reportError(error.value)

        openSensorFaq()
    }

    /**
     * Reports the same error code, then continues to the monitor-only screen.
     */
    private fun onPairingMonitorMode(event: Void?) {
        val error = HubError.UNABLE_TO_PAIR_MOTOR
        viewModel.reportError(error.value)
        analytics.hubSetupTracker.reportError(error.value)

        changeFragment(MonitorOnlyFragment(), "smart_hub_monitor_mode")
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Tearing down the view closes any open prompt, stops the timeout and, unless pairing
        // succeeded, cancels pairing.
        if (pressButtonDialog.isShowing) {
            pressButtonDialog.dismiss()
        }
        stopPairingTimeout()
    }
}
