/*
 * Shows and edits the settings of one lock device, looked up by the id held in
 * MyQTools.state.second, inside an AddDeviceActivity host. onViewCreated finds the device, builds
 * LockDetailsViewModel and SetupKeyViewModel, subscribes to their LiveData, wires the listeners
 * and starts loading. After that, the screen is redrawn mostly from the view model's emissions,
 * with bindDevice filling each row. Taps do one of three things: open child fragments through
 * changeFragment2 or showFragment2, show dialogs through the host's messageHelper, or call view
 * model methods such as rename and updateDeliverySettings. Both view models are lateinit and set
 * only for a lock device, so lifecycle methods that can run without them must check isInitialized.
 */
package com.veldetro.myq.features.places.devices

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.framework.FailureReason
import com.veldetro.communication.bluetooth.AddDeviceFlow
import com.veldetro.communication.bluetooth.BluetoothCommand
import com.veldetro.communication.common.DeviceRenamer
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.dialog.DeviceRemover
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.devices.locks.LockDiscoveryErrorFragment
import com.veldetro.myq.features.places.devices.locks.LockHandednessFragment
import com.veldetro.myq.features.places.devices.locks.LockDetailsViewModel
import com.veldetro.myq.features.places.devices.locks.LockWhatYouNeedFragment
import com.veldetro.myq.features.places.devices.locks.pins.LockPinsFragment
import com.veldetro.myq.features.places.devices.locks.timer_to_lock.TimerToLockFragment
import com.veldetro.myq.features.scheduling.ScheduleListFragment2
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyPromoFragment
import com.veldetro.myq.features.setup.amazonkey.SetupKeyViewModel
import com.veldetro.myq.view.KeyboardTextInputEditText
import com.veldetro.myq.view.hide
import com.veldetro.myq.view.setVisibleIfTrue
import kotlinx.android.synthetic.main.fragment_lock_details.*
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.common.CommandResult
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.DeviceCodes.LockDirection
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.data.model.LockDeliverySettings
import myq.sdk.data.model.Device2
import myq.sdk.external.api.AnalyticsApi
import java.util.UUID

/**
 * Expects an AddDeviceActivity host, because onCreateView casts the activity to that type and a
 * host of another type makes the cast throw. Dialogs and back navigation go through that reference
 * with safe calls, so they do nothing when it is null.
 */
class LockSettingsFragment : BaseFragment() {

    /**
     * Set only when the looked-up Device2 passes DeviceProperties.isLockDevice. It stays null
     * otherwise, and onViewCreated then leaves the screen.
     */
    private var device: LockDevice? = null
    /**
     * Built with LockViewModelFactory from the looked-up device and a new DeviceRenamer.
     * ViewModelProviders.of(this) scopes it to this fragment.
     */
    private lateinit var mLockSettingsViewModel: LockDetailsViewModel
    private lateinit var mSetupKeyViewModel: SetupKeyViewModel
    /**
     * Created only when there is a host. loadDeviceDetails uses it to check Bluetooth and location
     * for devices that are not connectable.
     */
    private var bluetoothHelper: AddDeviceFlow? = null
    /**
     * Copied from MyQTools.state.second in onViewCreated and passed to the pins, timer and
     * discovery-error fragments, so they act on the same device.
     */
    private var serialNumber: String? = null
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Last switch value the user set. onAlarmToggled uses it to start the eligibility check only
     * when the switch goes from off to on.
     */
    private var keyByAmazonChecked: Boolean = false
    /**
     * Set in onCreateView. Every safe call through it turns into a no-op when the host is absent.
     */
    private var addDeviceActivity: AddDeviceActivity? = null

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen =
         AnalyticsEvents.AnalyticsScreen.DEVICE_MANAGEMENT_DEVICE_DETAILS

    /**
     * Handed to both DeviceRemover confirm calls in showPermissionDialog. Running it goes back
     * through the host.
     */
    private val backAction = Runnable { goBack() }

    /**
     * Attached to lock_details_btn_remove. It leads to the network check and the removal
     * confirmation in onPlaceButtonClick.
     */
    private val onDeviceNameClick = View.OnClickListener { v ->
        onPlaceButtonClick(v)
    }

    private val onWhatYouNeedClick = View.OnClickListener { v ->
        onWhatYouNeedButtonClick(v)
    }

    private val onHandednessClick = View.OnClickListener { v ->
        onHandednessButtonClick(v)
    }

    private val onFirmwareClick = View.OnClickListener { v ->
        onFirmwareButtonClick(v)
    }

    private val onScheduleOptionClick = View.OnClickListener { v ->
        onScheduleButtonClick(v)
    }

    /**
     * Attached to the pins row, and only when hasScheduleWithoutAccount is true. It opens
     * LockPinsFragment for serialNumber.
     */
    private val onPlaceOptionClick = View.OnClickListener { v ->
        onPinsButtonClick(v)
    }

    private val onTimerClick = View.OnClickListener { v ->
        onTimerToLockButtonClick(v)
    }

    private val onAlertsClick = View.OnClickListener { v ->
        onAlertsButtonClick(v)
    }

    private val onInfoClick = View.OnClickListener { v ->
        onAutoLockInfoClick(v)
    }

    /**
     * Only inflates the layout and captures the host. Listeners and data are set in onViewCreated,
     * once the synthetic view references resolve against the created view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_lock_details, container, false)
        addDeviceActivity = activity as AddDeviceActivity?

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The guard is needed because the view model is lateinit and stays unset when the device
        // was not a lock.
        if (this::mLockSettingsViewModel.isInitialized) {
            // Stops the view model's sequence callbacks, then passes the
            // REASON_ENCRYPTED_COMMAND_USER_CANCELLED value to sendCommand as the view goes away.
            this.mLockSettingsViewModel.unregisterSequenceListener()
            this.mLockSettingsViewModel.sendCommand(FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value())
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the name on every resume once the device is set up, so a rename made elsewhere
        // shows up when returning to this screen.
        if (this::mLockSettingsViewModel.isInitialized) {
            updateDeviceName(device?.name)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The device id comes from MyQTools.state.second, not from the fragment's arguments.
        serialNumber = MyQTools.state.second
        val thing: Device2? = Device2.findById(serialNumber)
        val renamer = DeviceRenamer()
        // The view models and device are set up only for an existing lock-category device;
        // otherwise the else branch below leaves the screen.
        if (thing != null && DeviceProperties.isLockDevice(thing)) {
            // The cast relies on the isLockDevice check in the same condition.
            device = thing as LockDevice
            mLockSettingsViewModel = ViewModelProviders.of(this, LockViewModelFactory(thing, renamer)).get(LockDetailsViewModel::class.java)
            mSetupKeyViewModel = ViewModelProviders.of(this).get(SetupKeyViewModel::class.java)
        }
        // observeViewModels runs first, before bindClickListeners (whose last step calls
        // fetchLockSettings), before applyTitleAndDevice binds the device, and before
        // loadDeviceDetails starts loading. All of these need the view model set above.
        if (device != null) {
            setActionBarVisible(true)
            setHomeUpButtonVisible(true)
            observeViewModels()
            bindClickListeners()
            applyTitleAndDevice()
            setTitleResource(R.string.lock_settings)
            // bluetoothHelper exists only with a host, so without one the Bluetooth branch of
            // loadDeviceDetails does nothing.
            addDeviceActivity?.let { bluetoothHelper = AddDeviceFlow(it, device, R.string.location_must_be_on_lock_settings) }
            loadDeviceDetails()
        } else {
            // No lock device was found, so the screen closes through the host's back handling.
            addDeviceActivity?.onBackPressed()
        }
    }

    private fun goBack() {
        addDeviceActivity?.onBackPressed()
    }

    private fun onAutoLockInfoClick(view: View) {
        addDeviceActivity?.messageHelper?.showPositiveDialogWithFormat(R.string.delivery_auto_lock, R.string.secure_delivery_information_dialog_body, R.string.OK, null)
    }

    private fun applyTitleAndDevice() {
        addDeviceActivity?.setTitle(R.string.lock_settings)
        device?.let { bindDevice(it) }
        refreshLockCommands()
    }

    private fun onTimerToLockButtonClick(view: View) {
        changeFragment2(TimerToLockFragment.newInstance(serialNumber), "timer_to_lock_settings")
    }

    private fun onAlertsButtonClick(view: View) {
        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.ALERTS_LIST)
        changeFragment2(DeviceAlertsFragment(), "lock_settings_alerts")
    }

    /**
     * A low battery turns the text red, otherwise electric blue. The row is tappable and shows its
     * arrow only while isAccountOnline is true, so the discovery-error screen is reachable only
     * then.
     */
    private fun updateBatteryRow(batteryLevel: String?, isBatteryLow: Boolean) {
        val batteryColor = if (isBatteryLow) R.color.red else R.color.electric_blue
        lock_details_txt_battery?.setTextColor(ContextCompat.getColor(getBaseActivity(), batteryColor))
        lock_details_txt_battery?.text = getString(R.string.percentage_value, batteryLevel)
        val shouldShowWhatYouNeedScreen = mLockSettingsViewModel.isAccountOnline()
        lock_details_view_battery_row.isClickable = shouldShowWhatYouNeedScreen
        lock_details_img_battery_right_arrow.setVisibleIfTrue(shouldShowWhatYouNeedScreen)
    }

    private fun onWhatYouNeedButtonClick(view: View) {
        changeFragment2(LockDiscoveryErrorFragment.create(serialNumber), "lock_settings_what_you_need")
    }

    /**
     * A null or empty name falls back to MyQTools.state.second. The field is editable only while
     * isAccountReachable is true.
     */
    private fun updateDeviceName(name: String?) {
        val deviceName = if (TextUtils.isEmpty(name)) MyQTools.state.second else name
        lock_details_edit_name?.setText(deviceName)
        validateDeviceName(deviceName)
        lock_details_edit_name.isEnabled = mLockSettingsViewModel.isAccountReachable()
    }

    /**
     * Answers the eligibility check started in onAlarmToggled. The checking message is dismissed
     * in every case. The link dialog appears only for true, and its positive button opens the
     * promo fragment with a fresh random UUID and false, provided the fragment still has an
     * activity.
     */
    private fun onAlmostThereResult(linked: Boolean?) {
        addDeviceActivity?.messageHelper?.dismissAllDialogs()

        if (linked == true) {
            addDeviceActivity?.messageHelper?.showDialogWithButtons(R.string.get_in_garage_deliveries, R.string.you_are_almost_there, R.string.NotNow, R.string.Link,
                    DialogInterface.OnClickListener { dialog, which -> addDeviceActivity?.messageHelper?.dismissAllDialogs() },
                    DialogInterface.OnClickListener { dialog, which ->
                        if (activity != null) {
                            changeFragment2(AmazonKeyPromoFragment.newInstance(UUID.randomUUID(), false), "works_with_myq_promo")
                        }
                    })
        }
    }

    /**
     * Used for the first bind and for each deviceLive emission. hideProgress runs first even for
     * null, so a null emission still clears a progress dialog. Fields are passed as they stand:
     * deviceType4 as the battery level and label2 as the rotation.
     */
    private fun bindDevice(device: LockDevice?) {
        hideProgress()
        if (device != null) {
            updateDeviceName(device.name)
            updateBatteryRow(device.deviceType4, device.isLowBatteryMode)
            updateOrientationRow(device.manufacturer, device.label2)
            updateFirmwareRow(device)
            lock_details_txt_serial_number?.text = formatSerialNumber(device.serialNumber)
            // Each of these rows uses the same view model check that bindClickListeners uses when
            // it attaches that row's listener.
            lock_details_view_lock_alerts_row?.setVisibleIfTrue(mLockSettingsViewModel.isAccountReady())
            lock_details_view_pins_row?.setVisibleIfTrue(mLockSettingsViewModel.hasScheduleWithoutAccount())
            lock_details_view_timer_to_lock_row?.setVisibleIfTrue(mLockSettingsViewModel.hasTimerOnline())
            lock_details_btn_remove?.setVisibleIfTrue(mLockSettingsViewModel.isAccountLinked())
        }
    }

    /**
     * The row reacts to taps and shows its arrow only when isUniqueIdWithoutAccount is true. The
     * info icon also needs needsFirmwareUpdate.
     */
    private fun updateFirmwareRow(updatedDevice: LockDevice) {
        val checkForFirmwareUpdate = mLockSettingsViewModel.isUniqueIdWithoutAccount()
        lock_details_txt_firmware?.text = updatedDevice.firmwareVersion
        lock_details_view_firmware_row.isClickable = checkForFirmwareUpdate
        lock_details_img_firmware_right_arrow.setVisibleIfTrue(checkForFirmwareUpdate)
        lock_details_img_firmware_info.setVisibleIfTrue(updatedDevice.needsFirmwareUpdate && checkForFirmwareUpdate)
    }

    /**
     * The row is hidden when isAccountActive is false and for the manufacturer string tested here.
     * Otherwise COUNTER_CLOCKWISE_LOCKED shows the left label and COUNTER_CLOCKWISE_UNLOCKED the
     * right one. Any other rotation returns early and keeps whatever text the row had.
     */
    private fun updateOrientationRow(manufacturer: String?, rotation: String?) {
        if (mLockSettingsViewModel.isAccountActive()) {
            if (manufacturer == "yale") {
                lock_details_view_orientation_row?.visibility = View.GONE
            } else {
                lock_details_view_orientation_row?.visibility = View.VISIBLE
                when {
                    rotation == LockDirection.COUNTER_CLOCKWISE_LOCKED.toString() -> lock_details_txt_orientation?.text = getString(R.string.orientation_left)
                    rotation == LockDirection.COUNTER_CLOCKWISE_UNLOCKED.toString() -> lock_details_txt_orientation?.text = getString(R.string.orientation_right)
                    else -> return
                }
            }
        } else {
            lock_details_view_orientation_row.hide()
        }
    }

    /**
     * The BluetoothCommand value is not read. Any commandLive emission clears progress and reports
     * an error to the host.
     */
    private fun onBluetoothError(result: BluetoothCommand?) {
        closeAddDeviceFlow()
    }

    /**
     * The Void value carries nothing. Every doneLive emission shows the same no-network message.
     */
    private fun onNetworkError(error: Void?) {
        addDeviceActivity?.messageHelper?.showMessage(getString(R.string.NoNetworkError), getString(R.string.secure_delivery_fetch_error_title))
    }

    /**
     * The switch is set without firing onAlarmToggled, so loading settings from the view model
     * does not send updateDeliverySettings back to it.
     */
    private fun onSwitchData(lockDeliverySettings: LockDeliverySettings) {
        lock_details_view_secure_delivery_row?.visibility = View.VISIBLE
        lock_details_switch_secure_delivery?.let { setCheckedSilently(it, lockDeliverySettings.enabled, onAlarmToggled) }
    }

    private fun onHandednessButtonClick(view: View) {
        changeFragment2(LockHandednessFragment(), "lock_handedness")
    }

    /**
     * A null result only clears progress. A failure shows the result's message, or
     * SavingNameFailed when that message is null or empty.
     */
    private fun onCommandResult(result: CommandResult?) {
        hideProgress()
        if (result != null) {
            if (result.isSuccess()) {
                showSaveSuccess()
            } else if (!result.message.isNullOrEmpty()) {
                addDeviceActivity?.messageHelper?.showDialogWithListener(result.message, null)
            } else {
                addDeviceActivity?.messageHelper?.showDialogRes(R.string.SavingNameFailed, null)
            }
        }
    }

    /**
     * isPressed separates user taps from programmatic changes. Example: the user turns the switch
     * on while keyByAmazonChecked is false, so settings are updated, the checking message shows
     * and checkKeyEligibilityMain runs with the eligible-zips string resource. Turning it off only
     * updates settings and stores false.
     */
    private val onAlarmToggled = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (buttonView.isPressed) {
            mLockSettingsViewModel.updateDeliverySettings(isChecked)
            if (isChecked && keyByAmazonChecked != isChecked) {
                addDeviceActivity?.messageHelper?.showMessageCancelable("", getString(R.string.checking), false)
                val zipOverride: String = getString(R.string.key_by_amazon_eligible_zips)
                mSetupKeyViewModel.checkKeyEligibilityMain(zipOverride)
            }
            keyByAmazonChecked = isChecked
        }
    }

    /**
     * Goes back only for true. False or null just clears progress, leaving the user on this
     * screen.
     */
    private fun onDeleteResult(deleteSuccess: Boolean?) {
        hideProgress()

        if (deleteSuccess == true)
            addDeviceActivity?.onBackPressed()
    }

    /**
     * The value is not read. Any refreshEvent emission only clears progress.
     */
    private fun onLoadingChanged(isLoading: Void?) {
        hideProgress()
    }

    private fun onDeviceChanged(device: LockDevice?) {
        bindDevice(device)
    }

    /**
     * Null data is ignored. Non-null data goes to showProgressMessage, which still holds back
     * while another dialog is up.
     */
    private fun onLockSettingsData(data: LockSettingsData?) {
        if (data != null) {
            showProgressMessage(data)
        }
    }

    private fun onPinsButtonClick(view: View) {
        changeFragment2(LockPinsFragment.newInstance(serialNumber), "lock_pins_list")
    }

    private fun onScheduleButtonClick(view: View) {
        openSchedule()
    }

    private val keyboardListener = object : KeyboardTextInputEditText.KeyboardListener {
        override fun onKeyboardStateChanged(text: KeyboardTextInputEditText, isShowing: Boolean) {
            // Saving when the keyboard hides means an edit is saved even without pressing Done.
            if (!isShowing) {
                saveDeviceName()
            }
        }
    }

    private val editorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveDeviceName()
        }
        // Returning false leaves the action unconsumed, so the default handling for Done still
        // runs.
        false
    }

    private fun refreshLockCommands() {
        // Asked once as the screen opens: the device the answer brings is bound without asking again.
        // The view model decides whether a refresh is needed.
        if (mLockSettingsViewModel.isUniqueIdOnline()) {
            mLockSettingsViewModel.refreshLockState()
        }
    }

    private fun onPlaceButtonClick(view: View) {
        addDeviceActivity?.let {
            // Goes on to the removal confirmation only when checkNetworkAndPrompt returns true.
            // Without a host nothing happens.
            if (NetworkHelper.getInstance().checkNetworkAndPrompt(it, true)) {
                showPermissionDialog(it)
            }
        }
    }

    private fun formatSerialNumber(serialNumber: String?): String {
        return String.format(getString(R.string.lock_settings_serial_number_single_line), serialNumber)
    }

    private fun showPermissionDialog(activity: Activity) {
        // The lock-and-module confirmation is chosen for the manufacturer string tested here, and
        // the lock-only one for all others. Both get backAction.
        if (device?.manufacturer == "yale") {
            DeviceRemover().confirmRemoveLockAndModule(activity, backAction)
        } else DeviceRemover().confirmRemoveLock(activity, backAction)
    }

    private fun onFirmwareButtonClick(view: View) {
        // needsFirmwareUpdate chooses between a confirm dialog that shows the current version and
        // a short toast. Only the Yes button moves on to LockWhatYouNeedFragment.
        if (device != null && device!!.needsFirmwareUpdate) {
            val updateMessage = String.format(getString(R.string.firmware_version_is_out_of_date), device?.firmwareVersion)
            addDeviceActivity?.messageHelper?.showTextDialog(getString(R.string.UpdateFirmwareButtonText), updateMessage, getString(R.string.No),
                    getString(R.string.Yes), null, DialogInterface.OnClickListener { dialog, buttonIndex -> onFirmwareUpdateConfirm() })
        } else {
            addDeviceActivity?.messageHelper?.showContextToastDuration(addDeviceActivity, getString(R.string.firmware_is_up_to_date), 1)
        }
    }

    private fun onFirmwareUpdateConfirm() {
        changeFragment2(LockWhatYouNeedFragment(), "lock_settings_firmware_what_you_need")
    }

    private fun showSaveSuccess() {
        addDeviceActivity?.messageHelper?.showContextToast(addDeviceActivity, getString(R.string.GenericSaveMessage))
        // Clearing focus from the name layout after the save message ends editing of the name
        // field.
        lock_details_txt_layout_name.clearFocus()
    }

    private fun loadDeviceDetails() {
        // Nothing loads if the network check fails. A connectable device registers the listener at
        // once. Otherwise registration waits for the Bluetooth and location check to report
        // success, and a failure leaves it unregistered.
        if (NetworkHelper.getInstance().checkNetworkAndPrompt(addDeviceActivity, true)) {
            if (device?.isConnectable() == true) {
                mLockSettingsViewModel.registerListener()
            } else {
                bluetoothHelper?.checkBluetoothAndLocation(true, true, R.string.loading) { success ->
                    if (success) {
                        mLockSettingsViewModel.registerListener()
                    }
                }
            }
        }
    }

    private fun showProgressMessage(lockSettingsData: LockSettingsData) {
        // Progress shows only when no dialog is up. With no messageHelper the condition passes,
        // but the show call below does nothing.
        if (addDeviceActivity?.messageHelper == null || !addDeviceActivity?.messageHelper!!.isAnyDialogShowing) {
            val message = getString(lockSettingsData.progressMessage)
            addDeviceActivity?.messageHelper?.showMessageCancelable("", message, false)
        }
    }

    private fun validateDeviceName(deviceName: String?) {
        // Only an empty, non-null name shows the error, and null clears it. saveDeviceName passes
        // trimmed text, so a name of only spaces counts as empty.
        val shouldDisplayError = deviceName != null && deviceName.isEmpty()
        lock_details_txt_layout_name.error = if (shouldDisplayError) getString(R.string.device_name_cannot_be_empty) else null
    }

    private fun saveDeviceName() {
        // Trimming with it <= ' ' drops spaces and control characters at both ends.
        val deviceName = lock_details_edit_name?.text.toString().trim { it <= ' ' }
        validateDeviceName(deviceName)
        // Renames only with a host, a passing network check and a non-empty trimmed name. An empty
        // name only shows the error set just above.
        if (addDeviceActivity != null && NetworkHelper.getInstance().checkNetworkAndPrompt(addDeviceActivity, true) && deviceName.isNotEmpty()) {
            mLockSettingsViewModel.rename(deviceName)
        }
    }

    // Updates the switch state without notifying the listener
    private fun setCheckedSilently(compoundButton: CompoundButton, checked: Boolean, currentCheckedListener: CompoundButton.OnCheckedChangeListener) {
        compoundButton.setOnCheckedChangeListener(null)
        compoundButton.isChecked = checked
        // The passed listener replaces whatever was set before, so callers must pass the one the
        // switch should keep.
        compoundButton.setOnCheckedChangeListener(currentCheckedListener)
    }

    private fun bindClickListeners() {
        lock_details_btn_remove?.setOnClickListener(onDeviceNameClick)
        lock_details_view_battery_row?.setOnClickListener(onWhatYouNeedClick)
        lock_details_view_firmware_row?.setOnClickListener(onFirmwareClick)
        lock_details_view_orientation_row?.setOnClickListener(onHandednessClick)
        lock_details_switch_secure_delivery?.setOnCheckedChangeListener(onAlarmToggled)
        lock_details_img_secure_delivery_info?.setOnClickListener(onInfoClick)
        lock_details_edit_name?.setOnEditorActionListener(editorActionListener)
        lock_details_edit_name?.setOnKeyboardListener(keyboardListener)
        lock_details_view_schedule_row?.setOnClickListener(onScheduleOptionClick)
        // The alerts, pins and timer rows get listeners only if their checks are true at this
        // moment, and these checks are not repeated later. fetchLockSettings runs last, after the
        // switch listener is in place.
        if (mLockSettingsViewModel.isAccountReady()) {
            lock_details_view_lock_alerts_row?.setOnClickListener(onAlertsClick)
        }
        if (mLockSettingsViewModel.hasScheduleWithoutAccount()) {
            lock_details_view_pins_row?.setOnClickListener(onPlaceOptionClick)
        }
        if (mLockSettingsViewModel.hasTimerOnline()) {
            lock_details_view_timer_to_lock_row?.setOnClickListener(onTimerClick)
        }
        mLockSettingsViewModel.fetchLockSettings()
    }

    private fun observeViewModels() {
        // Every observer is tied to viewLifecycleOwner, so none outlives the view.
        mLockSettingsViewModel.refreshEvent.observe(viewLifecycleOwner) { lockSettingsResult: Void? -> onLoadingChanged(lockSettingsResult) }
        mLockSettingsViewModel.lockSettingsData.observe(viewLifecycleOwner) { lockSettingsData: LockSettingsData? -> onLockSettingsData(lockSettingsData) }
        mLockSettingsViewModel.deviceLive.observe(viewLifecycleOwner) { updatedDevice: LockDevice? -> onDeviceChanged(updatedDevice) }
        mLockSettingsViewModel.flagLive.observe(viewLifecycleOwner) { deleteResult: Boolean? -> onDeleteResult(deleteResult) }
        mLockSettingsViewModel.statusLive.observe(viewLifecycleOwner) { commandResult: CommandResult? -> onCommandResult(commandResult) }
        mLockSettingsViewModel.commandLive.observe(viewLifecycleOwner) { bluetoothError: BluetoothCommand? -> onBluetoothError(bluetoothError) }
        mLockSettingsViewModel.stateLive.observe(viewLifecycleOwner) { switchData: LockDeliverySettings -> onSwitchData(switchData) }
        mLockSettingsViewModel.doneLive.observe(viewLifecycleOwner) { error: Void? -> onNetworkError(error) }
        mSetupKeyViewModel.keyEligible.observe(viewLifecycleOwner) { result: Boolean? -> onAlmostThereResult(result) }
    }

    private fun openSchedule() {
        showFragment2(ScheduleListFragment2(), "Schedule")
    }

    private fun hideProgress() {
        addDeviceActivity?.messageHelper?.dismissAllDialogs()
    }

    /**
     * Progress is cleared before the host is told about the error.
     */
    private fun closeAddDeviceFlow() {
        hideProgress()
        addDeviceActivity?.onErrorReceived()
    }
}
