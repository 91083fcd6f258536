/*
 * Shows the pre-setup checklist for the chosen lock type and lets the user continue only once
 * every required box is ticked. onCreateView adapts the layout from activity.lockType: Lockitron
 * shows a warning and a fifth checkbox, while the Yale types hide those. Checkbox listeners feed
 * updateNextButton, which only restyles Next, and onContinueClicked re-runs the check itself,
 * either tinting unticked boxes with an error or routing onward. The Bluetooth and location boxes
 * also ask the host activity about those services and untick themselves on failure, and onResume
 * can re-tick location later.
 */
package com.veldetro.myq.features.setup.lock

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class WhatYouNeedFragment : SetupBaseFragment() {
    /**
     * getDefaultAdapter returns null on devices without Bluetooth. In that case onBluetoothChecked
     * never prompts, because null == false evaluates to false.
     */
    private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private var activity: SetupLockActivity? = null
    /**
     * Becomes true at the first change of the location box and is never reset, so onResume probes
     * the location service only after the user has touched that box.
     */
    private var locationChecked = false
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.LOCK_SETUP_WHAT_YOU_NEED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity() as SetupLockActivity?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitleResource(R.string.what_you_need)

        val root = inflater.inflate(R.layout.setup_lock_before_you_start, container, false)

        bindCheckListeners(root)

        // A null lockType (detached fragment or no type stored yet) falls to else and leaves the
        // layout as inflated. isRequirementsMet then returns false, so Next never proceeds.
        when (activity?.lockType) {
            LockType.LOCKITRON -> root.findViewById<TextView>(ViewIds.lockitronWarningText).text = buildWarningText()
            LockType.YALE_DEADBOLT, LockType.YALE_LEVER -> {
                root.findViewById<TextView>(ViewIds.beforeYouStartTitle).text = getString(R.string.before_you_get_started)
                root.findViewById<View>(ViewIds.lockitronWarningText).visibility = View.GONE
                root.findViewById<View>(ViewIds.lockitronRequirementImage).visibility = View.GONE
                root.findViewById<TextView>(ViewIds.lockitronRequirementText).visibility = View.GONE
                root.findViewById<AppCompatCheckBox>(ViewIds.lockitronRequirementCheck).visibility = View.GONE
            }
            else -> {}
        }

        root.findViewById<Button>(ViewIds.whatYouNeedNextButton).setOnClickListener {
            onNextClick(root, it)
        }

        return root
    }

    /**
     * Lockitron needs five ticked boxes and the Yale types four, because the Lockitron box is
     * hidden for them. For example, with lever chosen and all four visible boxes ticked, this
     * returns true whatever the hidden box holds.
     */
    private fun isRequirementsMet(root: View): Boolean {
        return when (activity?.lockType) {
            LockType.LOCKITRON -> root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.firstRequirementCheck).isChecked &&
                    root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.bluetoothCheck).isChecked &&
                    root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.locationCheck).isChecked &&
                    root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.fourthRequirementCheck).isChecked &&
                    root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.lockitronRequirementCheck).isChecked
            LockType.YALE_DEADBOLT, LockType.YALE_LEVER -> root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.firstRequirementCheck).isChecked &&
                    root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.bluetoothCheck).isChecked &&
                    root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.locationCheck).isChecked &&
                    root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.fourthRequirementCheck).isChecked
            else -> false
        }
    }

    /**
     * Prompts only when the box has just been ticked and the adapter exists but is off. Unticking,
     * or ticking with Bluetooth already on, goes straight to the button update.
     */
    private fun onBluetoothChecked(root: View) {
        val checkBluetooth = root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.bluetoothCheck)
        if (checkBluetooth.isChecked && bluetoothAdapter?.isEnabled == false) {
            analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.BLUETOOTH_PERMISSION_MODAL)
            baseActivity.messageHelper.showPositiveDialogNotCancelable(R.string.enable_bluetooth,
                R.string.ble_must_be_turned_on, R.string.Turn_On,
                DialogInterface.OnClickListener { d, w -> onBluetoothDialogConfirm(root, d, w) })
        }

        updateNextButton(root)
    }

    private fun onBluetoothDialogConfirm(root: View, dialog: DialogInterface, which: Int) {
        baseActivity.requestBluetoothService { resultCode -> onBluetoothPermissionResult(root, resultCode) }
    }

    /**
     * Any result other than RESULT_OK unticks the box. That fires the change listener again, which
     * re-enters onBluetoothChecked with the box off, so no second dialog opens and Next is
     * refreshed.
     */
    private fun onBluetoothPermissionResult(root: View, resultCode: Int) {
        baseActivity.messageHelper.dismissAllDialogs()

        if (resultCode != Activity.RESULT_OK) {
            root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.bluetoothCheck).isChecked = false
        }

        val action = if (resultCode != Activity.RESULT_OK) AnalyticsAction.BLUETOOTH_PERMISSION_DENIED else AnalyticsAction.BLUETOOTH_PERMISSION_ALLOWED
        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, action)
    }

    /**
     * Ticking the box asks the activity whether location is enabled, passing the prompt texts; if
     * it reports false, the box is unticked at once. Unticking re-enters this method with the box
     * off, where the && short-circuits and only Next is refreshed.
     */
    private fun onLocationChecked(root: View) {
        locationChecked = true
        if (root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.locationCheck).isChecked &&
            !baseActivity.isLocationServiceEnabled(true, true, R.string.turn_on_location,
                R.string.location_for_add_device_message, R.string.Turn_On,
                { resultCode -> onLocationResult(resultCode) })
        ) {
            root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.locationCheck).isChecked = false
        }

        updateNextButton(root)
    }

    private fun onLocationResult(resultCode: Int) {
    }

    /**
     * Joins the two resolved strings with a single space: if they resolve to "A" and "B", the
     * result is "A B".
     */
    private fun buildWarningText(): String = String.format("%s %s", getString(R.string.warning), getString(R.string.once_you_add_your_lock_to_myq))

    private fun onContinueClicked(root: View) {
        if (!isRequirementsMet(root)) {
            // The unchecked state maps to the error colour and the checked state to the primary
            // action colour, so only boxes still unticked show the error tint. The tint stays on
            // these boxes after this call.
            val csl = ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_checked)
                ),
                intArrayOf(
                    ContextCompat.getColor(baseActivity, R.color.error_color),
                    ContextCompat.getColor(baseActivity, R.color.primary_action)
                )
            )

            root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.firstRequirementCheck).buttonTintList = csl
            root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.locationCheck).buttonTintList = csl
            root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.bluetoothCheck).buttonTintList = csl
            root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.fourthRequirementCheck).buttonTintList = csl
            // The Lockitron box is tinted for Yale types too, but it is hidden for them.
            root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.lockitronRequirementCheck).buttonTintList = csl

            root.findViewById<View>(ViewIds.requirementsErrorText).visibility = View.VISIBLE
        } else {
            when (activity?.lockType) {
                // Lockitron needs a confirmation first, and only Yes moves on, through
                // onWarningConfirm.
                LockType.LOCKITRON -> showLeaveWarning()
                // Lever and deadbolt go to the module step or the battery step depending on
                // MyQTools.features.isYaleLockAutoDiscoveryEnabled().
                LockType.YALE_DEADBOLT, LockType.YALE_LEVER -> if (MyQTools.features.isYaleLockAutoDiscoveryEnabled()) {
                    navigateToYaleModule()
                } else {
                    navigateToYaleRemoveBattery()
                }
                else -> {}
            }
        }
    }

    /**
     * Only four boxes get listeners. isRequirementsMet reads the Lockitron box, but its own
     * changes do not call updateNextButton, so its effect on Next shows only at the next listener
     * call, onResume or Next tap.
     */
    private fun bindCheckListeners(root: View) {
        root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.firstRequirementCheck).setOnCheckedChangeListener { b, c -> onLeadCheckChanged(root, b, c) }
        root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.bluetoothCheck).setOnCheckedChangeListener { b, c -> onBluetoothCheckChanged(root, b, c) }
        root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.locationCheck).setOnCheckedChangeListener { b, c -> onLocationCheckChanged(root, b, c) }
        root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.fourthRequirementCheck).setOnCheckedChangeListener { b, c -> onLastCheckChanged(root, b, c) }
    }

    private fun onLeadCheckChanged(root: View, b: CompoundButton, isChecked: Boolean) {
        updateNextButton(root)
    }

    private fun onBluetoothCheckChanged(root: View, b: CompoundButton, isChecked: Boolean) {
        onBluetoothChecked(root)
    }

    private fun onLocationCheckChanged(root: View, b: CompoundButton, isChecked: Boolean) {
        onLocationChecked(root)
    }

    private fun onLastCheckChanged(root: View, b: CompoundButton, isChecked: Boolean) {
        updateNextButton(root)
    }

    private fun onNextClick(root: View, v: View) {
        onContinueClicked(root)
    }

    private fun onLocationServiceResult(resultCode: Int) {
    }

    /**
     * Only the background drawable changes and the button stays clickable, so a tap with
     * requirements unmet still reaches onContinueClicked and its error display. When requirements
     * are met, this also hides an error shown by an earlier tap.
     */
    private fun updateNextButton(root: View) {
        if (isRequirementsMet(root)) {
            root.findViewById<Button>(ViewIds.whatYouNeedNextButton).background = ContextCompat.getDrawable(baseActivity, R.drawable.button_normal)
            root.findViewById<View>(ViewIds.requirementsErrorText).visibility = View.GONE
        } else {
            root.findViewById<Button>(ViewIds.whatYouNeedNextButton).background = ContextCompat.getDrawable(baseActivity, R.drawable.button_disabled)
        }
    }

    private fun showLeaveWarning() {
        activity?.messageHelper?.showCancelableDialog(getString(R.string.AreYouSure),
            getString(R.string.once_you_add_your_lock_to_myq), R.string.No, R.string.Yes,
            DialogInterface.OnClickListener { d, w -> onWarningCancel(d, w) },
            DialogInterface.OnClickListener { d, w -> onWarningConfirm(d, w) }, false)
    }

    private fun onWarningCancel(dialog: DialogInterface, id: Int) {
    }

    private fun onWarningConfirm(dialog: DialogInterface, id: Int) {
        navigateToLockitronSerial()
    }

    /**
     * Re-checks the type so that the confirm path can only open Lockitron serial entry.
     */
    private fun navigateToLockitronSerial() {
        if (activity?.lockType == LockType.LOCKITRON) {
            activity?.changeFragment(EnterSerialNumberFragment(), "setup_lockitron_lock_enter_serial_number")
        }
    }

    private fun navigateToYaleModule() {
        activity?.changeFragment(YaleModuleFragment(), "setup_yale_lock_insert_myq_module")
    }

    private fun navigateToYaleRemoveBattery() {
        activity?.changeFragment(RemoveBatteryFragment(), "setup_yale_lock_remove_battery")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Uses view, which is null before onCreateView and after onDestroyView, hence the check. Once
     * the location box has been touched, a service reported enabled ticks it, which fires
     * onLocationChecked again. updateNextButton then reflects any change made while the fragment
     * was paused.
     */
    override fun onResume() {
        super.onResume()

        val root = view

        if (root != null) {
            if (locationChecked &&
                baseActivity.isLocationServiceEnabled(false, false, 0, 0,
                    { resultCode -> onLocationServiceResult(resultCode) })
            ) {
                root.findViewById<View>(ViewIds.requirementsChecklist).findViewById<AppCompatCheckBox>(ViewIds.locationCheck).isChecked = true
            }

            updateNextButton(root)
        }
    }
}
