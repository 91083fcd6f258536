/*
 * Shows a garage door opener compatibility warning before hub pairing goes on. onCreateView fills
 * the base layout with a warning text, an image, a Got It button and a link to the compatibility
 * list. onClick tells these apart by view id. The link logs an event and opens the help page for
 * the current device type. The button logs an event and moves on to the locate button step.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class GarageHubCompatibilityFragment : SetupBaseFragment() {
    private val analytics = ApiRegistry.tracker
    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.SMARTHUB_SETUP_COMPATIBILITY

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (view?.id) {
            R.id.text_setup_link -> {
                analytics.logSimpleEvent(
                    AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsAction.SEE_COMPATIBILITY_LIST
                )
                // The device type comes from the first value of MyQTools.state. Both "hub" and
                // "smarthub" open the same page. Any other value gets the general compatibility
                // list.
                when (MyQUtils.getDeviceType(MyQTools.state.first)) {
                    "hub" -> {
                        HelpLinks.openAHubCompatibility(baseActivity)
                    }
                    "smarthub" -> {
                        HelpLinks.openAHubCompatibility(baseActivity)
                    }
                    "chub" -> {
                        HelpLinks.openCHubCompatibility(baseActivity)
                    }
                    else -> {
                        HelpLinks.openCompatibility(baseActivity)
                    }
                }
            }
            R.id.button_setup_next -> {
                analytics.logSimpleEvent(
                    AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsAction.GOT_IT
                )
                // The locate screen receives the pair-motor locate-button analytics screen through
                // its Options, which it is built with here.
                changeFragment(
                    SmartHubLocateFragment.newInstance(
                        SmartHubLocateFragment.Options(
                            AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_LOCATE_BUTTON
                        )
                    ), "tag_sgh_locate_button"
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = super.onCreateView(inflater, container, savedInstanceState)

        setTitleResource(R.string.compatibility)
        showWarning(
            result,
            R.string.other_gdo_brand_note,
            R.drawable.gdo_compatibility_warning,
            R.string.Got_It
        )
        showLink(result, R.string.see_compatibility_list)

        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
