/*
 * Shows a subscription preview bottom sheet for one device with a subscribe button. Launcher.show
 * puts the device id and a preview-text flag into the arguments, and onCreateView reads the device
 * id. A subscribe tap logs an analytics event, hands the id to the activity-scoped camera
 * subscription view model and closes the sheet.
 */
package com.veldetro.myq.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModel
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModelFactory
import com.veldetro.utils.showDialogSafely
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class SubscriptionPreviewBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {

    private var analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi
    private lateinit var subscriptionViewModel: CameraSubscriptionViewModel
    /**
     * Stays empty until onCreateView reads the argument, and stays empty when the arguments or the
     * key are absent.
     */
    private var deviceId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val arg = arguments

        if (arg != null) {
            deviceId = arg.getString(DEVICE_ID, "")
        }

        val view = inflater.inflate(R.layout.bottom_sheet_preview, container, false)


        view.findViewById<MaterialButton>(R.id.btn_subscribe_preview)
            .setOnClickListener(this)

        return view
    }

    override fun onClick(view: View?) {

        val activity = activity
        // The view model is fetched from the host activity's scope, so the selection made here is
        // seen by any other screen holding the same activity's CameraSubscriptionViewModel.
        activity?.run {
            subscriptionViewModel =
                ViewModelProviders.of(activity, CameraSubscriptionViewModelFactory(application))
                    .get(CameraSubscriptionViewModel::class.java)
        }

        // Only the subscribe button is handled. Any other view, or a null view, does nothing
        // beyond the view model lookup above.
        if (view != null && view.id == R.id.btn_subscribe_preview) {
            analyticsTracker.logSimpleEvent(
                AnalyticsEvents.AnalyticsCategory.DEVICE_HISTORY,
                AnalyticsEvents.AnalyticsAction.PREVIEW_DIALOG_SUBSCRIBE
            )
            subscriptionViewModel.selectDevice(deviceId)
            dismiss()
        }
    }

    /**
     * Show an instance of SubscriptionPreviewBottomSheet.
     *
     * @param fragmentManager The [FragmentManager] used to show the dialog fragment.
     * @param isPreviewTextVisible [Boolean]. Stored in the arguments of the bottom sheet.
     * @param deviceId [String] The device ID for which we are previewing the subscription.
     */
    companion object Launcher {

       private const val PREVIEW_TEXT_VISIBLE = "preview_text_visible"
       private const val DEVICE_ID = "device_id"

       /**
        * Both values go into the arguments bundle, which the framework keeps across recreation,
        * before the sheet is shown through showDialogSafely under a fixed tag.
        */
       fun show(fragmentManager: FragmentManager, isPreviewTextVisible: Boolean, deviceId: String) {
           val dialog = SubscriptionPreviewBottomSheet()

           @Suppress("PropertyNaming")
           val BUNDLE = Bundle().apply {
               putBoolean(PREVIEW_TEXT_VISIBLE, isPreviewTextVisible)
               putString(DEVICE_ID, deviceId)
           }
           dialog.arguments = BUNDLE

           dialog.showDialogSafely(
               fragmentManager,
               "add_subscription_dialog_fragment"
           )
       }
   }
}
