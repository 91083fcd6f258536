/*
 * Shows and edits the settings of one device identified by a serial from the fragment arguments:
 * name, serial, firmware, subscription status, device linking, location, PIN and removal.
 * onViewCreated reads the arguments, builds an activity-scoped settings view model and a
 * fragment-scoped subscription view model, fills the static rows and then registers observers.
 * From then on, view-model events drive the dialogs, the loading state and the row contents.
 * Fetched device info is cached in deviceInfo. navigatingAway and wasPaused decide, on resume and
 * on status changes, whether to refetch or to reuse that cache. Rows open sub-screens through
 * changeFragment2 or start activities, and the linking activity returns its result to
 * onActivityResult.
 */
package com.veldetro.myq.features.places.devices

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.communication.common.DeviceRenamer
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.features.camera_linking.CameraLinkingActivity
import com.veldetro.myq.features.camera_linking.CameraLinkingDeviceFragment
import com.veldetro.myq.features.pins.PinsFragment2
import com.veldetro.myq.features.places.devices.camera_firmware_update.CameraFirmwareUpdateActivity
import com.veldetro.myq.features.subscription.CameraSubscriptionActivity
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModel
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModelFactory
import com.veldetro.myq.view.KeyboardTextInputEditText
import com.veldetro.myq.view.ViewUtils
import com.veldetro.myq.view.hide
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.myq.view.setVisibleOrGone
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo
import com.veldetro.network.framework.model.tendservices.TendDeviceReference
import com.veldetro.network.framework.model.tendservices.TendSession
import com.veldetro.utils.getLocationOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.communication.common.CommandResult
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.internal.api.utils.putEnumToIntent
import myq.sdk.ApiRegistry
import myq.sdk.external.api.device.property.ext.isValidProperty
import myq.sdk.data.model.devices.CameraDevice

/**
 * The host must be a MyQBaseActivity, because onViewCreated casts getActivity() to that type.
 * Build instances with newInstance so the argument keys match the ones read in onViewCreated.
 */
class CameraSettingsFragment : BaseHeaderFragment() {
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    private val accountApi: AccountApi = ApiRegistry.accountApi
    /**
     * Feature flags. Only isVkpAlpha2Enabled is read, and it decides whether the PIN row is shown.
     */
    private val pinFeatures = MyQTools.features
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()

    /**
     * Set in onViewCreated from the "deviceId" argument, or "" when the key is missing. If the
     * fragment has no arguments at all, this is never assigned, and the lookup that follows in
     * onViewCreated throws.
     */
    private lateinit var deviceId: String
    /**
     * Looked up once in onViewCreated and null for an unknown serial. Most handlers then do
     * nothing, because they go through device?.let.
     */
    private var device: Device2? = null
    /**
     * Replaced after a successful rename. bindDeviceInfo writes it back into the name field, and
     * it is passed on to the motion detection screen.
     */
    private lateinit var deviceName: String
    private var deviceType = DeviceType3.UNKNOWN
    /**
     * Written only by onSubscriptionStatus. It switches the wording of the delete confirmation and
     * is passed to the motion detection screen.
     */
    private var hasActiveSubscription = false
    /**
     * Seeded from the "deviceInfo" argument and overwritten by every onDeviceInfoLoaded call,
     * including one with null. onDeviceStatusChanged reuses it instead of fetching when it is
     * present.
     */
    private var deviceInfo: TendDeviceInfo? = null
    private lateinit var activity: MyQBaseActivity
    /**
     * Created in onCreateView. While it is null, saveDeviceName shows loading but sends no rename.
     */
    private var settingsUpdater: DeviceRenamer? = null
    /**
     * Only when true does onCameraDeleted move to the device screen; otherwise the user stays on
     * this screen.
     */
    private var shouldGoToDevicesList = false
    /**
     * Combined with the guest check to decide editing, free-trial start and subscription
     * eligibility.
     */
    private var isCoOwner = true
    /**
     * Set to true before leaving for a sub-screen or starting a free trial. On return, onResume
     * refreshes the camera info, and onDeviceStatusChanged refetches the whole device info instead
     * of rebinding the cache. Only onDeviceStatusChanged resets it to false.
     */
    private var navigatingAway = false
    /**
     * Set in onPause and not cleared in this class. After the first pause, every later resume of a
     * device that passes isValidProperty goes through the wake-up path.
     */
    private var wasPaused = false

    /**
     * A separate helper built on the host in onViewCreated. showAlert and showError open their
     * dialogs through it and then dismiss the activity messageHelper's dialogs.
     */
    private lateinit var alertDialogHelper: DialogHelper2
    /**
     * Obtained with the activity as owner, so it outlives this fragment's view. The factory only
     * runs when no instance exists yet; an existing instance is returned whatever deviceId it was
     * built with.
     */
    private lateinit var viewModel: CameraSettingsViewModel
    /**
     * Scoped to this fragment, so it is recreated along with the fragment.
     */
    private lateinit var cameraSubscriptionViewModel: CameraSubscriptionViewModel

    /**
     * Each getter is paired with the handler referenced beside it, and changing behaviour means
     * changing these pairings. Observing through viewLifecycleOwner drops the observers when the
     * view is destroyed. This must run after both view models and cameraLocationsList are
     * assigned.
     */
    private fun observeViewModels() {
        viewModel.getSettingsSavedEvent().observe(viewLifecycleOwner, ::onCameraDeleted)
        viewModel.getMotionOnEvent().observe(viewLifecycleOwner, ::onDeviceNameRetry)
        viewModel.getStatusOnlineEvent().observe(viewLifecycleOwner, ::onSaveSettingsError)
        cameraSubscriptionViewModel.getActiveStatusLive().observe(viewLifecycleOwner, ::onSubscriptionStatus)
        viewModel.getMotionOffEvent().observe(viewLifecycleOwner, ::onRemoveDeviceFailed)
        viewModel.getPollSucceededEvent().observe(viewLifecycleOwner, ::onDeviceRemoved)
        cameraSubscriptionViewModel.getLoadCompleteEvent().observe(viewLifecycleOwner, ::showProgress)
        cameraSubscriptionViewModel.getLoadingDismissEvent().observe(viewLifecycleOwner, ::hideProgress)
        cameraSubscriptionViewModel.getActiveSubscriptionLive().observe(viewLifecycleOwner, ::updateSubscriptionLabel)
        cameraSubscriptionViewModel.getInactiveSubscriptionLive().observe(viewLifecycleOwner, ::showFreeTrialBanner)
        cameraSubscriptionViewModel.getSubscriptionCreatedLive().observe(viewLifecycleOwner, ::onSubscriptionPlanChanged)
        cameraSubscriptionViewModel.getFreeTrialFailureEvent().observe(viewLifecycleOwner, ::onSubscriptionFetchError)
        cameraSubscriptionViewModel.getSubscriptionErrorEvent().observe(viewLifecycleOwner, ::showSubscriptionUnavailable)
        viewModel.getLoadingEvent().observe(viewLifecycleOwner, ::onRemoveInProgress)
        viewModel.getTendCredentials().observe(viewLifecycleOwner, ::onDeviceStatusChanged)
        viewModel.getDeviceInfoLiveData().observe(viewLifecycleOwner, ::onDeviceInfoLoaded)
        viewModel.getCameraLiveData().observe(viewLifecycleOwner, ::onLocationLoaded)
        viewModel.getLoadFailedEvent().observe(viewLifecycleOwner, ::onCredentialsFailure)
        viewModel.getRefreshFailedEvent().observe(viewLifecycleOwner, ::onSettingsFailure)
        viewModel.getRetryEvent().observe(viewLifecycleOwner, ::onLocationOptionsFailure)
        viewModel.getSessionErrorEvent().observe(viewLifecycleOwner, ::onLocationFailure)
        viewModel.getStatusUnknownEvent().observe(viewLifecycleOwner, ::onSaveError)
        viewModel.getDeviceOfflineEvent().observe(viewLifecycleOwner, ::showOfflineDialog)
        viewModel.getRetryRequestEvent().observe(viewLifecycleOwner, ::onSettingsUpdateError)
        viewModel.getCameraNameEvent().observe(viewLifecycleOwner, ::onWakeupFailed)
    }

    /**
     * Clears dialogs and resets view-model device state before the toast. Leaving the screen only
     * happens for the devices-list flag.
     */
    private fun onCameraDeleted(aVoid: Void?) {
        activity.messageHelper.dismissAllDialogs()
        viewModel.resetDeviceState()
        activity.messageHelper.showContextToast(activity, getString(R.string.camera_deleted))
        if (shouldGoToDevicesList) {
            activity.showDeviceScreen()
        }
    }

    /**
     * Reloads the settings of this serial from the server whenever the event fires.
     */
    private fun onDeviceNameRetry(aVoid: Void?) {
        viewModel.refreshSettingsFromServer(deviceId)
    }

    private fun onSaveSettingsError(aVoid: Void?) {
        showError(getString(R.string.save_camera_settings_error_message), getString(R.string.GenericErrorTitle))
    }

    /**
     * Only records the flag; nothing on screen changes here.
     */
    private fun onSubscriptionStatus(isActive: Boolean) {
        hasActiveSubscription = isActive
    }

    private fun onRemoveDeviceFailed(aVoid: Void?) {
        activity.messageHelper.dismissAllDialogs()
        activity.messageHelper.showToastRes(R.string.remove_device_fail)
    }

    /**
     * Dismisses dialogs, removes the serial through the device API and finishes the host activity,
     * so the whole screen closes.
     */
    private fun onDeviceRemoved(aVoid: Void?) {
        activity.messageHelper.dismissAllDialogs()
        ApiRegistry.getDeviceApi().removeDevice(deviceId)
        activity.finish()
    }

    /**
     * Paired with hideProgress. Note that hideProgress dismisses all messageHelper dialogs, not
     * only this loading one.
     */
    private fun showProgress(aVoid: Void?) {
        activity.messageHelper.showLoading()
    }

    private fun hideProgress(aVoid: Void?) {
        activity.messageHelper.dismissAllDialogs()
    }

    /**
     * A null pair is ignored. The first value is compared with "free_trial" and the second is
     * shown as text. For ("free_trial", label), the arrow shows and a tap opens the paid
     * subscription screen. Any other first value, null included, hides the arrow and makes the row
     * unclickable.
     */
    private fun updateSubscriptionLabel(activeSubscription: Pair<String?, String>?) {
        activeSubscription?.let { details ->
            val root = requireView()
            root.findViewById<TextView>(ViewIds.subscription_status_text).setTextColor(MyQUtils.getColor(activity, R.color.green_blue))
            root.findViewById<TextView>(ViewIds.subscription_status_text).text = details.second
            if (details.first == "free_trial") {
                root.findViewById<ImageView>(ViewIds.subscription_status_arrow).visibility = View.VISIBLE
                root.findViewById<RelativeLayout>(ViewIds.subscription_status_row).apply {
                    isClickable = true
                    setOnClickListener { onPaidSubscriptionClick(it) }
                }
            } else {
                root.findViewById<ImageView>(ViewIds.subscription_status_arrow).visibility = View.INVISIBLE
                root.findViewById<RelativeLayout>(ViewIds.subscription_status_row).isClickable = false
            }
        }
    }
    /**
     * Logs the subscription cell selection with the device type name, then opens the subscription
     * screen with the "paid_subscription" plan.
     */
    private fun onPaidSubscriptionClick(v: View) {
        analytics.logSelectContentEvent(
            AnalyticsCategory.CAMERA_STATUS,
            AnalyticsAction.SUBSCRIPTION_STATUS_CELL,
            null,
            CameraDevice.getTypeNameFromType(device?.deviceType2),
            null
        )
        openSubscription("paid_subscription")
    }
    /**
     * A null pair is ignored. Otherwise the row always becomes clickable with a visible arrow, and
     * the same pair is handed on to onFreeTrialClick on a tap.
     */
    private fun showFreeTrialBanner(activeSubscription: Pair<String, String>?) {
        activeSubscription?.let { details ->
            val root = requireView()
            root.findViewById<TextView>(ViewIds.subscription_status_text).text = details.second
            root.findViewById<ImageView>(ViewIds.subscription_status_arrow).visibility = View.VISIBLE
            root.findViewById<RelativeLayout>(ViewIds.subscription_status_row).apply {
                isClickable = true
                setOnClickListener { onFreeTrialClick(details, it) }
            }
        }
    }
    /**
     * Logs the tap first. A free trial is only started for a "free_trial" pair by a non-guest
     * co-owner; every other case opens the paid subscription screen instead.
     */
    private fun onFreeTrialClick(subscriptionDetails: Pair<String, String>, v: View?) {
        val action = AnalyticsAction.SUBSCRIPTION_STATUS_CELL
        analytics.logSelectContentEvent(
            AnalyticsCategory.CAMERA_STATUS,
            action,
            null,
            CameraDevice.getTypeNameFromType(device?.deviceType2),
            null
        )
        if (subscriptionDetails.first == "free_trial" && !accountApi.config.isGuest && isCoOwner) {
            // The analytics action value is sent along with the serial and the cached device type.
            cameraSubscriptionViewModel.startFreeTrial(
                deviceId,
                action.value,
                deviceType
            )
            // Makes the next onResume and the next status change refresh, so the trial result
            // shows up.
            navigatingAway = true
        } else {
            openSubscription("paid_subscription")
        }
    }
    /**
     * Opens the subscription screen and passes the second value of the pair as the plan extra. A
     * null pair does nothing.
     */
    private fun onSubscriptionPlanChanged(activeSubscription: Pair<String, String>?) {
        activeSubscription?.let { openSubscription(it.second) }
    }

    private fun onSubscriptionFetchError(aVoid: Void?) {
        activity.messageHelper.showCustomToast(
            activity,
            getString(R.string.subscription_error),
            1,
            DialogHelper2.ToastStyle.NEGATIVE
        )
    }

    /**
     * The row stays clickable, but a tap only explains the unavailability in a dialog.
     */
    private fun showSubscriptionUnavailable(aVoid: Void?) {
        val root = requireView()
        root.findViewById<TextView>(ViewIds.subscription_status_text).setText(R.string.subscription_unavailable_label)
        root.findViewById<ImageView>(ViewIds.subscription_status_arrow).visibility = View.INVISIBLE
        root.findViewById<RelativeLayout>(ViewIds.subscription_status_row).apply {
            isClickable = true
            setOnClickListener { onSubscriptionUnavailableClick(it) }
        }
    }

    /**
     * Logs the tap, then shows a dialog with only a Close button and no listener.
     */
    private fun onSubscriptionUnavailableClick(v: View) {
        analytics.logSelectContentEvent(
            AnalyticsCategory.CAMERA_STATUS,
            AnalyticsAction.SUBSCRIPTION_STATUS_CELL,
            null,
            CameraDevice.getTypeNameFromType(device?.deviceType2),
            null
        )
        activity.messageHelper.showTextPositive(
            getString(R.string.subscription_unavailable_title),
            getString(R.string.subscription_unavailable_message),
            R.string.Close,
            null
        )
    }

    /**
     * true opens a modal progress dialog with the removal title. false or null instead calls
     * showLoading(true), which shows the inline spinner and hides both settings layouts.
     */
    private fun onRemoveInProgress(aBoolean: Boolean?) {
        if (aBoolean == true) {
            activity.messageHelper.showProgressRes(
                activity,
                0,
                R.string.RemoveDeviceInProgressTitle
            )
        } else {
            showLoading(true)
        }
    }

    /**
     * Does nothing while device is null. The session value itself is not read here.
     */
    private fun onDeviceStatusChanged(tendCredentials: TendSession?) {
        device?.let {
            val info = deviceInfo
            val credentialsRequired = isSubscriptionEligible()
            if (credentialsRequired) {
                // Asks the view model to load device info only when isSubscriptionEligible is
                // true.
                viewModel.loadDeviceInfo(true)
            }
            // Without a cache, or after returning from a sub-screen, the whole info is refetched
            // and the return flag is cleared.
            if (info == null || navigatingAway) {
                viewModel.fetchDeviceInfo(DeviceInfoMode.DEVICE_INFO_WHOLE)
                navigatingAway = false
            } else {
                // Republishing the cache makes an active observer run onDeviceInfoLoaded right
                // away, on the calling thread. That call binds the info or shows an alert, and the
                // direct bind on the next line then runs as well.
                viewModel.getDeviceInfoLiveData().value = info
                bindDeviceInfo(info)
            }
        }
    }

    /**
     * Stores the value first, even null, so later status changes see exactly what arrived. The
     * branch order matters: an upgrade in progress wins even over an online status, null only
     * caches, a missing or online status binds, and anything else is offline.
     */
    private fun onDeviceInfoLoaded(tendDeviceInfo: TendDeviceInfo?) {
        deviceInfo = tendDeviceInfo
        val healthStatus = tendDeviceInfo?.status
        when {
            tendDeviceInfo != null && healthStatus != null && healthStatus.isUpgradeInProgress -> {
                // Formats the available firmware value into the updating message. Closing this
                // alert presses back, through showAlert.
                showAlert(
                    String.format(
                        getString(R.string.fw_updating_message),
                        tendDeviceInfo.hardwareInfo.firmwareUpgradeAvail
                    ),
                    getString(R.string.fw_updating_title)
                )
            }
            tendDeviceInfo == null -> Unit
            // The null check on the left short-circuits, so !! is only reached with a non-null
            // status.
            tendDeviceInfo.status == null || tendDeviceInfo.status!!.isOnline -> {
                bindDeviceInfo(tendDeviceInfo)
            }
            else -> {
                // Offline info leaves the screen unbound. Closing the alert presses back.
                showAlert(
                    getString(R.string.camera_offline_message),
                    getString(R.string.camera_offline_title)
                )
            }
        }
    }

    /**
     * Linear scan of the shared location map, keys compared without their spaces (as the location
     * is sent). A location with no matching key leaves the text unchanged. Dialogs are dismissed
     * either way.
     */
    private fun onLocationLoaded(tendDeviceReference: TendDeviceReference?) {
        // The loop does not stop at a match. If two keys collapse to the same value without
        // spaces, such as "Front Door" and "FrontDoor", the later entry's text wins. A null
        // reference matches no key.
        for ((key, value) in cameraLocationsList) {
            if (key.replace(" ", "") == tendDeviceReference?.location) {
                requireView().findViewById<TextView>(ViewIds.camera_location_text).text = value
            }
        }
        activity.messageHelper.dismissAllDialogs()
    }

    /**
     * This and the next three alerts use literal English text. Closing any of them presses back,
     * through showAlert.
     */
    private fun onCredentialsFailure(aVoid: Void?) {
        showAlert("Fetch Credentials Failure", "Error")
    }

    private fun onSettingsFailure(aVoid: Void?) {
        showAlert("Fetch Settings Failure", "Error")
    }

    private fun onLocationOptionsFailure(aVoid: Void?) {
        showAlert("Fetch Location Options Failure", "Error")
    }

    private fun onLocationFailure(aVoid: Void?) {
        showAlert("Fetch Location Failure", "Error")
    }

    /**
     * A refetch of the whole info is started before the error. Closing the error dialog leaves the
     * user on the screen.
     */
    private fun onSaveError(aVoid: Void?) {
        viewModel.fetchDeviceInfo(DeviceInfoMode.DEVICE_INFO_WHOLE)
        showError(getString(R.string.save_camera_settings_error_message), getString(R.string.GenericErrorTitle))
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and OK finishes the host
     * activity.
     */
    private fun showOfflineDialog(aVoid: Void?) {
        activity.messageHelper.dismissAllDialogs()
        activity.messageHelper.showPositiveDialogNotCancelable(
            R.string.camera_offline_title,
            R.string.camera_offline_message, R.string.OK,
        DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> onOfflineDialogOk(dialog, which) })
    }

    private fun onOfflineDialogOk(dialog: DialogInterface, which: Int) {
        activity.finish()
    }

    /**
     * Shows the settings content again and clears every messageHelper dialog.
     */
    private fun onSettingsUpdateError(unit: Unit?) {
        showLoading(false)
        activity.messageHelper.dismissAllDialogs()
    }

    /**
     * The error code is passed as a format argument of the try-again message.
     */
    private fun onWakeupFailed(errorCode: String?) {
        showAlert(
            getString(R.string.vkp_wakeup_try_again_dialog_message, errorCode),
            getString(R.string.vkp_wakeup_try_again_dialog_title)
        )
    }

    /**
     * A keypad is recognised by its serial alone, and that choice sets the analytics category, the
     * action, the device word and the title. With an active subscription, the confirmation bolds
     * the localized "not" text. For example, a camera with a subscription gets the remove_camera
     * title and the highlighted message.
     */
    private fun onDeleteClicked(v: View) {
        val isKeypad = CameraDevice.isVkpSerial(deviceId)
        val category = if (isKeypad) AnalyticsCategory.KEYPAD_STATUS else AnalyticsCategory.CAMERA_STATUS
        val action = if (isKeypad) AnalyticsAction.DELETE_KEYPAD else AnalyticsAction.DELETE_CAMERA
        // Lowercased with the default locale so it reads naturally inside the sentence.
        val deviceTypeString = getString(if (isKeypad) R.string.keypad else R.string.camera).lowercase(Locale.getDefault())
        val dialogTitle = getString(if (isKeypad) R.string.remove_keypad else R.string.remove_camera)

        val message: Spannable
        if (hasActiveSubscription) {
            val confirmationMessage = getString(R.string.remove_device_with_sub_confirmation_dialog)
            message = MyQUtils.highlightSpan(
                String.format(confirmationMessage, deviceTypeString),
                getString(R.string.not),
                StyleSpan(Typeface.BOLD)
            )
        } else {
            val confirmationMessage = getString(R.string.remove_device_without_sub_confirmation_dialog)
            message = SpannableString.valueOf(String.format(confirmationMessage, deviceTypeString))
        }

        analytics.logSelectContentEvent(
            category,
            action,
            null,
            CameraDevice.getTypeNameFromType(device?.deviceType2),
            null
        )
        // The Cancel button has no listener. Only the remove button reaches onDeleteConfirmed.
        activity.messageHelper.showSpannedDialog(
            dialogTitle,
            message,
            getString(R.string.Cancel),
            getString(R.string.remove),
            null
        ) { dialog, which -> onDeleteConfirmed(dialog, which) }
    }

    /**
     * Shows loading, then splits on pairing. A CameraDevice with a paired device id goes to
     * deleteCamera; anything else, including an unpaired camera or another device type, triggers a
     * settings refresh from the server.
     */
    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        activity.messageHelper.showLoading()
        val camera = device
        if (camera is CameraDevice && camera.findPairedDeviceId() != null) {
            viewModel.deleteCamera(deviceId)
        } else {
            viewModel.refreshSettingsFromServer(deviceId)
        }
    }

    /**
     * Saves on the Done action or on any key-down event, so a hardware Enter saves once rather
     * than on both down and up. Returning false leaves the event unconsumed, so default editor
     * handling still runs.
     */
    private fun onNameEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE || event?.action == KeyEvent.ACTION_DOWN) {
            saveDeviceName()
        }
        return false
    }

    /**
     * Marked as leaving, so returning refreshes the camera info.
     */
    private fun onMotionDetectionClicked(v: View) {
        navigatingAway = true
        openMotionDetectionSettings()
    }

    /**
     * Unlike motion detection and alerts, this does not set navigatingAway.
     */
    private fun onVideoSettingsClicked(v: View) {
        openVideoSettings()
    }

    private fun onAlertsClicked(v: View) {
        navigatingAway = true
        changeFragment2(DeviceAlertsFragment(), "alerts")
    }

    /**
     * The name is looked up at tap time and may be null for an unknown serial.
     */
    private fun onPinClicked(v: View) {
        changeFragment2(
            PinsFragment2.newInstance(
                deviceApi.findDeviceBySerial(deviceId)?.name
            ),
            "create_pin_tag"
        )
    }

    /**
     * Opens the same video settings fragment as openVideoSettings, under a different back-stack
     * tag.
     */
    private fun onNightVisionClicked(v: View) {
        openNightVisionSettings()
    }

    private fun onLocationClicked(v: View) {
        openLocationSettings()
    }

    /**
     * Shows the content, restores the stored name and shows the current firmware. The update
     * button appears only when an upgrade value is present and differs from the current version.
     * With "1.2" installed and "1.3" available the button shows; with "" or "1.2" it is gone.
     * Editing rights are applied last.
     */
    private fun bindDeviceInfo(tendDeviceInfo: TendDeviceInfo) {
        showLoading(false)

        requireView().findViewById<KeyboardTextInputEditText>(ViewIds.device_name_edit_text).setText(deviceName)

        val deviceInfo = tendDeviceInfo.hardwareInfo
        requireView().findViewById<TextView>(ViewIds.firmware_version_text).text = deviceInfo.firmwareVersion
        if (deviceInfo.firmwareUpgradeAvail.isNotEmpty() && deviceInfo.firmwareUpgradeAvail != deviceInfo.firmwareVersion) {
            requireView().findViewById<MaterialButton>(ViewIds.firmware_update_button).apply {
                visibility = View.VISIBLE
                setOnClickListener { onFirmwareUpdateClicked(it) }
            }
        } else {
            requireView().findViewById<MaterialButton>(ViewIds.firmware_update_button).visibility = View.GONE
        }

        setEditable(!accountApi.config.isGuest && isCoOwner)
    }

    /**
     * Marked as leaving, so the firmware result is refreshed on return.
     */
    private fun onFirmwareUpdateClicked(v: View?) {
        navigatingAway = true
        startActivity(
            Intent(activity, CameraFirmwareUpdateActivity::class.java).apply {
                putExtra("deviceId", deviceId)
            })
    }

    /**
     * Exits quietly for an unknown serial and when no network is available. The hint is reset
     * first in both cases. Trimming drops leading and trailing spaces and control characters, so "
     * Garage " becomes "Garage". An empty result shows a toast. A name equal to the current one
     * sends nothing.
     */
    private fun saveDeviceName() {
        val currentDevice = deviceApi.findDeviceBySerial(deviceId) ?: return

        val textView = requireView().findViewById<KeyboardTextInputEditText>(ViewIds.device_name_edit_text)
        textView.hint = currentDevice.getDisplayName(activity)

        if (!NetworkHelper.getInstance().isNetworkAvailable(activity)) {
            return
        }

        val newDeviceName = textView.text.toString().trim { it <= ' ' }

        if (newDeviceName.isEmpty()) {
            activity.messageHelper.showToast(getString(R.string.EmptyDeviceNameErrorMessage))
            return
        }

        if (currentDevice.name != newDeviceName) {
            activity.messageHelper.showLoading()
            settingsUpdater?.let { updater ->
                updater.rename(deviceId, newDeviceName, object : DeviceRenamer.RenameCallback {
                    // Every result dismisses the loading first. Success updates the stored name
                    // and the view model. A retryable result shows the server's message, and
                    // anything else shows the generic failure toast.
                    override fun onResult(responseStatus: CommandResult) {
                        activity.messageHelper.dismissAllDialogs()
                        when {
                            responseStatus.isSuccess -> {
                                deviceName = newDeviceName
                                viewModel.updateCameraName(deviceName)
                                activity.messageHelper.showContextToast(
                                    activity,
                                    getString(R.string.GenericSaveMessage)
                                )
                            }

                            responseStatus.isRetryable -> {
                                activity.messageHelper.showToast(responseStatus.message)
                            }

                            else -> {
                                activity.messageHelper.showToastRes(R.string.DeviceUpdateFailed)
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * false when device is null. Otherwise all four must hold: control not blocked,
     * isValidProperty false, not a guest account and co-owner.
     */
    private fun isSubscriptionEligible(): Boolean {
        return device?.run { !isControlBlocked && !isValidProperty(deviceId) && !accountApi.config.isGuest && isCoOwner } ?: false
    }

    private fun openNightVisionSettings() {
        changeFragment2(CameraVideoSettingsFragment.create(deviceId), "tag_night_vision")
    }

    /**
     * The alert's Close button presses back, so the screen is left. Dismissing the messageHelper
     * dialogs afterwards clears any loading shown through that helper.
     */
    private fun showAlert(message: String, title: String) {
        alertDialogHelper.showTextPositive(
            title, message, R.string.Close
        ) { dialog, which -> onAlertDismissed(dialog, which) }
        activity.messageHelper.dismissAllDialogs()
    }

    /**
     * true shows the spinner and loading text and hides both settings layouts; false does the
     * reverse. The four views always switch together.
     */
    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            requireView().findViewById<ProgressBar>(ViewIds.loading_progress_bar).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.loading_text).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.settings_content_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.settings_details_layout).visibility = View.GONE
        } else {
            requireView().findViewById<ProgressBar>(ViewIds.loading_progress_bar).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.loading_text).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.settings_content_layout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.settings_details_layout).visibility = View.VISIBLE
        }
    }

    private fun onAlertDismissed(dialog: DialogInterface, which: Int) {
        activity.onBackPressed()
    }

    private fun openLocationSettings() {
        changeFragment2(CameraLocationFragment.newInstance(deviceId), "tag_location")
    }

    private fun showError(message: String, title: String) {
        alertDialogHelper.showTextPositive(
            title, message, R.string.OK
        ) { dialog, which -> onDialogDismissed(dialog, which) }
        activity.messageHelper.dismissAllDialogs()
    }

    /**
     * Hands over the current name, the device type and a snapshot of the subscription flag.
     */
    private fun openMotionDetectionSettings() {
        changeFragment2(
            CameraMotionDetectionFragment.newInstance(deviceId, deviceType, deviceName, hasActiveSubscription),
            "tag_motion_detection"
        )
    }

    private fun openVideoSettings() {
        changeFragment2(CameraVideoSettingsFragment.create(deviceId), "tag_video_settings")
    }

    private fun onDialogDismissed(dialog: DialogInterface, which: Int) {
        // nothing to do when the error dialog is closed
    }

    /**
     * The device type extra is only added when device is known. The plan can be null, which is
     * then stored as a null extra.
     */
    private fun openSubscription(subscriptionPlan: String?) {
        startActivity(
            Intent(
                activity,
                CameraSubscriptionActivity::class.java
            ).apply {
                putExtra("camera_serial", deviceId)
                putExtra("subscription_plan", subscriptionPlan)
                putExtra("requested_fragment", "fragment_device_management")
                device?.let { putEnumToIntent("deviceType", it.deviceType2) }
            })
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Only the read-only direction is applied. Passing true changes nothing, so anything hidden
     * earlier stays hidden.
     */
    private fun setEditable(editable: Boolean) {
        if (!editable) {
            requireView().findViewById<TextInputLayout>(ViewIds.device_name_input_layout).setHint(getString(R.string.Name))

            // Shows the firmware divider and hides the notification divider together with the
            // action rows.
            requireView().findViewById<View>(ViewIds.fw_divider).setVisibleIfTrue(true)
            requireView().findViewById<View>(ViewIds.notification_divider).hide()
            requireView().findViewById<RelativeLayout>(ViewIds.motion_detection_row).hide()
            requireView().findViewById<RelativeLayout>(ViewIds.device_linking_row).hide()
            requireView().findViewById<RelativeLayout>(ViewIds.video_settings_row).hide()
            requireView().findViewById<RelativeLayout>(ViewIds.audio_row).hide()
            requireView().findViewById<RelativeLayout>(ViewIds.location_row).hide()
            requireView().findViewById<RelativeLayout>(ViewIds.delete_camera_row).hide()

            // Stops touch focus, long press and the cursor, and greys the text, so the name cannot
            // be edited.
            requireView().findViewById<KeyboardTextInputEditText>(ViewIds.device_name_edit_text).apply {
                isFocusableInTouchMode = false
                isLongClickable = false
                isCursorVisible = false
                setTextColor(ContextCompat.getColor(activity, R.color.black_lighter))
            }
        }
    }

    /**
     * A non-null device is cast to CameraDevice, so any other type throws here. The row is shown
     * first and hidden again at the end for types that cannot be linked.
     */
    private fun updateDeviceLinkRow() {
        device?.let { device ->
            requireView().findViewById<RelativeLayout>(ViewIds.device_linking_row).apply {
                visibility = View.VISIBLE

                val boundGdoSerial = (device as CameraDevice).findPairedDeviceId()
                if (boundGdoSerial == null) {
                    requireView().findViewById<TextView>(ViewIds.device_linking_text).text = getString(R.string.no_device_linked)
                    requireView().findViewById<TextView>(ViewIds.device_linking_text).setTextColor(ContextCompat.getColor(activity, R.color.dark_gray))
                } else {
                    // The bound device may be unknown; its null name is then passed into the label
                    // format.
                    val boundDevice = Device2.findBySerial(boundGdoSerial)
                    requireView().findViewById<TextView>(ViewIds.device_linking_text).text = getString(R.string.camera_linked_to, boundDevice?.name)
                    requireView().findViewById<TextView>(ViewIds.device_linking_text).setTextColor(ContextCompat.getColor(activity, R.color.myq_blue))
                }

                setOnClickListener { onDeviceLinkClicked(it) }

                // The Falcon flag on the device also hides the location row.
                if (device.isFalcon) {
                    requireView().findViewById<RelativeLayout>(ViewIds.location_row).visibility = View.GONE
                }

                // hide the linking row for devices that cannot be linked
                if (!Device2.isSupportedType(device.deviceType2) || isValidProperty(device.deviceId)) {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Logs the linking button, then opens the linking activity for a result and slides it in from
     * the right.
     */
    private fun onDeviceLinkClicked(v: View?) {
        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_LINKING_FLOW, AnalyticsAction.DEVICE_LINKING_BUTTON)
        // request code 2: camera linking result, handled in onActivityResult
        startActivityForResult(
            Intent(activity, CameraLinkingActivity::class.java).apply {
                putExtra("deviceId", deviceId)
            },
            2
        )
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.CAMERA_SETTINGS
    }

    /**
     * Only an OK result for request code 2 that carries data updates the label. LINKING looks up
     * the name of the returned serial, and UNLINKING shows that no device is linked. Any other
     * linking type leaves the label unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 2) {

            val linkingType = data.getSerializableExtra("extra_linking_type")
            val boundGdoSerial = data.getStringExtra("extra_linked_gdo_name")
            if (linkingType == CameraLinkingDeviceFragment.LinkingType.LINKING) {
                requireView().findViewById<TextView>(ViewIds.device_linking_text).text = getString(R.string.camera_linked_to, Device2.findBySerial(boundGdoSerial)?.name)
                requireView().findViewById<TextView>(ViewIds.device_linking_text).setTextColor(ContextCompat.getColor(activity, R.color.myq_blue))
            } else if (linkingType == CameraLinkingDeviceFragment.LinkingType.UNLINKING) {
                requireView().findViewById<TextView>(ViewIds.device_linking_text).text = getString(R.string.no_device_linked)
                requireView().findViewById<TextView>(ViewIds.device_linking_text).setTextColor(ContextCompat.getColor(activity, R.color.dark_gray))
            }
        }
    }

    /**
     * The base class inflates its view first. The content layout and the renamer are set
     * afterwards, so both exist before onViewCreated runs.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState).also {
            setContentLayout(R.layout.fragment_camera_settings)
            settingsUpdater = DeviceRenamer()
            setHasOptionsMenu(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clears dialogs and hides the keyboard for the name field before the screen goes into the
     * background. It then records the pause that onResume checks.
     */
    override fun onPause() {
        super.onPause()
        activity.messageHelper.dismissAllDialogs()
        ViewUtils.hideKeyboard(context, requireView().findViewById<KeyboardTextInputEditText>(ViewIds.device_name_edit_text))
        wasPaused = true
    }

    /**
     * The subscription check runs on every resume. A device that passes isValidProperty is woken
     * up and refreshed only after an earlier pause, so the first resume after creation skips it.
     * Otherwise, returning from a sub-screen refreshes the camera info.
     */
    override fun onResume() {
        super.onResume()
        cameraSubscriptionViewModel.checkDeviceSubscription(deviceId)

        when {
            device?.let { isValidProperty(it.deviceId) } == true -> {
                if (wasPaused) {
                    activity.messageHelper.showLoading()
                    viewModel.wakeUpAndRefresh(deviceId, navigatingAway)
                }
            }
            navigatingAway -> {
                viewModel.refreshCameraInfo()
            }
        }
    }

    /**
     * The order matters. Arguments and the host come first, then the shared location map, then
     * both view models and the device, then the rows, and observers come last, before the cached
     * info is seeded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { deviceId = it.getString("deviceId", "") }
        activity = getActivity() as MyQBaseActivity
        activity.setTitle(getString(R.string.camera_settings))

        // "" when the serial is unknown to the device API.
        deviceName = ApiRegistry.getDeviceApi().findDeviceBySerial(deviceId)?.name ?: ""

        alertDialogHelper = DialogHelper2(activity)

        shouldGoToDevicesList = arguments?.getBoolean("should_go_to_devices_list", false) ?: false
        // Bundle.getBoolean returns false for a missing key, so true is used only when there are
        // no arguments at all.
        isCoOwner = arguments?.getBoolean("active_account_is_co_owner") ?: true

        // Writes the companion-level map shared by every instance. onLocationLoaded reads it.
        cameraLocationsList = requireContext().getLocationOptions()

        viewModel = ViewModelProvider(activity, DeviceIdViewModelFactory(deviceId)).get(
            CameraSettingsViewModel::class.java)

        cameraSubscriptionViewModel = ViewModelProvider(
            this,
            CameraSubscriptionViewModelFactory(activity.application)
        ).get(CameraSubscriptionViewModel::class.java)

        // A second lookup of the same serial, keeping the device object for later use.
        device = deviceApi.findDeviceBySerial(deviceId)
        deviceType = device?.deviceType2 ?: DeviceType3.UNKNOWN
        val serial = device?.serialNumber

        requireView().findViewById<KeyboardTextInputEditText>(ViewIds.device_name_edit_text).setText(deviceName)
        // A null serial from an unknown device shows an empty field.
        requireView().findViewById<TextView>(ViewIds.serial_number_text).text = serial

        // Read-only devices lose delete, location and name editing. Keypads lose delete and
        // location and get keypad titles. Only other devices get the editable-name hint and read
        // their location.
        if (CameraDevice.isFalconSerial(deviceId)) {
            requireView().findViewById<RelativeLayout>(ViewIds.delete_camera_row).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(ViewIds.location_row).visibility = View.GONE
            requireView().findViewById<TextInputLayout>(ViewIds.device_name_input_layout).apply {
                isHintEnabled = false
                isEnabled = false
            }
            requireView().findViewById<View>(ViewIds.fw_divider).visibility = View.VISIBLE
        } else if (CameraDevice.isVkpSerial(deviceId)) {
            requireView().findViewById<RelativeLayout>(ViewIds.delete_camera_row).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(ViewIds.location_row).visibility = View.GONE
            activity.setTitle(getString(R.string.keypad_settings))
            requireView().findViewById<MaterialButton>(ViewIds.remove_device_button).text = getString(R.string.remove_keypad)
        } else {
            requireView().findViewById<TextInputLayout>(ViewIds.device_name_input_layout).setHint(getString(R.string.edit_name))
            // Only devices that are neither Falcon nor keypad subscribe to camera updates.
            viewModel.subscribeCameraUpdates()
        }

        // Runs before the observers, and needs a CameraDevice whenever device is non-null.
        updateDeviceLinkRow()

        observeViewModels()

        // Observers receive nothing until the view lifecycle starts, so this seed is in place
        // before onDeviceInfoLoaded can overwrite it.
        deviceInfo = arguments?.getParcelable<TendDeviceInfo>("deviceInfo")
        viewModel.refreshCameraInfo()

        // The PIN row is visible only when the feature flag is on; otherwise it is gone.
        requireView().findViewById<RelativeLayout>(ViewIds.pin_row).setVisibleOrGone(pinFeatures.isVkpAlpha2Enabled())

        requireView().findViewById<RelativeLayout>(ViewIds.motion_detection_row).setOnClickListener { this@CameraSettingsFragment.onMotionDetectionClicked(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.video_settings_row).setOnClickListener { this@CameraSettingsFragment.onVideoSettingsClicked(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.notification_row).setOnClickListener { this@CameraSettingsFragment.onAlertsClicked(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.pin_row).setOnClickListener { this@CameraSettingsFragment.onPinClicked(it) }
        // The audio row opens the night vision screen.
        requireView().findViewById<RelativeLayout>(ViewIds.audio_row).setOnClickListener { this@CameraSettingsFragment.onNightVisionClicked(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.location_row).setOnClickListener { this@CameraSettingsFragment.onLocationClicked(it) }
        requireView().findViewById<MaterialButton>(ViewIds.remove_device_button).setOnClickListener { this@CameraSettingsFragment.onDeleteClicked(it) }
        requireView().findViewById<KeyboardTextInputEditText>(ViewIds.device_name_edit_text).setOnEditorActionListener { v, actionId, event -> this@CameraSettingsFragment.onNameEditorAction(v, actionId, event) }
    }


    /**
     * DEVICE_ID equals the key that newInstance writes and onViewCreated reads.
     */
    companion object {
        const val DEVICE_ID = "deviceId"
        private val companionAnalytics: AnalyticsApi = ApiRegistry.trackerApi

        /**
         * A single map for all instances. Reading it before any instance has run onViewCreated
         * throws, because it is lateinit.
         */
        lateinit var cameraLocationsList: LinkedHashMap<String, String>

        /**
         * Writes exactly the keys that onViewCreated reads. A null deviceInfo makes the first
         * status change fetch the info instead of reusing a cache.
         */
        @JvmStatic
        fun newInstance(
            deviceId: String,
            deviceInfo: TendDeviceInfo?,
            shouldGoToDevicesList: Boolean,
            isCoOwner: Boolean
        ): CameraSettingsFragment {
            val fragment = CameraSettingsFragment()
            val bundle = Bundle()
            bundle.putString("deviceId", deviceId)
            bundle.putParcelable("deviceInfo", deviceInfo)
            bundle.putBoolean("should_go_to_devices_list", shouldGoToDevicesList)
            bundle.putBoolean("active_account_is_co_owner", isCoOwner)
            fragment.arguments = bundle
            return fragment
        }
    }
}
