/*
 * Screen in the find-dealer sequence where the user enters a technician ID in a separated
 * multi-field input. Next stores the entered text on the shared view model's current dealer, and
 * Skip stores an empty ID. Both then set the step to SEARCH_FOR_DEALER and push the confirm-dealer
 * screen. The view model comes from the sequence host, so later screens read the same dealer.
 * Listeners are bound in onViewCreated because they look up views through requireView. The exit
 * prompt is built from isFirstVisit.
 */
package com.veldetro.myq.features.dealer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.SeparatedEditTextContainer
import com.veldetro.myq.view.ViewUtils
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents

class EnterTechnicianIdFragment :
    BaseHeaderSequenceFragment<FindDealerViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    private val hostActivity by lazy { activity as MyQBaseFragmentActivity }
    /**
     * Lazy, so the sequence host is read on first use rather than at construction.
     */
    private val dealerViewModel: FindDealerViewModel by lazy { sequenceHost.findDealerViewModel }
    private var isFirstVisit = true

    private val api = ApiRegistry.trackerApi

    override val viewModel
        get() = dealerViewModel

    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt =
        ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.FindDealerExitPrompt(isFirstVisit)

    override val analyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.ADD_TECH_ID

    override fun setupViewModel() {
        super.setupViewModel()
        // The step is set after the base setup runs, which marks this screen as the current one in
        // the sequence.
        viewModel.step = FindDealerViewModel.Step.ADD_TECH_ID
    }

    private fun bindInputListeners() {
        val separatedEditText = requireView().findViewById<SeparatedEditTextContainer>(ViewIds.enterTechIdContainer)
        separatedEditText.apply {
            focusFirstEditText(true)
            // The keyboard is hidden once every field is filled, leaving the Next button in view.
            onAllDataEntered = {
                ViewUtils.hideKeyboard(hostActivity, this@EnterTechnicianIdFragment.view)
            }
            // The Next button's enabled state is recomputed on every edit, so it is enabled only
            // while all fields are filled.
            onTextChanged = {
                requireView().findViewById<MaterialButton>(ViewIds.enterTechIdNextButton).isEnabled = isFullyEntered()
            }
        }
        requireView().findViewById<MaterialButton>(ViewIds.enterTechIdNextButton).setOnClickListener {
            api.logSimpleEvent(
                AnalyticsEvents.AnalyticsCategory.ADD_A_NEW_DEALER,
                AnalyticsEvents.AnalyticsAction.NEXT
            )
            // If there is no current dealer, the typed ID is dropped but navigation still happens.
            viewModel.currentDealer?.apply {
                techId = separatedEditText.enteredText
            }
            viewModel.step = FindDealerViewModel.Step.SEARCH_FOR_DEALER
            sequenceHost.pushFragment(ConfirmDealerFragment())
        }
        requireView().findViewById<MaterialButton>(ViewIds.enterTechIdSkipButton).setOnClickListener {
            api.logSimpleEvent(
                AnalyticsEvents.AnalyticsCategory.ADD_A_NEW_DEALER,
                AnalyticsEvents.AnalyticsAction.SKIP
            )
            viewModel.currentDealer?.apply {
                // Skip writes an empty ID instead of leaving the field alone, so an ID typed on an
                // earlier visit is not carried forward.
                techId = ""
            }
            // The step is set before the push so the next screen sees the search step.
            viewModel.step = FindDealerViewModel.Step.SEARCH_FOR_DEALER
            sequenceHost.pushFragment(ConfirmDealerFragment())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_enter_technician_id, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindInputListeners()
    }
}
