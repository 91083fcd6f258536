/*
 * Shows a list of suggested garage door names as a hint screen. Got it logs the tap and returns to
 * the previous screen. The device type passed through newInstance is used only to choose the
 * analytics screen.
 */
package com.veldetro.myq.features.setup.wifigdo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.GOT_IT
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.external.api.AnalyticsApi

class GarageDoorNamesFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(deviceType: String): GarageDoorNamesFragment {
            return GarageDoorNamesFragment().apply {
                arguments = bundleOf("device_type" to deviceType)
            }
        }
    }

    private var deviceType: String? = null
    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceType = arguments?.getString("device_type")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.setup_garage_door_names, container, false)
    }

    fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitleResource(R.string.Name_It)
        setHomeUpButtonVisible(true)

        // Names come from a string array resource, and each row uses the garage_name_list_text
        // layout. No item click listener is set, so the list is display only.
        val suggestedDoorNames = resources.getStringArray(R.array.garage_door_names)
        val adapter = ArrayAdapter(view.context, R.layout.garage_name_list_text, suggestedDoorNames)
        view.findViewById<ListView>(R.id.list_garage_names).adapter = adapter

        view.findViewById<View>(R.id.button_got_it).setOnClickListener { onGotItClick(it) }
    }

    private fun onGotItClick(view: View) {
        trackerApi.logSimpleEvent(DEVICE_SETUP, GOT_IT)
        // This pops the back stack, returning to the earlier step rather than advancing.
        popBackStack()
    }


    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        // "smarthub" and "chub" share one screen. A null or unrecognized type falls back to the
        // base class screen.
        return deviceType?.let {
            when(it) {
                "smarthub" ,
                "chub" -> AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_NAME_IDEAS
                "wifigdogateway" -> AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_NAME_IDEAS
                "wifirjo" -> AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_NAME_IDEAS
                else -> super.getAnalyticsScreen()
            }

        } ?: super.getAnalyticsScreen()
    }

    val viewCache = mutableMapOf<Int, View>()

}
