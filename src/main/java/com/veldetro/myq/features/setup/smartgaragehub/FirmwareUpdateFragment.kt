/*
 * Asks the user to start a hub firmware update, and first checks that notifications are on.
 * onViewCreated sets the title and wires the action button to onClick. When notifications are off,
 * it shows a dialog whose Settings choice logs an event and opens the notification settings.
 * onClick logs a Next event and moves to the updating screen, passing the gateway id that
 * newInstance stored in the arguments.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class FirmwareUpdateFragment : BaseFragment(), View.OnClickListener {

    private val analytics = ApiRegistry.tracker

    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.SMARTHUB_SETUP_FIRMWARE_UPDATE

    override fun onClick(v: View) {
        // Only the action button is handled; any other view passed in is ignored.
        if (v.id == R.id.button_action) {
            analytics.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.NEXT
            )
            // Falls back to an empty id when there are no arguments, for example when the fragment
            // is built with its constructor instead of newInstance.
            val gatewayId = arguments?.getString(ARG_DEVICE_ID, "") ?: ""
            changeFragment(SetupHubUpdatingFirmwareFragment.newInstance(gatewayId), "setup_updating_firmware")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setup_hub_firmware_update, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.Software_Update)
        setHomeUpButtonVisible(false)

        requireView().findViewById<Button>(R.id.button_action).setOnClickListener(this)

        // The check runs each time the view is created, so the dialog shows again on returning to
        // this screen while notifications stay off.
        if (!MyQUtils.areNotificationsEnabled(baseActivity)) {
            baseActivity.messageHelper.showThreeButtonDialog(
                getString(R.string.my_notification_permission_message),
                getString(R.string.myq_notification_permission_title),
                getString(R.string.settings),
                { _, _ ->
                    analytics.logSimpleEvent(
                        AnalyticsCategory.ALERT_MANAGEMENT,
                        AnalyticsAction.TURN_ON_DEVICE_NOTIFICATIONS
                    )
                    MyQUtils.openNotificationSettings(baseActivity)
                }, null, null, null
            )
        }
    }

    companion object Factory {
        private const val ARG_DEVICE_ID = "device_id"

        @JvmStatic
        fun newInstance(gatewayId: String) = FirmwareUpdateFragment().apply {
            arguments = bundleOf(
                ARG_DEVICE_ID to gatewayId
            )
        }
    }
}
