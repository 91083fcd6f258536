/*
 * First screen of the find-dealer sequence. Three tab fragments in a ViewPager let the user search
 * for a dealer. When the shared view model's selectedDealer becomes non-null, the screen logs the
 * selection and tracks the dealer as added unless the flow is REPLACE. It then pushes the on-site
 * technician screen if the dealer has devices, and the confirm screen if not. newInstance packs
 * the flow type and skip-dialog flag, which setupViewModel copies onto the view model; that step
 * also clears selectedDealer, and the observer ignores the null.
 */
package com.veldetro.myq.features.dealer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.TabsPagerAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.google.android.material.tabs.TabLayout
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class FindDealerFragment : BaseHeaderSequenceFragment<FindDealerViewModel>() {

    companion object {
        /**
         * The keys here must match the ones read in setupViewModel, which fetches the flow type
         * back as a Serializable and casts it.
         */
        fun newInstance(flowType: FindDealerViewModel.FlowType, skipDialog: Boolean): FindDealerFragment {
            val fragment = FindDealerFragment()
            fragment.arguments = bundleOf(
                "key_find_dealer_flow_type" to flowType,
                "key_skip_show_confirmation_and_success_replace_dialog" to skipDialog
            )
            return fragment
        }
    }

    /**
     * Stored on the fragment rather than the view, so the last selected page survives view
     * recreation and is restored by setCurrentItem.
     */
    private var currentTab = 0

    private val hostActivity by lazy { activity as MyQBaseFragmentActivity }

    private val api: AnalyticsApi = ApiRegistry.trackerApi
    private val dealerTracker = api.dealerTracker

    private fun observeSelectedDealer() {
        viewModel
            .selectedDealer
            .observe(viewLifecycleOwner) {
                // A null selection, such as the one set in setupViewModel, triggers no logging or
                // navigation.
                it?.let { selectedDealer ->
                    api.logSimpleEvent(
                        AnalyticsEvents.AnalyticsCategory.ADD_A_NEW_DEALER,
                        AnalyticsEvents.AnalyticsAction.DEALER_SELECTED
                    )
                    if (viewModel.flowType != FindDealerViewModel.FlowType.REPLACE) {
                        dealerTracker.trackDealerAdded(selectedDealer)
                    }

                    val dealerHasDevices = viewModel.hasDealerDevices()

                    // The branch depends only on hasDealerDevices: with devices the user picks an
                    // on-site technician, otherwise the user goes straight to confirmation.
                    sequenceHost.pushFragment(if (dealerHasDevices) OnSiteTechnicianFragment() else ConfirmDealerFragment())
                }
            }
    }

    private fun setTabTextAppearance(tab: TabLayout.Tab?, styleRes: Int) {
        // Restyles the tab view's second child only when it is an AppCompatTextView; a missing tab
        // or any other child leaves the tab unchanged.
        tab?.view?.getChildAt(1)?.apply {
            val textView = if (this is AppCompatTextView) this else null
            textView?.setTextAppearance(styleRes)
        }
    }

    private fun setupViewPager() {
        val viewPager = requireView().findViewById<ViewPager>(ViewIds.findDealerPager)
        val tabLayout = requireView().findViewById<TabLayout>(ViewIds.findDealerTabs)
        // The adapter gets the same fragment instances that getTabFragments returns, so the
        // initViews call on page change reaches the pages actually shown.
        val adapter = TabsPagerAdapter(childFragmentManager, hostActivity, tabFragments)

        viewPager.also {
            it.adapter = adapter
            // With three pages, a limit of 2 keeps every page alive whichever one is selected.
            it.offscreenPageLimit = 2
            // false restores the saved page without a scroll animation.
            it.setCurrentItem(currentTab, false)
            it.addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {

                    override fun onPageSelected(position: Int) {
                        setCurrentTab(position)
                        // The newly selected tab's views are set up again and the shared view
                        // model is reset on every page switch.
                        getTabFragments()[position].initViews()
                        viewModel.reset()
                        // Every tab is restyled, not just the new and old ones, so exactly one tab
                        // carries the selected appearance.
                        for (tabIndex in 0 until adapter.count) {
                            val tab: TabLayout.Tab? = tabLayout.getTabAt(tabIndex)
                            setTabTextAppearance(
                                tab, if (tabIndex == position) {
                                    R.style.SelectedTabTextAppearance_Primary
                                } else {
                                    R.style.UnselectedTabTextAppearance_Primary
                                }
                            )
                        }
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) { /* no-op */
                    }

                    override fun onPageScrollStateChanged(state: Int) { /* no-op */
                    }
                })
        }
        tabLayout.also {
            // setupWithViewPager builds the tabs from the adapter. Only the selected tab is styled
            // here, because no page-change callback has fired yet.
            it.setupWithViewPager(viewPager)
            setTabTextAppearance(it.getTabAt(it.selectedTabPosition), R.style.SelectedTabTextAppearance_Primary)
        }
    }

    override val analyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.SEARCH_DEALER

    override fun setupViewModel() {
        viewModel.apply {
            // This cast needs the argument that newInstance writes; a fragment built another way
            // would fail here.
            setFlowType(requireArguments().getSerializable("key_find_dealer_flow_type") as FindDealerViewModel.FlowType)
            // Clearing the selection means a dealer chosen on an earlier pass does not navigate
            // again when the observer attaches.
            selectedDealer.value = null
            step = FindDealerViewModel.Step.SEARCH_FOR_DEALER
            skipDialogs = requireArguments().getBoolean("key_skip_show_confirmation_and_success_replace_dialog")
        }
    }

    /**
     * Created once per fragment instance, so the tab pages keep their state while this fragment
     * lives.
     */
    private val tabFragments: List<ViewCacheFragment> =
        listOf(
            DealerTabZipCodeFragment(),
            FindDealerNameFragment(),
            FindDealerIdTabFragment()
        )

    private val dealerViewModel: FindDealerViewModel by lazy { sequenceHost.findDealerViewModel }

    override val viewModel
        get() = dealerViewModel

    fun getTabFragments() = tabFragments

    fun setCurrentTab(currentTab: Int) {
        this.currentTab = currentTab
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_find_dealer, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pager is set up before observing, so tab pages exist by the time a selection can
        // navigate away.
        setupViewPager()
        observeSelectedDealer()
    }
}
