/*
 * Shows self-help text for one dealer diagnostic error code. The fragment must be built with
 * newInstance, which puts the code in its arguments for onCreate to read back. It shares the
 * sequence's DiagnosticsViewModel, sets its stage to SELF_HELP, and offers a connect button that
 * sends the health report, hidden when a report already exists. Its observers work like
 * DeviceStatusFragment's: report flow start pushes SetExpectationsFragment, non-empty errors
 * appear as toasts, and loading toggles a dialog.
 */
package com.veldetro.myq.features.devicehealth

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentSelfHelpBinding
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.helpers.DealerDiagnosticErrors
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.common.misc.helpers.DialogHelper2

class SelfHelpFragment : BaseHeaderSequenceFragment<DiagnosticsViewModel>() {

    companion object Factory {
        private const val PARAM_KEY_ERROR_CODE = "param_key_error_code"

        /**
         * Required: onCreate throws if the code argument is missing.
         */
        fun newInstance(errorCode: String): SelfHelpFragment = SelfHelpFragment().apply {
            val args = Bundle()
            args.putString(PARAM_KEY_ERROR_CODE, errorCode)
            arguments = args
        }
    }

    private lateinit var binding: FragmentSelfHelpBinding
    private lateinit var errorCode: String

    private fun buildErrorText(@StringRes subtitleRes: Int): Spannable {
        val subtitleText = getText(subtitleRes)
        val errorCodeTitle = getString(R.string.dealer_diagnostic_error_code, errorCode)
        val result = "$errorCodeTitle: $subtitleText"
        return SpannableString(result).apply {
            // Only the error-code title is bolded. For example, a ten-character title gets a bold
            // span over characters 0 to 10, and the ": " and subtitle that follow stay plain.
            setSpan(StyleSpan(Typeface.BOLD), 0, errorCodeTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    override val viewModel: DiagnosticsViewModel
        get() {
        return sequenceHost.healthReportViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The code is read only when arguments exist, and bindViews depends on errorCode being set
        // here.
        arguments?.run {
            errorCode = getString(PARAM_KEY_ERROR_CODE)
                ?: error("errorCode not provided. Use newInstance to instantiate fragment")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSelfHelpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        bindObservers()
    }

    private fun bindObservers() {
        viewModel.run {
            reportFlowStarted.observe(viewLifecycleOwner) { onReportFlowStarted(it) }
            errorMessage.observe(viewLifecycleOwner) { onErrorMessage(it) }
            isLoading.observe(viewLifecycleOwner) { onLoadingChanged(it) }
        }
    }

    override fun setupViewModel() {
        viewModel.setStage(DiagnosticsViewModel.Stage.SELF_HELP)
    }

    private fun onReportFlowStarted(value: Boolean) {
        sequenceHost.pushFragment(SetExpectationsFragment())
    }

    private fun onErrorMessage(message: String) {
        if (message.isNotEmpty()) {
            findMessageHelper()?.showToast(message)
        }
    }

    private fun onLoadingChanged(value: Boolean) {
        findMessageHelper()?.run {
            if (value) {
                showLoading()
            } else {
                dismissAllDialogs()
            }
        }

    }

    private fun bindViews() {
        val hasReport = viewModel.healthReportState.value
            .let { it is DeviceHealthLoaded && (it.status?.hasHealthReport() ?: false) }
        binding.selfHelpConnectBtn.setVisibleIfTrue(!hasReport)
        binding.selfHelpConnectBtn.setOnSafeClickListener {
            onSelfHelpConnectClick()
        }
        binding.descriptionText.setText(viewModel.getDescription())
        // firstValue feeds the bold-prefixed subtitle and secondValue the title; an unknown code
        // leaves both unset.
        DealerDiagnosticErrors.findByCode(errorCode)?.run {
            binding.subtitleText.text = buildErrorText(firstValue)
            binding.titleText.setText(secondValue)
        }
    }

    private fun onSelfHelpConnectClick() {
        viewModel.sendHealthReport()
    }

    private fun findMessageHelper(): DialogHelper2? {
        // Uses the nullable activity, so it returns null when the fragment is detached instead of
        // throwing.
        return (activity as? BaseActivity)?.getMessageHelper()
    }
}
