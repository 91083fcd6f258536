/*
 * Shows the user's schedules in a swipe-to-refresh list and opens a ScreenSequenceDialogFragment
 * to create or edit one. onCreateView binds the host activity and a DeviceScheduleViewModel.
 * onViewCreated attaches the adapter and subscribes to the view model's LiveData streams. Each
 * onResume then calls beginLoading, and loaded schedules flow into the adapter before the
 * notifications banner is recomputed. The adapter's callbacks record the schedule that the context
 * menu will act on, and every dialog reloads the list when it finishes.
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
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.ScheduleAdapter
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.common.TabsFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.main.MainScreenMarker
import com.veldetro.myq.view.setOnSafeClickListener
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.AutomationRule
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.Source
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi

/**
 * By default both dependencies come from ApiRegistry; tracker is used only for the schedule
 * tracker in shareSchedule.
 */
class ScheduleListFragment(private val tracker: AnalyticsApi = ApiRegistry.trackerApi,
                           private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()) : TabsFragment(), MainScreenMarker  {


    /**
     * Assigned in onCreateView, so any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: DeviceScheduleViewModel
    private lateinit var homeTabsActivity: SessionActivity

    // Schedule the context menu's edit and delete operations act on
    private lateinit var selectedSchedule: AutomationRule
    /**
     * Always the registry tracker, even when a different tracker is passed to the constructor; all
     * simple and bundle events go through it.
     */
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Lazy, so it is first built in setupViews, after onCreateView has set homeTabsActivity, which
     * the adapter needs.
     */
    private val adapter by lazy {
        ScheduleAdapter(
            homeTabsActivity, {
                // Registers this fragment as the context-menu creator for each item view the
                // adapter hands over.
                it.setOnCreateContextMenuListener(this)
            }, { schedule: AutomationRule, onFinish: () -> Unit ->
                viewModel.updateSchedule(schedule, onFinish)
                // Logs the toggle with value 1 when the schedule is enabled and 0 otherwise, e.g.
                // a schedule switched off logs 0.
                analytics.logEventWithBundle(
                    AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT,
                    AnalyticsEvents.AnalyticsAction.TOGGLE_SCHEDULE, Bundle().apply {
                    putInt(AnalyticsEvents.AnalyticsParam.VALUE.value, if (schedule.isEnabled) 1 else 0)
                })
            }, { schedule ->
                shareSchedule(schedule)
                // Tracks the schedule first, then opens the edit sequence for it.
                showScheduleDialog(schedule)
            }, { schedule ->
                selectedSchedule = schedule
            }
        )
    }

    init {
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.MANAGE_SCHEDULES_HOME
    }

    //region Context menu

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // If no item has yet stored a schedule, this read throws because the field is lateinit.
        val schedule = selectedSchedule
        return when (item.itemId) {
            R.id.context_menu_edit -> {
                showScheduleDialog(schedule)
                true
            }

            R.id.context_menu_delete -> {
                // The removal logging and the view-model call run only inside the listener given
                // last, not when the dialog merely opens.
                homeTabsActivity.messageHelper.showDialogWithButtons(
                    R.string.schedule_list_confirm_delete_schedule_title,
                    R.string.schedule_list_confirm_delete_schedule_message,
                    R.string.Cancel,
                    R.string.Delete,
                    null,
                DialogInterface.OnClickListener { _, _ ->
                    analytics.logSimpleEvent(
                        AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT,
                        AnalyticsEvents.AnalyticsAction.REMOVE_SCHEDULE
                    )
                    // Reads the field at click time rather than the local copy, so it uses
                    // whichever schedule was stored most recently.
                    viewModel.verifySchedule(selectedSchedule)
                })
                true
            }

            else -> super.onContextItemSelected(item)
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        val inflater = homeTabsActivity.menuInflater
        // Every list item gets the same edit and delete entries.
        inflater.inflate(R.menu.context_edit_delete, menu)
    }

    //endregion

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_new_schedule_list, menu)
        val addVideoMenuItem: MenuItem = menu.findItem(R.id.create_new_schedule)
        // The create button is the item's action view, so the layout must supply one;
        // setOnSafeClickListener wraps the click.
        addVideoMenuItem.actionView.setOnSafeClickListener { onCreateScheduleClicked() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching; the framework adds the returned view to container.
        val rootView = inflater.inflate(R.layout.fragment_new_schedule_list, container, false)

        // The host is the home screen or the device details' AddDeviceActivity, both session
        // activities.
        homeTabsActivity = activity as SessionActivity
        // Scoped to this fragment, so the same instance is returned when the view is recreated.
        viewModel = ViewModelProviders.of(this).get(DeviceScheduleViewModel::class.java)

        // Check if we should automatically open the new schedule dialog
        if (arguments?.getBoolean("new_schedule") == true)
            showScheduleDialog()

        return rootView
    }

    override fun onDestroyView() {
        // The adapter lives as long as the fragment while views come and go, so it is detached
        // from the old RecyclerView here.
        requireView().findViewById<RecyclerView>(R.id.fragment_schedule_list_recyclerview).adapter = null
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hide and show do not trigger onResume, so the title is refreshed here when the fragment
        // becomes visible again.
        if (!hidden) {
            refreshTitle()
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume starts a fresh load, so changes made elsewhere appear on return.
        viewModel.beginLoading()
        refreshTitle()
        updateNotificationsBanner()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()

        // Setup view model observers
        viewModel.getLoadingLive().observe(viewLifecycleOwner) { setRefreshing(it) }
        viewModel.getEmptyLive().observe(viewLifecycleOwner) { updateEmptyState(it) }
        viewModel.getSchedulesLive().observe(viewLifecycleOwner) { onSchedulesLoaded(it) }
        // A selected schedule opens the edit sequence, and a saved-schedule event opens an empty
        // create sequence.
        viewModel.getSelectedScheduleLive().observe(viewLifecycleOwner) { showScheduleDialog(it) }
        viewModel.getScheduleSavedLive().observe(viewLifecycleOwner) { showScheduleDialog() }
        viewModel.getNoDevicesLive().observe(viewLifecycleOwner) { showNoDevicesDialog(it) }
        viewModel.getDeviceNameLive().observe(viewLifecycleOwner) { showMessage(it) }
    }

    /**
     * The event carries no data. Owners are offered an Add button that opens device setup, while
     * other users only get an OK.
     */
    private fun showNoDevicesDialog(it: Void?) {
        if (ApiRegistry.accountApi.config.isOwner) {
            homeTabsActivity.messageHelper.showDialogWithButtons(
                R.string.No_Devices_On_Account,
                R.string.No_Devices_Create_Schedule_Message,
                R.string.Later,
                R.string.Add,
                null,
            DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                homeTabsActivity.openDeviceSetup(true)
            })
        } else {
            homeTabsActivity.messageHelper.showTextPositive(
                getString(R.string.No_Devices_On_Account),
                getString(R.string.No_Devices_Create_Schedule_Message_CoOwner),
                R.string.OK
            ) { _: DialogInterface?, _: Int -> }
        }
    }

    private fun showMessage(it: String) {
        homeTabsActivity.messageHelper.showToast(it)
    }

    private fun setRefreshing(refreshing: Boolean?) {
        val swipeContainer: SwipeRefreshLayout = requireView().findViewById(R.id.fragment_schedule_list_swipe_refresh)
        // A null value throws here.
        swipeContainer.isRefreshing = refreshing!!
    }

    /**
     * Shows either the list or the empty view, never both, and logs the empty-state event each
     * time empty is true.
     */
    private fun updateEmptyState(empty: Boolean?) {
        requireView().findViewById<RecyclerView>(R.id.fragment_schedule_list_recyclerview).visibility =
            if (empty!!) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.fragment_schedule_list_empty_view).visibility =
            if (empty) View.VISIBLE else View.GONE

        if (empty) {
            analytics.logStartEvent(
                AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT,
                AnalyticsEvents.AnalyticsAction.SCHEDULES_EMPTY_STATE
            )
        }
    }

    private fun onSchedulesLoaded(schedules: List<AutomationRule>?) {
        // While the fragment is hidden, updates are dropped, and the adapter waits for the next
        // load made while it is visible.
        if (isVisible) {
            if (schedules != null) {
                adapter.updateItems(schedules)
            }
            // Runs even for a null list, because banner visibility depends on the adapter's
            // current item count.
            updateNotificationsBanner()
        }
    }

    private fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.fragment_schedule_list_recyclerview).adapter = adapter
        // A pull-to-refresh reloads exactly as onResume does.
        requireView().findViewById<SwipeRefreshLayout>(R.id.fragment_schedule_list_swipe_refresh).setOnRefreshListener { onRefresh() }

        val view = requireView().findViewById<View>(R.id.access_notifications_banner)
        view.setOnClickListener { onNotificationsBannerClick(it) }
    }

    private fun onRefresh() {
        viewModel.beginLoading()
    }

    private fun onNotificationsBannerClick(it: View) {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.ALERT_MANAGEMENT,
            AnalyticsEvents.AnalyticsAction.TURN_ON_DEVICE_NOTIFICATIONS
        )
        MyQUtils.openNotificationSettings(homeTabsActivity)
    }

    private fun onCreateScheduleClicked() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT,
            AnalyticsEvents.AnalyticsAction.CREATE_SCHEDULE
        )
        viewModel.checkDeviceStatus()
    }

    /**
     * A null argument opens the create sequence. A schedule logs an edit event and opens its
     * detail sequence, and both reload the list on completion.
     */
    private fun showScheduleDialog(it: AutomationRule? = null) {
        val dialog: ScreenSequenceDialogFragment = if (it != null) {
            analytics.logSimpleEvent(
                AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT,
                AnalyticsEvents.AnalyticsAction.EDIT_SCHEDULE
            )
            ScreenSequenceDialogFragment.newInstance(
                ScreenSequenceDialogFragment.SupportedSequence.ScheduleDetailEntry(it)
            ) { _, _ ->
                viewModel.beginLoading()
            }
        } else {
            ScreenSequenceDialogFragment.newInstance(
                ScreenSequenceDialogFragment.SupportedSequence.ScheduleEmptyEntry
            ) { _, _ ->
                viewModel.beginLoading()
            }
        }

        // Assumes the host is an AppCompatActivity; dialogs are added under the tag "schedule".
        dialog.show((activity as AppCompatActivity).supportFragmentManager, "schedule")
    }

    private fun shareSchedule(schedule: AutomationRule) {
        // Yields one entry per window, in window order, with an empty string wherever the lookup
        // returns null.
        val deviceNames = ArrayList<String>()
        for (window in schedule.windows) {
            val device = deviceApi.findDeviceBySerial(window.startTime)
            deviceNames.add(device?.deviceType ?: "")
        }

        tracker.scheduleTracker.trackScheduleUpdated(schedule, deviceNames, Source.DASHBOARD_PLUS_MENU)
    }

    private fun refreshTitle() {
        setTitleResource(R.string.Schedules)
        // The subtitle comes from the view model, so it follows the current session user.
        setSubtitle(viewModel.getUserName())
    }

    private fun updateNotificationsBanner() {
        val view = requireView().findViewById<View>(R.id.access_notifications_banner)
        // For example, three schedules with notifications disabled show the banner, while zero
        // schedules hide it whatever the setting.
        val shouldShow = adapter.itemCount != 0 && !MyQUtils.areNotificationsEnabled(homeTabsActivity)
        view.visibility = if(shouldShow) View.VISIBLE else View.GONE
    }

    companion object

}
