package com.veldetro.myq.features.setup.lock

import android.content.DialogInterface
import android.os.Bundle
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseActivity
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

/**
 * This activity is used for setting up a new lock
 */
class SetupLockActivity : SetupBaseActivity() {

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Attempt counters change only through the increment and reset methods below.
     */
    var serialAttempts = 0
    private var pairingAttempts = 0
    var lockType: LockType? = null
        private set

    // Information about the selected lock and the serial number entered by the user
    private var broadcastId: String = ""
    private var lockAddress = ""
    var inputSerialNumber = ""
        private set
    private var selectedSerialNumber = ""

    fun getPairingAttempts(): Int {
        return pairingAttempts
    }
    fun getLockAddress(): String {
        return lockAddress
    }
    fun getBroadcastId(): String {
        return broadcastId
    }
    fun getSelectedSerialNumber(): String {
        return selectedSerialNumber
    }

    /**
     * Validates the entered serial number for the given lock type and moves on to the next
     * setup screen. For lockitron the printed serial number is checked, for Yale locks the
     * broadcast ID. An invalid entry shows an error and stays on this screen.
     */
    fun submitLockInput(type: LockType?, rawInput: String) {
        // Remove all spaces
        val input = rawInput.trim { it <= ' ' }.replace(" ", "")
        // trim drops leading and trailing characters up to ' ', tabs and line breaks included, and
        // replace drops inner spaces. For example, " LOCK 2019 " becomes "LOCK2019".
        when (type) {
            LockType.LOCKITRON -> if (isValidSerialNumber(input)) {
                showDiscoveredLock(input)
                return
            }

            // Both Yale lock types are checked by broadcast ID, not by printed serial number.
            LockType.YALE_DEADBOLT,
            LockType.YALE_LEVER ->
                if (isValidBroadcastId(input)) {
                    showInsertLockModule(input)
                    return
                }

            else -> {}
        }
        // If the lock serial/ID is not valid, let the user know, but remain on this screen
        showInvalidSerialError()
    }

    fun incrementSerialAttempts() {
        ++serialAttempts
    }

    fun incrementPairingAttempts() {
        ++pairingAttempts
    }

    fun resetSerialAttempts() {
        serialAttempts = 0
    }

    fun resetPairingAttempts() {
        pairingAttempts = 0
    }

    fun setLockType(type: LockType?) {
        lockType = type
    }

    fun setSelectedLock(
        selectedLockBroadcastId: String,
        selectedLockSerialNumber: String,
        selectedLockAddress: String
    ) {
        broadcastId = selectedLockBroadcastId
        lockAddress = selectedLockAddress
        selectedSerialNumber = selectedLockSerialNumber
    }

    fun setInputSerialNumber(selectedLockSerialNumber: String) {
        inputSerialNumber = selectedLockSerialNumber
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Configure the custom action bar
        setupActionBar()
        // Set the initial information screen
        setInitialFragment(LockTypeFragment(), "setup_lock_info")
    }

    override fun onBackPressed() {
        val tag = getCurrentFragmentTag()

        if (tag != null) {
            // On a success screen, back goes home instead of returning to earlier setup steps.
            when (tag) {
                "setup_lock_success" -> {
                    showHomeScreen()
                    return
                }

                "setup_yale_lock_remove_battery_then_module",
                "setup_yale_lock_remove_battery_auto_discovery",
                "setup_yale_lock_discovering_error",
                "setup_yale_lock_adding_error" ->
                    // Back press is disabled on these screens
                    return
            }
        }
        // Any other screen, or no tagged screen, uses the default back behaviour.
        super.onBackPressed()
    }

    /**
     * Shows the Bluetooth disabled dialog
     */
    fun showBluetoothDisabledDialog(messageId: Int) {
        // Both answers are logged. Only Yes goes on to request the Bluetooth service.
        getMessageHelper().showDialogWithButtons(
            R.string.turn_on_bluetooth,
            messageId,
            R.string.No,
            R.string.Yes,
            DialogInterface.OnClickListener { di, i -> onBluetoothPermissionDenied(di, i) },
            DialogInterface.OnClickListener { di, i -> onBluetoothPermissionAllowed(di, i) })
    }

    /**
     * Handler for the OK button of the invalid serial number dialog
     */
    private fun onInvalidSerialOk(di: DialogInterface, i: Int) {}

    fun showBluetoothNotSupported() {
        getMessageHelper().showPositiveDialogWithFormat(
            R.string.bluetooth_not_supported,
            R.string.bluetooth_connection_error,
            R.string.OK,
            DialogInterface.OnClickListener{ di, i -> onBluetoothUnsupportedOk(di, i) })
    }

    /**
     * Handler for the OK button of the bluetooth not supported dialog
     */
    private fun onBluetoothUnsupportedOk(di: DialogInterface, i: Int) {}

    /**
     * Handler for the No button of the bluetooth disabled dialog
     */
    private fun onBluetoothPermissionDenied(di: DialogInterface, i: Int) {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.BLUETOOTH_PERMISSION_DENIED
        )
    }

    /**
     * Callback method when the users allows bluetooth
     */
    private fun onBluetoothPermissionAllowed(dialogInterface: DialogInterface, i: Int) {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.BLUETOOTH_PERMISSION_ALLOWED
        )
        requestBluetoothService { i -> onBluetoothServiceResult(i) }
    }

    /**
     * Called with the result of the request to enable bluetooth.
     */
    private fun onBluetoothServiceResult(resultCode: Int) {
        getMessageHelper().dismissAllDialogs()
    }

    companion object

    /**
     * Accepts at least four characters that end in one to sixteen uppercase letters followed by
     * four digits in 1800..2100. contains allows any prefix, so "x-LOCK2019" passes, while
     * "lock2019" and "LOCK1799" fail.
     */
    private fun isValidSerialNumber(inputPrintedSerialNumber: String): Boolean {
        val serialLength = inputPrintedSerialNumber.length;
        val badSerialErrorTag = "Invalid length: $serialLength"
        if (serialLength < 4) {
            // Too short to end in four digits
            Logger.errorObject(this, badSerialErrorTag)
            return false
        } else {
            if( !inputPrintedSerialNumber.contains(Regex("[A-Z]{1,16}\\d{4}$"))) {
                // Does not match the format AAAA1234
                Logger.errorObject(this, "Invalid pattern: $inputPrintedSerialNumber")
                return false
            }
            else {
                // The last four digits must lie in 1800..2100
                val serialYear = (inputPrintedSerialNumber.substring(serialLength - 4).toInt())
                return if (serialYear in 1800..2100)
                    true
                else {
                    Logger.errorObject(this, "Digits not in range: $serialYear")
                    false
                }
            }
        }
    }

    /**
     * Needs at least ten characters and "54" somewhere in the input. The hex group may match zero
     * characters, so "ABCDEFGH54" is accepted.
     */
    private fun isValidBroadcastId(broadcastId: String): Boolean {
        val idLength = broadcastId.length
        if (idLength < 10) {
            // Too short
            Logger.debugObject(this, "Invalid length: $idLength")
            return false
        } else {
            // Hex broadcast ID starting with 54
            val broadcastIdRegex = Regex("54([a-fA-F0-9]{0,8})")
            if (broadcastIdRegex.containsMatchIn(broadcastId)) {
                return true
            }
            Logger.debugObject(this, "Invalid format: $idLength")
            return false
        }
    }

    /**
     * Handler for enable location services button from request custom location permission dialog
     *
     * @param di
     * @param i
     */
    private fun onCustomLocationAllowed(di: DialogInterface, i: Int) {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.CUSTOM_LOCATION_PERMISSION_ALLOWED
        )
        // The permission choice is logged before location services are requested.
        requestLocationService { i -> onLocationServiceResult(i) }
    }

    /**
     * Handler for the result of the request to enable location services
     *
     * @param resultCode
     */
    private fun onLocationServiceResult(resultCode: Int) {
        getMessageHelper().dismissAllDialogs()
    }

    /**
     * Handler for cancel button from location permission dialog
     *
     * @param di
     * @param i
     */
    private fun onCustomLocationDenied(di: DialogInterface, i: Int) {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.CUSTOM_LOCATION_PERMISSION_DENIED
        )
    }

    /**
     * Shows the location permission dialog
     *
     * @param messageId message resource id user needs to be prompted for
     */
    public fun showLocationPermissionDialog(messageId: Int) {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.CUSTOM_LOCATION_PERMISSION_MODAL
        )
        getMessageHelper().showDialogWithButtons(
            R.string.turn_on_location,
            messageId,
            R.string.No,
            R.string.Yes,
            DialogInterface.OnClickListener { di, i -> onCustomLocationDenied(di, i) },
            DialogInterface.OnClickListener { di, i -> onCustomLocationAllowed(di, i) })
    }

    private fun showDiscoveredLock(serialNumber: String) {
        // Receives the input after spaces were removed, not the raw text.
        changeFragment(SelectDiscoveredLockFragment.newInstance(serialNumber), "setup_discovered_lock")
    }

    private fun showInsertLockModule(serialNumber: String) {
        changeFragment(YaleModuleFragment.newInstance(serialNumber), "setup_insert_lock_module")
    }

    private fun showInvalidSerialError() {
        getMessageHelper().showPositiveDialogWithFormat(
            R.string.invalid_serial_number,
            R.string.please_enter_a_valid,
            R.string.OK,
            DialogInterface.OnClickListener{ di, i -> onInvalidSerialOk(di, i) })
    }

    fun showLockError(titleId: Int, messageId: Int) {
        val title = getString(titleId)
        val message = getString(messageId)
        // The title and message are resolved to strings here, so the error fragment receives text,
        // not resource IDs.
        replaceFragment(LockErrorFragment.newInstance(title, message), "setup_lock_error")
    }

    /**
     * Shows the device FAQ for lockitron
     */
    fun startLockitronSetup() {
        showDeviceFaqForDevice("lockitron")
    }

    /**
     * Shows the Yale lock screen that asks the user to remove the battery and then the module.
     */
    fun showYaleRemoveBatteryScreen() {
        // This tag is one of those for which onBackPressed ignores back, so the user cannot leave
        // this screen with back.
        replaceFragment(RemoveBatteryFragment2(), "setup_yale_lock_remove_battery_then_module")
    }
}
