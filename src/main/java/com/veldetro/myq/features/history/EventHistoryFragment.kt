/*
 * Shows a device's event history as three tabs (access, motion and activity), each backed by a
 * child fragment in its own container. Switching tabs only changes which container is visible; the
 * child fragments stay in place. onViewCreated adds the access and activity children, finds the
 * three tabs and installs a listener that adds the motion child when its tab is first selected.
 * The menu saved in onCreateOptionsMenu is refreshed on each tab switch, and onPrepareOptionsMenu
 * lets the child for the selected tab choose its items. Back presses, refreshes, deletes and
 * filters are routed by the selected position: 0 access, 1 motion, 2 activity.
 */
package com.veldetro.myq.features.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.TabsFragment
import com.veldetro.myq.features.motion_events.MotionEventsViewModel
import com.veldetro.myq.features.motion_events.MotionEventsWebViewFragment
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.main.MainScreenMarker
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.tabs.TabLayout
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.logException
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsTab
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AnalyticsApi

/**
 * The main event history fragment -- hosts access, motion, and activity tab children.
 */
class EventHistoryFragment : TabsFragment(), MainScreenMarker {
    /**
     * Container views stay null until onViewCreated, so the show* helpers' safe calls do nothing
     * if they run before the view exists.
     */
    private var deviceEventsLayout: FrameLayout? = null
    private var motionEventsLayout: FrameLayout? = null
    private var activityEventsLayout: FrameLayout? = null

    /**
     * Keeps addMotionFragment from running on every motion tab selection; selectAccessTab resets
     * it, so the next motion selection builds a fresh motion child.
     */
    private var motionAdded = false
    private var fragmentsAdded = false
    /**
     * Stays null until onCreateOptionsMenu runs; the menu helpers below skip their work while it
     * is null.
     */
    private var optionsMenu: Menu? = null

    /**
     * Taken from tab indexes 0, 1 and 2 in onViewCreated; the tab listener compares the selected
     * tab against these to pick a pane.
     */
    private var accessTab: TabLayout.Tab? = null
    private var motionTab: TabLayout.Tab? = null
    private var activityTab: TabLayout.Tab? = null

    /**
     * Set only by addMotionFragment, so it stays uninitialized until the motion tab is first
     * selected; several readers check isInitialized first.
     */
    private lateinit var motionEventsHistoryFragment: MotionEventsHistoryFragment
    /**
     * Created along with this fragment and placed into their containers by addDeviceFragment and
     * addActivityFragment.
     */
    private val deviceEventsFragment = HistoryFragment()
    private val activityEventsFragment = HistoryFragment2()

    private val analyticsApi: AnalyticsApi = ApiRegistry.trackerApi
    private val session: AccountApi = ApiRegistry.accountApi

    init {
        // Show this fragment's options menu (R.menu.menu_event_history).
        this.setHasOptionsMenu(true)
        this.setMenuVisibility(true)
    }

    /**
     * These getters read the live TabLayout on each call and go through requireView, which throws
     * if the view is gone.
     */
    private val isActivityTabSelected: Boolean
        get() = requireView().findViewById<TabLayout>(ViewIds.historyTabs).selectedTabPosition == 2

    private val isDeviceTabSelected: Boolean
        get() = requireView().findViewById<TabLayout>(ViewIds.historyTabs).selectedTabPosition == 0
    private val isMotionTabSelected: Boolean
        get() = requireView().findViewById<TabLayout>(ViewIds.historyTabs).selectedTabPosition == 1
    /**
     * True only when the motion tab is selected, its child exists and that child reports its
     * subscription view as shown; this blocks web back navigation and motion filtering.
     */
    private val isMotionDetailShowing: Boolean
        get() = isMotionTabSelected && ::motionEventsHistoryFragment.isInitialized &&
            motionEventsHistoryFragment.isSubscriptionShown()

    /**
     * Pops the child fragment back stack if it has any entries.
     *
     * @return Whether or not we handled this back press.
     */
    private fun popChildBackStack(): Boolean {
        return if (childFragmentManager.getBackStackEntryCount() == 0) {
            // Let Activity handle the backpress.
            false
        } else {
            childFragmentManager.popBackStack()
            // We handled the backpress.
            true
        }
    }

    private fun selectMotionTab() {
        motionTab?.select()
    }

    /**
     * Uses INVISIBLE rather than GONE for the hidden containers, so they keep their layout space
     * while only the chosen pane shows.
     */
    private fun showActivityTab() {
        analyticsApi.logStartEvent(AnalyticsCategory.DEVICE_HISTORY, AnalyticsAction.HISTORY_HOME_ACTIVITY)

        activityEventsLayout?.visibility = View.VISIBLE
        deviceEventsLayout?.visibility = View.INVISIBLE
        motionEventsLayout?.visibility = View.INVISIBLE
        // Invalidating makes the activity call onPrepareOptionsMenu, which chooses items from the
        // tab position as it stands after the switch.
        invalidateActivityOptionsMenu()
    }

    private fun invalidateActivityOptionsMenu() {
        if (optionsMenu != null) {
            activity?.invalidateOptionsMenu()
        }
    }

    private fun showAccessTab() {
        analyticsApi.logStartEvent(AnalyticsCategory.DEVICE_HISTORY, AnalyticsAction.HISTORY_HOME_ACCESS)

        deviceEventsLayout?.visibility = View.VISIBLE
        motionEventsLayout?.visibility = View.INVISIBLE
        activityEventsLayout?.visibility = View.INVISIBLE
        invalidateAccessOptionsMenu()
    }

    private fun invalidateAccessOptionsMenu() {
        if (optionsMenu != null) {
            activity?.invalidateOptionsMenu()
        }
    }

    /**
     * Unlike the other two tabs, the motion tab edits the saved menu directly instead of
     * invalidating it.
     */
    private fun showMotionTab() {
        motionEventsLayout?.visibility = View.VISIBLE
        deviceEventsLayout?.visibility = View.INVISIBLE
        activityEventsLayout?.visibility = View.INVISIBLE
        updateMotionMenuItems()
    }

    private fun updateMotionMenuItems() {
        if (optionsMenu != null) {

            optionsMenu?.findItem(R.id.delete_history)?.isVisible = false
            // Filter shows when no motion child exists yet, or when one exists but its
            // subscription view is hidden. If the child exists and shows its subscription view,
            // the filter is hidden.
            optionsMenu?.findItem(R.id.filter_history)?.isVisible =
                !::motionEventsHistoryFragment.isInitialized || !motionEventsHistoryFragment.isSubscriptionShown()
        }
    }

    private fun addActivityFragment() {
        val transaction = childFragmentManager.beginTransaction()
        // replace without addToBackStack, so popChildBackStack never removes these base children.
        transaction.replace(R.id.activity_events_container, activityEventsFragment)
        transaction.commit()
        fragmentsAdded = true
    }

    private fun addDeviceFragment() {
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.device_events_container, deviceEventsFragment)
        transaction.commit()
        fragmentsAdded = true
    }

    private fun addMotionFragment() {
        val transaction = childFragmentManager.beginTransaction()
        // A new instance on each call, so after selectAccessTab clears motionAdded the old motion
        // child is replaced, not reused.
        motionEventsHistoryFragment = MotionEventsHistoryFragment()
        transaction.replace(R.id.motion_events_container, motionEventsHistoryFragment)
        transaction.commit()
        motionAdded = true
    }

    private fun setTabTextAppearance(tab: TabLayout.Tab?, id: Int) {
        val tabContainer = tab?.view
        // Takes the tab view's child at index 1 as the title; if that child is not an
        // AppCompatTextView, the style is not applied.
        val tabTitle = tabContainer?.getChildAt(1)

        val titleView: TextView? = if (tabTitle is AppCompatTextView) {
            tabTitle
        } else null

        titleView?.setTextAppearance(id)
    }

    private val isGuestSession: Boolean
        get() = session.config.isGuest

    /**
     * First the motion web view, if present and no subscription view is shown, gets the back press
     * along with the two JavaScript function names, and its callback sends the activity home. On
     * the access tab the press next pops a child back stack entry, such as one added by
     * showMotionWebView. Otherwise the host goes home; the cast throws if the host is not a
     * HomeTabsActivity.
     */
    fun handleBackNavigation() {
        if (!isMotionDetailShowing && isMotionTabSelected
            && ::motionEventsHistoryFragment.isInitialized
            && motionEventsHistoryFragment.webViewFragment != null) {
            motionEventsHistoryFragment.webViewFragment?.handleBackPress(javascriptFunctionCanGoBack = "externalCanGoUp()",
                javascriptFunctionGoBack = "externalBackButton()",
                callBack = object : MotionEventsWebViewFragment.BackNavigationCallback {
                    override fun onResult() {
                        (activity as HomeTabsActivity).showHomeScreen()
                    }

                })
            return
        }
        if (isDeviceTabSelected && popChildBackStack()) {
            // We handled it.  Do nothing.
            return
        }
        (activity as HomeTabsActivity).showHomeScreen()
    }

    fun goBack() {
        // Pops without checking the result, so the access list is refreshed even when the stack
        // was empty.
        popChildBackStack()
        deviceEventsFragment.refreshOnMainThread()
    }

    fun refreshEvents(urlRefresh: String) {
        // When the activity tab is selected the URL is ignored.
        if (isMotionTabSelected) {
            motionEventsHistoryFragment.refreshUrl(urlRefresh)
        } else if (isDeviceTabSelected) {
            deviceEventsFragment.refreshVideoStream(urlRefresh)
        }
    }

    fun selectAccessTab() {
        accessTab?.select()

        // Resetting the flag makes the next motion selection add a new motion child.
        motionAdded = false
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.HISTORY_HOME
    }

    fun refreshMotionEvents() {
        if (::motionEventsHistoryFragment.isInitialized) {
            motionEventsHistoryFragment.showSubscriptionFragment()
        }
    }

    fun showMotionWebView(motionURL: String, eventId: String?) {
        // Added, not replaced, into the access container on top of the access list, with a back
        // stack entry so popChildBackStack removes it.
        val webViewFragment: MotionEventsWebViewFragment = MotionEventsWebViewFragment.newInstance(motionURL,
            getString(R.string.EventsTabBarLabel),
            eventId)
        val transaction = childFragmentManager.beginTransaction()
        transaction.addToBackStack("motion_events_web_view_fragment")
        transaction.add(R.id.device_events_container, webViewFragment)
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
            R.anim.slide_out_right)
        transaction.commit()
    }

    fun setTabsVisible(isVisible: Boolean) {
        // The whole tab bar follows isVisible; the motion tab is also hidden for guest sessions
        // even when the bar is shown.
        view?.findViewById<TabLayout>(ViewIds.historyTabs)?.setVisibleIfTrue(isVisible)

        motionTab?.view?.setVisibleIfTrue(isVisible && !isGuestSession)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_event_history, menu)
        this.optionsMenu = menu
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        requireTabsActivity().setToolbarVisible(true)
        setTitleResource(R.string.EventsTabBarLabel)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * When the fragment is shown again, it restores the title and sets the subtitle to the current
     * device's name.
     */
    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)
        if (!isHidden) {
            setTitleResource(R.string.EventsTabBarLabel)
            setSubtitle(session.currentDevice.name)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Delete goes to the activity child when that tab is selected, and to the access child
            // in every other case, including motion.
            R.id.delete_history -> if (isActivityTabSelected) {
                activityEventsFragment.onDeleteHistoryClicked()
            } else {
                deviceEventsFragment.onDeleteHistoryClicked()
            }

            R.id.filter_history -> {
                analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_HISTORY, AnalyticsAction.FILTER_ICON)

                // When the motion subscription view is shown, filtering does nothing. The activity
                // tab counts as "not motion" and opens the access child's filter dialog.
                if (isMotionTabSelected && !isMotionDetailShowing) {
                    motionEventsHistoryFragment.applyFilter()
                } else if (!isMotionTabSelected) {
                    deviceEventsFragment.showFilterDialog()
                }
            }

            else -> return false
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (isMotionTabSelected) {
            updateMotionMenuItems()
        } else if (isDeviceTabSelected) {
            // On the access tab, a motion web view added by showMotionWebView may sit on top of
            // the list; if so, it hides the history items, and otherwise the access child sets
            // them.
            val historyFragment: Fragment? = childFragmentManager.findFragmentById(R.id.device_events_container)
            if (historyFragment is MotionEventsWebViewFragment) {
                historyFragment.hideHistoryMenuItems(menu)
            } else {
                deviceEventsFragment.updateMenuItems(menu)
            }
        } else {
            activityEventsFragment.updateMenu(menu)
        }
    }

    override fun onResume() {
        super.onResume()
        // A guest reaching this screen is only logged, and the screen keeps working.
        if (session.config.isGuest) {
            logException(Error("Guest cannot access history screen."))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The children are added before the containers are looked up; showAccessTab then makes
        // access the visible pane before the tab references are set.
        addDeviceFragment()
        addActivityFragment()
        deviceEventsLayout = view.findViewById(R.id.device_events_container)
        motionEventsLayout = view.findViewById(R.id.motion_events_container)
        activityEventsLayout = view.findViewById(R.id.activity_events_container)

        showAccessTab()

        accessTab = requireView().findViewById<TabLayout>(ViewIds.historyTabs).getTabAt(0)
        motionTab = requireView().findViewById<TabLayout>(ViewIds.historyTabs).getTabAt(1)
        activityTab = requireView().findViewById<TabLayout>(ViewIds.historyTabs).getTabAt(2)

        accessTab?.setText(getString(R.string.access_tab))
        motionTab?.setText(getString(R.string.motion_tab))

        // Apply the selected text style to the tab that is selected initially.
        setTabTextAppearance(requireView().findViewById<TabLayout>(ViewIds.historyTabs).getTabAt(requireView().findViewById<TabLayout>(ViewIds.historyTabs).selectedTabPosition),
            R.style.SelectedTabTextAppearance_Primary)

        requireView().findViewById<TabLayout>(ViewIds.historyTabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                setTabTextAppearance(tab, R.style.SelectedTabTextAppearance_Primary)

                if (tab == accessTab) {
                    analyticsApi.logSelectContentEvent(AnalyticsCategory.DEVICE_HISTORY,
                        AnalyticsAction.TAB_SELECTOR, null, AnalyticsTab.ACCESS.value, null)
                    showAccessTab()
                } else if (tab == motionTab) {
                    analyticsApi.logSelectContentEvent(AnalyticsCategory.DEVICE_HISTORY,
                        AnalyticsAction.TAB_SELECTOR, null, AnalyticsTab.MOTION.value, null)
                    // The motion child is created here on first selection, not in onViewCreated,
                    // and again after selectAccessTab resets the flag.
                    if (!motionAdded) {
                        addMotionFragment()
                    }
                    showMotionTab()

                    analyticsApi.logSimpleEvent(AnalyticsCategory.MOTION_RECORDING,
                        AnalyticsAction.MOTION_EVENTS_TAB)
                } else if (tab == activityTab) {
                    analyticsApi.logSelectContentEvent(AnalyticsCategory.DEVICE_HISTORY,
                        AnalyticsAction.TAB_SELECTOR, null, AnalyticsTab.ACTIVITY.value, null)
                    showActivityTab()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) = Unit


            override fun onTabUnselected(tab: TabLayout.Tab?) {
                setTabTextAppearance(tab, R.style.UnselectedTabTextAppearance_Primary)
            }
        })

        // With the tag "history_motion", selecting the motion tab fires the listener above, which
        // adds the motion child and shows its pane.
        if (tag == "history_motion") {
            selectMotionTab()
        }

        setTabsVisible(true)
    }

    fun resetMotionFilter() {
        // Does nothing until the motion child exists; otherwise it switches that child to its paid
        // subscription view and hides the filter item.
        if (::motionEventsHistoryFragment.isInitialized) {
            motionEventsHistoryFragment.showPaidSubscriptionFragment()
            optionsMenu?.findItem(R.id.filter_history)?.isVisible = false
        }
    }

    /**
     * Comes from the motion child on the motion tab and from the access child on the access tab;
     * the activity tab gives null.
     */
    val motionEventsModel: MotionEventsViewModel?
        get() {
            return if (isMotionTabSelected) {
                motionEventsHistoryFragment.motionEventsViewModelOrThrow
            } else if (isDeviceTabSelected) {
                deviceEventsFragment.getMotionEvents()
            } else {
                return null
            }
        }

    companion object
}
