/*
 * Shows the last check in remote programming, where the user says whether the remote worked. The
 * back button is blocked, so the user has to choose one of two paths. Next logs YES and opens the
 * success screen with the remote type name. The setup link logs NO and restarts programming for
 * the same remote type. The options are read from the arguments in onCreateView, which runs before
 * onViewCreated binds the content.
 */
package com.veldetro.myq.features.setup.remoteopener

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.ProgramVerificationBaseBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.utils.requireOptions
import com.veldetro.utils.optionsToBundle
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.NO
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.YES
import myq.sdk.external.api.AnalyticsApi

class RemoteProgramVerificationFragment : BaseFragment() {

    /**
     * Set in onCreateView; reading it before then throws because it is lateinit.
     */
    private lateinit var options: RemoteOptions
    private var binding: ProgramVerificationBaseBinding? = null
    /**
     * Throws IllegalArgumentException if read outside the span from onCreateView to onDestroyView.
     */
    private val requiredBinding: ProgramVerificationBaseBinding
        get() = requireNotNull(binding)
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.GDO_REMOTE_PROGRAMMING_VERIFICATION
    }

    /**
     * Enabled from construction and does nothing, so the back press is consumed and the user stays
     * on this screen.
     */
    class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            //ignore the back press in this view.
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Using the fragment as lifecycle owner ties the callback to it, so back behaves normally
        // again once the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, BackPressCallback())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ProgramVerificationBaseBinding.inflate(inflater, container, false)
        options = requireOptions()
        return requiredBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not held while the fragment instance lives
        // on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHomeUpButtonVisible(false)
        setTitleResource(R.string.program_remote_verification)
        bindContent()
    }

    @SuppressLint("StringFormatInvalid")
    private fun bindContent() {
        requiredBinding.run {
            setupMessageText.text = getString(R.string.program_remote_verification_message)
            // The when is an expression with no else, so the compiler needs a branch for every
            // RemoteType; adding a type will not compile until an image is picked here.
            deviceStateImage.setImageResource(
                when(options.remoteType) {
                    RemoteType.UNIVERSAL -> { R.drawable.remote_program_type_universal_success }
                    RemoteType.MAX -> { R.drawable.remote_program_max_success }
                    RemoteType.MINI_UNIVERSAL -> { R.drawable.remote_program_mini_universal_success }
                    RemoteType.SINGLE_BUTTON_MAX -> { R.drawable.remote_type_program_single_button_max_step1 }
                    RemoteType.MINI_BUTTON_MAX890 -> { R.drawable.remote_type_program_max890_success }
                }
            )
            buttonNext.setOnSafeClickListener { onNextClicked() }
            textSetupLink.setOnSafeClickListener { onSetupLinkClicked() }
        }
    }

    private fun onNextClicked() {
        analytics.logSimpleEvent(DEVICE_SETUP, YES)
        // The remote name goes as an empty string; the success screen picks its label and image
        // from the type name alone, e.g. "MAX".
        changeFragment(
            RemoteSetupSuccessFragment.create("", options.remoteType.name),
            "setup_device_success"
        )
    }

    private fun onSetupLinkClicked() {
        analytics.logSimpleEvent(DEVICE_SETUP, NO)
        // A fresh RemoteOptions keeps only the remote type, so the step goes back to STEP_1 and
        // the title, message and image return to their defaults.
        changeFragment(
            ProgramRemoteFragment.newInstance(RemoteOptions(options.remoteType)),
            "remote_type_selected"
        )
    }

    //companion and factory
    companion object Factory {

        /**
         * Puts the options into the arguments so that requireOptions can read them back after the
         * fragment is recreated.
         */
        fun create(options: RemoteOptions): RemoteProgramVerificationFragment {
            val fragment = RemoteProgramVerificationFragment()
            fragment.arguments = optionsToBundle(options)

            return fragment
        }
    }

}
