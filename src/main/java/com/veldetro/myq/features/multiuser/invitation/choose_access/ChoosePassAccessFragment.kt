/*
 * Lets the user pick one of three guest pass types and acts on that pick through the invite view
 * model shared by the sequence. Each option row gets its own icon, texts and accent colour. A tap
 * stores the matching accessPeriodType in the model and calls submitStep. The fragment does not
 * navigate on the tap itself: it watches the model's dialog state, and only when a SuccessDialog
 * arrives does it read accessPeriodType back and choose what happens next. A one-time pass leads
 * to GuestAccessPeriodFragment, which reads the same view model from the sequence host.
 */
package com.veldetro.myq.features.multiuser.invitation.choose_access

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel
import kotlinx.android.synthetic.main.fragment_guest_choose_pass_access.*

class ChoosePassAccessFragment : BaseHeaderSequenceFragment<GuestDetailsViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    companion object Factory {
        fun create(): ChoosePassAccessFragment {
            return ChoosePassAccessFragment()
        }
    }

    // Taken from the sequence host rather than built here, so every screen of the invite sequence
    // reads and writes the same model; lazy defers the lookup until first access.
    override val viewModel by lazy { sequenceHost.inviteGuestViewModel }

    // Runs only from onSelectionChanged, so it acts on whatever type the last tap stored; a null
    // type means no row was tapped and nothing happens.
    private fun handleSelectedAccess() {
        when (viewModel.accessPeriodType) {
            GuestDetailsViewModel.AccessPeriod.ONE_TIME -> {
                // Stacks the date and time range screen on top of this one in the sequence.
                sequenceHost.pushFragment(GuestAccessPeriodFragment.create())
            }
            GuestDetailsViewModel.AccessPeriod.TEMPORARY -> {
                Toast.makeText(requireContext(), "this is temporary", Toast.LENGTH_SHORT).show()
            }
            GuestDetailsViewModel.AccessPeriod.RECURRING -> {
                Toast.makeText(requireContext(), "this is recurring", Toast.LENGTH_SHORT).show()
            }
            null -> { /* nothing selected yet */ }
        }
    }

    private fun observeSelection() {
        // Bound to viewLifecycleOwner, so the subscription ends when the view is destroyed and is
        // made again on each onViewCreated.
        viewModel.getDialogState().observe(viewLifecycleOwner) {
            onSelectionChanged(it)
        }
    }

    private fun onSelectionChanged(state: GuestDetailsViewModel.DialogState?) {
        // Every state other than SuccessDialog, null included, is ignored.
        when (state) {
            is GuestDetailsViewModel.DialogState.SuccessDialog -> {
                handleSelectedAccess()
            }
            else -> {}
        }
    }

    // All three rows carry children with the same ids, so each findViewById runs inside its own
    // row's apply block and searches only that row; a lookup on the whole fragment view would hit
    // only one of the matching children.
    private fun setupAccessOptions() {
        val context = requireContext()

        multi_user_pass_type_one_time.apply {
            findViewById<ImageView>(R.id.multi_user_pass_type_icon)
                .setImageDrawable(context.getDrawable(R.drawable.guest_choose_access_one_time_icon))
            findViewById<TextView>(R.id.multi_user_pass_type_title)
                .text = context.getText(R.string.guest_choose_access_one_time)
            findViewById<TextView>(R.id.multi_user_pass_type_description)
                .text = context.getText(R.string.guest_choose_access_one_time_description)
            findViewById<TextView>(R.id.multi_user_pass_type_sub_description)
                .text = context.getText(R.string.guest_choose_access_one_time_sub_description)
            // Each row gives its sub-description a different colour: myq_blue here, green_dark for
            // temporary and vivid_dark for recurring.
            findViewById<TextView>(R.id.multi_user_pass_type_sub_description)
                .setTextColor(ContextCompat.getColor(context, R.color.myq_blue))

            setOnClickListener {
                onOneTimeClicked(it)
            }
        }

        multi_user_pass_type_temporary.apply {
            findViewById<ImageView>(R.id.multi_user_pass_type_icon)
                .setImageDrawable(context.getDrawable(R.drawable.guest_choose_access_temporary_icon))
            findViewById<TextView>(R.id.multi_user_pass_type_title)
                .text = context.getText(R.string.guest_choose_access_temporary)
            findViewById<TextView>(R.id.multi_user_pass_type_description)
                .text = context.getText(R.string.guest_choose_access_temporary_description)
            findViewById<TextView>(R.id.multi_user_pass_type_sub_description)
                .text = context.getText(R.string.guest_choose_access_temporary_sub_description)
            findViewById<TextView>(R.id.multi_user_pass_type_sub_description)
                .setTextColor(ContextCompat.getColor(context, R.color.green_dark))

            setOnClickListener {
                onTemporaryClicked(it)
            }
        }

        multi_user_pass_type_recurring.apply {
            findViewById<ImageView>(R.id.multi_user_pass_type_icon)
                .setImageDrawable(context.getDrawable(R.drawable.guest_choose_access_recurring_icon))
            findViewById<TextView>(R.id.multi_user_pass_type_title)
                .text = context.getText(R.string.guest_choose_access_recurring)
            findViewById<TextView>(R.id.multi_user_pass_type_description)
                .text = context.getText(R.string.guest_choose_access_recurring_description)
            findViewById<TextView>(R.id.multi_user_pass_type_sub_description)
                .text = context.getText(R.string.guest_choose_access_recurring_sub_description)
            findViewById<TextView>(R.id.multi_user_pass_type_sub_description)
                .setTextColor(ContextCompat.getColor(context, R.color.vivid_dark))

            setOnClickListener {
                onRecurringClicked(it)
            }
        }
    }

    private fun onOneTimeClicked(clicked: View) {
        // The type is stored before submitStep, so it is already in place when onSelectionChanged
        // later reads it on a SuccessDialog.
        viewModel.accessPeriodType = GuestDetailsViewModel.AccessPeriod.ONE_TIME
        viewModel.submitStep()
    }

    private fun onTemporaryClicked(clicked: View) {
        viewModel.accessPeriodType = GuestDetailsViewModel.AccessPeriod.TEMPORARY
        viewModel.submitStep()
    }

    private fun onRecurringClicked(clicked: View) {
        viewModel.accessPeriodType = GuestDetailsViewModel.AccessPeriod.RECURRING
        viewModel.submitStep()
    }

    // Supplies the invite-guest quit prompt as this screen's exit confirmation.
    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt {
        return ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.InviteGuestQuitPrompt()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_guest_choose_pass_access, container, false)
    }

    // The given string resource must take one format argument, which is filled with the guest's
    // first name from the model.
    override fun getSubtitleText(subtitleResId: Int): String {
        return getString(subtitleResId, viewModel.firstName)
    }

    override fun setupViewModel() {
        // Records in the shared model that the sequence is at the pass choice step.
        viewModel.step = GuestDetailsViewModel.Step.CHOOSE_PASS
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls need the created view: the rows are looked up in it and the observer is bound
        // to its lifecycle, so they run here rather than in onCreateView.
        setupAccessOptions()
        observeSelection()
    }
}
