/*
 * Shows a bottom sheet menu offering to add a device, an alert, a schedule or a guest. onClick
 * routes each tap to a handler that logs an analytics event where it has one, opens the next
 * screen and closes the sheet. Launcher.show builds the sheet with an arguments bundle that
 * decides whether the device row and its divider appear. The guest path is asynchronous: the sheet
 * shows a loading indicator, asks the guest API to enable guest access, and closes only once
 * requestGuestAccess handles the result. Host-activity helpers are read through nullable getters,
 * so each call resolves against whatever activity is attached at that moment.
 */
package com.veldetro.myq.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.alerts.toAlertDevice
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.SupportedSequence
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utils.showDialogSafely
import com.veldetro.utility.helpers.Logger
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.guest.model.GuestApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.data.model.devices.property.DeviceProperties

class AddEntityBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {

    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Re-evaluated on every access. It is null when the fragment is detached or its activity is
     * not a SessionActivity, and then device setup and message calls are skipped without notice.
     */
    private val hostActivity: SessionActivity?
        get() = activity as? SessionActivity

    private val messageHelperOrNull: DialogHelper2?
        get() = hostActivity?.messageHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_main, container, false)
        val arg = arguments

        // Without arguments, the device row and divider keep the visibility the layout gives them.
        // With arguments, a missing flag reads as false and hides both.
        if (arg != null) {
            val showAddDevice = arg.getBoolean(ADD_DEVICE_VISIBLE)
            view.findViewById<TextView>(R.id.menuDevice).setVisibleIfTrue(showAddDevice)
            view.findViewById<View>(R.id.bottom_sheet_main_menu_device_divider).setVisibleIfTrue(showAddDevice)
        }

        // All four rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        view.findViewById<TextView>(R.id.menuDevice).setOnClickListener(this)
        view.findViewById<TextView>(R.id.menuAlert).setOnClickListener(this)
        view.findViewById<TextView>(R.id.menuSchedule).setOnClickListener(this)
        view.findViewById<TextView>(R.id.menuGuest).setOnClickListener(this)
        return view
    }

    private fun onAddDeviceClicked() {
        analyticsTracker.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.HOME_SETUP,
            AnalyticsEvents.AnalyticsAction.ADD_DEVICE
        )
        hostActivity?.openDeviceSetup(false)
        dismiss()
    }

    private fun onAddAlertClicked() {
        analyticsTracker.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.HOME_SETUP,
            AnalyticsEvents.AnalyticsAction.ADD_ALERT
        )
        // The chooser runs before dismiss so the fragment is still attached and its activity's
        // fragment manager can be reached.
        showEntityChooser(this)
        dismiss()
    }

    private fun onScheduleClicked() {
        val screenSequence =
            ScreenSequenceDialogFragment.newInstance(SupportedSequence.ScheduleEmptyEntry)
        screenSequence.show(
            (activity as AppCompatActivity).supportFragmentManager,
            "schedule"
        )
        dismiss()
    }

    private fun onAddGuestClicked(activity: HomeTabsActivity) {
        analyticsTracker.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.HOME_SETUP,
            AnalyticsEvents.AnalyticsAction.ADD_GUEST
        )

        // The sheet is not dismissed here. It stays open behind the loading indicator until the
        // guest API callback arrives and requestGuestAccess closes it.
        messageHelperOrNull?.showLoading()
        ApiRegistry.guestApi.enableGuestAccess(true) { result ->
            requestGuestAccess(this@AddEntityBottomSheet, activity, result)
        }

    }

    /**
     * Unknown ids are only logged, and the sheet stays open.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.menuDevice -> onAddDeviceClicked()
            R.id.menuAlert -> onAddAlertClicked()
            R.id.menuSchedule -> onScheduleClicked()
            R.id.menuGuest -> onAddGuestClicked(activity as HomeTabsActivity)
            else -> Logger.errorMessage("Unsupported view id - ${view?.id}")
        }
    }


    /**
     * Starts the inviter screen sequence on the given activity's fragment manager once guest
     * access has been enabled.
     */
    private fun showScreenSequence(activity: HomeTabsActivity) {
        val screenSequence =
            ScreenSequenceDialogFragment.newInstance(SupportedSequence.InviterEntry)
        screenSequence.showDialogSafely(
            activity.supportFragmentManager,
            "ScreenSequenceDialogFragment"
        )
    }
    /**
     * Shown when guest access was not enabled. Nothing appears if the host is not a
     * SessionActivity.
     */
    private fun showUsersAllowedMessage() {
        messageHelperOrNull?.showInfoPopup(getString(R.string.Users_Allowed_Message), getString(R.string.Users_Allowed_Title))
    }


    companion object Launcher {
        private const val ADD_DEVICE_VISIBLE = "add_device_visible"

        /**
         * Puts the device-row flag in the arguments bundle, which the framework keeps across
         * fragment recreation, then shows the sheet through showDialogSafely.
         */
        @JvmStatic
        fun show(fragmentManager: FragmentManager, isAddDeviceVisible: Boolean) {
            val dialog = AddEntityBottomSheet()

            dialog.arguments = Bundle().apply {
                putBoolean(ADD_DEVICE_VISIBLE, isAddDeviceVisible)
            }
            dialog.showDialogSafely(
                fragmentManager,
                "add_new_entity_dialog_fragment"
            )
        }
        /**
         * Picks the alert screen from the devices left after filtering. If exactly one is left,
         * its alert detail opens directly; if none or several are left, the alerts overview opens.
         * For example, three devices with one filtered out leave two, so the overview is shown.
         */
        fun showEntityChooser(fragment: Fragment) {
            // Tend cameras and locks that are not blocked are not offered as alert targets.
            val devices = ApiRegistry.getDeviceApi().nonGatewayDevices.filter {
               !DeviceProperties.isCameraTend(it) && !DeviceProperties.isLockNotBlocked(it)
            }
            if (devices.size == 1) {
                ScreenSequenceDialogFragment.newInstance(
                    SupportedSequence.AlertDetailEntry(devices.first().toAlertDevice())
                ).show(
                    (fragment.activity as AppCompatActivity).supportFragmentManager,
                    "fragment_rule_edit"
                )
            } else {
                ScreenSequenceDialogFragment.newInstance(SupportedSequence.AlertsOverview)
                    .show(
                        (fragment.activity as AppCompatActivity).supportFragmentManager,
                        "fragment_device_list"
                    )
            }
        }
        private fun onInviteAccepted(caller: AddEntityBottomSheet, activity: HomeTabsActivity) =
            caller.showScreenSequence(activity)

        private fun onInviteDeclined(caller: AddEntityBottomSheet) =
            caller.showUsersAllowedMessage()

        /**
         * Handles the guest-access result in a fixed order. First it hides the loading indicator.
         * On success with true it starts the inviter sequence. On success with false, or on any
         * error, it shows the users-allowed popup. Finally it closes the sheet with state loss
         * allowed, so closing does not throw if the host has already saved its state.
         */
        private fun requestGuestAccess(
            caller: AddEntityBottomSheet,
            activity: HomeTabsActivity,
            result: ApiResult<GuestApiError, Boolean>,
        ) {
            caller.messageHelperOrNull?.setLoadingVisible(false)
            result.onSuccess { isEnabled ->
                if(isEnabled) onInviteAccepted(caller, activity) else onInviteDeclined(caller)
            }
            result.onError {
                onInviteDeclined(caller)
            }
            caller.dismissAllowingStateLoss()
        }

    }
}
