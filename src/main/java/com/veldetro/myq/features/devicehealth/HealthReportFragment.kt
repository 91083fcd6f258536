/*
 * Shows a loaded device health report from the shared diagnostics view model and lets the user
 * stop sharing it after confirming. onViewCreated binds the report once from the view model's
 * current state, wires the stop button, then observes loading, errors and the sharing-stopped
 * signal. A stop goes from the button to analytics, then to a three-button dialog. On confirm it
 * logs again, tells the dealer tracker about the child device and calls viewModel.stopSharing().
 * The later sharingStoppedState emission shows a toast and closes the sequence. Dialogs and toasts
 * go through the activity's message helper and are skipped when that helper is null.
 */
package com.veldetro.myq.features.devicehealth

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class HealthReportFragment : BaseHeaderSequenceFragment<DiagnosticsViewModel>() {
    
    /**
     * Read from the registry once, when the fragment is constructed.
     */
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    
    // Message helper of the hosting activity, if it is a BaseActivity
    private val messageHelper: DialogHelper2?
        get() = when (val act = this.activity) {
            is BaseActivity -> act.messageHelper
            else -> null
        }
    
    // Use the parent ViewModel (shared across fragments)
    override val viewModel: DiagnosticsViewModel
        get() = sequenceHost.healthReportViewModel
    
    /**
     * Returns false, so this screen turns the base class header off.
     */
    override fun isHeaderEnabled() = false
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_health_report, container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The report is bound before the observers are attached. It is not itself observed, so it
        // is bound only once per view.
        setupViews()
        observeViewModel()
    }
    
    override fun setupViewModel() {
        viewModel.setStage(DiagnosticsViewModel.Stage.HEALTH_REPORT)
    }
    
    /**
     * Reads healthReportState only once. If the state is not DeviceHealthLoaded at that moment,
     * the status section stays unbound and is not filled in later.
     */
    private fun setupViews() {
        // Status section
        val state = viewModel.healthReportState.value
        if (state is DeviceHealthLoaded) {
            // HealthStatusBinder wraps the health_report view and fills it from the loaded status.
            val binder = HealthStatusBinder(requireView().findViewById(ViewIds.health_report))
            binder.bindHealthReport(state.status)
        }
        
        // Stop sharing button
        requireView().findViewById<MaterialButton>(ViewIds.health_report_stop_sharing_btn).setOnClickListener {
            // A tap starts the stop flow by logging analytics and then opening the confirmation
            // dialog.
            onStopSharingClicked()
        }
    }
    
    private fun observeViewModel() {
        // While loading is true, the helper's loading dialog is shown. False calls
        // dismissAllDialogs rather than a loading-specific dismiss.
        viewModel.isLoading.observe(viewLifecycleOwner) { show -> updateProgress(show) }
        viewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage: String -> showError(errorMessage) }
        // The emitted value is ignored. Every emission shows the toast and closes the screen.
        viewModel.sharingStoppedState.observe(viewLifecycleOwner) { onSharingStopped() }
    }
    
    /**
     * When the activity is not a BaseActivity, or is detached, messageHelper is null and neither
     * branch does anything.
     */
    private fun updateProgress(show: Boolean) = if (show) messageHelper?.showLoading() else messageHelper?.dismissAllDialogs()
    
    private fun showError(message: String) {
        if (message.isNotEmpty()) messageHelper?.showToast(message)
    }
    
    private fun onSharingStopped() {
        // The toast is shown before the host is asked to close with code 8.
        messageHelper?.showContextToastRes(requireContext(), R.string.health_status_you_stopped_sharing_your_health_report)
        sequenceHost.closeScreen(8)
    }
    
    private fun onStopSharingClicked() = onStopSharingReport()
    
    private fun trackCancelStop() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MYQ_DIAGNOSTICS,
            AnalyticsEvents.AnalyticsAction.ALERT_CANCEL
        )
    }
    
    /**
     * Logs the confirmation, then updates the tracker, and only then stops sharing.
     * clearTrackedReport therefore reads the state as it was before stopSharing ran.
     */
    private fun confirmStopSharing() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MYQ_DIAGNOSTICS,
            AnalyticsEvents.AnalyticsAction.ALERT_CONFIRM_STOP_SHARING
        )
        clearTrackedReport()
        viewModel.stopSharing()
    }
    
    private fun onStopSharingReport() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MYQ_DIAGNOSTICS,
            AnalyticsEvents.AnalyticsAction.STOP_SHARING_REPORT
        )
        showStopSharingDialog()
    }
    
    /**
     * Logged as a start event, unlike the simple events elsewhere in this class. The confirm
     * handler leads to confirmStopSharing, and the Cancel handler only logs analytics.
     */
    private fun showStopSharingDialog() {
        analytics.logStartEvent(
            AnalyticsEvents.AnalyticsCategory.MYQ_DIAGNOSTICS,
            AnalyticsEvents.AnalyticsAction.STOP_SHARING_ALERT
        )
        messageHelper?.showThreeButtonDialog(
            getString(R.string.health_status_if_you_stop_sharing_health_report),
            getString(R.string.health_status_stop_sharing_report_title),
            getString(R.string.health_status_stop_sharing),
            { dialog: DialogInterface, which: Int -> onConfirmStop(dialog, which) },
            null,
            getString(R.string.Cancel),
            { dialog: DialogInterface, which: Int -> onCancelStop(dialog, which) }
        )
    }
    
    /**
     * The dialog and which arguments are not read. Confirming only runs confirmStopSharing.
     */
    private fun onConfirmStop(dialog: DialogInterface, which: Int) = confirmStopSharing()
    
    /**
     * Cancelling only logs ALERT_CANCEL and leaves sharing unchanged.
     */
    private fun onCancelStop(dialog: DialogInterface, which: Int) = trackCancelStop()
    
    private fun clearTrackedReport() {
        // The tracker is told the device was updated only if the state is DeviceHealthLoaded and
        // both its status and childDevice are non-null. Otherwise nothing happens. It reads the
        // same registry tracker as the analytics field.
        val state = viewModel.healthReportState.value
        if (state is DeviceHealthLoaded) {
            val statusModel = state.status
            val device = statusModel?.childDevice
            if (device != null) {
                ApiRegistry.trackerApi.dealerTracker.trackDeviceUpdated(device)
            }
        }
    }
}
