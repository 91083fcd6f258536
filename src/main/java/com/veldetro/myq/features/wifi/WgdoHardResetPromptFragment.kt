/*
 * Asks the user to confirm a WGDO hard reset before starting it. Tapping the content button logs
 * NEXT and opens a two-button dialog through the activity's message helper. Cancel logs CANCEL and
 * pops back to the step tagged "setup_wgdo_wall_control". Continue logs CONTINUE and opens
 * WgdoPullDownFragment with HARD_RESET_DEVICE under the tag "setup_wgdo_pull_down".
 */
package com.veldetro.myq.features.wifi

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.wifigdo.WgdoPullDownFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.CANCEL
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.CONTINUE
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.NEXT
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.external.api.AnalyticsApi

class WgdoHardResetPromptFragment : SetupBaseFragment() {

    private val analytics: AnalyticsApi = ApiRegistry.analytics

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_HARD_RESET_PROMPT
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Any click opens the dialog, regardless of which view was tapped, and view may be null.
     */
    override fun onClick(view: View?) {
        analytics.logSimpleEvent(DEVICE_SETUP, NEXT)

        val messageHelper = baseActivity.messageHelper
        // The Cancel and Continue labels are passed in the same order as their callbacks, so the
        // first lambda answers Cancel and the second answers Continue.
        messageHelper.showDialogWithButtons(
            R.string.wgdo_hard_reset_confirm_dialog_title,
            R.string.wgdo_hard_reset_confirm_dialog_message,
            R.string.Cancel,
            R.string.Continue,
            { dialog, id -> onCancelClicked(dialog, id) },
            { dialog, id -> onContinueClicked(dialog, id) })
    }

    private fun onCancelClicked(dialog: DialogInterface, which: Int) {
        analytics.logSimpleEvent(DEVICE_SETUP, CANCEL)
        // Move back to wall control
        popFragment("setup_wgdo_wall_control", false)
    }

    private fun onContinueClicked(dialog: DialogInterface, which: Int) {
        analytics.logSimpleEvent(DEVICE_SETUP, CONTINUE)

        // createInstance builds the pull-down screen with HARD_RESET_DEVICE as its navigation
        // type.
        changeFragment(
            WgdoPullDownFragment.createInstance(WgdoPullDownFragment.NavType.HARD_RESET_DEVICE),
            "setup_wgdo_pull_down"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setHomeUpButtonVisible(true)
        setTitleResource(R.string.wgdo_hard_reset_prompt_title)
        setupContent(view, R.string.wgdo_hard_reset_prompt_description, 0, R.string.Next)
    }

}
