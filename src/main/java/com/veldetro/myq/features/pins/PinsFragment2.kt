/*
 * Shows the PIN list in a swipe-to-refresh list backed by a view model shared with the host
 * activity. Four LiveData streams from that model drive the list contents, the empty-state view,
 * the refresh spinner and the options menu. Tapping a PIN opens an edit dialog flow, and the add
 * menu item opens an add flow. When the model is not ready, the add item starts device setup
 * instead. Every flow result, resume or unhide refreshes the model and rewrites the title and
 * subtitle.
 */
package com.veldetro.myq.features.pins

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.GuestListAdapter3
import com.veldetro.myq.veldetro.databinding.PinsBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.PinInfo
import myq.sdk.data.model.analytics.AnalyticsEvents

class PinsFragment2(private val features: FeatureFlags = MyQTools.features) : BaseFragment(), ScreenSequenceDialogFragment.DismissListener {

    companion object Factory {
        private const val PINS_SUBTITLE_ARG = "pins_subtitle_arg"

        /**
         * A null subtitle is stored as null, and getString with a default turns it into an empty
         * string, so the subtitle reads "" rather than null.
         */
        fun newInstance(subtitle: String?): PinsFragment2 = PinsFragment2().apply {
            arguments = bundleOf(PINS_SUBTITLE_ARG to subtitle)
        }
    }

    private fun updatePins(pins: PinsViewModel.PinsDataSource) = adapter.bindPinsData(pins)

    private var binding: PinsBinding? = null
    /**
     * Assigned only when arguments exist; newInstance always supplies them.
     */
    private lateinit var pinsSubtitle: String

    /**
     * Activity-scoped, so the same model instance and data survive this fragment's view being
     * recreated.
     */
    private val pinsViewModel: PinsViewModel by activityViewModels()
    private lateinit var fragmentActivity: MyQBaseFragmentActivity
    /**
     * Created on first access and kept by the fragment, so a recreated view reattaches the same
     * adapter.
     */
    private val adapter by lazy {
        GuestListAdapter3(
            clickListener = { pinInfo -> showEditPinFlow(pinInfo) }
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a MyQBaseFragmentActivity or this cast throws; its messageHelper shows
        // the flow-result toasts.
        fragmentActivity = activity as MyQBaseFragmentActivity
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_guests, menu)
        val item = menu.findItem(R.id.guests_menu_item_add)
        // A custom action view does not raise the menu callback by itself, so its click is routed
        // into onOptionsItemSelected by hand.
        item.actionView.setOnSafeClickListener { onOptionsItemSelected(item) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The menu starts hidden; updateMenuVisibility and updateEmptyState turn it on later.
        setHasOptionsMenu(false)
        arguments?.let {
            pinsSubtitle = it.getString(PINS_SUBTITLE_ARG, "")
        }
        binding = PinsBinding.inflate(inflater, container, false)
        return requireNotNull(binding).root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, any requireNotNull(binding) call throws until the view is inflated again.
        binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Showing a hidden fragment does not call onResume, so the same refresh and title update
        // are repeated here.
        if (!hidden) {
            updateTitle()
            pinsViewModel.refresh()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.guests_menu_item_add -> {
                if (pinsViewModel.isReady) {
                    val dialog = ScreenSequenceDialogFragment.newInstance(ScreenSequenceDialogFragment.SupportedSequence.PinsEntry) { dialog, resultCode ->
                        onAddFlowResult(dialog, resultCode)
                    }
                    dialog.show(childFragmentManager, "edit_pin_flow_tag")
                } else {
                    // With no device name found, nothing starts, but the item still counts as
                    // handled.
                    pinsViewModel.findPinDeviceName()?.let {
                        SetupDeviceActivity.start(requireActivity(), pinsViewModel.hasGatewayVkp(), it)
                    }
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        updateTitle()
        pinsViewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered against viewLifecycleOwner, so they only deliver while this
        // binding exists.
        requireNotNull(binding).pinsRecyclerView.adapter = adapter
        setupRefreshListener()
        observeViewModel()
    }
    fun setupRefreshListener() {
        requireNotNull(binding).swipeRefreshLayout.setOnRefreshListener {
            pinsViewModel.refresh()
        }
    }

    private fun updateRefreshing(isRefreshing: Boolean) {
        requireNotNull(binding).swipeRefreshLayout.isRefreshing = isRefreshing
    }

    private fun updateMenuVisibility(activeAccounts: PinsViewModel.ActiveUserAccountList) {
        // Example: no co-owners and the alpha flag off gives false, which hides the menu even if
        // updateEmptyState turned it on.
        setHasOptionsMenu(activeAccounts.coOwners.isNotEmpty() || features.isVkpAlpha2Enabled())
    }

    /**
     * Reloads the pins and the title once the flow dialog is dismissed.
     */
    override fun invoke(dialog: ScreenSequenceDialogFragment, resultCode: Int) {
        pinsViewModel.refresh()
        updateTitle()
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen = AnalyticsEvents.AnalyticsScreen.PINS_SCREEN

    private fun onAddFlowResult(dialog: ScreenSequenceDialogFragment, resultCode: Int) {
        // Result code 9: the flow finished and a confirmation toast is shown
        if (resultCode == 9) {
            // The toast is shown before the refresh, so it appears whether or not the reload
            // succeeds.
            fragmentActivity.messageHelper.showContextToastRes(requireContext(), R.string.new_pin_message)
        }
        pinsViewModel.refresh()
        updateTitle()
    }

    private fun showEditPinFlow(info: PinInfo) {
        val sequence = ScreenSequenceDialogFragment.newInstance(ScreenSequenceDialogFragment.SupportedSequence.PinSetupEntry(info)) { dialog, resultCode ->
            onEditFlowResult(dialog, resultCode)
        }
        // Uses the same fragment tag as the add flow.
        sequence.show(childFragmentManager, "edit_pin_flow_tag")
    }

    private fun onEditFlowResult(dialog: ScreenSequenceDialogFragment, resultCode: Int) {
        // Result codes reported by the edit flow: 9 for saved changes, 12 for a deleted pin
        when (resultCode) {
            9 -> {
                fragmentActivity.messageHelper.showContextToastRes(requireContext(), R.string.changes_saved)
            }
            12 -> {
                fragmentActivity.messageHelper.showContextToastRes(requireContext(), R.string.pin_deleted)
            }
        }
        // Refreshes for every result code, including ones that show no toast.
        pinsViewModel.refresh()
        updateTitle()
    }

    private fun updateTitle() {
        setTitleResource(R.string.pins)
        // Reapplied on each call because the title and subtitle are set on the host, not kept in
        // this view.
        setSubtitle(pinsSubtitle)
    }

    private fun observeViewModel() {
        pinsViewModel.emptyState.observe(viewLifecycleOwner, this::updateEmptyState)
        pinsViewModel.pinsData.observe(viewLifecycleOwner, this::updatePins)
        pinsViewModel.loading.observe(viewLifecycleOwner, this::updateRefreshing)
        pinsViewModel.activeAccounts.observe(viewLifecycleOwner, this::updateMenuVisibility)
    }

    private fun updateEmptyState(isEmpty: Boolean) {
        requireNotNull(binding).noPinsLlEmptyStateContainer.setVisibleIfTrue(isEmpty)
        requireNotNull(binding).pinsRecyclerView.setVisibleIfTrue(!isEmpty)
        // Only turns the menu on; hiding it again is left to updateMenuVisibility.
        if (isEmpty) {
            setHasOptionsMenu(true)
        }
    }
}
