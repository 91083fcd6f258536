/*
 * Shows a non-cancelable alert saying scheduling is not allowed, with an OK button and a button
 * that opens a help link. Both buttons end by calling the listener passed to Launcher.show2, so
 * the caller reacts to either choice. The link button first logs an analytics event and opens the
 * link.
 */
package com.veldetro.myq.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.features.help.HelpLinks
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class SchedulingNotAllowedDialog(
    private val listener: DialogInterface.OnClickListener,
) : DialogFragment() {
    // Used by the fragment manager when it recreates the dialog; the original listener is not kept.
    constructor() : this(DialogInterface.OnClickListener { _, _ -> })

    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The message is a padded TextView set as the dialog's custom view rather than a plain
        // message.
        val dialogMessage = TextView(requireContext()).apply {
            setText(R.string.schedulingIsNotAllowed)
            val horizontalMargin =
                resources.getDimension(R.dimen.margin_24dp).toInt()
            val verticalMargin =
                resources.getDimension(R.dimen.margin_12dp).toInt()
            setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin)
        }
        // Cancel is turned off on the fragment, so back presses and outside taps leave the dialog
        // open and one of the buttons has to be used.
        isCancelable = false

        val builder = MaterialAlertDialogBuilder(requireActivity(), R.style.ThemeOverlay_MyQ_MaterialAlertDialog)
        val dialog = builder.setTitle(R.string.scheduling_error)
            .setView(dialogMessage)
            .setPositiveButton(R.string.OK, listener)
            .setNegativeButton(R.string.schedulingVisitMyQ) { di, i -> onMyQLinkClicked(di, i) }
        return dialog.show()
    }

    private fun onMyQLinkClicked(di: DialogInterface, i: Int) {
        analyticsTracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SCHEDULING_ERROR, AnalyticsEvents.AnalyticsAction.MYQ_LINK)

        val activity = activity as MyQBaseActivity
        HelpLinks.openSmartLink(activity)
        // Passes on the negative button's dialog and index, so the listener can tell this choice
        // from OK by its which argument.
        listener.onClick(di, i)
    }

    companion object Launcher {
        fun show2(activity: FragmentActivity, listener: DialogInterface.OnClickListener) {
            val dialog = SchedulingNotAllowedDialog(listener)
            dialog.show(
                activity.supportFragmentManager,
                "SchedulingNotAllowedFragment"
            )
        }
    }
}
