/*
 * Shows the user's pending invitations in a pull-to-refresh list, backed by an
 * AccountListViewModel whose accounts stream carries InvitationItem lists. onViewCreated builds
 * the adapter, obtains the view model and wires the list. It then subscribes to four LiveData
 * streams that drive the list contents, list visibility, refresh spinner and placeholder.
 * Reloading always goes through viewModel.start(): on every resume, on a swipe refresh, and
 * whenever an invitation details dialog opened from the list is dismissed. Observers are tied to
 * the view lifecycle, so the requireView lookups in their handlers run only while the view exists.
 */
package com.veldetro.myq.features.account

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.InvitationAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class InvitationsFragment : BaseHeaderFragment() {

    private lateinit var adapter: InvitationAdapter
    private lateinit var viewModel: AccountListViewModel
    private lateinit var hostActivity: MyQBaseFragmentActivity

    override fun getAnalyticsScreen(): AnalyticsScreen = AnalyticsScreen.MYQ_GUESTS_INVITATIONS_LIST

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        setContentLayout(R.layout.fragment_invitations)
        // The host must be a MyQBaseFragmentActivity; any other host throws ClassCastException
        // here.
        hostActivity = activity as MyQBaseFragmentActivity
        hostActivity.setTitle(R.string.Invitations)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click lambda reads viewModel only when a row is tapped, and by then it has been
        // assigned below. A tap opens the details dialog for that invitation id and reloads the
        // list once the dialog is dismissed.
        adapter = InvitationAdapter(context, { _, invitationId ->
            val fragment = InvitationDetailsFragment.newInstance(invitationId)
            fragment.show(childFragmentManager, null)
            fragment.setDismissListener(DialogInterface.OnDismissListener {
                viewModel.start()
            })
        }, emptyList())

        // Scoped to this fragment, so the view model and its data survive configuration changes;
        // the factory supplies the account and profile APIs.
        viewModel = ViewModelProviders.of(
            this,
            AccountViewModelFactory(
                ApiRegistry.accountApiAlias,
                ApiRegistry.profileApiAlias,
                ApiRegistry.accountApi)).get(AccountListViewModel::class.java)

        // This must follow adapter creation, because setupRecyclerView attaches the lateinit
        // adapter. Observing comes last because the handlers use both the adapter and viewModel.
        setupRecyclerView()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen, including the first display.
        viewModel.start()
    }

    private fun observeViewModel() {
        viewModel.accounts.observe(viewLifecycleOwner) { invitations ->
            onInvitationsChanged(invitations)
        }
        viewModel.hasAccounts.observe(viewLifecycleOwner) { hasInvitations ->
            updateListVisibility(hasInvitations)
        }
        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            updateLoadingState(isLoading)
        }
        viewModel.noAccounts.observe(viewLifecycleOwner) { noInvitations ->
            updatePlaceholderVisibility(noInvitations)
        }
    }

    private fun onInvitationsChanged(invitations: List<InvitationItem>){
        adapter.invitations = invitations
        // The adapter's list is replaced wholesale, and every row is rebound rather than diffed.
        adapter.notifyDataSetChanged()
    }

    private fun updateListVisibility(hasInvitations: Boolean) {
        // When hasInvitations is true, both the RecyclerView and the description text are shown.
        val invitationsList = requireView().findViewById<RecyclerView>(ViewIds.invitations_recycler_invite_list)
        invitationsList.setVisibleIfTrue(hasInvitations)

        val noInvitationsTextView = requireView().findViewById<TextView>(ViewIds.invitations_txt_description)
        // updatePlaceholderVisibility also sets this description text, from noInvitations, so its
        // final visibility follows whichever of the two streams emitted last.
        noInvitationsTextView.setVisibleIfTrue(hasInvitations)
    }

    private fun updateLoadingState(isLoading: Boolean) {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.invitations_swipe_refresh)
        // Mirrors loading into the spinner, which also stops the animation a user started by
        // swiping.
        swipeRefreshLayout.isRefreshing = isLoading
    }

    /**
     * Shows the placeholder when there are no invitations and the description text otherwise.
     */
    private fun updatePlaceholderVisibility(noInvitations: Boolean) {
        val invitationsList = requireView().findViewById<ConstraintLayout>(ViewIds.invitations_cl_placeholder)
        invitationsList.setVisibleIfTrue(noInvitations)

        val noInvitationsTextView = requireView().findViewById<TextView>(ViewIds.invitations_txt_description)
        noInvitationsTextView.setVisibleIfTrue(!noInvitations)
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(ViewIds.invitations_recycler_invite_list).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.invitations_recycler_invite_list).adapter = adapter

        // A swipe reloads through the same start() call used on resume.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.invitations_swipe_refresh).setOnRefreshListener {
            refreshInvitations()
        }
    }

    private fun refreshInvitations() {
        viewModel.start()
    }
}
