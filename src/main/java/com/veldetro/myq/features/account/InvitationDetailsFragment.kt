/*
 * Shows one invitation in a bottom sheet and lets the user accept or decline it. newInstance
 * stores the invitation id in the arguments, and onViewCreated reads it back to build an
 * InvitationViewModel through InvitationViewModelFactory. Only after that does it wire the
 * buttons, observers and texts, because all three use the view model. Button handlers log
 * analytics and ask the view model to act. The view model's LiveData then drive navigation, the
 * loading indicator and the error dialogs. View lookups go through viewCache, which onDestroyView
 * empties.
 */
package com.veldetro.myq.features.account

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.view.BottomSheetToolbar
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.utils.applyBottomSheetHeight
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.common.misc.logException
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.ACCEPT_INVITATION
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.CONFIRM_DECLINE_INVITATION
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.DECLINE_INVITATION
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.MYQ_GUESTS_INVITATION_DETAILS
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.invitation.model.InvitationStatus
import myq.sdk.internal.api.tracker.kochava.KochavaTracker

/**
 * Displays details of an invitation and allows the user to accept or decline it.
 * */
class InvitationDetailsFragment : BottomSheetDialogFragment() {

    /**
     * Called from onDismiss after the sheet closes; stays null unless setDismissListener is used.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Assigned in onCreateView by casting the host activity, and used for dialogs, the loading
     * indicator and the device screen.
     */
    private lateinit var activity: MyQBaseFragmentActivity

    /**
     * Set only in onViewCreated when an invitation id is present; any use before that throws
     * because it is lateinit.
     */
    private lateinit var viewModel: InvitationViewModel

    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    /**
     * Requires the view to exist: each lookup is asserted non-null with !!, so a missing view id
     * throws here.
     */
    private fun setupButtons() {
        findViewCached<BottomSheetToolbar>(ViewIds.invitation_details_toolbar)!!.onCloseButtonClicked = {
            closeFragment()
        }

        findViewCached<MaterialButton>(ViewIds.invitation_details_btn_accept)!!.setOnSafeClickListener {
            onAcceptClicked()
        }

        findViewCached<MaterialButton>(ViewIds.invitation_details_btn_decline)!!.setOnSafeClickListener {
            onDeclineClicked()
        }
    }

    /**
     * Analytics and the tracker event are recorded before the view model is asked to accept, so
     * they are logged even if acceptance later fails.
     */
    private fun onAcceptClicked() {
        with(analytics) {
            logSimpleEvent(MYQ_GUESTS, ACCEPT_INVITATION)
            kochavaTracker.trackScreen(KochavaTracker.EventName.GUEST_INVITE_ACCEPTED.value)
        }
        viewModel.acceptSelectedInvitation()
    }

    /**
     * Only opens a confirmation dialog; the invitation is denied later, in
     * onConfirmDeclineClicked, which is passed as the dialog's last callback.
     */
    private fun onDeclineClicked() {
        analytics.logSimpleEvent(MYQ_GUESTS, DECLINE_INVITATION)
        activity.messageHelper.showTextDialog(
            getString(R.string.decline_access_dialog_title),
            getString(R.string.invitation_dialog_message, getAccountName()),
            getString(R.string.Cancel),
            getString(R.string.Decline),
            null,
            { dialogInterface, i -> onConfirmDeclineClicked(dialogInterface, i) }
        )
    }

    /**
     * The dialog arguments are unused; confirming logs the event and then asks the view model to
     * deny.
     */
    private fun onConfirmDeclineClicked(dialogInterface: DialogInterface, i: Int) {
        analytics.logSimpleEvent(MYQ_GUESTS, CONFIRM_DECLINE_INVITATION)
        viewModel.denySelectedInvitation()
    }

    private fun showProgress(show: Boolean) {
        if (show) {
            activity.messageHelper.setLoadingVisible(true)
        } else {
            activity.messageHelper.setLoadingVisible(false)
        }
    }

    /**
     * Each resource string is used as a format pattern and filled with the account name from
     * getAccountName.
     */
    private fun bindTexts() {

        findViewCached<TextView>(ViewIds.invitation_details_headline)!!.text =
            getString(R.string.invitation_details_headline).format(getAccountName())

        findViewCached<TextView>(ViewIds.invitation_details_body)!!.text =
            getString(R.string.invitation_details_body).format(getAccountName())
    }

    /**
     * Finishing the activity closes a sheet hosted directly by an activity; a nested sheet is only
     * dismissed.
     */
    private fun closeFragment() {
        // the fragment is not nested in another fragment
        if (parentFragment == null) {
            requireActivity().finish()
        } else {
            dismiss()
        }
    }

    private fun getAccountName(): String {
        // Shows selectedAccountName when set, otherwise the generic account label.
        return viewModel.selectedAccountName ?: getString(R.string.myq_user_account)
    }

    /**
     * Two status codes count as an out-of-date invitation. For example, "404.401" shows a dialog
     * whose dismissal closes this sheet. Any other code shows the plain error message and leaves
     * the sheet open.
     */
    private fun showInviteError(message: String, statusCode: String) {
        when (statusCode) {
            "404.401", "error_invitation_has_been_revoked_by_inviter" -> {
                DialogHelper.getInstance().showDialog(
                    requireActivity(),
                    getString(R.string.invite_out_of_date_message),
                    getString(R.string.invite_out_of_date_title),
                    { dialogInterface, i -> onOutOfDateDismissed(dialogInterface, i) },
                    null,
                    requireActivity().getString(R.string.OK),
                    null
                )
            }
            else -> {
                DialogHelper.getInstance().showErrorMessage(requireActivity(), message)
            }
        }
    }

    private fun onOutOfDateDismissed(dialogInterface: DialogInterface, i: Int) {
        closeFragment()
    }

    /**
     * All observers are bound to viewLifecycleOwner, so they stop with the view rather than with
     * the fragment.
     */
    private fun observeViewModel() {
        with(viewModel) {
            // A successful accept switches to the device screen, and a completed deny closes the
            // sheet.
            accepted.observe(viewLifecycleOwner) { onAccountSwitched(it) }
            denied.observe(viewLifecycleOwner) { onNavigateBack(it) }
            // Accept and deny errors go through the same showInviteError logic.
            getAcceptError().observe(viewLifecycleOwner) { onInvitationError(it) }
            getDenyError().observe(viewLifecycleOwner) { onInvitationFailure(it) }
            loading.observe(viewLifecycleOwner) { onProgressVisibilityChanged(it) }
            // A removal event only logs an exception; nothing changes on screen.
            removed.observe(viewLifecycleOwner) { reportOwnerSwitchFailure(it) }
        }
    }

    private fun onInvitationError(status: InvitationStatus) =
        showInviteError(status.message, status.code)

    private fun onInvitationFailure(status: InvitationStatus) =
        showInviteError(status.message, status.code)

    private fun onAccountSwitched(void: Void?) {
        activity.showDeviceScreen()
    }

    private fun onNavigateBack(void: Void?) = closeFragment()

    private fun onProgressVisibilityChanged(visible: Boolean) = showProgress(visible)

    private fun reportOwnerSwitchFailure(void: Void?) =
        logException(Exception("Couldn't switch to owner's account"))

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Applied once the activity exists, so the sheet's height is set after the dialog is
        // created.
        applyBottomSheetHeight()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = LayoutInflater
        .from(context)
        .inflate(R.layout.fragment_invitation_details, container, false)
        .also {
            // Throws ClassCastException if the host is not a MyQBaseFragmentActivity.
            activity = getActivity() as MyQBaseFragmentActivity
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed view, so without clearing, a recreated view
        // would get stale, detached views from findViewCached.
        clearViews()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        dismissListener?.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not just the first display.
        analytics.logScreenView(
            requireActivity(),
            MYQ_GUESTS_INVITATION_DETAILS.value,
            this::class.java.simpleName
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val id = arguments?.getString(EXTRA_INVITATION_ID_TAG)

        // When the id is missing, the exception is logged and the sheet dismissed before viewModel
        // is set, so no buttons or observers are wired.
        id?.let {
            // The view model is scoped to this fragment, so the provider returns the same instance
            // while the fragment lives, and the factory is only used the first time.
            viewModel = ViewModelProviders.of(
                this,
                InvitationViewModelFactory(
                    id,
                    ApiRegistry.invitationApi,
                    ApiRegistry.accountApi,
                    ApiRegistry.trackerApi
                )
            ).get(InvitationViewModel::class.java)
            setupButtons()
            observeViewModel()
            bindTexts()
        } ?: run {
            logException(Exception("Invitation Id is null"))
            dismiss()
        }
    }

    companion object {

        private const val EXTRA_INVITATION_ID_TAG = "extra_invitation_id"

        @JvmStatic
        fun newInstance(invitationId: String): InvitationDetailsFragment {
            return InvitationDetailsFragment().apply {
                arguments = Bundle().apply {
                    this.putSerializable(EXTRA_INVITATION_ID_TAG, invitationId)
                }
            }
        }
    }

    /**
     * Maps view ids to views found in the current view hierarchy; it is filled lazily by
     * findViewCached.
     */
    val viewCache = mutableMapOf<Int, View>()

    fun clearViews() {
        viewCache.clear()
    }

    /**
     * Returns the cached view if present, otherwise searches the current view and caches a hit. It
     * returns null when there is no view or no match, and a null result is not cached, so the next
     * call searches again.
     */
    fun <T : View>findViewCached(id: Int): T? =
        viewCache[id] as? T ?: view?.findViewById<T>(id)?.apply {
            viewCache[id] = this
        }
}
