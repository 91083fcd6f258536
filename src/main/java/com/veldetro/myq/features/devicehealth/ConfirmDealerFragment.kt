/*
 * A step in a screen sequence that shows the dealer held by the shared diagnostics view model and
 * lets the user either continue or pick another dealer. onViewCreated first wires the buttons,
 * then subscribes to the loading, dealer and error LiveData, and only then asks the view model to
 * load the dealer. A dealer that arrives is bound into the sticker view, and its contact callbacks
 * report to analytics. Both Next and a dealer flow that ends with result code 7 push the same
 * review step onto the sequence host.
 */
package com.veldetro.myq.features.devicehealth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.dealer.FindDealerViewModel
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.DealerStickerView
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker

class ConfirmDealerFragment : BaseHeaderSequenceFragment<DiagnosticsViewModel>(), ScreenSequenceDialogFragment.ExitConfirmable {
    /**
     * Read from the registry when the fragment is constructed, and dealerTracker is taken from it
     * in the same pass, so both stay fixed for the fragment's life.
     */
    private val api: AnalyticsApi = ApiRegistry.trackerApi
    private val dealerTracker: DealerAnalyticsTracker = api.dealerTracker

    
    /**
     * Resolved from the sequence host on first access and then cached, so later reads return that
     * same instance even if the host's property changes.
     */
    override val viewModel: DiagnosticsViewModel by lazy { sequenceHost.healthReportViewModel }
    /**
     * The cast throws if the host activity is not a SessionActivity. Because the property is lazy,
     * that happens only on first use, in showError or showFindDealerDialog.
     */
    private val sessionActivity: SessionActivity by lazy { requireActivity() as SessionActivity }
    override fun getExitPrompt() = ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.HealthReportExitPrompt(true)
    override val analyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.CONFIRM_DEALER
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_confirm_dealer, container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        setupButtons()
        observeViewModel()
        // The observers are registered before the load is requested, so its loading flag, dealer
        // and error all reach the UI. LiveData would also replay the latest value to an observer
        // added later.
        viewModel.loadDealer()
    }
    
    override fun setupViewModel() {
        // Records CONFIRM_DEALER as the shared view model's current stage.
        viewModel.setStage(DiagnosticsViewModel.Stage.CONFIRM_DEALER)
    }
    
    private fun observeViewModel() {
        // Each observer is bound to viewLifecycleOwner, so it is dropped when the view is
        // destroyed and added again on the next onViewCreated, not stacked up.
        viewModel.isLoading.observe(viewLifecycleOwner) { isVisible -> updateProgress(isVisible) }
        viewModel.selectedDealer.observe(viewLifecycleOwner) { dealer -> showDealerSticker(dealer) }
        viewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage -> showError(errorMessage) }
    }
    
    private fun updateProgress(isVisible: Boolean) {
        // The spinner is looked up on each call instead of being kept in a field, so it always
        // acts on the current view. requireView throws if there is no view.
        requireView().findViewById<ProgressBar>(ViewIds.confirm_dealer_spinner).setVisibleIfTrue(isVisible)
    }
    
    private fun showDealerSticker(dealer: DealerRecord?) {
        // A null dealer is ignored. The sticker keeps whatever it last showed, and its visibility
        // stays as it was.
        dealer?.let {
            requireView().findViewById<DealerStickerView>(ViewIds.confirm_dealer_sticker).apply {
                bindDealer(it)
                
                // These callbacks capture this dealer record, and a later emission rebinds them
                // with the new one. Only the phone path also logs a simple
                // SCHEDULE_DEALER/CALL_DEALER event besides the tracker call.
                onCallPhone = {
                    api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SCHEDULE_DEALER, AnalyticsEvents.AnalyticsAction.CALL_DEALER)
                    dealerTracker.trackContactDealer(it, DealerAnalyticsTracker.ContactMethod.PHONE)
                }
                
                onSendEmail = {
                    dealerTracker.trackContactDealer(it, DealerAnalyticsTracker.ContactMethod.EMAIL)
                }
                
                onOpenMap = {
                    dealerTracker.trackContactDealer(it, DealerAnalyticsTracker.ContactMethod.ADDRESS)
                }
                
                // The sticker is made visible only here, after a non-null dealer has been bound.
                setVisibleIfTrue(true)
            }
        }
    }
    
    private fun showError(message: String) {
        // An empty message shows no toast.
        if (message.isNotEmpty()) {
            sessionActivity.messageHelper.showToast(message)
        }
    }
    
    /**
     * Sticker actions are enabled before any dealer is bound. After that, both buttons are wired
     * through setOnSafeClickListener.
     */
    private fun setupButtons() {
        // Set initial state
        requireView().findViewById<DealerStickerView>(ViewIds.confirm_dealer_sticker).actionsAvailable = true
        
        // Next button
        requireView().findViewById<MaterialButton>(ViewIds.confirm_dealer_next_btn).setOnSafeClickListener {
            // Next pushes the review step whatever the dealer state is at that moment.
            onNextClicked()
        }
        
        // Choose different dealer
        requireView().findViewById<MaterialButton>(ViewIds.confirm_dealer_choose_dealer_btn).setOnSafeClickListener {
            onChooseDifferentDealer()
        }
    }
    
    private fun onNextClicked() {
        // Each call pushes a new ReviewYourInfoFragment. onDealerSelected makes the same push.
        sequenceHost.pushFragment(ReviewYourInfoFragment())
    }
    
    private fun onChooseDifferentDealer() {
        api.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MYQ_DIAGNOSTICS,
            AnalyticsEvents.AnalyticsAction.PRESS_CHOOSE_DIFFERENT_DEALER_BUTTON
        )
        // The button press is logged before the dialog opens.
        showFindDealerDialog()
    }
    
    private fun showFindDealerDialog() {
        // Opens the dealer flow as a dialog on the activity's fragment manager under the tag
        // "find_dealer", with flow type REPLACE. The lambda is handed the dialog and a result code
        // when that flow reports back.
        ScreenSequenceDialogFragment.newInstance(
            ScreenSequenceDialogFragment.SupportedSequence.DealerFlowEntry(FindDealerViewModel.FlowType.REPLACE, true)
        ) { dialog, resultCode ->
            onDealerSelected(dialog, resultCode)
            
        }.show(sessionActivity.supportFragmentManager, "find_dealer")
    }
    
    /**
     * Any code other than 7 leaves this step on screen.
     */
    private fun onDealerSelected(
        screenSequenceDialogFragment: ScreenSequenceDialogFragment,
        resultCode: Int
    ) {
        // On result code 7 continue to the review screen
        if (resultCode == 7) sequenceHost.pushFragment(ReviewYourInfoFragment())
    }
    
    
    companion object
}
