/*
 * Shows reset instructions as a dialog with no title bar, centred and stretched to full width with
 * its height wrapping the content. It logs a screen view on every resume, and its back button logs
 * a device-setup back-arrow event before closing the dialog.
 */
package com.veldetro.myq.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.veldetro.android.liftmaster.myq.R
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class ResetInstructionsDialogFragment : DialogFragment() {

    private val analyticsApi: AnalyticsApi = ApiRegistry.trackerApi

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * The no-title feature is requested on the dialog that super builds, before any content is
     * attached to its window.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_vkp_reset_instructions, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the dialog after the app was in the background
        // logs the screen again.
        analyticsApi.logScreenView(
            requireActivity(),
            AnalyticsEvents.AnalyticsScreen.VKP_SETUP_RESET_DEVICE.value,
            ResetInstructionsDialogFragment::class.java.simpleName
        )

        // The window is sized again on each resume. With no dialog or no window, the layout and
        // gravity steps are skipped.
        dialog?.window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.CENTER)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.vkp_reset_instructions_back).apply {
            setOnClickListener { onBackArrowClicked() }
        }
    }

    private fun onBackArrowClicked() {
        // The event is logged before the dismiss. If no dialog exists, the event is still logged
        // but nothing closes.
        analyticsApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.BACK_ARROW)
        dialog?.dismiss()
    }

    companion object {
    }
}
