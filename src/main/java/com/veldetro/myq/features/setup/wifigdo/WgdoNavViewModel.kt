/*
 * Turns a choice made in WgdoPullDownFragment into a destination tag string and emits it once
 * through a SingleLiveEvent. Observers read it through the read-only navText.
 */
package com.veldetro.myq.features.setup.wifigdo

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.NEXT
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.external.api.AnalyticsApi

class WgdoNavViewModel(private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi) : ViewModel() {

    private val navTextEvent = SingleLiveEvent<String>()
    val navText: LiveData<String>
        get() = navTextEvent

    /**
     * Each call logs NEXT first. The status flag matters only for FIND_LEARN_BUTTON: true gives
     * "setup_wgdo_reset_wifi" and false gives "setup_wgdo_wifi_mode". The when has no else, so a
     * new NavType value needs its own branch.
     */
    fun selectNavigation(navType: WgdoPullDownFragment.NavType, status: Boolean) {
        trackerApi.logSimpleEvent(DEVICE_SETUP, NEXT)

        val destination = when (navType) {
            WgdoPullDownFragment.NavType.LED_COLOR_STATUS -> {
                "hub_led_color_status"
            }
            WgdoPullDownFragment.NavType.FIND_LEARN_BUTTON -> {
                if(status) {
                    "setup_wgdo_reset_wifi"
                } else {
                    "setup_wgdo_wifi_mode"
                }
            }
            WgdoPullDownFragment.NavType.HARD_RESET_DEVICE -> {
                "wgdo_hard_reset_instruction"
            }
        }

        // Only this view model can emit, because the event is private and exposed only as
        // LiveData.
        navTextEvent.setValue(destination)
    }
}
