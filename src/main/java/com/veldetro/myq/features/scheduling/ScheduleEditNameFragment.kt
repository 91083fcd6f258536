/*
 * Runs the schedule setup step where the user names the schedule and saves it. Every change to the
 * name field writes the trimmed text into the schedule's notes. The save button logs an analytics
 * event and calls saveOrUpdate on the view model taken from the sequence host. The outcome comes
 * back only through four LiveData observers: validation errors mark the field, the finish event
 * shows a toast, sets scheduleAdded and closes the screen, and loading state and error messages go
 * to the activity's message helper. scheduleAdded then decides the exit prompt.
 */
package com.veldetro.myq.features.scheduling

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.account.bindTextChanges
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.KeyboardTextInputEditText
import com.veldetro.myq.view.setOnSafeClickListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class ScheduleEditNameFragment : BaseHeaderSequenceFragment<ScheduleSetupViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    /**
     * Set in onCreateView. The observers and the click handler that read it are only registered
     * after the view exists, so they never see it unset.
     */
    private lateinit var myQBaseFragmentActivity: MyQBaseFragmentActivity
    /**
     * Becomes true only after the finish event; getExitPrompt passes its negation.
     */
    private var scheduleAdded: Boolean = false

    private val api: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Resolved from the sequence host on first access and kept for the rest of the fragment's
     * lifetime.
     */
    private val viewModelHolder by lazy { sequenceHost.createScheduleViewModel }

    override val viewModel: ScheduleSetupViewModel get() = viewModelHolder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        myQBaseFragmentActivity = activity as MyQBaseFragmentActivity
        return inflater.inflate(R.layout.fragment_schedule_edit_name, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupNameInput()
        observeViewModel()
    }

    // region ViewModel

    private fun observeViewModel() {
        // The observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and are added again with a new view.
        viewModel.getValidationError().observe(viewLifecycleOwner) { showNameError(it) }
        viewModel.getFinishEvent().observe(viewLifecycleOwner) { onScheduleAdded(it) }
        viewModel.getErrorMessage().observe(viewLifecycleOwner) { showSaveError(it) }
        viewModel.getLoading().observe(viewLifecycleOwner) { showSavingProgress(it) }
    }

    private fun showNameError(errorResId: Int?) {
        // errorResId is ignored, so any emitted value, including null, shows the same message.
        requireView().findViewById<TextInputLayout>(ViewIds.schedule_edit_name_input_layout).error = resources.getString(R.string.schedule_setup_schedule_name_validation_error)
    }

    private fun onScheduleAdded(any: Void?) {
        requireView().findViewById<TextInputLayout>(ViewIds.schedule_edit_name_input_layout).clearFocus()
        myQBaseFragmentActivity.messageHelper.showContextToast(context, getString(R.string.schedule_added))
        // Set before closeScreen so the exit prompt no longer asks for confirmation.
        scheduleAdded = true
        sequenceHost.closeScreen(0)
    }

    private fun showSaveError(error: String) {
        // An empty string means no error, and nothing is shown.
        if (error.isNotEmpty()) {
            myQBaseFragmentActivity.messageHelper.showInfoPopup(getString(R.string.SaveScheduleFailed), error)
        }
    }

    private fun showSavingProgress(isSaving: Boolean?) {
        // A null loading value changes nothing.
        isSaving?.let {
            if (it) {
                myQBaseFragmentActivity.messageHelper.showLoading()
            } else {
                myQBaseFragmentActivity.messageHelper.setLoadingVisible(false)
            }
        }
    }

    // endregion

    // region Buttons and inputs

    private fun setupNameInput() {
        requireView().findViewById<KeyboardTextInputEditText>(ViewIds.schedule_edit_name_input_edit_text).setText(viewModel.schedule.notes)

        // These filters replace any filters already on the field: emojis are dropped and input
        // stops at 25 characters. They are set after the prefill, so an existing longer name is
        // not cut.
        requireView().findViewById<KeyboardTextInputEditText>(ViewIds.schedule_edit_name_input_edit_text).filters = arrayOf(
            MyQUtils.EMOJI_FILTER,
            InputFilter.LengthFilter(25)
        )


        // Only the stored value is trimmed. For example, typing "  Garage " stores "Garage" while
        // the field still shows the spaces. The error is cleared on every edit.
        requireView().findViewById<KeyboardTextInputEditText>(ViewIds.schedule_edit_name_input_edit_text).bindTextChanges { text ->
            viewModel.schedule.notes = text.trim().toString()
            requireView().findViewById<TextInputLayout>(ViewIds.schedule_edit_name_input_layout).error = ""
        }
        requireView().findViewById<TextInputLayout>(ViewIds.schedule_edit_name_input_layout).clearFocus()

        val btnSave = requireView().findViewById<MaterialButton>(ViewIds.schedule_edit_name_save_btn)
        btnSave.setOnSafeClickListener { onSaveClicked() }
    }

    private fun onSaveClicked() {
        // The event is logged on every click, before the save result is known and whatever that
        // result turns out to be.
        api.logSimpleEvent(AnalyticsCategory.SCHEDULE_MANAGEMENT, AnalyticsAction.SAVE_NEW_SCHEDULE)
        viewModel.saveOrUpdate()
    }

    // endregion

    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt =
         ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.AlertNotificationsExitPrompt(
            !scheduleAdded
        )

    override fun setupViewModel() {
        // Records that the view model is on the name step.
        viewModel.setStep(ScheduleSetupViewModel.Step.EDIT_NAME)
    }

    override val analyticsScreen: AnalyticsScreen
        get() = AnalyticsScreen.CREATE_SCHEDULE_NAME_SCHEDULE

    companion object {
        fun create(): ScheduleEditNameFragment {
            return ScheduleEditNameFragment()
        }
    }
}
