/*
 * Turns taps on the LED color list inherited from LedColorStatusFragment into the matching
 * troubleshooting screen. onClick looks up the tapped view's key in ledUrlsWgdo and logs a
 * DEVICE_SETUP event naming that LED state. It then shows one of six fragments under that
 * fragment's own tag. newInstance packs a device type and a second-try flag into the arguments,
 * and onCreate reads the flag back.
 */
package com.veldetro.myq.features.setup.wifigdo.setupwgdoerrors

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.smartgaragehub.LedColorStatusFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

/**
 * newInstance writes and onCreate reads this same key, so the two stay in step.
 */
private const val ARG_IS_SECOND_TRY = "isSecondTry"

class WgdoLedFaqFragment : LedColorStatusFragment() {

    companion object Factory {
        /**
         * Values go into the arguments bundle rather than constructor parameters, which Android
         * does not keep when it recreates a fragment.
         */
        fun newInstance(deviceType: String, isSecondTry: Boolean): WgdoLedFaqFragment =
            WgdoLedFaqFragment().apply {
                arguments = bundleOf(
                    "device_type" to deviceType,
                    ARG_IS_SECOND_TRY to isSecondTry
                )
            }
    }

    private val api: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Stays false until onCreate reads the argument.
     */
    private var isSecondTry: Boolean = false

    override fun onClick(v: View) {
        // The clicked view's id indexes the LED FAQ keys
        LedColorStatusFragment.ledUrlsWgdo.getOrNull(v.id)?.let {
            // Each branch logs its own action and yields a fragment-and-tag pair, destructured
            // here; all six tags differ.
            val (newFragment, tag) = when (it) {
                "WGDOLedNoLightUrl" -> {
                    api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NO_LIGHT)
                    NoLightTryThisFragment() to "tag_try_this"
                }
                "WGDOLedBlinkingGreenUrl" -> {
                    api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.BLINKING_GREEN_LIGHT)
                    BlinkingGreenCheckRouterFragment() to "tag_check_router"
                }
                "WGDOLedBlinkingBlueGreenUrl" -> {
                    api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.BLINKING_GREEN_AND_BLUE_LIGHT)
                    BlinkingGreenBlueWeakSignalFragment() to "tag_weak_signal"
                }
                "WGDOLedSolidGreenUrl" -> {
                    api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.SOLID_GREEN_LIGHT)
                    SolidGreenDeviceOnlineFragment() to "tag_device_online"
                }
                "WGDOLedSolidBlueUrl" -> {
                    api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.SOLID_BLUE_LIGHT)
                    SolidBlueTooFarFragment() to "tag_too_far_away"
                }
                "WGDOLedBlinkingBlueUrl" -> {
                    api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.BLINKING_BLUE_LIGHT)
                    BlinkingBlueTipsFragment() to "tag_tips"
                }
                else -> return
            }
            // Reached only after one of the six branches has logged its event.
            showFragment(newFragment, tag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to false when arguments are null or lack the key, as happens for an instance
        // built without newInstance.
        isSecondTry = arguments?.getBoolean(ARG_IS_SECOND_TRY, false) ?: false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, so the title is set once the inherited view setup has
        // finished.
        setTitleResource(R.string.check_color)
    }
}
