/*
 * An introductory step in the health report sequence. It shows either the find-dealer text or the
 * confirm-dealer text, depending on whether the shared diagnostics view model already has a
 * dealer. Its Get Started button pushes ReviewHealthReportFragment onto the sequence host.
 */
package com.veldetro.myq.features.devicehealth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.button.MaterialButton
import myq.sdk.data.model.analytics.AnalyticsEvents

class SetExpectationsFragment : BaseHeaderSequenceFragment<DiagnosticsViewModel>() {
    
    override val viewModel: DiagnosticsViewModel
        get() = sequenceHost.healthReportViewModel
    override val analyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.HEALTH_REPORT_STEPS
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_set_expectations, container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }
    
    override fun setupViewModel() {
        // Records SET_EXPECTATIONS as the shared view model's current stage.
        viewModel.setStage(DiagnosticsViewModel.Stage.SET_EXPECTATIONS)
    }
    
    private fun bindViews() {
        // Comparing to true makes a null hasDealer count as no dealer, so the find-dealer texts
        // show. Exactly one of the two text pairs is visible.
        val dealerSelected = viewModel.hasDealer == true
        // Find dealer section
        requireView().findViewById<TextView>(ViewIds.set_expectations_find_dealer_tv).setVisibleIfTrue(!dealerSelected)
        requireView().findViewById<TextView>(ViewIds.set_expectations_find_dealer_description_tv).setVisibleIfTrue(!dealerSelected)
        // Confirm dealer section
        requireView().findViewById<TextView>(ViewIds.set_expectations_confirm_dealer_tv).setVisibleIfTrue(dealerSelected)
        requireView().findViewById<TextView>(ViewIds.set_expectations_confirm_dealer_description_tv).setVisibleIfTrue(dealerSelected)
        // Button
        requireView().findViewById<MaterialButton>(ViewIds.set_expectations_get_started_button).setOnSafeClickListener {
            // Each tap pushes a new ReviewHealthReportFragment.
            navigateToNext()
        }
    }
    
    private fun navigateToNext() {
        sequenceHost.pushFragment(ReviewHealthReportFragment())
    }
}
