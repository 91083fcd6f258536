/*
 * Asks the user whether the MAX remote's program button can be found, and routes on to
 * ProgramRemoteFragment with the same options. Yes logs PROGRAM_BUTTON and passes the options
 * unchanged, so programming starts at whatever step they hold, STEP_1 by default. No logs
 * NO_PROGRAM_BUTTON and passes a copy set to STEP_2. The options come from the arguments written
 * by create and are read in onCreateView, before any click can reach them.
 */
package com.veldetro.myq.features.setup.remoteopener

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.RemoteMaxStepBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.remoteopener.ProgramStepViewModel.ProgramStep
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.utils.requireOptions
import com.veldetro.utils.optionsToBundle
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.NO_PROGRAM_BUTTON
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.PROGRAM_BUTTON
import myq.sdk.external.api.AnalyticsApi

class RemoteSetupFindMaxFragment : BaseFragment() {

    private var binding: RemoteMaxStepBinding? = null
    /**
     * Throws IllegalArgumentException when used while no view exists, that is before onCreateView
     * or after onDestroyView.
     */
    private val requiredBinding: RemoteMaxStepBinding
        get() = requireNotNull(binding)
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Assigned in onCreateView from the arguments; the click handlers rely on that having
     * happened.
     */
    private lateinit var options: RemoteOptions

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.GDO_REMOTE_SETUP_FIND_MAX_MODE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RemoteMaxStepBinding.inflate(inflater, container, false)
        options = requireOptions()
        return requiredBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here keeps a finished view from being retained by the fragment.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.program_your_remote)
        setHomeUpButtonVisible(true)
        bindContent()
    }

    //Binding
    private fun bindContent() {
        requiredBinding.run {
            yesProgramButton.setOnSafeClickListener { onYesClicked() }
            noButton.setOnSafeClickListener { onNoClicked() }
        }
    }

    //Click Listeners
    private fun onYesClicked() {
        analytics.logSimpleEvent(DEVICE_SETUP, PROGRAM_BUTTON)

        // Both answers use the "remote_type_selected" tag, so the next screen is tagged the same
        // whichever path is taken.
        changeFragment(
            ProgramRemoteFragment.newInstance(options),
            "remote_type_selected"
        )
    }

    private fun onNoClicked() {
        analytics.logSimpleEvent(DEVICE_SETUP, NO_PROGRAM_BUTTON)

        // copy changes only the step, so the remote type, title, message, image and analytics
        // screen carry over to the STEP_2 screen.
        changeFragment(
            ProgramRemoteFragment.newInstance(options.copy(step = ProgramStep.STEP_2)),
            "remote_type_selected"
        )
    }

    //companion and factory
    companion object Factory {

        /**
         * Without these arguments requireOptions in onCreateView would have nothing to read.
         */
        fun create(remoteOptions: RemoteOptions): RemoteSetupFindMaxFragment {
            val fragment = RemoteSetupFindMaxFragment()
            fragment.arguments = optionsToBundle(remoteOptions)
            return fragment
        }
    }

}
