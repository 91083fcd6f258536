/*
 * Shows the schedules of one device in a list with pull-to-refresh, an empty-state view, a
 * notifications banner and add controls, all driven by `DeviceScheduleViewModel`. The fragment
 * sends user actions (refresh, add, toggle, edit, delete) to the view model. It reacts to the view
 * model's LiveData by updating the views, showing dialogs or opening a
 * `ScreenSequenceDialogFragment`. Every way out of that dialog calls `beginLoading()` again, so
 * the list reloads. `onCreateView` must run before the lazy adapter is first used, and
 * `onViewCreated` wires listeners before it starts observing.
 */
package com.veldetro.myq.features.scheduling

import android.content.DialogInterface
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.ScheduleAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.common.TabsFragment
import com.veldetro.myq.dialog.SchedulingNotAllowedDialog
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.SupportedSequence
import com.veldetro.myq.view.setOnSafeClickListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.AutomationRule
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.CREATE_SCHEDULE
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.EDIT_SCHEDULE
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.REMOVE_SCHEDULE
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.SCHEDULES_EMPTY_STATE
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.TOGGLE_SCHEDULE
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.TURN_ON_DEVICE_NOTIFICATIONS
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.ALERT_MANAGEMENT
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT
import myq.sdk.data.model.analytics.AnalyticsEvents.Source.DEVICE_SETTINGS
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam.VALUE
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.MANAGE_SCHEDULES_HOME
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * `initialTitle` is read once at construction and later decides which new-schedule sequence
 * `showScheduleEditor` opens.
 */
class ScheduleListFragment2(
    private val tracker: AnalyticsApi = ApiRegistry.trackerApi,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi(),
    private val initialTitle: String? = MyQTools.state.second
) : TabsFragment() {
    /**
     * Assigned in `onCreateView`; the adapter, the dialogs and the banner check all read it, so
     * using them earlier throws `UninitializedPropertyAccessException`.
     */
    private lateinit var myQBaseFragmentActivity: MyQBaseFragmentActivity
    /**
     * Written by the adapter's last callback and read by `onContextItemSelected`. It is never
     * cleared, so it keeps the last item chosen.
     */
    private var selectedSchedule: AutomationRule? = null
    private val viewModel: DeviceScheduleViewModel by viewModels()
    /**
     * Built on first access, in `setupListeners`, which is after `onCreateView` has set the
     * activity it captures. It is kept for the fragment's lifetime, even across view recreation.
     */
    private val adapter by lazy {
        // The callbacks, in order: register this fragment as the item view's context-menu creator,
        // toggle a schedule, open a schedule for editing, and remember the schedule behind a
        // context menu.
        ScheduleAdapter(
            myQBaseFragmentActivity,
            { view: View -> view.setOnCreateContextMenuListener(this) },
            { schedule: AutomationRule, onUpdateFailed ->
                viewModel.updateSchedule(
                    schedule,
                    onUpdateFailed
                )
                // Reads `isEnabled` after handing the schedule to `updateSchedule`, so an enabled
                // schedule logs 1 and a disabled one logs 0.
                val parameters = bundleOf(VALUE.value to if (schedule.isEnabled) 1 else 0)
                tracker.logEventWithBundle(SCHEDULE_MANAGEMENT, TOGGLE_SCHEDULE, parameters)
            },
            { schedule: AutomationRule ->
                logScheduleDevices(schedule)
                // Device tracking is logged before the editor opens.
                showScheduleEditor(schedule)
            },
            { schedule: AutomationRule -> selectedSchedule = schedule }
        )
    }

    /**
     * Needed so the host calls `onCreateOptionsMenu`, which adds the create-schedule action.
     */
    init {
        setHasOptionsMenu(true)
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return MANAGE_SCHEDULES_HOME
    }

    /**
     * Observers are tied to `viewLifecycleOwner`, so they are removed in `onDestroyView`. Calling
     * this again in the next `onViewCreated` therefore does not stack duplicate observers.
     */
    private fun observeViewModel() {
        viewModel.getLoadingLive().observe(viewLifecycleOwner) { isLoading: Boolean ->
            setRefreshing(isLoading)
        }
        viewModel.getEmptyLive().observe(viewLifecycleOwner) { isEmpty: Boolean ->
            updateEmptyState(isEmpty)
        }
        viewModel.getSchedulesLive().observe(viewLifecycleOwner) { schedules: List<AutomationRule?>? ->
            updateSchedules(
                schedules
            )
        }
        viewModel.getSelectedScheduleLive().observe(
            viewLifecycleOwner
        ) { schedule: AutomationRule? -> onScheduleEdited(schedule) }
        // A saved-schedule event opens the new-schedule editor through `showScheduleEditor(null)`;
        // it does not refresh the list directly.
        viewModel.getScheduleSavedLive().observe(
            viewLifecycleOwner
        ) { unused: Void? -> reloadSchedules(unused) }
        viewModel.getNoDevicesLive().observe(
            viewLifecycleOwner
        ) { unused: Void? -> showNoDevicesAlert(unused) }
        viewModel.getDeviceNameLive().observe(
            viewLifecycleOwner
        ) { message: String -> showMessage(message) }
        viewModel.getDeviceOfflineLive().observe(
            viewLifecycleOwner
        ) { unused: Void? -> showSchedulingUnavailable(unused) }
        viewModel.getDeviceUnsupportedLive().observe(
            viewLifecycleOwner
        ) { unused: Void? -> showPermissionDialog(unused) }
    }

    private fun showNoDevicesAlert(unused: Void?) {
        // Owners get Later/Add, where Add opens device setup. Other users get a single OK whose
        // handler does nothing beyond the dialog closing.
        if (ApiRegistry.accountApi.config.isOwner) {
            myQBaseFragmentActivity.messageHelper.showDialogWithButtons(
                R.string.No_Devices_On_Account,
                R.string.No_Devices_Create_Schedule_Message,
                R.string.Later,
                R.string.Add,
                null,
                { di: DialogInterface, i: Int -> onAddDeviceDialogClick(di, i) })
        } else {
            myQBaseFragmentActivity.messageHelper.showTextPositive(
                getString(R.string.No_Devices_On_Account),
                getString(R.string.No_Devices_Create_Schedule_Message_CoOwner),
                R.string.OK,
                { di: DialogInterface, i: Int -> ignoreDialogClick(di, i) })
        }
    }

    private fun ignoreDialogClick(di: DialogInterface, i: Int) {
        //NO NEED TO IMPLEMENT
    }

    private fun onAddDeviceDialogClick(di: DialogInterface, i: Int) {
        myQBaseFragmentActivity.openDeviceSetup(true)
    }

    private fun showMessage(message: String) {
        myQBaseFragmentActivity.messageHelper.showToast(message)
    }

    private fun showSchedulingUnavailable(unused: Void?) {
        // The dialog cannot be cancelled by back or outside touch; only OK dismisses it.
        myQBaseFragmentActivity.messageHelper.showPositiveDialogNotCancelable(
            R.string.device_error,
            R.string.schedulingIsNotAvailable,
            R.string.OK,
        DialogInterface.OnClickListener { dialog: DialogInterface, _: Int -> dialog.dismiss() })
    }

    private fun showPermissionDialog(unused: Void?) {
        requireActivity().let { SchedulingNotAllowedDialog.Launcher.show2(it)
        { dialog: DialogInterface, _: Int -> dialog.dismiss() } }
    }

    private fun setRefreshing(isRefreshing: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.fragment_schedule_list_swipe_refresh).isRefreshing =
            isRefreshing
    }

    /**
     * The list and the empty view always have opposite visibility. The empty-state event is logged
     * on every `true` emission, not only the first.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        requireView().findViewById<RecyclerView>(ViewIds.fragment_schedule_list_recyclerview).visibility =
            if (isEmpty) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.fragment_schedule_list_empty_view).visibility =
            if (isEmpty) View.VISIBLE else View.GONE
        if (isEmpty) {
            tracker.logStartEvent(SCHEDULE_MANAGEMENT, SCHEDULES_EMPTY_STATE)
        }
    }

    private fun updateSchedules(schedules: List<AutomationRule?>?) {
        // An emission that arrives while the fragment is hidden or not added is not applied, and
        // the adapter keeps its previous items.
        if (isVisible) {
            if (schedules != null) {
                // Null entries are dropped, so `[a, null, b]` shows as `[a, b]`. A null list
                // leaves the current items but still rechecks the banner.
                adapter.updateItems(schedules.filterNotNull())
            }
            updateBannerVisibility()
        }
    }

    private fun onScheduleEdited(schedule: AutomationRule?) {
        showScheduleEditor(schedule)
    }

    private fun reloadSchedules(unused: Void?) {
        showScheduleEditor(null)
    }

    private fun setupListeners() {
        // First access of the lazy adapter happens here.
        requireView().findViewById<RecyclerView>(ViewIds.fragment_schedule_list_recyclerview).adapter = adapter
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.fragment_schedule_list_swipe_refresh)
            .setOnRefreshListener { refreshSchedules() }
        requireView().findViewById<View>(ViewIds.access_notifications_banner)
            .setOnClickListener { view: View -> onEnableNotificationsClicked(view) }
        requireView().findViewById<FloatingActionButton>(ViewIds.fragment_schedule_list_add_button)
            .setOnClickListener { view: View -> onCreateScheduleClicked(view) }
    }

    private fun refreshSchedules() {
        viewModel.beginLoading()
    }

    private fun onEnableNotificationsClicked(unused: View) {
        tracker.logSimpleEvent(ALERT_MANAGEMENT, TURN_ON_DEVICE_NOTIFICATIONS)
        MyQUtils.openNotificationSettings(myQBaseFragmentActivity)
    }

    private fun onCreateScheduleClicked(unused: View) {
        tracker.logSimpleEvent(SCHEDULE_MANAGEMENT, CREATE_SCHEDULE)
        // Tapping add does not open the editor itself. The result of the device check comes back
        // through the observers registered in `observeViewModel`.
        viewModel.checkDeviceStatus()
    }

    private fun onRemoveScheduleConfirmed(
        selectedAlert: AutomationRule,
        di: DialogInterface,
        i: Int
    ) {
        tracker.logSimpleEvent(SCHEDULE_MANAGEMENT, REMOVE_SCHEDULE)
        // Only the schedule is passed on; the dialog and button index are not used.
        viewModel.verifySchedule(selectedAlert)
    }

    /**
     * Same path as the floating add button, reached from the options-menu action view.
     */
    private fun onCreateScheduleAction() {
        tracker.logSimpleEvent(SCHEDULE_MANAGEMENT, CREATE_SCHEDULE)
        viewModel.checkDeviceStatus()
    }

    // A null schedule opens the editor for a new schedule.
    private fun showScheduleEditor(schedule: AutomationRule?) {
        // Exactly one of three sequences is chosen, and each of their callbacks reloads the list.
        val dialog: ScreenSequenceDialogFragment
        if (schedule != null) {
            tracker.logSimpleEvent(SCHEDULE_MANAGEMENT, EDIT_SCHEDULE)
            dialog = ScreenSequenceDialogFragment.newInstance(
                SupportedSequence.ScheduleDetailEntry(schedule)
            ) { updateDialog: ScreenSequenceDialogFragment, which: Int ->
                onScheduleDialogDismissed(
                    updateDialog,
                    which
                )
            }
        } else {
            // With `initialTitle` null or "" the `ScheduleEmptyEntry` sequence opens; with any
            // other text, such as "Garage", `ScheduleNewEntry` opens.
            dialog = if (initialTitle.isNullOrEmpty()) {
                ScreenSequenceDialogFragment.newInstance(
                    SupportedSequence.ScheduleEmptyEntry
                ) { updateDialog: ScreenSequenceDialogFragment, which: Int ->
                    onScheduleDialogCancelled(
                        updateDialog,
                        which
                    )
                }
            } else {
                ScreenSequenceDialogFragment.newInstance(
                    SupportedSequence.ScheduleNewEntry
                ) { updateDialog: ScreenSequenceDialogFragment, which: Int ->
                    onScheduleDialogConfirmed(
                        updateDialog,
                        which
                    )
                }
            }
        }
        // Assumes the host is an `AppCompatActivity` and shows the dialog under the tag
        // "Schedule".
        dialog.show(
            (activity as AppCompatActivity).supportFragmentManager,
            "Schedule"
        )
    }

    /**
     * This and the next two handlers all ignore their arguments and reload through
     * `beginLoading()`.
     */
    private fun onScheduleDialogDismissed(
        scheduleDialogFragment: ScreenSequenceDialogFragment,
        i: Int
    ) {
        viewModel.beginLoading()
    }

    private fun onScheduleDialogConfirmed(
        scheduleDialogFragment: ScreenSequenceDialogFragment,
        i: Int
    ) {
        viewModel.beginLoading()
    }

    private fun onScheduleDialogCancelled(
        scheduleDialogFragment: ScreenSequenceDialogFragment,
        i: Int
    ) {
        viewModel.beginLoading()
    }

    private fun buildDeleteMessage(schedule: AutomationRule): String {
        val message: String
        // When the schedule involves the currently selected device, the other devices are named in
        // the message. For example, `["Gate", "Lamp"]` becomes "Gate, Lamp" in the format string.
        // Otherwise the generic confirmation text is used.
        if (viewModel.isContainsSelectedDevice(schedule)) {
            val deviceNames = viewModel.getOtherDeviceNames(schedule)
            val deviceNamesString = deviceNames.joinToString(", ")
            message = String.format(
                getString(R.string.schedule_list_confirm_delete_schedule_message_multiple_device),
                deviceNamesString
            )
        } else {
            message = getString(R.string.schedule_list_confirm_delete_schedule_message)
        }
        return message
    }

    private fun logScheduleDevices(schedule: AutomationRule) {
        // Produces one entry per window, in window order, by looking up `window.startTime` with
        // `findDeviceBySerial`. An entry is "" when no device is found.
        val deviceList = schedule.windows.map { window ->
            deviceApi.findDeviceBySerial(window.startTime)
                ?.deviceType
                ?: ""
        }
        tracker.scheduleTracker.trackScheduleUpdated(
            schedule,
            deviceList,
            DEVICE_SETTINGS
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_new_device_schedule_list,
            container,
            false
        )
        // Throws `ClassCastException` if the host is not a `MyQBaseFragmentActivity`. It must be
        // set before the adapter is first accessed in `onViewCreated`.
        myQBaseFragmentActivity = activity as MyQBaseFragmentActivity
        return view
    }

    /**
     * Showing a hidden tab does not call `onResume`, so the title and subtitle are restored here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateTitle()
        }
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded on every resume, not just on first creation.
        viewModel.beginLoading()
        updateTitle()
        updateBannerVisibility()
    }

    override fun onPause() {
        super.onPause()
        // Clears the device-name subtitle so it does not stay in the shared toolbar after this
        // screen pauses.
        setSubtitle("")
    }

    private fun updateTitle() {
        setTitleResource(R.string.Schedules)
        setSubtitle(viewModel.getDeviceName())
    }

    private fun updateBannerVisibility() {
        // The banner shows only when there is at least one schedule and notifications are off. For
        // example, 3 items with notifications disabled gives `VISIBLE`, and 0 items gives `GONE`
        // either way.
        val visibility =
            if (adapter.itemCount != 0 && !MyQUtils.areNotificationsEnabled(myQBaseFragmentActivity)) View.VISIBLE else View.GONE
        requireView().findViewById<View>(ViewIds.access_notifications_banner).visibility =
            visibility
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        val schedule = selectedSchedule
        // `null` means no schedule was recorded, so the final line falls back to the superclass.
        var handled: Boolean? = null

        if (schedule != null) {
            when (item.itemId) {
                R.id.context_menu_edit -> {
                    showScheduleEditor(schedule)
                    handled = true
                }
                R.id.context_menu_delete -> {
                    myQBaseFragmentActivity.messageHelper.showTitledDialog(
                        R.string.schedule_list_confirm_delete_schedule_title,
                        buildDeleteMessage(schedule),
                        R.string.Cancel,
                        R.string.Delete,
                        null,
                    DialogInterface.OnClickListener { di: DialogInterface, i: Int -> onRemoveScheduleConfirmed(schedule, di, i) })
                    handled = true
                }
                else -> handled = super.onContextItemSelected(item)
            }
        }

        return handled ?: super.onContextItemSelected(item)
    }


    /**
     * Every item view gets the same edit/delete menu. The adapter's first callback registers each
     * view with this fragment.
     */
    override fun onCreateContextMenu(menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        val inflater = myQBaseFragmentActivity.menuInflater
        inflater.inflate(R.menu.context_edit_delete, menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        observeViewModel()
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it is detached from the `RecyclerView` here. This runs
        // before `super`, while `requireView()` still returns the view.
        requireView().findViewById<RecyclerView>(ViewIds.fragment_schedule_list_recyclerview).adapter = null
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_new_device_schedule_list, menu)

        val item = menu.findItem(R.id.create_new_schedule)
        // If the item has no action view, no click listener is set.
        item.actionView?.setOnSafeClickListener { onCreateScheduleAction() }
    }

    companion object
}
