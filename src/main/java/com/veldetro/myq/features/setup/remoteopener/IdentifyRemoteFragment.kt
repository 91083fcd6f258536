/*
 * Shows the list of remote types from RemoteOpenerViewModel and sends the user on to the next
 * setup step for the one tapped. Each tap logs the type's itemName and then opens a new screen
 * that gets a RemoteOptions built from that type. MAX remotes go to RemoteSetupFindMaxFragment,
 * and every other type goes to LearnModeFragment. The view binding exists only between
 * onCreateView and onDestroyView.
 */
package com.veldetro.myq.features.setup.remoteopener

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.CategoryDeviceAdapter
import com.veldetro.myq.veldetro.databinding.IdentifyRemoteBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.view.BottomSpacingDecoration
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class IdentifyRemoteFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. The binding getter below throws if it is
     * read outside that window, such as from a callback that arrives after the view is gone.
     */
    private var _binding: IdentifyRemoteBinding? = null
    private val viewModel: RemoteOpenerViewModel by viewModels()
    private val analyticsApi = ApiRegistry.trackerApi

    /**
     * Built once per fragment instance on first use, so it outlives view recreation and keeps its
     * items. Each click passes the tapped type to onRemoteTypeSelected.
     */
    private val adapter by lazy {
        CategoryDeviceAdapter { remoteType -> onRemoteTypeSelected(remoteType) }
    }

    private val binding get() = requireNotNull(_binding)

    private fun setupRecyclerView(view: View) {
        binding.recyclerView.apply {
            adapter = this@IdentifyRemoteFragment.adapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                BottomSpacingDecoration(
                    resources.getDimensionPixelSize(R.dimen.margin_16dp)
                )
            )
        }
    }

    private fun onRemoteTypeSelected(remoteType: RemoteType) {
        analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, remoteType.itemName)

        // MAX is the only type with its own branch, and any other type falls through to learn
        // mode. Both paths wrap just the selected type in RemoteOptions.
        val fragment = when (remoteType) {
            RemoteType.MAX -> RemoteSetupFindMaxFragment.create(
                RemoteOptions(
                    remoteType
                )
            )
            else -> LearnModeFragment.newInstance(RemoteOptions(remoteType))
        }
        changeFragment(fragment, "remote_type_selected")
    }

    override fun getAnalyticsScreen() = AnalyticsScreen.GDO_REMOTE_SETUP_IDENTIFY_REMOTE_TYPE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = IdentifyRemoteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.identify_remote_device)
        setHomeUpButtonVisible(true)
        setupRecyclerView(view)
        // Observing with viewLifecycleOwner ties delivery to the current view, so a recreated view
        // subscribes again without keeping the old observer.
        viewModel.getRemoteTypes()
            .observe(viewLifecycleOwner, adapter::updateItems)
    }

    companion object {
        fun newInstance(): IdentifyRemoteFragment {
            return IdentifyRemoteFragment()
        }
    }

}
