package com.veldetro.myq.features.places.devices

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.network.framework.model.tendservices.ImageMode
import com.veldetro.network.framework.model.tendservices.NightVisionMode
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry

/**
 * Video settings screen for a camera device: image rotation and night vision.
 */
class CameraVideoSettingsFragment : BaseFragment() {
    private lateinit var deviceId: String

    private lateinit var mRotation: ImageMode
    private lateinit var mNightVision: NightVisionMode

    private lateinit var activity: MyQBaseActivity
    private lateinit var viewModel: CameraSettingsViewModel

    companion object {
        /**
         * Creates the fragment for the given camera device id.
         */
        fun create(deviceId: String): CameraVideoSettingsFragment {
            val bundle = Bundle()
            // Read back under the same key in onViewCreated.
            bundle.putString("deviceId", deviceId)
            val settingsFragment = CameraVideoSettingsFragment().apply {
                arguments = bundle
            }
            return settingsFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_camera_video_settings, container, false)
        setTitleResource(R.string.video_settings)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host activity must be a MyQBaseActivity or this cast throws.
        activity = getActivity() as MyQBaseActivity

        // Camera device id passed in via arguments
        val arguments = arguments
        if (arguments != null) {
            // The key must match the one written in create(). A missing key yields an empty id,
            // and null arguments leave deviceId unset before the view model lookup below.
            deviceId = arguments.getString("deviceId", "")
        }

        // Scoped to the activity, so other fragments of the same activity share this model. The
        // factory's id only matters when the model is first created.
        viewModel = ViewModelProviders.of(
            activity,
            DeviceIdViewModelFactory(deviceId)
        ).get(CameraSettingsViewModel::class.java)

        observeViewModel()

        // Hide unsupported camera options based on the concrete device type.
        val helper = ApiRegistry.getDeviceApi()
        val device = helper.findDeviceBySerial(deviceId)
        // Camera and camera VKP devices hide all three rotation controls. An unknown serial leaves
        // them visible.
        if (device != null && (device.isCamera || device.isCameraVkp)) {
            view.findViewById<RadioGroup>(ViewIds.rotationRadioGroup).visibility = View.GONE  // rotation
            view.findViewById<TextView>(ViewIds.rotationTitleText).visibility = View.GONE
            view.findViewById<TextView>(ViewIds.rotationInfoText).visibility = View.GONE
        }
    }

    /**
     * Observes shared ViewModel state and applies the matching UI update.
     */
    fun observeViewModel() {
        // Observers are tied to viewLifecycleOwner, so a re-created view does not add a second set
        // of observers to the longer-lived activity-scoped model.
        viewModel.getDeviceInfoLiveData().observe(viewLifecycleOwner) { deviceInfo ->
            updateSettingsUi(deviceInfo)
        }
        // This event is shown as a failed save.
        viewModel.getStatusOnlineEvent().observe(viewLifecycleOwner) {
            showSaveError()
        }
        // This event closes the screen.
        viewModel.getMotionEnabledEvent().observe(viewLifecycleOwner) {
            closeOnSuccess()
        }
        viewModel.getDeviceOfflineEvent().observe(viewLifecycleOwner) {
            onCameraOffline()
        }
        viewModel.getCameraNameEvent().observe(viewLifecycleOwner) { cameraName ->
            showWakeupRetryError(cameraName)
        }
    }

    /**
     * Reflects model/device changes back into the settings controls.
     *
     * @param deviceInfo Latest camera device info.
     */
    private fun updateSettingsUi(deviceInfo: TendDeviceInfo?) {
        // A null device info or any rotation other than FLIP selects the regular button.
        when (deviceInfo?.settings?.cam?.rotation) {
            ImageMode.FLIP -> {
                requireView().findViewById<RadioGroup>(ViewIds.rotationRadioGroup).check(R.id.flip_radiobutton)
            }

            else -> {
                requireView().findViewById<RadioGroup>(ViewIds.rotationRadioGroup).check(R.id.regular_radiobutton)
            }
        }
        // A null or unrecognized night vision mode leaves the group's current selection unchanged.
        when (deviceInfo?.settings?.cam?.ir) {
            NightVisionMode.ON -> {
                requireView().findViewById<RadioGroup>(ViewIds.nightVisionRadioGroup).check(R.id.on_radiobutton)
            }

            NightVisionMode.OFF -> {
                requireView().findViewById<RadioGroup>(ViewIds.nightVisionRadioGroup).check(R.id.off_radiobutton)
            }

            NightVisionMode.AUTO -> {
                requireView().findViewById<RadioGroup>(ViewIds.nightVisionRadioGroup).check(R.id.auto_radio_button)
            }

            else -> {}
        }

        // Listeners are bound after the check() calls, so on the first update those calls trigger
        // no save. On later updates the listeners from the previous call are still attached.
        bindRadioListeners()

        activity.messageHelper.dismissAllDialogs()
    }

    /**
     * Clears pending messages and leaves the screen via the fragment manager.
     */
    private fun closeOnSuccess() {
        activity.messageHelper.dismissAllDialogs()
        activity.supportFragmentManager.popBackStack()
    }

    /**
     * Shows the generic save failure message.
     */
    private fun showSaveError() {
        val message = getString(R.string.save_camera_settings_error_message)
        val title = getString(R.string.GenericErrorTitle)
        showErrorDialog(message, title)
    }

    /**
     * Shows a wake-up retry prompt when the camera is not reachable yet.
     */
    private fun showWakeupRetryError(cameraName: String?) {
        // Existing messages are cleared first so only the retry prompt stays on screen.
        activity.messageHelper.dismissAllDialogs()
        activity.messageHelper.showMessage(
            getString(R.string.vkp_wakeup_try_again_dialog_message, cameraName),
            getString(R.string.vkp_wakeup_try_again_dialog_title)
        )
    }

    /**
     * Shows the offline dialog and exits when the camera becomes unreachable.
     */
    private fun onCameraOffline() {
        activity.messageHelper.dismissAllDialogs()
        // Dismissing this alert finishes the whole activity, not only this fragment.
        activity.messageHelper.showPositiveDialogWithFormat(
            R.string.camera_offline_title,
            R.string.camera_offline_message,
            R.string.OK,
        DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> activity.finish() })
    }

    /**
     * Wires radio-button callbacks to the settings handlers.
     */
    private fun bindRadioListeners() {

        requireView().findViewById<RadioGroup>(ViewIds.rotationRadioGroup)
            .setOnCheckedChangeListener { _: RadioGroup?, id: Int ->
                onRotationSelected(id)
            }

        requireView().findViewById<RadioGroup>(ViewIds.nightVisionRadioGroup)
            .setOnCheckedChangeListener { _: RadioGroup?, id: Int ->
                onNightVisionSelected(id)
            }
    }

    /**
     * Stores the requested rotation value and asks the model to apply it.
     *
     * @param rotationId Radio-button identifier selected by the user.
     */
    private fun onRotationSelected(rotationId: Int) {
        mRotation = when (rotationId) {
            R.id.regular_radiobutton -> ImageMode.NORMAL

            R.id.flip_radiobutton -> ImageMode.FLIP

            else -> {
                Logger.logMessage(
                    Logger.LogLevel.ERROR,
                    "Unexpected orientation"
                )
                // An unrecognized id is logged and saved as NORMAL.
                ImageMode.NORMAL
            }
        }

        viewModel.setRotation(mRotation)
        // Each selection saves the value and then refetches, so the controls are redrawn from the
        // returned device info.
        viewModel.updateSettingsStatus(true)
    }

    /**
     * Stores the requested night-vision mode and asks the model to apply it.
     *
     * @param nightVisionId Radio-button identifier selected by the user.
     */
    private fun onNightVisionSelected(nightVisionId: Int) {
        mNightVision = when (nightVisionId) {
            R.id.on_radiobutton -> NightVisionMode.ON

            R.id.off_radiobutton -> NightVisionMode.OFF

            R.id.auto_radio_button -> NightVisionMode.AUTO

            else -> {
                Logger.logMessage(
                    Logger.LogLevel.ERROR,
                    "Unexpected night vision setting"
                )
                // An unrecognized id is logged and keeps the last chosen mode.
                mNightVision
            }
        }

        viewModel.setNightVision(mNightVision)
        viewModel.updateSettingsStatus(true)
    }

    /**
     * Displays a modal error dialog.
     *
     * @param message Main error message.
     * @param title Dialog title shown to the user.
     */
    private fun showErrorDialog(message: String, title: String) {
        activity.messageHelper.dismissAllDialogs()
        activity.messageHelper.showTextPositive(
            title,
            message, R.string.OK
        ) { _: DialogInterface, _: Int ->
            // nothing to do when the dialog closes
        }
    }
}
