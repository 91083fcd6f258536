/*
 * Runs one step of a schedule setup sequence, where the user picks devices from a list of cards.
 * Each card tap goes through the adapter callback: a lamp updates the view model's device action,
 * and any other device only shows a warning. If a device id is passed in (by default
 * `MyQTools.state.second`), `setupViewModel` adds that device to a rule before the screen is
 * shown. Once the view exists, the view model's LiveData feeds the card list and writes the chosen
 * action into the schedule. Views are looked up through a cache, which must be emptied whenever
 * the view is destroyed.
 */
package com.veldetro.myq.features.scheduling

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.network.framework.model.ruleservice.Schedule
import com.google.android.material.floatingactionbutton.FloatingActionButton
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.AutomationRule
import com.veldetro.myq.model.DeviceCardUIItem
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.property.DeviceProperties

class SelectDevicesFragment2(
    private val deviceId: String? = MyQTools.state.second
) : BaseHeaderSequenceFragment<ScheduleSetupViewModel>(), ScreenSequenceDialogFragment.ExitConfirmable {

    /**
     * Lazy, so one adapter is built on first use in `onViewCreated` and reused after that. The
     * callback receives the tapped card item. It hides the warning first, so a lamp tap clears any
     * warning left by an earlier non-lamp tap.
     */
    private val adapter by lazy {
        DeviceCardAdapter {
            findViewCached<TextView>(ViewIds.invite_select_device_warning)!!.visibility = View.GONE

            // Only lamps change the rule's device action; any other device leaves the
            // selection untouched and explains why instead.
            if (DeviceProperties.isLamp(it.device)) {
                viewModel.setDeviceAction(it.device, it.isSelected)
            } else {
                findViewCached<TextView>(ViewIds.invite_select_device_warning)!!.visibility = View.VISIBLE

                // A lock device gets the lock wording; every other non-lamp device gets
                // the door opener wording.
                val stringRes = if (DeviceProperties.isLockDevice(it.device))
                    R.string.Lock_Security_Warning
                else
                    R.string.GDO_Security_Warning

                // The chosen string is formatted with the tapped card's device name as its
                // argument.
                findViewCached<TextView>(ViewIds.invite_select_device_warning)!!.text =
                    getString(stringRes, it.deviceName)
            }
        }
    }

    // Creates a rule for the given device id, if one was passed in.
    private fun preselectDevice() {
        // A null or empty id skips preselection completely, so no rule is created.
        if (deviceId.isNullOrEmpty()) return

        // A new rule for the current account is built only when the view model has no schedule
        // yet, so a schedule it already holds is kept.
        if (!viewModel.hasSchedule()) {
            ApiRegistry.accountApi.let {
                viewModel.initialize(
                    false,
                    AutomationRule(it.accountId)
                )
            }
        }

        viewModel.loadDevices()

        // Nothing is added to the rule if no known device has this id.
        ApiRegistry.deviceApi.allDevices.firstOrNull { it.id == deviceId }?.apply {
            viewModel.updateRule(deviceId, this, true)
        }
    }

    private fun onDevicesChanged(list: List<DeviceCardUIItem>) = adapter.updateItems(list)

    /**
     * Each action the view model emits is written into its own schedule.
     */
    private fun onStatusChanged(state: Schedule.TimeWindow) = viewModel.schedule.putDeviceState(state)

    private fun onNextClicked() = sequenceHost.pushFragment(ScheduleChooseTimeFragment.newInstance())

    /**
     * Taken from the sequence host rather than created here, on first access.
     */
    override val viewModel: ScheduleSetupViewModel by lazy { sequenceHost.createScheduleViewModel }
    /**
     * The header is enabled only when not in edit mode.
     */
    override fun isHeaderEnabled() = !viewModel.isEditMode()

    override fun getExitPrompt() =
        ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.AlertNotificationsExitPrompt(true)

    override fun setupViewModel() {
        preselectDevice()
        viewModel.setStep(ScheduleSetupViewModel.Step.SELECT_ACTION)
    }

    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.CREATE_SCHEDULE_SELECT_ACTION

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This is a hard cast, so a host activity of any other type throws a `ClassCastException`
        // here.
        myqActivity = activity as MyQBaseFragmentActivity
        return inflater.inflate(R.layout.fragment_invite_select_devices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.loadAvailableItems()

        with (findViewCached<RecyclerView>(ViewIds.invite_select_device_recycler)!!) {
            adapter = this@SelectDevicesFragment2.adapter
            setHasFixedSize(true)
            setVisibleIfTrue(true)
        }

        with (findViewCached<FloatingActionButton>(ViewIds.invite_select_device_btn_next)!!) {
            // The Next button is hidden in edit mode, so only the create flow moves on to choosing
            // a time.
            setVisibleIfTrue(!viewModel.isEditMode())
            isEnabled = true
            setOnSafeClickListener {
                onNextClicked()
            }
        }

        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cached views belong to the destroyed hierarchy. Clearing them keeps `findViewCached`
        // from returning stale views after the view is recreated.
        clearViewCache()
    }

    private fun observeViewModel() { viewModel.apply {
        // Both observers are tied to `viewLifecycleOwner`, so they stop with the view and do not
        // pile up when the view is recreated.
        getAvailableItems().observe(viewLifecycleOwner) { onDevicesChanged(it) }
        getSelectedAction().observe(viewLifecycleOwner) { onStatusChanged(it) }
    }}

    /**
     * Maps a view id to the view already found for it in the current view hierarchy.
     */
    private val viewCache = run { mutableMapOf<Int, View>() }

    // Views are cached only once found; a missing view is looked up again next time.
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            // Returns null without caching when the fragment has no view or the id is not in it.
            cachedView = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cachedView
        }

        // The cast is unchecked, so a wrong `T` shows up as a `ClassCastException` where the
        // result is used.
        return cachedView as T
    }

    private var myqActivity: MyQBaseFragmentActivity? = null

    override fun clearViewCache() = viewCache.clear()

    companion object {
        // Builds the fragment with the default device id.
        fun create() = SelectDevicesFragment2()
    }
}
