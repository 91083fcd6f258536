/*
 * Shows an instruction screen titled with the garage door string. Next opens
 * CompatibilityCheckFragment, and any other click goes to the base class handler.
 */
package com.veldetro.myq.features.setup.motorpairing

import android.os.Bundle
import android.view.View
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class EmptyGdoFragment : SetupBaseFragment() {

    override fun onClick(v: View) {
        when (v.id) {
            // Only the Next button is handled here; the base class decides what other view ids do.
            R.id.button_setup_next -> changeFragment(CompatibilityCheckFragment(), "vkp_empty_gdo")
            else -> super.onClick(v)
        }
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.VKP_SETUP_EMPTY_GDO
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCustomTitle(getString(R.string.GarageDoor))
        setHomeUpButtonVisible(true)
        setupInstructions(
            view, R.string.empty_gdo_message,
                R.drawable.gdo_empty, R.string.Next)
    }
}
