/*
 * Shows the learn-mode instruction screen for one garage door opener, whose serial number arrives
 * in the fragment arguments. Tapping Next logs the event and asks the view model to enter learn
 * mode. The fragment then watches three LiveData streams: one shows or dismisses a loading dialog,
 * and the other two tell the hosting context about an error or about completion. The serial number
 * is read in onCreate and must be set before the view model is first touched. The hosting context
 * must implement AutomaticLearnModeHost, or attaching throws.
 */
package com.veldetro.myq.features.setup.motorpairing

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class AutomaticLearnModeFragment : SetupBaseFragment() {

    interface AutomaticLearnModeHost {
        fun onLearnModeDone()
        fun onErrorReceived()
    }

    private val trackerApi = ApiRegistry.trackerApi
    private var host: AutomaticLearnModeHost? = null
    private lateinit var gdoSerialNumber: String
    /**
     * The factory runs only on the first read of viewModel and captures gdoSerialNumber at that
     * moment. Because gdoSerialNumber is lateinit, a read before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    private val viewModelDelegate: AutomaticLearnModeViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return AutomaticLearnModeViewModel(gdoSerialNumber) as T
            }
        }
    }

    private val viewModel: AutomaticLearnModeViewModel
        get() = viewModelDelegate

    private fun onInProgressChanged(inProgress: Boolean) {
        // With no base activity the change is dropped, so the loading dialog is neither shown nor
        // dismissed.
        val baseActivity = baseActivity ?: return
        if (inProgress) {
            baseActivity.messageHelper?.showLoading()
        } else {
            baseActivity.messageHelper?.dismissAllDialogs()
        }
    }

    private fun onErrorMessageChanged(errorMessage: String) {
        // The error text is not passed on; the host only learns that an error happened.
        host?.onErrorReceived()
    }

    private fun onDoneEventReceived() {
        host?.onLearnModeDone()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is looked up from the context, meaning the activity, and not from a parent
        // fragment.
        host = requireContext() as? AutomaticLearnModeHost ?: throw ClassCastException(
            "Host must implement " + AutomaticLearnModeHost::class.java.simpleName
        )
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.VKP_SETUP_AUTOMATIC_LEARN_MODE
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.button_setup_next) {
            trackerApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.NEXT)
            viewModel.enterLearnMode()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment created without newInstance has no serial argument, so checkNotNull throws
        // IllegalStateException here.
        gdoSerialNumber = checkNotNull(requireArguments().getString(EXTRA_GDO_SERIAL_NUMBER))
    }

    override fun onDetach() {
        super.onDetach()
        // Once host is cleared, the host?. calls in the callbacks do nothing if an event arrives
        // after detach.
        host = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        setTitleResource(R.string.program_to_opener)
        setupInstructions(
            view, R.string.vkp_automatic_learn_mode_message,
            R.drawable.remote_program_learn_mode, R.string.Next
        )

        trackerApi.videoKeypadSetupTracker.trackOpenerSetupStarted()

        // The observers are tied to viewLifecycleOwner, so they are removed with the view and
        // added again when the view is recreated.
        viewModel.getLearnModeInProgress().observe(
            viewLifecycleOwner,
            { inProgress -> onInProgressChanged(inProgress) })
        viewModel.getErrorMessage().observe(
            viewLifecycleOwner,
            { errorMessage -> onErrorMessageChanged(errorMessage) })
        viewModel.getDoneEvent().observe(viewLifecycleOwner, { onDoneEventReceived() })
    }

    companion object {

        private const val EXTRA_GDO_SERIAL_NUMBER = "gdo_serial_number"

        /**
         * Use this to create the fragment; it stores the serial number that onCreate requires.
         */
        @JvmStatic
        fun newInstance(gdoSerialNumber: String): AutomaticLearnModeFragment {
            val fragment = AutomaticLearnModeFragment()
            val arguMent = bundleOf(
                EXTRA_GDO_SERIAL_NUMBER to gdoSerialNumber,
            )
            fragment.arguments = arguMent
            return fragment
        }
    }

}
