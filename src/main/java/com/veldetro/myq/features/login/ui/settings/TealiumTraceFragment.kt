/*
 * Shows a debug screen for joining and leaving a Tealium trace by ID and for sending a test event.
 * The fragment declares the TEALIUM_TRACE debug-menu entry as its setting and builds
 * TealiumTraceViewModel from the base class's configuration through the factory. Button clicks
 * become view-model calls. The view model's error, status and connected LiveData flow back into
 * the input field, a toast, and the enabled state of the join controls.
 */
package com.veldetro.myq.features.login.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.configuration.DebugMenuSection
import com.veldetro.configuration.ui.BaseSettingFragment
import com.veldetro.configuration.ui.main.ConfigurationViewModel
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.view.setOnSafeClickListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import myq.sdk.common.misc.features.login.ui.settings.TealiumSettings
import myq.sdk.common.misc.helpers.DialogHelper2

internal class TealiumTraceFragment : BaseSettingFragment<TealiumSettings>() {
    /**
     * Lazy, so configuration is read only when the view model is first needed, from setupButtons.
     * ViewModelProviders keeps one instance per fragment and runs the factory only when none
     * exists yet.
     */
    private val viewModel: TealiumTraceViewModel by lazy {
        val factory = TealiumTraceViewModelFactory(configuration)
        ViewModelProviders.of(this, factory).get(TealiumTraceViewModel::class.java)
    }
    /**
     * Lazy because activity is only available once the fragment is attached.
     */
    private val helper: DialogHelper2 by lazy { DialogHelper2(activity) }

    override fun createConfiguration(viewModel: ConfigurationViewModel) =
        viewModel.getSetting(DebugMenuSection.TEALIUM_TRACE)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tealium_trace, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
        observeViewModel()
    }

    private fun setupButtons() {
        // Fills the field from the stored trace ID before any click handler is set, so a reopened
        // screen shows the current trace.
        restoreTraceField()
        requireView().findViewById<MaterialButton>(ViewIds.settings_btn_tealium_join_trace).setOnSafeClickListener {
            val inputView = requireView().findViewById<TextInputLayout>(ViewIds.settings_input_tealium_trace_id)
            // A missing EditText or text yields null, which orEmpty turns into an empty string so
            // the view model reports it as an empty ID.
            val traceId = inputView.editText?.text?.toString()
            viewModel.joinTrace(traceId.orEmpty())
        }
        requireView().findViewById<MaterialButton>(ViewIds.settings_btn_tealium_leave_trace).setOnSafeClickListener {
            viewModel.leaveTrace()
            // Re-read after leaving so the field shows whatever ID the setting still holds after
            // endTrace.
            restoreTraceField()
        }
        requireView().findViewById<MaterialButton>(ViewIds.settings_btn_tealium_send_test_event).setOnSafeClickListener {
            viewModel.sendTestEvent()
        }
    }

    private fun observeViewModel() {
        // All observers use viewLifecycleOwner, so they are removed with the view and re-added for
        // each new view. LiveData then replays its latest value, which restores the error and the
        // join state.
        viewModel.error.observe(viewLifecycleOwner) { error ->
            val inputView = requireView().findViewById<TextInputLayout>(ViewIds.settings_input_tealium_trace_id)
            // An empty error string makes TextInputLayout hide the error, which is how a cleared
            // null error is shown.
            inputView.error = error.orEmpty()
        }
        viewModel.status.observe(viewLifecycleOwner) { message ->
            helper.showContextToast(context, message)
        }
        // While joined, the join button and ID input are disabled; the leave and test-event
        // buttons are left as they are.
        viewModel.connected.observe(viewLifecycleOwner) { connected ->
            requireView().findViewById<MaterialButton>(ViewIds.settings_btn_tealium_join_trace).isEnabled = !connected
            requireView().findViewById<TextInputLayout>(ViewIds.settings_input_tealium_trace_id).isEnabled = !connected
        }
    }

    private fun restoreTraceField() {
        val inputView = requireView().findViewById<TextInputLayout>(ViewIds.settings_input_tealium_trace_id)
        inputView.editText?.setText(viewModel.getTraceId())
    }

    companion object {
        /**
         * Takes no arguments; the fragment reaches its setting through createConfiguration.
         */
        fun create(): TealiumTraceFragment {
            val fragment = TealiumTraceFragment()
            return fragment
        }
    }
}
