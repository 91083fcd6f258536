/*
 * Shows an account's device event history as a paged list, with filter chips, pull-to-refresh, a
 * delete confirmation and playback of the motion video linked to an event. HistoryFilterViewModel
 * is shared through the activity, and observeViewModel routes its LiveData into the adapter, the
 * empty state, the progress bar and the chips. When tend cameras exist, visible filters go through
 * a subscription map before they are applied. Tapping a row with a video entry first asks
 * MotionEventsViewModel for a single-event URL and then for the video URL. LiveStreamViewModel
 * then decides whether the parent fragment may open the video. Views are looked up through a cache
 * that must be cleared whenever the view is destroyed.
 */
package com.veldetro.myq.features.history

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.EventHistoryAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.ScreenSequenceDialogFragment
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.common.TabsFragment
import com.veldetro.myq.features.live_stream.LiveStreamViewModel
import com.veldetro.myq.features.live_stream.StreamConfigProvider
import com.veldetro.myq.features.live_stream.StreamViewModelFactory
import com.veldetro.myq.features.motion_events.MotionEventsViewModel
import com.veldetro.myq.features.motion_events.MotionEventsViewModelFactory
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModel
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModelFactory
import com.veldetro.myq.model.DeviceInfo
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import java.util.HashMap

import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.features.history.AccessEventAndTendData
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi

class HistoryFragment : TabsFragment() {

    override fun getAnalyticsScreen() = AnalyticsEvents.AnalyticsScreen.HISTORY_HOME

    /**
     * Maps view ids to views of the current view hierarchy; entries point into that hierarchy, so
     * they go stale once it is destroyed and must be dropped in onDestroyView.
     */
    val viewCache = mutableMapOf<Int,View>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Tries the cache first, then falls back to findViewById on the fragment's view and caches
     * only a found view. It returns null when the fragment has no view or the id is absent, and
     * because a miss is not cached, a later call tries again.
     */
    fun getCachedView(viewId:Int) : View? {
        var cachedView = viewCache[viewId]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(viewId) ?: return null
            viewCache[viewId] = cachedView
        }
        return cachedView
    }

    /**
     * Assigned in setupAdapter during onViewCreated, and read by onDestroyView and
     * SessionUpdateCallback; it is internal so that callback can set the session id.
     */
    internal lateinit var adapter: EventHistoryAdapter
    private lateinit var deviceEventViewModel: HistoryFilterViewModel

    /**
     * Created on the first streamVideo call and reused afterwards, which the isInitialized check
     * relies on.
     */
    private lateinit var videoViewModel: LiveStreamViewModel
    /**
     * Created on the first tap of an event that has a usable video id; getMotionEvents throws
     * until then.
     */
    private lateinit var motionEventsViewModel: MotionEventsViewModel

    private lateinit var cameraSubscriptionViewModel: CameraSubscriptionViewModel

    /**
     * Rewritten on every tapped row that has a VIDEO entry, then read by the analytics calls in
     * showVideoAccessError and openMotionVideo for that tap.
     */
    private lateinit var tendAndGdoEventData: AccessEventAndTendData

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    private val settings: DeviceApi = ApiRegistry.deviceApi

    /** Scroll listener to trigger incremental loading */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Loads the next page once the last item is in view. For example, with 20 items, the first
        // visible at position 15 and 5 children laid out, 15 + 5 >= 20 triggers loadMoreHistory,
        // while a first visible item at 10 does not.
        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(rv, dx, dy)

            // These fall back to -1 or 0 when the layout manager is absent or is not a
            // LinearLayoutManager. The firstVisibleItem >= 0 test keeps that -1 fallback from
            // starting a load.
            val visibleItemCount = rv.layoutManager?.getChildCount() ?: -1
            val totalItemCount = rv.layoutManager?.getItemCount() ?: 0
            val firstVisibleItem = (rv.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1
            // The view model decides whether another page exists, so the position test only runs
            // when one can still be fetched.
            if (!deviceEventViewModel.canLoadMore()) return

            // Trigger pagination when user reaches the bottom
            if (firstVisibleItem + visibleItemCount >= totalItemCount && firstVisibleItem >= 0) {
                deviceEventViewModel.loadMoreHistory()
            }
        }
    }

    /**
     * Inflates without attaching; the framework adds the returned view to the container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_events_history, container, false)
    }


    /**
     * Clears the adapter's listener and detaches the scroll listener and adapter from the list, so
     * none of them keeps the fragment alive once the view is gone. The cache is cleared last
     * because the steps before it still look the list up through it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter.listener = null
        (getCachedView(ViewIds.event_history_list) as RecyclerView).removeOnScrollListener(scrollListener)
        (getCachedView(ViewIds.event_history_list) as RecyclerView).adapter = null
        clearViewCache()
    }


    /**
     * Runs after onViewCreated has assigned deviceEventViewModel; the reloaded filters come back
     * through getVisibleFilters, which observeViewModel handles.
     */
    override fun onResume() {
        super.onResume()
        updateTitle()
        deviceEventViewModel.loadFilters(this@HistoryFragment.requireContext())
    }


    /**
     * Builds the HistoryFilterViewModel with no arguments; it is used only when the activity does
     * not yet hold that view model.
     */
    private val viewModelFactory = ViewModelFactory()

    /**
     * Order matters here: the adapter must exist before the list gets it and before store actions
     * arrive, and cameraSubscriptionViewModel must be set before observeViewModel. The
     * visible-filters observer can fire at once with a stored value and call buildSubscriptionMap,
     * which reads it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()

        // Shared ViewModel with activity lifecycle
        deviceEventViewModel =
            ViewModelProviders.of(requireActivity(),viewModelFactory)[HistoryFilterViewModel::class.java]


        setupAdapter(context)
        // Both views are looked up with safe calls, so a layout without them is skipped silently.
        view.findViewById<TextView?>(R.id.text_emptymsg_text)?.setText(R.string.Account_No_History)
        view.findViewById<View?>(R.id.add_new)?.let { it.setVisibleIfTrue(false) }
        // Swipe to refresh
        (getCachedView(ViewIds.event_history_swipe_refresh) as SwipeRefreshLayout).measure(16777215,16)
        (getCachedView(ViewIds.event_history_swipe_refresh) as SwipeRefreshLayout).setOnRefreshListener {
            refreshEvents()
        }


        (getCachedView(ViewIds.event_history_list) as RecyclerView).layoutManager = LinearLayoutManager(context)
        (getCachedView(ViewIds.event_history_list) as RecyclerView).adapter = adapter
        (getCachedView(ViewIds.event_history_list) as RecyclerView).addOnScrollListener(scrollListener)

        cameraSubscriptionViewModel = ViewModelProviders.of(
            this,
            activity?.let { CameraSubscriptionViewModelFactory(it.application) })[CameraSubscriptionViewModel::class.java]
        // Starts the subscription fetch early so getAccountSubscriptionsLive has data to deliver
        // when buildSubscriptionMap observes it.
        cameraSubscriptionViewModel.fetchSubscriptionsForDevices()
        // Observe reactive streams
        observeViewModel()

        // The filter names request is made only when tend cameras exist; a successful result's
        // session string goes to SessionUpdateCallback, which ignores a blank one.
        if(settings.tendCameras.isNotEmpty()) {
            // A successful result carries the session id for the adapter
            deviceEventViewModel.requestFilterNames { result ->
                result.onSuccess(SessionUpdateCallback(this))
            }
        }
    }

    /**
     * Returns the map at once, still empty; the observer fills that same instance when
     * subscriptions arrive and then reapplies the filters. Old observers are removed first, so
     * repeated calls do not stack up. Null device ids or statuses are stored as empty strings, and
     * a duplicate device id keeps the last status seen.
     */
    private fun buildSubscriptionMap(deviceInfos: List<DeviceInfo>): HashMap<String, String> {
        val subscriptions: HashMap<String, String> = HashMap<String, String>()

        // Filled in once the account subscriptions arrive
        cameraSubscriptionViewModel.getAccountSubscriptionsLive().removeObservers(getViewLifecycleOwner())
        cameraSubscriptionViewModel.getAccountSubscriptionsLive().observe(
            getViewLifecycleOwner(),
            androidx.lifecycle.Observer { cameraSubscriptions ->
                for (data in cameraSubscriptions) {
                    subscriptions.put(data.deviceId ?: "", data.subscriptionStatus ?: "")
                }
                applyFilters(deviceInfos)
            })

        return subscriptions
    }

    /**
     * Records the tapped event as a failed access and shows a negative toast; the toast appears
     * only when the host activity is a SessionActivity.
     */
    private fun showVideoAccessError() {
        analytics.appTracker.trackAlertHistory(tendAndGdoEventData, false)

        (getActivity() as? SessionActivity)?.messageHelper?.showCustomToast(
            getActivity(),
            getString(R.string.video_access_event_error),
            0,
            DialogHelper2.ToastStyle.NEGATIVE
        )
    }

    /**
     * Handles a row click. It proceeds only for an EventItem whose serviceItems contain an entry
     * with type VIDEO; any other row just logs the tap.
     */
    private fun setupAdapter(context: Context) {
        adapter = EventHistoryAdapter(context,requireTabsActivity()) { item ->
            analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY, AnalyticsEvents.AnalyticsAction.HISTORY_CELL)

            val eventItem = item as? EventHistoryAdapter.HistoryItem.EventItem
            val tendEvent = eventItem?.event ?: return@EventHistoryAdapter
            val tendInfo = tendEvent.serviceItems ?: return@EventHistoryAdapter
            val motionEvent =
                tendInfo.firstOrNull { it.eventType == "VIDEO" }
                    ?: return@EventHistoryAdapter
            // Matches a device whose serial suffix equals the video entry's sourceId and takes the
            // first match; with no match, cameraName is null.
            val camera = settings.allDevices.firstOrNull { device ->
                CameraDevice.getSerialSuffix(device.serialNumber) == motionEvent.sourceId
            }
            tendAndGdoEventData = AccessEventAndTendData(
                tendEvent.deviceId,
                tendEvent.deviceState,
                tendEvent.eventSubtype,
                motionEvent.getId(),
                camera?.name
            )
            // A null or blank video id ends the tap with an error before any URL request.
            if (motionEvent.getId().isNullOrBlank()) {
                showVideoAccessError()
            } else {
                if(!this::motionEventsViewModel.isInitialized) {
                    motionEventsViewModel = ViewModelProviders
                        .of(this, MotionEventsViewModelFactory(DeviceType3.CAMERA_BLUETOOTH, ""))[MotionEventsViewModel::class.java]
                }
                // The first request has no path and fills singleEventUrl; its observer then asks
                // for "video/<id>" under the MotionEventsUrl type, and the result arrives on
                // eventUrl.
                motionEventsViewModel.requestUrl(
                    null,
                    "SingleEventUrl"
                )
                // Each observer removes itself on its first value, so one tap yields one chained
                // request and one stream attempt rather than repeating on later emissions.
                motionEventsViewModel.singleEventUrl.observe(viewLifecycleOwner) {
                    motionEventsViewModel.singleEventUrl.removeObservers(viewLifecycleOwner)
                    motionEventsViewModel.requestUrl("video/" + motionEvent.getId(), "MotionEventsUrl")

                }
                motionEventsViewModel.eventUrl.observe(viewLifecycleOwner) {
                    motionEventsViewModel.eventUrl.removeObservers(viewLifecycleOwner)
                    // A null or empty video URL counts as an access failure; otherwise playback
                    // goes through the stream permission check.
                    if(it.isNullOrEmpty()) {
                        showVideoAccessError()
                    } else {

                    streamVideo(it)
                    }
                }
            }
        }
    }



    /**
     * Reloads the history for the current filters, scrolls back to the top and rebuilds the chips
     * from the same list.
     */
    private fun applyFilters(deviceInfos: List<DeviceInfo>) {
        this.deviceEventViewModel.reload()
        val layoutManager = (getCachedView(ViewIds.event_history_list) as RecyclerView).layoutManager

        layoutManager?.scrollToPosition(0)
        showFilterChips(deviceInfos)

    }

    /**
     * Every observer is tied to viewLifecycleOwner, so each is dropped when the view is destroyed
     * and registered again on the next onViewCreated.
     */
    private fun observeViewModel() {
        deviceEventViewModel.emptyState.observe(viewLifecycleOwner) { isEmpty ->
            updateEmptyState(isEmpty)
        }
        deviceEventViewModel.refreshing.observe(viewLifecycleOwner) { isRefreshing ->
            val swipeRefresh = getCachedView(ViewIds.event_history_swipe_refresh) as SwipeRefreshLayout
            swipeRefresh.isRefreshing = isRefreshing
        }

        // After any replace, append or clear, the options menu is invalidated so the activity
        // rebuilds it against the new list contents.
        deviceEventViewModel.storeAction.observe(viewLifecycleOwner) { action ->
            // Evaluated as an expression so every store action must be handled
            when (action) {
                is HistoryViewModelBase.EventStoreAction.Replace -> {
                    adapter.setEvents(action.events)
                }
                is HistoryViewModelBase.EventStoreAction.Append -> adapter.addEvents(action.events)
                HistoryViewModelBase.EventStoreAction.Clear -> adapter.clearEvents()
            }.identity()
            requireTabsActivity().invalidateOptionsMenu()
        }

        // A null value is ignored; the non-null assertion throws if the list view cannot be found.
        deviceEventViewModel.recyclerVisible.observe(viewLifecycleOwner) { visible ->
            visible?.let{
                getCachedView(ViewIds.event_history_list)!!.setVisibleIfTrue(it)
            }
        }

        deviceEventViewModel.loading.observe(viewLifecycleOwner) { loading ->
            loading?.let{
                (getCachedView(ViewIds.event_history_progress) as ProgressBar).setVisibleIfTrue(loading)
            }
        }

        // Cancel only logs. Confirm logs, then calls fetchHistoryWithCallback, and only a true
        // result triggers load().
        deviceEventViewModel.deleteRequest.observe(viewLifecycleOwner) {
            analytics.logStartEvent(
                AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY,
                AnalyticsEvents.AnalyticsAction.DELETE_HISTORY_CONFIRMATION
            )
            requireTabsActivity().messageHelper?.showDialogWithButtons(
                R.string.delete_history_title,
                R.string.delete_history_message,
                R.string.Cancel,
                R.string.Delete,
                { dialog, _ ->
                    analytics.logSimpleEvent(
                        AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY,
                        AnalyticsEvents.AnalyticsAction.CANCEL_DELETE_HISTORY
                    )
                },
                { dialog, _ ->
                    analytics.logSimpleEvent(
                        AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY,
                        AnalyticsEvents.AnalyticsAction.CONFIRM_DELETE_HISTORY
                    )

                    deviceEventViewModel.fetchHistoryWithCallback {
                        if (it) {
                            deviceEventViewModel.load()
                        }
                    }
                }
            )
        }

        // A null message is skipped, so clearing the value shows nothing.
        deviceEventViewModel.message.observe(viewLifecycleOwner) { message ->
            message?.let {
                requireTabsActivity().messageHelper?.showToast(it)
            }

        }

        // Any emission shows the failure toast; the emitted value is not read.
        deviceEventViewModel.refreshRequest.observe(viewLifecycleOwner) {
            requireTabsActivity().messageHelper?.showStyledToast(context,getString(R.string.tend_events_failure_message), DialogHelper2.ToastStyle.NEGATIVE)
        }

        // A null filter list is ignored. With tend cameras, applyFilters runs from the
        // subscription observer once subscriptions arrive; otherwise it runs at once.
        deviceEventViewModel.getVisibleFilters().observe(viewLifecycleOwner) { filters ->
            if (filters != null) {

                if(settings.tendCameras.isNotEmpty()) {
                    deviceEventViewModel.setSubscriptions(buildSubscriptionMap(deviceInfos = filters))
                } else {
                    applyFilters(filters)
                }

            }
        }
    }

    /**
     * A null value leaves the empty-state view and analytics untouched, but the root background is
     * still set. Only true logs the empty-history screen event.
     */
    private fun updateEmptyState(empty: Boolean?) {
        if(empty != null) {
            if (empty) {
                analytics.logStartEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY,
                    AnalyticsEvents.AnalyticsAction.HISTORY_HOME_ACCESS_EMPTY
                )
            }

            getCachedView(ViewIds.history_empty_state_container)!!.setVisibleIfTrue(empty)
        }
        (getCachedView(ViewIds.history_root_layout) as RelativeLayout).background = context?.let {
            AppCompatResources.getDrawable(
                it,
                R.color.white
            )
        }
    }

    /**
     * Bound to pull-to-refresh; the spinner is then driven by the refreshing LiveData rather than
     * cleared here.
     */
    private fun refreshEvents() {
        deviceEventViewModel.refreshHistoryFromStart()
    }

    /**
     * Relies on motionEventsViewModel and tendAndGdoEventData having been set by a row tap.
     * Cookies are set for the SingleEventUrl type before the video opens, and nothing is shown
     * unless the parent is an EventHistoryFragment.
     */
    private fun openMotionVideo(motionURL: String) {
        analytics.appTracker.trackAlertHistory(tendAndGdoEventData, true)

        motionEventsViewModel.setCookiesForUrlType("SingleEventUrl")

        (parentFragment as? EventHistoryFragment)?.showMotionWebView(
            motionURL,
                tendAndGdoEventData.cameraName
        )
    }

    /**
     * The stream config is built on every call but only used when videoViewModel is first created;
     * later calls reuse the existing view model.
     */
    private fun streamVideo(motionURL: String) {
        val accountName = ApiRegistry.accountApi.userName
        val streamConfig = StreamConfigProvider(
            requireContext(),
            "myQ",
            null,
            accountName
        )

        if(!this::videoViewModel.isInitialized) {
            videoViewModel = ViewModelProviders.of(this, StreamViewModelFactory(streamConfig))[LiveStreamViewModel::class.java]

        }

        videoViewModel.requestStreamStart()
        // When playback ends, the stream is stopped once and the observer removes itself.
        videoViewModel.getPlaybackEnded().observe(viewLifecycleOwner) {
            videoViewModel.getPlaybackEnded().removeObservers(viewLifecycleOwner)
            videoViewModel.stopStream()
        }

        // Opens the motion video once the stream reports it is ready
        videoViewModel.getStreamAllowed().observe(viewLifecycleOwner) {
            // Only true opens the video; false or null shows the access error. Either way the
            // observer is removed, so each call handles one answer.
            if (it == true) {
                openMotionVideo(motionURL)
            } else {
                showVideoAccessError()
            }

            videoViewModel.getStreamAllowed().removeObservers(viewLifecycleOwner)
        }
    }

    /**
     * Posting to the main looper lets callers on any thread reach streamVideo, whose LiveData
     * observe calls must run on the main thread.
     */
    fun refreshVideoStream(urlRefresh: String) {
        android.os.Handler(Looper.getMainLooper()).post { streamVideo(urlRefresh) }
    }

    /**
     * The chips are always cleared first, and the scroll row is hidden for an empty list. Each
     * chip carries its DeviceInfo in its tag, so the close handler knows which filter to drop.
     */
    private fun showFilterChips(deviceInfos: List<DeviceInfo>) {
        (getCachedView(ViewIds.access_history_filter_chip_group) as ChipGroup).removeAllViews()
        (getCachedView(ViewIds.access_history_filter_scroll) as HorizontalScrollView).setVisibleIfTrue(!deviceInfos.isEmpty())
        if (!deviceInfos.isEmpty()) {

            for (filter in deviceInfos) {
                val chip = LayoutInflater.from(requireContext())
                    .inflate(
                        R.layout.custom_chip_action,
                        getCachedView(ViewIds.access_history_filter_chip_group) as ChipGroup,
                        false
                    ) as Chip
                chip.text = filter.name
                chip.tag = filter
                chip.setChipIconResource(filter.sortOrder)
                chip.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.material_chip_selected_text_color))

                (getCachedView(ViewIds.access_history_filter_chip_group) as ChipGroup).addView(chip)

                chip.setOnCloseIconClickListener { v ->

                    analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY, AnalyticsEvents.AnalyticsAction.REMOVE_FILTER)

                    // Builds a new list without that filter, removing only its first equal entry,
                    // and assigns it back through the property instead of changing the current
                    // list in place.
                    val selectedFilters = deviceEventViewModel.selectedFilters.toMutableList()
                    selectedFilters.remove(v.tag as DeviceInfo)
                    deviceEventViewModel.selectedFilters = selectedFilters
                }
            }
        }
    }

    /**
     * The subtitle shows the account name held by the view model at the time of the call.
     */
    private fun updateTitle() {
        setTitleResource(R.string.EventsTabBarLabel)
        setSubtitle(deviceEventViewModel.accountName)
    }

    /**
     * Only logs and asks the view model; the confirmation dialog appears through the deleteRequest
     * observer.
     */
    fun onDeleteHistoryClicked() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY,
            AnalyticsEvents.AnalyticsAction.DELETE_HISTORY
        )

        deviceEventViewModel.requestDelete()
    }

    /**
     * Lets callers on any thread trigger a refresh that runs on the main thread.
     */
    fun refreshOnMainThread() {
        android.os.Handler(Looper.getMainLooper()).post { refreshViewModelOnMainThread() }
    }

    private fun refreshViewModelOnMainThread() {
        deviceEventViewModel.refreshHistoryFromStart()
    }

    /**
     * Hosts the filter screen in a dialog on the child fragment manager under the history_filter
     * tag.
     */
    public fun showFilterDialog() {
        val filterFragment = HistoryFilterFragment()

        val dialog = ScreenSequenceDialogFragment(filterFragment)
        dialog.show(childFragmentManager, "history_filter")
    }

    /**
     * Throws UninitializedPropertyAccessException until a tapped event has created the view model.
     */
    public fun getMotionEvents() : MotionEventsViewModel {
        return motionEventsViewModel
    }


    /**
     * Accepts HistoryFilterViewModel or any supertype of it, because isAssignableFrom is checked
     * from modelClass toward HistoryFilterViewModel; any other class throws
     * IllegalArgumentException.
     */
    class ViewModelFactory(
    ) :
        ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(HistoryFilterViewModel::class.java)) {
                return HistoryFilterViewModel() as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    /**
     * Expects the menu to contain both items. Delete is shown only when the view model allows
     * deleting, and the filter item only when filters are active.
     */
    fun updateMenuItems(menu: Menu) {
        val deleteHistory = menu.findItem(R.id.delete_history)
        deleteHistory.isVisible = deviceEventViewModel.canDelete()
        val filterHistory = menu.findItem(R.id.filter_history)
        filterHistory.isVisible = deviceEventViewModel.hasActiveFilters()
    }

    companion object
}
