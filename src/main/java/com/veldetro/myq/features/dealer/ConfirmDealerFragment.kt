/*
 * Shows a dealer picked earlier in the find-dealer sequence and saves it through the host's shared
 * FindDealerViewModel. The flow type and dealer come from the fragment arguments and are pushed
 * into the view model in setupViewModel, and the dealer is then drawn on the sticker view. A save
 * click logs analytics, may ask for confirmation in the REPLACE flow, and then calls
 * saveSelectedDealer. From then on the view model drives the screen: inProgress toggles the
 * spinner and save button, navigationEvent closes the screen or shows a success dialog, and
 * messageEvent shows toasts. The pending flag starts true, turns false after a successful save,
 * and is passed to the exit prompt.
 */
package com.veldetro.myq.features.dealer

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.dialog.SuccessDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.ViewUtils
import com.veldetro.myq.view.setVisibleIfTrue
import kotlinx.android.synthetic.main.fragment_confirm_selected_dealer.*
import myq.sdk.ApiRegistry
import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.DEALER_ADDED_SUCCESS
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.DEALER_FLOW_REPLACE_DEALER_ALERT
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.PRESS_SAVE_DEALER
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.SAVE_DEALER
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.ADD_A_NEW_DEALER
import myq.sdk.external.api.AnalyticsApi

class ConfirmDealerFragment : BaseHeaderSequenceFragment<FindDealerViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    /**
     * The prompt is built from the current value of pending on each call, so it differs before and
     * after a successful save.
     */
    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt = ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.FindDealerExitPrompt(pending)

    override val analyticsScreen: AnalyticsScreen
        get() = if (viewModel.flowType == FindDealerViewModel.FlowType.ADD) SAVE_DEALER else super.analyticsScreen

    override fun setupViewModel() {
        arguments?.let {
            // Both keys must be present, as written by newInstance; a missing value makes the
            // non-null cast throw.
            val flowType = it.getSerializable("key_confirm_dealer_flow_type") as FindDealerViewModel.FlowType
            val selectedDealer = it["key_confirm_dealer_selected_dealer"] as DealerRecord
            viewModel.setFlowType(flowType, selectedDealer)
        }
        // The step is set even when there are no arguments.
        viewModel.step = FindDealerViewModel.Step.SAVE_YOUR_DEALER
    }

    /**
     * These lazies delay the activity cast and the sequenceHost lookup until first use, when the
     * fragment is attached.
     */
    private val activityLazy = lazy { activity as MyQBaseFragmentActivity }
    private val baseActivity by activityLazy
    private val viewModelLazy = lazy { (this.sequenceHost).findDealerViewModel }
    override val viewModel by viewModelLazy
    /**
     * Stays true until onSaveSuccess receives true; nothing sets it back.
     */
    private var pending: Boolean = true
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirm_selected_dealer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
    }

    private fun observeViewModel() {
        with(viewModel) {
            // While inProgress is true, the save button is disabled, which blocks a second save.
            inProgress.observe(viewLifecycleOwner) { onLoadingChanged(it) }
            // navigationEvent carries a Boolean, and only true has any effect in onSaveSuccess.
            navigationEvent.observe(viewLifecycleOwner) { onSaveSuccess(it) }
            messageEvent.observe(viewLifecycleOwner) { onErrorMessage(it) }
        }
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        view_dealer_save.isEnabled = !isLoading
        fragment_confirm_select_dealer_spinner.setVisibleIfTrue(isLoading)
    }

    private fun onSaveSuccess(isSuccess: Boolean) {
        if (isSuccess) {
            pending = false

            // In the FIND flow, or when the dialogs are skipped, the screen closes at once without
            // a success dialog. Otherwise it closes when the dialog is dismissed.
            if (viewModel.flowType == FindDealerViewModel.FlowType.FIND || viewModel.skipDialogs) {
                sequenceHost.closeScreen(7)
            } else {
                val str =
                    if (viewModel.flowType == FindDealerViewModel.FlowType.REPLACE)
                        R.string.find_dealer_dealer_replaced
                    else
                        R.string.find_dealer_dealer_added

                // Closing is left to the dialog's onDismiss, so the screen stays open while the
                // success message is shown.
                val fragment = SuccessDialogFragment(str, onDismiss = { sequenceHost.closeScreen(7) })
                fragment.show(baseActivity.supportFragmentManager, "dealer_added")
            }
            // Success analytics run only when currentDealer is non-null, and after the screen
            // close or dialog has already been requested. REPLACE records an update and any other
            // flow records an add.
            viewModel.currentDealer?.let {
                analytics.logSimpleEvent(ADD_A_NEW_DEALER, DEALER_ADDED_SUCCESS)
                if (viewModel.flowType == FindDealerViewModel.FlowType.REPLACE)
                    ApiRegistry.trackerApi.dealerTracker.trackDealerUpdated(it)
                else
                    analytics.dealerTracker.trackDealerAdded(it)
            }
        }

    }

    private fun onErrorMessage(message: String) {
        // Empty messages are ignored, so the view model can post an empty string without a toast
        // appearing.
        if (message.isNotEmpty())
            baseActivity.messageHelper.showToast(message)
    }

    private fun setupViews() {
        // The hint text comes from the view model, so it depends on the flow set in
        // setupViewModel.
        tv_dealer_info.setText(viewModel.zipConnectionHintRes)
        ViewUtils.hideKeyboard(baseActivity, view)
        viewModel.currentDealer?.let {
            view_dealer_sticker.bindDealer(it)
        }

        view_dealer_save.setOnClickListener { onSaveClicked(it) }
    }

    companion object {
        /**
         * The bundle keys must stay identical to those read in setupViewModel.
         */
        fun newInstance(flowType: FindDealerViewModel.FlowType, selectedDealer: DealerRecord): ConfirmDealerFragment {
            val fragment = ConfirmDealerFragment()
            fragment.arguments = bundleOf(
                "key_confirm_dealer_flow_type" to flowType,
                "key_confirm_dealer_selected_dealer" to selectedDealer
            )
            return fragment
        }
    }

    /**
     * In REPLACE without skipDialogs, saving waits for the confirm dialog. The return stops an
     * unconfirmed save. REPLACE with skipDialogs saves straight away and skips saveDealer
     * tracking.
     */
    private fun onSaveClicked(view: View) {
        // The press is logged on every click, including REPLACE clicks whose dialog is later
        // cancelled.
        analytics.logSimpleEvent(ADD_A_NEW_DEALER, PRESS_SAVE_DEALER)
        if (viewModel.flowType == FindDealerViewModel.FlowType.REPLACE) {
            if (!viewModel.skipDialogs) {
                analytics.logStartEvent(ADD_A_NEW_DEALER, DEALER_FLOW_REPLACE_DEALER_ALERT)
                baseActivity.messageHelper.showTextDialog(
                    getString(R.string.replace_dealer_confirm_title),
                    getString(R.string.replace_dealer_confirm_message),
                    getString(R.string.Cancel),
                    getString(R.string.Replace),
                    ::onReplaceCancelled, ::onReplaceConfirmed
                )
                return
            }
        } else {
            // In non-REPLACE flows, a viewed event is tracked before saving, only when a current
            // dealer exists.
            viewModel.currentDealer?.let {
                ApiRegistry.trackerApi.dealerTracker.trackDealerViewed(it)
            }
        }
        viewModel.saveSelectedDealer()
    }

    // Cancelling only dismisses the dialog.
    private fun onReplaceCancelled(di: DialogInterface, which: Int) {

    }

    /**
     * The dialog and button index are ignored, and any confirmation triggers the save.
     */
    private fun onReplaceConfirmed(di: DialogInterface, which: Int) {
        viewModel.saveSelectedDealer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
