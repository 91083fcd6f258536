/*
 * Shows the Device2 list from PlacesViewModel as pages of a ViewPager backed by
 * GatewayPagerAdapter, with a dot indicator and a status line for the current page. onCreate
 * builds the view model and an adapter with an empty list. onViewCreated starts listening,
 * requests a load, wires the pager and dots, and then observes the view model. Each places update
 * goes through updateDevices, which chooses the loading, empty or populated layout, and each
 * completion event starts another load. Listening follows visibility: it stops when the fragment
 * is hidden or paused while visible, and it restarts when the fragment is shown or resumed while
 * visible.
 */
package com.veldetro.myq.features.places.view

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.GatewayPagerAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.multiuser.MultiUserBaseFragment
import com.veldetro.myq.features.places.PlacesViewModel
import com.veldetro.myq.view.PageIndicator
import com.veldetro.myq.view.ViewUtils
import myq.sdk.ApiRegistry
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class DevicesPageFragment : MultiUserBaseFragment() {

    companion object {}

    /**
     * This runs in the constructor, so the options menu is requested before the fragment is ever
     * attached.
     */
    init {
        setHasOptionsMenu(true)
        setMenuVisibility(true)
    }

    private lateinit var viewModel: PlacesViewModel
    private lateinit var pagerAdapter: GatewayPagerAdapter
    private lateinit var dotProgress: PageIndicator
    /**
     * This stays false until 300 ms after onCreateView, and until then taps on the view selector
     * item are not handled.
     */
    private var viewSelectorEnabled = false
    /**
     * Index of the page last selected in the pager. updateDevices clamps it when the page count
     * shrinks.
     */
    private var currentPage = 0

    private val analytics24: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
            return AnalyticsEvents.AnalyticsScreen.DEVICES_HOME
        }

    override fun getMenuResId(): Int =
        R.menu.menu_gridview

    override fun getToggleMenuItem(): MenuItem =
        optionsMenu.findItem(R.id.dashboard_menu_item_view_selector)

    private val viewModelFactory = ViewModelFactory()

    protected fun setProgressVisible(visible: Boolean) {
        if (visible)
            ViewUtils.showView(view, R.id.place_progressBar)
        else
            ViewUtils.hideView(view, R.id.place_progressBar)
    }

    /**
     * The completion payload is ignored. Each signal refreshes the FAB and requests the places
     * again.
     */
    private fun onRefreshSignal(ignoring: Void?) {
        updateFabVisibility()
        viewModel.loadPlaces()
    }

    /**
     * A null list is ignored, and the pages stay as they were.
     */
    private fun onDevicesLoaded(places: ArrayList<Device2>?) {
        if (places != null)
            updateDevices(places)
    }

    private fun enableViewSelector() {
        viewSelectorEnabled = true
    }

    /**
     * An empty name leaves the status view untouched, so the previous text stays on screen.
     */
    private fun showPageStatus(position: Int) {
        val title = viewModel.getPlaceName(requireTabsActivity(), position)
        if (title.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.textPlaceStatus).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.textPlaceStatus).text = title
        }
    }

    private fun updateDevices(places: ArrayList<Device2>) {
        // With no places, the page is treated as still loading: pages are cleared, the spinner is
        // shown and the dots are hidden, unless the home's loaded list holds no devices at all (its
        // empty state, or its pending invitations).
        if (viewModel.hasPlaces() || (places.isEmpty() && ApiRegistry.getDeviceApi().isLoaded())) {
            // Both branches below are settled states, so the loading flag is cleared before one is
            // chosen.
            inProgress.value = false
            when {
                places.isEmpty() -> {
                    ViewUtils.showView(view, R.id.empty_devices_container)
                    ViewUtils.hideView(view, R.id.text_gateway_name)
                    pagerAdapter.clearDevices()
                    // places is empty here, so the dots are reset to a count of 0.
                    dotProgress.resetPageCount(places.size)
                    setCurrentView(view)
                }
                else -> {
                    ViewUtils.hideView(view, R.id.place_progressBar)
                    ViewUtils.hideView(view, R.id.empty_devices_container)
                    ViewUtils.showView(view, R.id.devices_container)
                    updateMenuItemEnabled(true)
                    pagerAdapter.updateGatewayDevices(places)
                    dotProgress.updatePageCount(pagerAdapter.count)
                    // This keeps the selection inside the new page count. For example, a
                    // currentPage of 3 with a count of 2 becomes 1.
                    if (currentPage >= pagerAdapter.count)
                        currentPage = pagerAdapter.count - 1

                    showPageStatus(currentPage)
                    dotProgress.selectDot(currentPage)
                    showFabOnly(view)
                }
            }
        }
        else {
            pagerAdapter.clearDevices()
            inProgress.value = true
            ViewUtils.showView(view, R.id.place_progressBar)
            requireView().findViewById<LinearLayout>(ViewIds.layoutDots).visibility = View.GONE
        }
    }

    private fun observeViewModels() {
        viewModel.getCompletionEvent().observe(viewLifecycleOwner) { onRefreshSignal(it) }
        viewModel.getPlaces().observe(viewLifecycleOwner) { onDevicesLoaded(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so it outlives view recreation, and the
        // factory below only builds PlacesViewModel.
        viewModel = ViewModelProvider(this, viewModelFactory).get(PlacesViewModel::class.java)
        val devices = ArrayList<Device2>()
        // The adapter starts empty, and its pages are child fragments of this fragment.
        pagerAdapter = GatewayPagerAdapter(childFragmentManager, devices)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        addBannerLayout(R.layout.devices_page_view)
        requireTabsActivity().invalidateOptionsMenu()
        // Until this delay passes, onOptionsItemSelected ignores the view selector item.
        Handler().postDelayed({ enableViewSelector() }, 300L)
        return view
    }

    /**
     * A null flag counts as not loading and hides the spinner.
     */
    override fun setDevicesLoading(nowLoading: Boolean?) {
        setProgressVisible(nowLoading == true)
    }

    override fun onDestroy() {
        // Each page fragment is also removed through the tabs activity before this fragment itself
        // is destroyed.
        if (pagerAdapter.count > 0)
            for(f in pagerAdapter.getFragments())
                requireTabsActivity().removeFragment(f)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Hiding or showing a fragment does not pass through onPause and onResume, so listening is
     * toggled here too. Showing the fragment also refreshes the FAB.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden)
            viewModel.stopListening()
        else {
            viewModel.startListening()
            updateFabVisibility()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The selector opens only once viewSelectorEnabled is set. Before that, and for any other
        // item, false is returned so the event goes on to other handlers.
        if (id == R.id.dashboard_menu_item_view_selector && viewSelectorEnabled) {
            analytics24.logSimpleEvent(
                AnalyticsEvents.AnalyticsCategory.DEVICE_LIST,
                AnalyticsEvents.AnalyticsAction.VIEW_SELECTOR
            )
            requireTabsActivity().openViewSelector()
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Hidden fragments are handled by onHiddenChanged, so pause and resume touch listening
        // only while this fragment is visible.
        if (isVisible)
            viewModel.stopListening()
    }

    override fun onResume() {
        super.onResume()
        clearTitles()
        if (isVisible)
            viewModel.startListening()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading is marked before the first request, and updateDevices clears it once a settled
        // list arrives.
        inProgress.value = true
        viewModel.startListening()
        viewModel.loadPlaces()
        // The indicator is built with the adapter's current count, and updateDevices resizes it as
        // the list changes.
        dotProgress = PageIndicator(
            requireTabsActivity(),
            requireView().findViewById(ViewIds.layoutDots),
            pagerAdapter.count
        )
        val pager = requireView().findViewById<ViewPager>(ViewIds.devicesPager)
        pager.adapter = pagerAdapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Positions past the adapter's count are ignored, so currentPage is only set to an
                // existing page here.
                if (position < pagerAdapter.count) {
                    currentPage = position
                    dotProgress.selectDot(position)
                    showPageStatus(position)
                }
            }
            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
        })

        updateFabVisibility()
        observeViewModels()
    }

    class ViewModelFactory: ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom accepts PlacesViewModel or any supertype of it, and any other class
            // throws. The unchecked cast holds because a PlacesViewModel is always returned.
            if (!modelClass.isAssignableFrom(PlacesViewModel::class.java))
                throw IllegalArgumentException("Unknown ViewModel class")

            return PlacesViewModel() as T
        }
    }
}
