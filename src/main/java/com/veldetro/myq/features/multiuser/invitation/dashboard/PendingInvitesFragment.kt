package com.veldetro.myq.features.multiuser.invitation.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.account.UserAccountActivity
import com.veldetro.myq.veldetro.databinding.PendingInviteBinding
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.data.model.Invitation

/**
 * The home screen's dashboard of received invitations (shown by MultiUserBaseFragment while the
 * user has no devices): accept or decline goes to the invitation details, dismiss hides one.
 */
class PendingInvitesFragment : Fragment() {

    private var binding: PendingInviteBinding? = null

    // Shared with the home screen, so its dismissed list and refreshes carry over.
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(PendingInvitesViewModel::class.java) }

    private val adapter by lazy {
        PendingInvitesAdapter(requireContext(), ::openInvitation, ::openInvitation, viewModel::dismissInviteAndRefresh)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        PendingInviteBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            recyclerDeviceCategories.adapter = adapter
            textInviteTitle.setText(R.string.Invitations)
            buttonPendingInvite.setOnClickListener { openUserAccount("invitations", null) }
        }
        viewModel.pendingInvites.observe(viewLifecycleOwner) { invites ->
            adapter.submitList(invites)
            binding?.placeProgressBar?.setVisibleIfTrue(false)
        }
        viewModel.fetchAccountsAndRefresh()
    }

    override fun onStart() {
        super.onStart()
        viewModel.startListening()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stopListening()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    // Accepting and declining both happen on the invitation's details screen.
    private fun openInvitation(invite: Invitation) = openUserAccount("invitation_details", invite.id)

    private fun openUserAccount(fragmentTag: String, invitationId: String?) {
        val intent = Intent(requireContext(), UserAccountActivity::class.java)
            .putExtra("requested_fragment", fragmentTag)
            .putExtra("invitation_id", invitationId)
        startActivity(intent)
    }
}
