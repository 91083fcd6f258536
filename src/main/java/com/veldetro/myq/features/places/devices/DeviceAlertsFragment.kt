/*
 * Shows one device's alerts in a pull-to-refresh list, with add, edit and delete actions, a motion
 * snooze switch, a "disable if closed" switch and a banner that links to the system notification
 * settings. onCreateView stores the host activity, onViewCreated builds the AlertsViewModel and
 * then wires the listeners and observers, and onResume starts a load whose LiveData results redraw
 * the list, switches and banner. User actions go to the view model or open a
 * ScreenSequenceDialogFragment, and closing that dialog reloads the alerts. The alert a row
 * reports as selected is held in a field that the context menu later acts on.
 */
package com.veldetro.myq.features.places.devices

import android.content.DialogInterface
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.AlertNotificationAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.alerts.toAlertDevice
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.switchmaterial.SwitchMaterial
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.DeviceInfo2
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.AccountApi

class DeviceAlertsFragment : BaseFragment() {

    private lateinit var viewModel: AlertsViewModel

    private lateinit var myQBaseFragmentActivity: MyQBaseFragmentActivity

    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Set by the adapter's fourth callback and read by onContextItemSelected, so a row must report
     * its alert before its context menu item is picked, or the lateinit read throws.
     */
    private lateinit var selectedAlertNotification: DeviceInfo2

    private val settings = MyQTools.preferenceHelper

    private val sdkApi: AccountApi = ApiRegistry.accountApi

    /**
     * Built on first use, which is in setupListeners, after onCreateView has set
     * myQBaseFragmentActivity. The callbacks register this fragment as each row's context menu
     * creator, send a changed alert to updateAlert, open the detail dialog for an alert, and
     * record the alert for the context menu.
     */
    private val adapter: AlertNotificationAdapter by lazy {
        AlertNotificationAdapter(myQBaseFragmentActivity,
            { itemView -> itemView.setOnCreateContextMenuListener(this) },
            { alert -> viewModel.updateAlert(alert) },
            { alert -> showAlertDialog(alert) },
            { alert -> selectedAlertNotification = alert }
        )
    }

    private fun observeViewModel() {
        viewModel.getLoading().observe(viewLifecycleOwner) { isLoading ->
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.fragment_device_alert_notifications_swipe_refresh).isRefreshing = isLoading
        }
        // A null list is shown as empty. The banner is updated after the list because
        // updateBannerVisibility counts the adapter's items, which showAlertList has just
        // replaced.
        viewModel.getAlerts().observe(viewLifecycleOwner) { alerts ->
            showAlertList(alerts ?: emptyList())
            updateBannerVisibility()
        }
        // A null value leaves the switch as it is.
        viewModel.getCheckedState().observe(viewLifecycleOwner) { isChecked ->
            if (isChecked != null)
                requireView().findViewById<SwitchMaterial>(ViewIds.device_alert_notifications_disable_if_closed_switch).isChecked = isChecked
        }
    }

    private fun setupListeners() {
        with(requireView()) {
            findViewById<RecyclerView>(ViewIds.fragment_device_alert_notifications_recyclerview).adapter = adapter

            findViewById<SwipeRefreshLayout>(ViewIds.fragment_device_alert_notifications_swipe_refresh).setOnRefreshListener {
                viewModel.beginLoad()
            }

            findViewById<FloatingActionButton>(ViewIds.fragment_device_alert_notifications_add_button).setOnClickListener {
                // Nothing opens until the view model has a device, since the new alert is built
                // from it.
                val device = viewModel.getDevice() ?: return@setOnClickListener
                showAlertDialog(device.toAlertDevice())
            }

            findViewById<TextView>(ViewIds.device_alert_notifications_add_text).setOnClickListener {
                val device = viewModel.getDevice() ?: return@setOnClickListener
                showAlertDialog(device.toAlertDevice())
            }

            findViewById<View>(ViewIds.access_notifications_banner).setOnClickListener {
                analyticsTracker.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.ALERT_MANAGEMENT,
                    AnalyticsEvents.AnalyticsAction.TURN_ON_DEVICE_NOTIFICATIONS)
                MyQUtils.openNotificationSettings(myQBaseFragmentActivity)
            }

            findViewById<SwitchMaterial>(ViewIds.device_alert_notifications_snooze_switch).apply {
                // Setting isChecked in code, as showAlertList and setSnoozed do, also fires this
                // listener. The isPressed check lets only a user tap save the snooze and log
                // analytics.
                setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        viewModel.getDevice()?.let { setSnoozed(it.label, isChecked) }
                        buttonView.isChecked = isChecked
                    }
                }
            }

            findViewById<SwitchMaterial>(ViewIds.device_alert_notifications_disable_if_closed_switch).apply {
                setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        viewModel.setChecked(isChecked)
                        // A null device passes a null type to getTypeNameFromType.
                        val typeName = CameraDevice.getTypeNameFromType(viewModel.getDevice()?.deviceType2)
                        analyticsTracker.appTracker.trackCameraAnalyticsEvent(
                            AnalyticsEvents.AnalyticsCategory.ALERT_MANAGEMENT,
                            AnalyticsEvents.AnalyticsAction.DISABLE_ALERTS_IF_GDO_CLOSED_TOGGLE,
                            isChecked, typeName)
                    }
                }
                // Starts from the view model's current value, before the checked-state observer
                // delivers anything.
                isChecked = viewModel.getChecked()
            }
        }
    }

    private fun showAlertDialog(alert: DeviceInfo2) {
        // The view is tracked only when the view model has a device. The dialog still opens
        // without one.
        viewModel.getDevice()?.let { device ->
            analyticsTracker.alertTracker.trackAlertView(alert, device.deviceType, device.serialNumber)
        }
        val dialogFragment = ScreenSequenceDialogFragment.newInstance(
            ScreenSequenceDialogFragment.SupportedSequence.AlertDetailEntry(alert),
            object : ScreenSequenceDialogFragment.DismissListener {
                // Every dismissal reloads the alerts, whatever the result code.
                override fun invoke(dialogFragment: ScreenSequenceDialogFragment, result: Int) {
                    viewModel.beginLoad()
                }
            })
        dialogFragment.show((activity as AppCompatActivity).supportFragmentManager, "fragment_rule_edit")
    }

    /**
     * Turning snooze on stores the current time for this user and device label, and turning it off
     * stores 0L. showAlertList later reads this back through isMotionSnoozed.
     */
    private fun setSnoozed(label: String, snooze: Boolean) {
        if (snooze) {
            settings.saveSnoozeMotion(sdkApi.userName, System.currentTimeMillis(), label, true)
        } else {
            settings.saveSnoozeMotion(sdkApi.userName, 0L, label, true)
        }
        // Redraws every row after the preference changes.
        adapter.notifyDataSetChanged()
        requireView().findViewById<SwitchMaterial>(ViewIds.device_alert_notifications_snooze_switch).isChecked = snooze
        val typeName = CameraDevice.getTypeNameFromType(viewModel.getDevice()?.deviceType2)
        analyticsTracker.appTracker.trackCameraAnalyticsEvent(
            AnalyticsEvents.AnalyticsCategory.ALERT_MANAGEMENT,
            AnalyticsEvents.AnalyticsAction.SNOOZE_TOGGLE,
            snooze, typeName)
    }

    private fun updateTitle() {
        setTitleResource(R.string.notifications_and_alerts)
        setSubtitle(viewModel.getDeviceTitle())
    }

    private fun updateBannerVisibility() {
        // Shown only when the adapter has at least one alert and the system reports notifications
        // off. For example, 3 alerts with notifications off gives VISIBLE, and 0 alerts gives GONE
        // whatever the setting.
        requireView().findViewById<View>(ViewIds.access_notifications_banner).visibility =
            if (adapter.itemCount != 0 && !MyQUtils.areNotificationsEnabled(myQBaseFragmentActivity))
                View.VISIBLE
            else View.GONE
    }

    private fun showAlertList(alerts: List<DeviceInfo2>) {
        // When the fragment is not visible, the whole update is skipped, including the adapter, so
        // the rows keep their old items until the next load.
        if (isVisible) {
            val hasAlerts = alerts.isNotEmpty()
            requireView().findViewById<RecyclerView>(ViewIds.fragment_device_alert_notifications_recyclerview).visibility =
                if (hasAlerts) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.device_alert_notifications_add_access_notifications).visibility =
                if (hasAlerts) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.fragment_device_alert_notifications_empty_view).visibility =
                if (!hasAlerts) View.VISIBLE else View.GONE
            val motionSnoozeOption = requireView().findViewById<LinearLayout>(ViewIds.device_alert_notifications_options_layout)
            // hasEnabled is true if any alert is active or paused. For example, one paused alert
            // among three disabled ones gives true.
            val hasEnabled = alerts.any { it.isActive || it.isPaused }
            // Snooze options are only shown once at least one alert is active or paused
            motionSnoozeOption.visibility =
                if (hasEnabled && MyQTools.features.isSnoozeAlertEnabled()) View.VISIBLE
                else View.GONE
            // This reads the visibility set just above, so the order of these steps matters. With
            // alerts present, the text shows only when the snooze options are hidden. With snooze
            // allowed and an active alert, the options show and the text is GONE.
            requireView().findViewById<TextView>(ViewIds.device_alert_notifications_txt_access_notifications).visibility =
                if (hasAlerts && (motionSnoozeOption.visibility != View.VISIBLE)) View.VISIBLE
                else View.GONE
            // With no device the let yields null, and == true turns that into an unchecked switch.
            requireView().findViewById<SwitchMaterial>(ViewIds.device_alert_notifications_snooze_switch).isChecked =
                viewModel.getDevice()?.let { device ->
                    settings.isMotionSnoozed(
                        sdkApi.userName, device.label,
                        7200000L, hasEnabled)
                } == true
            adapter.updateItems(alerts)
        }
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return AnalyticsEvents.AnalyticsScreen.MANAGE_ALERTS_HOME
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Copied before the delete dialog opens, so the confirm button removes the alert chosen
        // now, even if a later row replaces the field first.
        val selectedAlert = selectedAlertNotification
        return when (item.itemId) {
            R.id.context_menu_delete -> {
                analyticsTracker.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.ALERT_MANAGEMENT,
                    AnalyticsEvents.AnalyticsAction.DELETE_ALERT)
                // The alert is removed only when the confirm button is pressed. Cancel does
                // nothing.
                myQBaseFragmentActivity.messageHelper?.showTextDialog(
                    getString(R.string.device_alert_notifications_delete_confirm_title),
                    getString(R.string.device_alert_notifications_delete_confirm_message),
                    getString(R.string.Cancel), getString(R.string.Delete),
                    null, DialogInterface.OnClickListener { _, _ ->
                    viewModel.removeAlert(selectedAlert)
                })
                true
            }
            R.id.context_menu_edit -> {
                showAlertDialog(selectedAlert)
                true
            }
            else -> false
        }
    }

    /**
     * Every row gets the same edit/delete menu, and the chosen action applies to
     * selectedAlertNotification.
     */
    override fun onCreateContextMenu(menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        val inflater = myQBaseFragmentActivity.menuInflater
        inflater.inflate(R.menu.context_edit_delete, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_device_alert_notifications, container, false)
        setHasOptionsMenu(true)
        // Fails with a ClassCastException if the host activity is not a MyQBaseFragmentActivity.
        // Later code depends on this field being set here.
        myQBaseFragmentActivity = activity as MyQBaseFragmentActivity
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_add) {
            viewModel.getDevice()?.let { showAlertDialog(it.toAlertDevice()) }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // The subtitle is cleared while the fragment is paused, and onResume sets it again through
        // updateTitle.
        setSubtitle("")
        viewModel.savePreference()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so alerts edited elsewhere show up when the user returns.
        viewModel.beginLoad()
        updateTitle()
        // Rechecks the banner because the user may have changed the system notification setting
        // away from the app.
        updateBannerVisibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The factory gets the network helper, account API, preference helper, the
        // combined-notifications feature flag and MyQTools.state.second.
        viewModel = ViewModelProvider(this, DeviceAlertsViewModelFactory(
            NetworkHelper.getInstance(),
            ApiRegistry.accountApi,
            MyQTools.preferenceHelper,
            MyQTools.features.isVideoCombinedNotificationsEnabled(),
            MyQTools.state.second
        )).get(AlertsViewModel::class.java)

        // The view model must be set before this call, because the listeners, the lazy adapter and
        // the observers all read it.
        setupListeners()
        observeViewModel()
    }

    companion object
}
