package com.veldetro.myq.features.multiuser.guest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.GuestListAdapter
import com.veldetro.myq.features.multiuser.invitation.GuestsSplashSheet
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.SupportedSequence
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utils.showDialogSafely
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools

/**
 * The users tab of the home screen (nav_guest): the home's co-owners and guests, the invite flow
 * and the guests' alert banner.
 */
class GuestUsersFragment : Fragment() {

    private val viewModel: GuestsViewModel by lazy {
        val factory = GuestsViewModelFactory(
            ApiRegistry.accountApi,
            ApiRegistry.guestApi,
            MyQTools.preferenceHelper,
            MyQTools.features
        )
        ViewModelProviders.of(this, factory).get(GuestsViewModel::class.java)
    }

    private val adapter by lazy { GuestListAdapter { _, guest -> openGuestDetails(guest) } }

    // Any result of a sequence may have changed the list, so it is loaded again.
    private val reloadListener = ScreenSequenceDialogFragment.DismissListener { _, _ -> viewModel.reloadGuests() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_guest_users, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(ViewIds.guest_users_recycler).adapter = adapter
        view.findViewById<View>(ViewIds.guest_users_fab_add).setOnSafeClickListener { openInvite() }
        view.findViewById<View>(ViewIds.guest_users_btn_setup_alerts).setOnSafeClickListener { viewModel.loadAlertState() }
        view.findViewById<View>(ViewIds.guest_users_img_close_alert).setOnClickListener {
            viewModel.hideAlertPrompt()
            view.findViewById<View>(ViewIds.guest_users_layout_alert_banner).setVisibleIfTrue(false)
        }
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // The splash sheet may only be offered on a requested refresh, which each visit of the tab is.
        viewModel.setNeedsRefresh(true)
        viewModel.reloadGuests()
    }

    private fun observeViewModel() = with(viewLifecycleOwner) {
        viewModel.getGuestsData().observe(this) { adapter.setGuests(it) }
        viewModel.getEmptyState().observe(this) { requireView().findViewById<View>(ViewIds.guest_users_txt_empty).setVisibleIfTrue(it) }
        viewModel.getLoading().observe(this) { requireView().findViewById<View>(ViewIds.guest_users_progress).setVisibleIfTrue(it) }
        viewModel.getNoAlerts().observe(this) { requireView().findViewById<View>(ViewIds.guest_users_layout_alert_banner).setVisibleIfTrue(it) }
        viewModel.getShowAlertPrompt().observe(this) { if (it) showSplash() }
        viewModel.getAlertState().observe(this) { state ->
            when (state) {
                is GuestsViewModel.AlertState.NoAlert -> showSequence(SupportedSequence.AlertsOverview)
                is GuestsViewModel.AlertState.AlertFound -> showSequence(SupportedSequence.AlertDetailEntry(state.alert))
            }
        }
    }

    private fun openInvite() = showSequence(SupportedSequence.InviterEntry)

    private fun openGuestDetails(guest: GuestUser) = showSequence(SupportedSequence.GuestDetailEntry(guest))

    private fun showSplash() {
        GuestsSplashSheet().apply { setListener(reloadListener) }.showDialogSafely(childFragmentManager, TAG_SPLASH)
    }

    private fun showSequence(sequence: SupportedSequence) {
        ScreenSequenceDialogFragment.newInstance(sequence, reloadListener).showDialogSafely(childFragmentManager, TAG_SEQUENCE)
    }

    private companion object {
        const val TAG_SPLASH = "guests_splash"
        const val TAG_SEQUENCE = "guests_sequence"
    }
}
