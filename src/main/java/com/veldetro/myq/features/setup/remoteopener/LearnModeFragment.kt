/*
 * Runs the step where the opener is put into learn mode. The Get Started button logs an event and
 * calls enterLearnMode on a view model that is bound to the device address held by the setup
 * activity's BLE view model. Three LiveData streams drive the screen: the in-progress flag shows
 * or dismisses a loading dialog, messages appear as toasts, and a navigate event opens
 * ProgramRemoteFragment with the same options. The options come from the fragment arguments, which
 * newInstance fills.
 */
package com.veldetro.myq.features.setup.remoteopener

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentProgramLearnModeBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.utils.optionsToBundle
import com.veldetro.utils.requireOptions
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class LearnModeFragment : BaseFragment() {

    private var _binding: FragmentProgramLearnModeBinding? = null
    private val binding get() = requireNotNull(_binding)
    /**
     * Filled from the arguments in onCreateView by requireOptions. Reading it earlier throws
     * UninitializedPropertyAccessException, and onNavigateEvent depends on it being set.
     */
    private lateinit var options: RemoteOptions

    // The view model talks to the device selected in the setup activity's BLE view model
    private val viewModel
            by viewModels<ProgramLearnModeViewModel> {
                // The factory runs only when viewModels first creates the model, so the device
                // address is read from the setup activity once, at that moment. Later changes to
                // the setup view model do not reach this instance.
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        val setupViewModel =
                            SetupDeviceActivity.obtainBLEViewModel(baseActivity)
                        val deviceAddress = setupViewModel.deviceAddress
                        // The unchecked cast holds because this factory is only used by the
                        // viewModels call for ProgramLearnModeViewModel above.
                        return ProgramLearnModeViewModel(deviceAddress) as T
                    }
                }
            }

    private val analyticsApi = ApiRegistry.trackerApi

    /**
     * true shows a loading indicator, and false dismisses every dialog that messageHelper manages,
     * not only the loading one.
     */
    private fun handleLearnModeInProgress(inProgress: Boolean) = with(requireBaseActivity()) {
        if (inProgress) messageHelper.showLoading() else messageHelper.dismissAllDialogs()
    }

    private fun showMessage(message: String) = with(requireBaseActivity()) {
        messageHelper.showToast(message)
    }

    private fun onNavigateEvent() {
        val fragment = ProgramRemoteFragment.newInstance(options)
        // The back-stack tag is the name of options.step, so it changes with the step the options
        // carry.
        changeFragment(fragment, options.step.name)
    }

    private fun setupGetStartedButton() {
        binding.buttonGetStarted.setOnSafeClickListener {
            analyticsApi.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.GET_STARTED
            )
            viewModel.enterLearnMode()
        }
    }

    override fun getAnalyticsScreen() = AnalyticsScreen.GDO_REMOTE_SETUP_LEARN_MODE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentProgramLearnModeBinding.inflate(inflater, container, false)
        options = requireOptions()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.program_mode)
        setHomeUpButtonVisible(true)
        setupGetStartedButton()

        viewModel.run {
            getLearnModeInProgress()
                .observe(viewLifecycleOwner, ::handleLearnModeInProgress)

            getMessage()
                .observe(viewLifecycleOwner, ::showMessage)

            // Only the emission matters here: the value it carries is ignored and every emission
            // navigates.
            getNavigateEvent()
                .observe(viewLifecycleOwner) { onNavigateEvent() }
        }
    }

    companion object {
        fun newInstance(options: RemoteOptions): LearnModeFragment {
            val fragment = LearnModeFragment()
            // Keeping the options in the arguments lets them survive fragment recreation and lets
            // requireOptions find them in onCreateView.
            fragment.arguments = optionsToBundle(options)
            return fragment
        }
    }
}
