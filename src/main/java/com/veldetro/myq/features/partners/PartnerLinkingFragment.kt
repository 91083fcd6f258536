/*
 * Shows partner integrations in a single-column grid, fed by the devices LiveData of
 * DevicesViewModel. Each update copies new items into the fragment's partners list and tells the
 * adapter to redraw. Resuming loads devices and sets the title and username subtitle. Pausing
 * calls refresh, and being shown again after hiding resets the title.
 */
package com.veldetro.myq.features.partners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.PartnerAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseFragment
import com.veldetro.myq.features.account.DevicesViewModel
import com.veldetro.myq.main.MainScreenMarker
import com.veldetro.network.framework.model.partnerservice.PartnerDetails
import com.veldetro.utility.helpers.Logger
import myq.sdk.data.model.analytics.AnalyticsEvents

class PartnerLinkingFragment : MyQBaseFragment(), MainScreenMarker {
    /**
     * Created lazily on first access with the fragment as its owner, so it lives with the fragment
     * rather than with its view.
     */
    private val viewModel: DevicesViewModel by lazy { ViewModelProvider(this)[DevicesViewModel::class.java] }
    /**
     * Handed to PartnerAdapter when the view is created, and afterwards changed only in place by
     * showPartners.
     */
    private var partners = ArrayList<PartnerDetails>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentLayout(R.layout.fragment_partner_linking)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen =
        AnalyticsEvents.AnalyticsScreen.WORKS_WITH_MYQ_HOME

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding and showing a fragment does not call onResume, so the title is reset here when
        // the fragment becomes visible.
        if(!hidden) {
            updateTitle()
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        Logger.debugObject(this, "ON RESUME")
        viewModel.loadDevices()
        updateTitle()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 1)
        recyclerView.adapter = PartnerAdapter(requireMyQActivity(), partners)
        // Must stay after super.onViewCreated, because observing uses viewLifecycleOwner, which
        // exists only once the view is created.
        observePartners()
    }

    private fun showPartners(list: ArrayList<PartnerDetails>) {
        partners.clear()
        partners.addAll(list)
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.invalidate()
        recyclerView.adapter?.notifyDataSetChanged()
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
    }

    /**
     * Update the title bar at the top of the screen.
     */
    private fun updateTitle() {
        setTitleResource(R.string.work_with_myQ)
        setSubtitle(viewModel.getUsername())
    }

    private fun handlePartnersUpdate(list: ArrayList<PartnerDetails>?) {
        // A null update is ignored, which leaves the current list and progress bar as they are.
        list?.let {
            requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                View.VISIBLE
            showPartners(it)
        }
    }

    /**
     * The observer is bound to the view's lifecycle, so it is dropped when the view is destroyed
     * and added again in the next onViewCreated.
     */
    fun observePartners() = viewModel.devices.observe(viewLifecycleOwner) { list -> handlePartnersUpdate(list) }
}
