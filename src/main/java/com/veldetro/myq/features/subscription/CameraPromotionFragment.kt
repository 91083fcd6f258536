/*
 * Shows a camera promotion screen with one buy-now button. onCreateView inflates the layout, and
 * onViewCreated wires the button so that a tap first logs a buy-now analytics event and then opens
 * a fixed purchase page in the app's web view activity. The screen reports itself to analytics as
 * the camera promotion screen.
 */
package com.veldetro.myq.features.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.help.HelpLinks
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class CameraPromotionFragment : BaseFragment() {

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.CAMERA_PROMOTION
    }

    private val analyticsService: AnalyticsApi = ApiRegistry.analyticsApi

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.buy_now_camera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button is looked up only after the view exists, so requireView cannot fail at this
        // point.
        val buyNow = requireView().findViewById<Button>(ViewIds.buyNowButton)
        buyNow.setOnClickListener {
            analyticsService.logSimpleEvent(
                AnalyticsEvents.AnalyticsCategory.CAMERA_SPLASH_AD,
                AnalyticsEvents.AnalyticsAction.BUY_NOW,
            )
            val url = "https://smart.link/example-buy-now"
            // The cast expects the host activity to be a BaseActivity; any other host makes the
            // tap throw here.
            HelpLinks.openInWebViewActivity(activity as BaseActivity, url)
        }
    }
}
