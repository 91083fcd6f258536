/*
 * Runs the schedule setup step with two switches whose states are kept on the view model's
 * schedule: the push switch in isRepeating and the email switch in isHoliday. Both switches start
 * from the schedule's current values. Only user presses write back, and each one logs an analytics
 * event with the value 1 or 0. Outside edit mode the Next button is visible and pushes the name
 * step. In edit mode that button is hidden and the header is disabled.
 */
package com.veldetro.myq.features.scheduling

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.switchmaterial.SwitchMaterial
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class ScheduleNotificationFragment : BaseHeaderSequenceFragment<ScheduleSetupViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    private val api: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Resolved from the sequence host on first access, through the same property
     * ScheduleEditNameFragment uses.
     */
    private val viewModelHolder by lazy { sequenceHost.createScheduleViewModel }

    override val viewModel: ScheduleSetupViewModel get() = viewModelHolder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_schedule_notification, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val schedule = viewModel.schedule
        // The checked states are set before the listeners are attached, so this initial load does
        // not trigger them.
        requireView().findViewById<SwitchMaterial>(ViewIds.schedule_notification_push_switch).isChecked = schedule.isRepeating
        requireView().findViewById<SwitchMaterial>(ViewIds.schedule_notification_email_switch).isChecked = schedule.isHoliday
        requireView().findViewById<SwitchMaterial>(ViewIds.schedule_notification_push_switch).setOnCheckedChangeListener { view, isChecked ->
            onPushSwitchChanged(
                view,
                isChecked
            )
        }
        requireView().findViewById<SwitchMaterial>(ViewIds.schedule_notification_email_switch).setOnCheckedChangeListener { view, isChecked ->
            onEmailSwitchChanged(
                view,
                isChecked
            )
        }

        val btnNext = requireView().findViewById<FloatingActionButton>(ViewIds.schedule_notification_fab_next)
        // Hidden in edit mode, so onNextClicked is reached through this button only when not
        // editing.
        btnNext.setVisibleIfTrue(!viewModel.isEditMode())
        btnNext.setOnSafeClickListener { onNextClicked() }
    }

    // region Switch listeners

    private fun onPushSwitchChanged(view: CompoundButton, isChecked: Boolean) {
        // isPressed filters out programmatic changes, so only a user's touch updates the schedule
        // and logs analytics.
        if (view.isPressed) {
            viewModel.schedule.isRepeating = isChecked
            trackNotificationSetting(AnalyticsAction.PUSH_NOTIFICATIONS, isChecked)
        }
    }

    private fun onEmailSwitchChanged(view: CompoundButton, isChecked: Boolean) {
        if (view.isPressed) {
            viewModel.schedule.isHoliday = isChecked
            trackNotificationSetting(AnalyticsAction.EMAIL_NOTIFICATIONS, isChecked)
        }
    }

    // endregion

    // region Buttons

    private fun onNextClicked() {
        sequenceHost.pushFragment(ScheduleEditNameFragment.create())
    }

    // endregion

    // region Analytics

    private fun trackNotificationSetting(action: AnalyticsAction, isChecked: Boolean) {
        val params = Bundle()
        // A switch turned on logs VALUE 1 and a switch turned off logs 0, under the action the
        // caller passed.
        params.putInt(AnalyticsParam.VALUE.value, (if (isChecked) 1 else 0))
        api.logEventWithBundle(AnalyticsCategory.SCHEDULE_MANAGEMENT, action, params)
    }

    // endregion

    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt =
         ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.AlertNotificationsExitPrompt(true)

    /**
     * Records that the view model is on the notification step.
     */
    override fun setupViewModel() {
        viewModel.setStep(ScheduleSetupViewModel.Step.NOTIFICATION)
    }

    /**
     * The header is enabled only outside edit mode.
     */
    override fun isHeaderEnabled(): Boolean =
         !viewModel.isEditMode()

    override val analyticsScreen: AnalyticsScreen
        get() = AnalyticsScreen.CREATE_SCHEDULE_NOTIFICATIONS

    companion object {
        fun create(): ScheduleNotificationFragment {
            return ScheduleNotificationFragment()
        }
    }
}
