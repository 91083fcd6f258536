/*
 * Shows the device health report as one step of a screen sequence and routes the user onward. The
 * view model comes from the sequence host. Stage REVIEW_HEALTH_REPORT is set through
 * setupViewModel. The report is bound once from the view model's current state when the view is
 * created. Pressing next pushes ConfirmDealerFragment if a dealer is already known. Otherwise it
 * opens a dealer-search sequence dialog whose result decides whether to continue to
 * ReviewYourInfoFragment.
 */
package com.veldetro.myq.features.devicehealth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.dealer.FindDealerViewModel
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.setOnSafeClickListener
import com.google.android.material.button.MaterialButton
import myq.sdk.data.model.analytics.AnalyticsEvents

/** Fragment that shows the health report for review */
class ReviewHealthReportFragment : BaseHeaderSequenceFragment<DiagnosticsViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    /**
     * Resolved lazily on first access, so the shared view model is not read until the host is
     * reachable.
     */
    override val viewModel: DiagnosticsViewModel by lazy {
        sequenceHost.healthReportViewModel
    }

    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt = ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.HealthReportExitPrompt(true)

    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.REVIEW_HEALTH_REPORT

    override fun setupViewModel() {
        viewModel.setStage(DiagnosticsViewModel.Stage.REVIEW_HEALTH_REPORT)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_review_health_report, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        // The state is read once and not observed; if it is not yet DeviceHealthLoaded, the report
        // area stays unbound while the next button still works.
        val healthReportState = viewModel.healthReportState.value
        if (healthReportState is DeviceHealthLoaded) {
            val healthStatusBinder = HealthStatusBinder(requireView().findViewById(ViewIds.review_health_report))
            healthStatusBinder.bindCurrentHealthReport(healthReportState.status)
        }

        requireView().findViewById<MaterialButton>(ViewIds.review_health_report_next_button).setOnSafeClickListener {
            onNextClicked()
        }
    }

    private fun onNextClicked() {
        // A null hasDealer is treated like false and leads to the search.
        if (viewModel.hasDealer == true) {
            sequenceHost.pushFragment(ConfirmDealerFragment())
        } else {
            showDealerSearch()
        }
    }

    private fun showDealerSearch() {
        val searchDealerSequence =
            ScreenSequenceDialogFragment.SupportedSequence.DealerFlowEntry(FindDealerViewModel.FlowType.FIND);
        // Only result code 7 marks the dealer as found and advances. Any other result leaves
        // hasDealer unchanged and stays on this screen.
        ScreenSequenceDialogFragment.newInstance(searchDealerSequence) { _, resultCode: Int ->
            // The search sequence ended with a dealer
            if (resultCode == 7) {
                viewModel.hasDealer = true
                sequenceHost.pushFragment(ReviewYourInfoFragment())
            }
        }.also {
            // If the fragment is not attached to an activity, the dialog is never shown.
            activity?.supportFragmentManager?.let { fm -> it.show(fm, it.tag) }
        }
    }
}
