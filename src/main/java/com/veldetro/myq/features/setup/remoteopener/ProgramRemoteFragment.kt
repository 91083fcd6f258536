/*
 * Shows one step of remote programming. The fragment's arguments hold the remote options, and a
 * fragment-scoped ProgramStepViewModel turns them and the fragment tag into the step's title,
 * message and image. The Next button opens either a new instance of this fragment for the
 * following step or, after the last step, the verification screen. Each step is its own fragment
 * instance, so the step travels in its arguments and tag.
 */
package com.veldetro.myq.features.setup.remoteopener

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentProgramRemoteBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.remoteopener.ProgramStepViewModel.ProgramStep
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.utils.optionsToBundle
import com.veldetro.utils.requireOptions
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.external.api.AnalyticsApi

class ProgramRemoteFragment : BaseFragment() {

    private var _binding: FragmentProgramRemoteBinding? = null

    private lateinit var options: RemoteOptions

    private val viewModel: ProgramStepViewModel by viewModels()

    private val analyticsApi: AnalyticsApi = ApiRegistry.trackerApi

    companion object Factory {
        /**
         * Options go into the arguments bundle, which the framework restores with the fragment,
         * and onCreateView reads them back.
         */
        fun newInstance(options: RemoteOptions): ProgramRemoteFragment {
            return ProgramRemoteFragment().apply {
                arguments = optionsToBundle(options)
            }
        }
    }

    /**
     * Colors the first occurrence of the program button text blue and the first occurrence of the
     * LED text with the sinopia color; for example, a match at index 10 of length 14 is spanned
     * from 10 to 24.
     */
    private fun buildHighlightedText(originalText: String): SpannableString {

        val spanText = SpannableString(originalText)
        val programButtonText = getString(R.string.program_button)
        val ledText = getString(R.string.led)

        val programButtonStartIndex = spanText.indexOf(programButtonText)
        val ledStartIndex = spanText.indexOf(ledText)

        val programButtonBlue = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.myq_blue))
        val ledRed = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.sinopia))

        spanText.setSpan(
            programButtonBlue,
            programButtonStartIndex,
            programButtonStartIndex + programButtonText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanText.setSpan(
            ledRed,
            ledStartIndex,
            ledStartIndex + ledText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spanText
    }

    /**
     * Valid only from onCreateView until onDestroyView; outside that window requireNotNull throws.
     */
    private val binding: FragmentProgramRemoteBinding
        get() = requireNotNull(_binding)

    private fun setupViews() {
        viewModel.steps.observe(viewLifecycleOwner, ::updateStepUi)
        // showStepForType picks the step from the fragment tag, which for later steps is the step
        // name passed as the second argument of changeFragment in onNextClicked.
        viewModel.showStepForType(options, tag)
        binding.buttonNext.setOnSafeClickListener {
            onNextClicked()
        }
    }

    private fun updateStepUi(programStepOptions: RemoteOptions) {
        // A null imageId leaves the current image in place, while a null messageId clears the
        // text.
        programStepOptions.imageId?.let(binding.stateImage::setImageResource)
        binding.messageText.text = programStepOptions.messageId?.let {
            // Only the first MINI_BUTTON_MAX890 step gets the colored text.
            if (programStepOptions.step == ProgramStep.STEP_1 &&
                programStepOptions.remoteType == RemoteType.MINI_BUTTON_MAX890
            ) {
                buildHighlightedText(getString(it))
            } else {
                getString(it)
            }
        }
        setTitleResource(programStepOptions.titleId)
    }

    private fun onNextClicked() {
        analyticsApi.logSimpleEvent(
            AnalyticsCategory.DEVICE_SETUP,
            AnalyticsAction.NEXT
        )
        // The next step is computed from the step in this fragment's arguments, and the new
        // fragment gets a copy of the same options with only step changed; null means the type's
        // last step is done.
        viewModel.getNextStep(options)?.let {
            changeFragment(
                newInstance(options.copy(step = it)),
                it.name
            )
        } ?: changeFragment(RemoteProgramVerificationFragment.create(options), "program_remote_verification")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentProgramRemoteBinding.inflate(inflater, container, false)
        // options must be set here because setupViews, run later from onViewCreated, reads it.
        options = requireOptions()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding avoids holding on to the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHomeUpButtonVisible(true)
        setupViews()
    }
}
