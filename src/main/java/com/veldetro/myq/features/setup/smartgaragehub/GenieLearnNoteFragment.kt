/*
 * Shows a single-button note screen; tapping the button logs a GOT_IT event and returns to the
 * previous screen through the activity's back handling.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class GenieLearnNoteFragment : SetupBaseFragment() {

    private val analytics = ApiRegistry.trackerApi

    override fun getAnalyticsScreen() = AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_GENIE

    override fun onClick(view: View?) {
        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.GOT_IT)
        // Does nothing if the fragment is no longer attached, because activity is then null.
        activity?.onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        setTitleResource(R.string.genie)
        // Arguments are the text resource, the image resource (0 here) and the button label, in
        // the order setupContent takes them.
        setupContent(view,
                R.string.genie_learn_note,
                0,
                R.string.Got_It
        )

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
