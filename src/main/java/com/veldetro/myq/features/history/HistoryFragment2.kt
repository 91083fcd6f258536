/*
 * Shows the event history list in a tab. The view model is fetched from the activity scope, and
 * each of its LiveData streams is observed against the view lifecycle and drives one widget or
 * action. List changes arrive as store actions that are replayed onto the adapter, and scrolling
 * to the end asks the view model for another page. A pull-to-refresh and a confirmed delete both
 * end in a call to load, while reload runs once each time the view is created. Every helper takes
 * the fragment explicitly and reads views through requireView, so they may only run while the view
 * exists.
 */
package com.veldetro.myq.features.history

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.EventHistoryAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.TabsFragment
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.analytics.AnalyticsEvents

class HistoryFragment2: TabsFragment() {

    /**
     * Taken from the SDK registry when the fragment is constructed; used only to log empty-state
     * and delete-dialog events.
     */
    private val analytics : myq.sdk.external.api.AnalyticsApi
            = myq.sdk.ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return AnalyticsEvents.AnalyticsScreen.HISTORY_HOME
    }

    /**
     * Assigned in onViewCreated; because it is lateinit, any earlier read throws, including one
     * from updateMenu.
     */
    private lateinit var viewModel : HistoryRepository

    private fun getViewModel(fragment: HistoryFragment2) : HistoryRepository {
        return fragment.viewModel
    }

    /**
     * Recreated in every onViewCreated, so each view instance gets a fresh adapter, which
     * onDestroyView detaches again.
     */
    private lateinit var adapter : EventHistoryAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_activity_events_history, container, false)
    }

    /**
     * Detaches the adapter's listener, the paging scroll listener and the adapter itself from the
     * outgoing view; requireView still works here because the view has not been released yet.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter.listener = null

        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.history_activity_recycler_view)
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()

        // Scoped to the activity, so the same instance and whatever it holds outlive this view
        // being recreated; the factory can only build HistoryRepository.
        viewModel =
                ViewModelProviders.of(requireActivity(), viewModelFactory)[HistoryRepository::class.java]

        setTitleResource(R.string.EventsTabBarLabel)
        setSubtitle(viewModel.accountName)

        // Built with the no-op click listener, so tapping a history row does nothing on this
        // screen.
        adapter = EventHistoryAdapter(context, requireTabsActivity(), EmptyItemClickListener)

        requireView().findViewById<ImageView>(ViewIds.history_empty_state_image).setImageResource(R.drawable.no_history_activity)
        requireView().findViewById<TextView>(ViewIds.history_empty_state_message)
                .text = getString(R.string.history_activity_events_empty_state_message)

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.event_history_activity_swipe_refresh)
        swipeRefreshLayout.measure(0xffffff, 16)
        // A pull gesture calls load directly rather than reload.
        swipeRefreshLayout.setOnRefreshListener { onRefresh(this) }


        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.history_activity_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Added here and removed in onDestroyView, so each view carries exactly one paging
        // listener.
        recyclerView.addOnScrollListener(scrollListener)

        observeViewModel()

        // Starts a load every time the view is created, even when the activity-scoped view model
        // already holds data.
        viewModel.reload()
    }

    /**
     * Shows delete only when the view model allows it and always hides the filter item; it reads
     * viewModel, so it must not run before onViewCreated.
     */
    fun updateMenu(menu: Menu) {
        menu.findItem(R.id.delete_history).isVisible = viewModel.canDelete()
        menu.findItem(R.id.filter_history).isVisible = false
    }

    private fun onRefresh(fragment: HistoryFragment2) {
        getViewModel(fragment).load()
    }

    // Requests the next page once the list has been scrolled to its end
    private val scrollListener =
            object : RecyclerView.OnScrollListener() {
                // Adds the number of attached children to the first visible position; once that
                // reaches the item count, the end of the list is on screen. Example: 8 children,
                // first visible 42 and 50 items give 50 >= 50, so a page is requested; with first
                // visible 30 the sum is 38 and nothing happens.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Despite its name, this holds the attached child count; it is -1 when no
                    // layout manager is set.
                    val lastVisibleItemPosition = recyclerView.layoutManager?.getChildCount() ?: -1
                    val numberOfItems = recyclerView.layoutManager?.getItemCount() ?: 0
                    val firstVisibleItemPosition =
                            (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1

                    // A negative first position means there is no visible item or the manager is
                    // not linear, and paging is skipped in that case.
                    if (getViewModel(this@HistoryFragment2).canLoadMore() &&
                        (lastVisibleItemPosition + firstVisibleItemPosition) >= numberOfItems &&
                        firstVisibleItemPosition >= 0) {
                        getViewModel(this@HistoryFragment2).loadMore()
                    }
                }
            }

    /**
     * Observers are tied to viewLifecycleOwner, so they are dropped when this view is destroyed
     * and registered again by the next onViewCreated.
     */
    private fun observeViewModel() {
        viewModel.emptyState.observe(viewLifecycleOwner, { updateEmptyState(this, it)})
        viewModel.refreshing.observe(viewLifecycleOwner, { updateRefreshing(this, it)})
        viewModel.storeAction.observe(viewLifecycleOwner, { applyEventAction(this, it)})
        viewModel.recyclerVisible.observe(viewLifecycleOwner, { updateRecyclerVisibility(this, it)})
        viewModel.loading.observe(viewLifecycleOwner, { updateProgressVisibility(this, it)})
        viewModel.deleteRequest.observe(viewLifecycleOwner, { showDeleteConfirmation(this, it)})
        viewModel.message.observe(viewLifecycleOwner, { showMessage(this, it)})
    }

    fun onDeleteHistoryClicked() {
        viewModel.requestDelete()
    }

    private fun showMessage(fragment: HistoryFragment2,
                            message: String?) {
        // When messageHelper is null the message is silently dropped.
        fragment.requireTabsActivity().messageHelper?.showToast(message)
    }

    /**
     * Logs an analytics start event only when the list is reported empty, toggles the empty-state
     * container, and sets the layout background in either case.
     */
    private fun updateEmptyState(fragment: HistoryFragment2, aBoolean: Boolean) {
        if (aBoolean) {
            fragment.analytics.logStartEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY,
                    AnalyticsEvents.AnalyticsAction.HISTORY_HOME_ACTIVITY_EMPTY)
        }

        fragment.requireView().findViewById<View>(ViewIds.history_activity_empty_state_container).setVisibleIfTrue(aBoolean)

        val emptyStateBackgroundView =
                fragment.requireView().findViewById<RelativeLayout>(ViewIds.history_activity_layout)

        // If the fragment has no context, the background is cleared to null instead.
        emptyStateBackgroundView.background = fragment.context?.let {
            AppCompatResources.getDrawable(it, R.color.white)
        }
    }

    private fun updateRefreshing(fragment: HistoryFragment2, aBoolean: Boolean) {
        val swipeRefreshLayout = fragment.requireView().findViewById<SwipeRefreshLayout>(ViewIds.event_history_activity_swipe_refresh)
        swipeRefreshLayout.isRefreshing = aBoolean
    }

    private fun applyEventAction(fragment: HistoryFragment2,
                                 eventStoreAction: HistoryViewModelBase.EventStoreAction) {
        // Used as an expression so every action type must be handled
        when (eventStoreAction) {
            is HistoryViewModelBase.EventStoreAction.Replace ->
                fragment.adapter.setEvents(eventStoreAction.events)
            is HistoryViewModelBase.EventStoreAction.Append ->
                fragment.adapter.addEvents(eventStoreAction.events)
            HistoryViewModelBase.EventStoreAction.Clear -> fragment.adapter.clearEvents()
        }.identity()

        // Rebuilds the options menu after every store change, because the delete item's visibility
        // in updateMenu comes from canDelete and can change with the list.
        fragment.requireTabsActivity().invalidateOptionsMenu()
    }

    private fun updateRecyclerVisibility(fragment: HistoryFragment2, aBoolean: Boolean) {
        fragment.requireView().findViewById<RecyclerView>(ViewIds.history_activity_recycler_view).setVisibleIfTrue(aBoolean)
    }

    private fun updateProgressVisibility(fragment: HistoryFragment2, aBoolean: Boolean) {
        fragment.requireView().findViewById<ProgressBar>(ViewIds.event_history_activity_progress).setVisibleIfTrue(aBoolean)
    }

    /**
     * The Void payload carries nothing, since the event itself is the signal. Cancel only logs,
     * while Delete logs and goes on to onDeleteConfirmed; with no message helper, no dialog
     * appears.
     */
    private fun showDeleteConfirmation(fragment: HistoryFragment2, aVoid: Void?) {
        fragment.analytics.logStartEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY, AnalyticsEvents.AnalyticsAction.DELETE_CONFIRMATION_ACTIVITY)
        fragment.requireTabsActivity().messageHelper?.showDialogWithButtons(
                R.string.delete_history_title,
                R.string.delete_history_message,
                R.string.Cancel,
                R.string.Delete,
                { di, i -> onDeleteCancelled(fragment, di, i) },
                { di, i -> onDeleteConfirmed(fragment, di, i) }
        )
    }

    private fun onDeleteCancelled(fragment: HistoryFragment2, di: DialogInterface, i: Int) {
        fragment.analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY, AnalyticsEvents.AnalyticsAction.CANCEL_DELETE_ACTIVITY)
    }

    private fun onDeleteConfirmed(fragment: HistoryFragment2, di: DialogInterface, i: Int) {
        fragment.analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY, AnalyticsEvents.AnalyticsAction.CONFIRM_DELETE_ACTIVITY)
        // Reloads only when the callback reports true; a false result leaves the list as it is.
        getViewModel(fragment).observeHistory {
            if (it) {
                getViewModel(fragment).load()
            }
        }
    }

    /**
     * Lazy, so the factory is created only when onViewCreated first asks for it.
     */
    private val viewModelFactory by
    lazy {
        HistoryViewModelFactory()
    }
}
