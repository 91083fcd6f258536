/*
 * Shows one device's health status inside a header-sequence flow and lets the user send a health
 * report or open an existing one. It uses the DiagnosticsViewModel held by sequenceHost rather
 * than one of its own, so state carries across the fragments that host pushes. onCreate restores
 * that state, and onStart and onStop switch report auto-retry on and off. observeViewModel routes
 * each LiveData stream to a handler: healthReportState drives visibility, status text, buttons and
 * HealthStatusBinder, while the other streams push the next fragment, show toasts or loading
 * dialogs, or close the screen. The send path logs analytics, may track the device with the dealer
 * tracker, may ask for confirmation, and then calls viewModel.sendHealthReport.
 */
package com.veldetro.myq.features.devicehealth

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.places.GatewayActivity
import com.veldetro.myq.helpers.DealerDiagnosticErrors
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.myq.view.setVisibleOrGone
import com.veldetro.network.framework.model.deviceservice.FaultCode
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class DeviceStatusFragment : BaseHeaderSequenceFragment<DiagnosticsViewModel>() {

    /**
     * Shared with every fragment sequenceHost pushes; SelfHelpFragment reads and writes the same
     * instance.
     */
    override val viewModel: DiagnosticsViewModel
        get() {
        return sequenceHost.healthReportViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.restoreState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_device_status, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        viewModel.resetErrors(clearErrorText = false)
        // Auto-retry is enabled only between onStart and onStop, so the report is not retried
        // while the screen is hidden.
        viewModel.toggleHealthReportAutoRetry(enable = true)
    }

    override fun onStop() {
        super.onStop()
        viewModel.toggleHealthReportAutoRetry(enable = false)
    }

    /**
     * Resolved once, when the fragment is constructed.
     */
    private val api: AnalyticsApi = ApiRegistry.trackerApi

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        observeViewModel()
    }

    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.VIEW_DEVICE_HEALTH

    /**
     * SelfHelpFragment sets SELF_HELP on the same shared view model.
     */
    override fun setupViewModel() {
        viewModel.setStage(DiagnosticsViewModel.Stage.HEALTH_STATUS)
    }

    private fun updateSendReportButton(healthStatus: DeviceHealthStatus) {
        val sendReportButton = requireView().findViewById<MaterialButton>(ViewIds.device_status_button_send_report)
        // Enabled only when the status is flagged, and shown only while no report exists;
        // onStateChanged applies the same visibility rule again.
        sendReportButton.isEnabled = healthStatus.flagged
        sendReportButton.setVisibleOrGone(!healthStatus.hasHealthReport())
    }

    private fun updateStatusViews(state: HealthReportState) {
        // DeviceHealthSingleton shows only the spinner and DeviceHealthLoaded shows only the
        // content; any other state hides both.
        val loadingVisible = state is DeviceHealthSingleton
        val statusVisible = state is DeviceHealthLoaded
        val transition: Transition = AutoTransition()
        transition.addTarget(requireView().findViewById<LinearLayout>(ViewIds.device_status_content))
        // beginDelayedTransition must run before the visibility changes below so that they
        // animate; the transition targets only the content layout.
        TransitionManager.beginDelayedTransition(requireView().findViewById<RelativeLayout>(ViewIds.device_status_root), transition)
        requireView().findViewById<ProgressBar>(ViewIds.device_status_progress_bar).setVisibleOrGone(loadingVisible)
        requireView().findViewById<LinearLayout>(ViewIds.device_status_content).setVisibleOrGone(statusVisible)
    }

    private val hostActivity: SessionActivity?
        get() = requireActivity() as? SessionActivity

    /**
     * Null unless the host is a BaseActivity, and every dialog or toast call made through it then
     * does nothing. requireActivity throws if the fragment is detached.
     */
    private val messageHelper: DialogHelper2?
        get() = (hostActivity as? BaseActivity)?.getMessageHelper()

    private fun bindClickListeners() {
        requireView().findViewById<MaterialButton>(ViewIds.device_status_button_send_report).setOnSafeClickListener {
            onSendReportClick()
        }
        requireView().findViewById<RelativeLayout>(ViewIds.device_status_button_health_report).setOnSafeClickListener {
            onHealthReportClick()
        }
    }

    private fun onSendReportClick() {
        api.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MYQ_DIAGNOSTICS,
            AnalyticsEvents.AnalyticsAction.PRESS_SEND_REPORT_BUTTON)
        // Null unless the state is loaded, in which case the click only logs the analytics event.
        val healthStatus = (viewModel.healthReportState.value as? DeviceHealthLoaded)?.status
        // An anonymous function is used so that the return below leaves only this block, skipping
        // sendHealthReport.
        healthStatus?.let(fun DeviceHealthStatus.() {
            if (childOnline && flagged) {
                // Online and flagged: the child device is tracked before the report is sent. A
                // null childDevice skips tracking.
                childDevice?.also(ApiRegistry.trackerApi.dealerTracker::trackDeviceAdded)
            }
            // An offline device that reports no blocking issue asks for confirmation first
            if (!childOnline && (childDevice?.isUnattendedCloseAllowed != false)) {
                // For example, an offline device with childDevice null gives null != false, which
                // is true, so the dialog opens; with isUnattendedCloseAllowed false, the report is
                // sent at once.
                showNoIssuesDialog()
                return
            }
            viewModel.sendHealthReport()
        })
    }

    private fun onHealthReportClick() {
        sequenceHost.pushFragment(HealthReportFragment())
    }

    private fun observeViewModel() {
        viewModel.run {
            // Observers are bound to viewLifecycleOwner, so they stop at onDestroyView and are
            // added again each time the view is created.
            healthReportState.observe(viewLifecycleOwner) { onStateChanged(it) }
            isLoading.observe(viewLifecycleOwner) { onLoadingChanged(it) }
            reportFlowStarted.observe(viewLifecycleOwner) { onReportFlowStarted(it) }
            errorMessage.observe(viewLifecycleOwner) { onErrorMessage(it) }
            sharingStoppedState.observe(viewLifecycleOwner) { onSharingStopped(it) }
        }
    }

    /**
     * The emitted value is ignored: any emission shows the toast and closes the screen through
     * sequenceHost.
     */
    private fun onSharingStopped(value: Boolean) {
        messageHelper?.showContextToastRes(requireContext(), R.string.health_status_you_stopped_sharing_your_health_report)
        sequenceHost.closeScreen(7)
    }

    private fun onStateChanged(state: HealthReportState) {
        // Non-loaded states, or a loaded state with a null status, only update spinner and content
        // visibility.
        updateStatusViews(state)
        (state as? DeviceHealthLoaded)?.status?.let { status ->
            updateStatusText(status)
            updateSendReportButton(status)
            requireView().findViewById<View>(ViewIds.device_status_layout).let {
                // The binder receives showSelfHelp for fault codes and a callback that opens the
                // parent device's gateway screen.
                HealthStatusBinder(it).bindHealthStatus(
                    status,
                    ::showSelfHelp,
                    { openGateway(status.parentDevice) }
                )
            }
            requireView().findViewById<MaterialButton>(ViewIds.device_status_button_send_report).setVisibleIfTrue(!status.hasHealthReport())
            // The send button and the health-report row are shown mutually exclusively, keyed on
            // hasHealthReport.
            requireView().findViewById<RelativeLayout>(ViewIds.device_status_button_health_report).setVisibleIfTrue(status.hasHealthReport())
        }
    }

    private fun onLoadingChanged(value: Boolean) {
        val messageHelper = messageHelper
        if (value) {
            messageHelper?.showLoading()
        } else {
            messageHelper?.dismissAllDialogs()
        }
    }

    private fun onReportFlowStarted(value: Boolean) {
        // Any emission pushes SetExpectationsFragment, whatever its value.
        sequenceHost.pushFragment(SetExpectationsFragment())
    }

    private fun onErrorMessage(message: String) {
        // An empty string means there is no error to show.
        if (message.length > 0) {
            messageHelper?.showToast(message)
        }
    }

    private fun updateStatusText(healthStatus: DeviceHealthStatus) {
        // Flagged, offline, and with unattended close allowed or childDevice null gives "no issues
        // reported"; flagged in any other case gives "issues reported"; unflagged gives "device is
        // offline".
        val text = when (healthStatus.flagged) {
            true -> {
                if (!healthStatus.childOnline && healthStatus.childDevice?.isUnattendedCloseAllowed != false) {
                    R.string.health_status_device_status_no_issues_reported
                } else {
                    R.string.health_status_device_status_issues_reported
                }
            }
            false -> R.string.health_status_device_status_device_is_offline
        }
        requireView().findViewById<TextView>(ViewIds.device_status_text).setText(text)
    }

    private fun showNoIssuesDialog() {
        api.logStartEvent(
            AnalyticsEvents.AnalyticsCategory.MYQ_DIAGNOSTICS,
            AnalyticsEvents.AnalyticsAction.DEVICE_HEALTHY_SEND_REPORT_ALERT)
        // Connect sends the report and Cancel only logs analytics; the middle button has no
        // action.
        messageHelper?.showThreeButtonDialog(
            getString(R.string.your_device_is_not_reporting_any_issues),
            getString(R.string.connect_with_a_dealer),
            getString(R.string.Connect),
            { dialog, which -> onConnectDealerClick(dialog, which) },
            null,
            getString(R.string.Cancel),
            { dialog, which -> onCancelClick(dialog, which) })
    }

    private fun onConnectDealerClick(dialog: DialogInterface, which: Int) {
        viewModel.sendHealthReport()
    }

    private fun onCancelClick(dialog: DialogInterface, which: Int) {
        api.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MYQ_DIAGNOSTICS,
            AnalyticsEvents.AnalyticsAction.CANCEL)
    }

    private fun openGateway(device: Device2?) {
        val childSerialNumber = device?.serialNumber
        // A null device or serial number opens nothing.
        if (childSerialNumber != null) {
            val intent = Intent(requireActivity(), GatewayActivity::class.java)
            intent.putExtra("requested_fragment", "device_offline")
            intent.putExtra("gateway_id", childSerialNumber)
            startActivity(intent)
        }
    }

    private fun showSelfHelp(faultCode: FaultCode) {
        // A null code becomes an empty string, and only codes DealerDiagnosticErrors knows open
        // self-help, with the code passed through newInstance.
        val code = faultCode.code ?: ""
        if (DealerDiagnosticErrors.containsCode(code)) {
            sequenceHost.pushFragment(SelfHelpFragment.newInstance(code))
        }
    }
}
