/*
 * Shows a static confirmation screen after access has been requested from the existing-account
 * screen. Its single button logs an OK event and sends the base activity to the home screen.
 */
package com.veldetro.myq.features.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class DeviceAttachedRequestAccessFragment : BaseFragment() {
    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setup_device_attached_request_access, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setTitleResource(R.string.device_attached_request_access_title)

        // The listener is looked up on the inflated root by id.
        view.findViewById<View>(R.id.device_attached_request_access_button).setOnClickListener(this::onOkClicked)
    }

    private fun onOkClicked(view: View?) {
        trackerApi.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.OK
        )

        // If getBaseActivity returns null, the event is still logged but no navigation happens.
        getBaseActivity()?.showHomeScreen()
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_DEVICE_REQUEST_ACCESS
    }
}
