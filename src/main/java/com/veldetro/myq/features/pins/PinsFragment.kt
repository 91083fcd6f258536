/*
 * Lists account users from the activity-scoped PinsViewModel in a recycler view, and tapping one
 * pushes a PIN setup screen onto the sequence host. The fragment uses two view models: viewModel
 * comes from the sequence host and supplies pin info, while viewModel2 supplies the list. The
 * binding exists only between onCreateView and onDestroyView. onViewCreated wires the list inside
 * that window, and onResume sets the toolbar back button to close the screen.
 */
package com.veldetro.myq.features.pins

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.veldetro.myq.adapter.GuestListAdapter2
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.veldetro.databinding.NewUserPinFragmentBinding
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel
import com.veldetro.myq.features.setup.pin.PinSetupFragment
import com.veldetro.myq.view.BottomSheetToolbar
import com.veldetro.myq.view.setVisibleOrGone
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags

/**
 * Lists the active co-owner accounts; picking one opens the quick pass PIN setup for it.
 */
class PinsFragment(
    private val features: FeatureFlags = MyQTools.features
) : BaseHeaderSequenceFragment<GuestDetailsViewModel>(), ScreenSequenceDialogFragment.ExitConfirmable {
    /**
     * The sequence dialog asks for this when the user tries to leave, and this screen always
     * supplies the edit-PIN prompt.
     */
    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt {
        return ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.EditPinExitPrompt()
    }

    companion object {
        fun create() = PinsFragment()
    }

    private var _binding: NewUserPinFragmentBinding? = null

    /**
     * Throws IllegalArgumentException if read before onCreateView or after onDestroyView, because
     * _binding is null at those times.
     */
    private val binding: NewUserPinFragmentBinding
        get() = requireNotNull(_binding)

    private var baseActivity: MyQBaseFragmentActivity? = null
    /**
     * The adapter is created lazily, so sequenceHost and viewModel are first read on first use
     * rather than at construction. Each tap pushes a device-settings PIN setup that does not
     * upgrade a co-owner.
     */
    private val adapter: GuestListAdapter2 by lazy { GuestListAdapter2 { accountUser ->
        sequenceHost.pushFragment(PinSetupFragment.create(
            upgradeCoOwner = false,
            isDeviceSettingsFlow = true,
            pinInfo = viewModel.createPinInfo(accountUser)
        ))
    } }

    override val viewModel: GuestDetailsViewModel by lazy { sequenceHost.inviteGuestViewModel }

    /**
     * Scoped to the activity, so the list outlives this fragment's view and is shared with other
     * fragments of that activity.
     */
    private val viewModel2: PinsViewModel by activityViewModels()

    private fun setupRecyclerView() {
        binding.pinsRecyclerView.adapter = adapter
        binding.pinsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
    }

    private fun observeActiveCoOwners() {
        // Observing with viewLifecycleOwner stops updates after onDestroyView, when binding would
        // throw. An empty list hides the selection layout and the divider, and the quick pass
        // layout depends only on the feature flag.
        viewModel2.pinListItems.observe(viewLifecycleOwner) { activeCoOwnerAccountList ->
            binding.userSelectionLayout.run { setVisibleOrGone(activeCoOwnerAccountList.isNotEmpty()) }
            binding.rowDivider.run { setVisibleOrGone(activeCoOwnerAccountList.isNotEmpty()) }
            binding.quickPassLayout.run { setVisibleOrGone(features.isVkpAlpha2Enabled()) }

            adapter.submitList(activeCoOwnerAccountList)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a MyQBaseFragmentActivity host is accepted here, and any other activity makes this
        // cast throw.
        baseActivity = activity as MyQBaseFragmentActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = NewUserPinFragmentBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        sequenceHost.run {
            // Runs on every resume and replaces any earlier back handler with one that closes one
            // screen.
            updateToolbar(forceBack = true)
            requireView().findViewById<BottomSheetToolbar>(ViewIds.toolbar).run {
                onBackButtonClicked = { sequenceHost.closeScreen(1) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is attached before observing so that the first emitted list has a recycler
        // to fill.
        setupRecyclerView()
        observeActiveCoOwners()
    }
}
