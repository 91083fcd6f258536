/*
 * Shows a bottom-sheet survey that asks how satisfied the user is, with texts chosen by feature
 * flags, and logs each answer as an analytics event. onCreateDialog builds the sheet: its back
 * press logs an exit, and its show hook sizes it and turns off cancelling. onViewCreated fills in
 * the texts, logs that the survey was seen and wires four controls. Each control logs its action
 * and then dismisses. Views come from a per-fragment cache, and onDestroyView clears that cache
 * together with the binding.
 */
package com.veldetro.myq.features.announcement.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.veldetro.databinding.FleetingSurveyDialogBaseBinding
import com.veldetro.utils.applyBottomSheetHeight
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.external.api.AnalyticsApi

class AnnouncementDialogFragment : BottomSheetDialogFragment() {

    private var _binding: FleetingSurveyDialogBaseBinding? = null

    private val featureManager: FeatureFlags = MyQTools.features
    private val analyticsApi: AnalyticsApi = ApiRegistry.analyticsApi
    override fun getTheme() = R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The anonymous subclass makes back press log EXIT before dismissing, so it counts the
        // same as the arrow. show calls super first so the sheet is already displayed when
        // onDialogShown adjusts it.
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                sendSurveyResponse(AnalyticsAction.EXIT)
                dismiss()
            }

            override fun show() {
                super.show()
                onDialogShown()
            }
        }
    }

    /**
     * Maps a view id to the view found in the fragment's current view hierarchy. These views
     * belong to one view instance, so the map is emptied in onDestroyView.
     */
    val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view, or looks it up in the fragment view and stores it. When there is no
     * view or the id is not found, it returns null and caches nothing.
     */
    fun getCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: view?.findViewById<View>(viewId)?.also {
            viewCache[viewId] = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        _binding = FleetingSurveyDialogBaseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From here until the next onCreateView, reading `binding` throws because of its `!!`.
        _binding = null
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // There is no else branch, so with both flags off the layout's own texts stay. Group A is
        // checked first and wins if both flags are on.
        when {
            featureManager.isFleetingSurveyAEnabled() -> applyPrototypeTexts()
            featureManager.isFleetingSurveyBEnabled() -> applyImprovementTexts()
        }
        // When neither flag is on, this logs nothing, because sendSurveyResponse returns early.
        sendSurveyResponse(AnalyticsAction.SAW_SURVEY)

        (getCachedView(ViewIds.satisfied_button) as MaterialButton).setOnClickListener(::onSatisfiedClicked)
        (getCachedView(ViewIds.neutral_button) as MaterialButton).setOnClickListener(::onNeutralClicked)
        (getCachedView(ViewIds.could_be_better_button) as MaterialButton).setOnClickListener(::onCouldBeBetterClicked)
        (getCachedView(ViewIds.dismiss_arrow) as ImageView).setOnClickListener(::onExitClicked)
    }

    private fun onSatisfiedClicked(view: View) {
        sendSurveyResponse(AnalyticsAction.SATISFIED)
        dismissSurvey()
    }

    private fun onNeutralClicked(view: View) {
        sendSurveyResponse(AnalyticsAction.NEUTRAL)
        dismissSurvey()
    }

    private fun onCouldBeBetterClicked(view: View) {
        sendSurveyResponse(AnalyticsAction.COULD_BE_BETTER)
        dismissSurvey()
    }

    private fun onExitClicked(view: View) {
        sendSurveyResponse(AnalyticsAction.EXIT)
        dismissSurvey()
    }

    private fun sendSurveyResponse(action: AnalyticsAction) {
        // `else -> return` leaves the whole function, so no event is sent without a flag. Example:
        // A off and B on gives FILTER_FLEETING_SURVEY_GROUP_B.
        val category = when {
            featureManager.isFleetingSurveyAEnabled() -> AnalyticsCategory.FILTER_FLEETING_SURVEY_GROUP_A
            featureManager.isFleetingSurveyBEnabled() -> AnalyticsCategory.FILTER_FLEETING_SURVEY_GROUP_B
            else -> return
        }

        analyticsApi.logSimpleEvent(category, action)
    }

    private fun applyPrototypeTexts() {
        (getCachedView(ViewIds.subtext_one) as TextView).setText(R.string.we_re_done_testing_our_prototype_motion_system_and_would_like_your_thoughts)
        (getCachedView(ViewIds.subtext_two) as TextView).setText(R.string.how_satisfied_were_you_with_your_overall_experience)
    }

    private fun applyImprovementTexts() {
        (getCachedView(ViewIds.subtext_one) as TextView).setText(R.string.we_re_looking_to_improve_our_motion_detection_system)
        (getCachedView(ViewIds.subtext_two) as TextView).setText(R.string.how_satisfied_are_you_with_the_motion_notifications_you_re_getting_from_myQ)
    }

    private fun dismissSurvey() {
        dismiss()
    }

    // Sizes the sheet once shown and keeps it from being dismissed by outside touches.
    private fun onDialogShown() {
        applyBottomSheetHeight(offset = 50)
        isCancelable = false
    }

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding: FleetingSurveyDialogBaseBinding
        get() = _binding!!

    companion object
}
