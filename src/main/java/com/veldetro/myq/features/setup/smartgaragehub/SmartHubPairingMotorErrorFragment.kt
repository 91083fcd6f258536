/*
 * Shows the "unable to pair motor" error screen. It fills a bulleted list from a string array of
 * possible causes. Any bullet that contains the localized "tap here" text gets an underlined link
 * that logs an event and opens GenieLearnNoteFragment. Try Again launches AddDeviceActivity at the
 * sensor questions step. It passes along the attempt count and learn flags held by the
 * activity-scoped TransmitterLearnViewModel.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.devices.TransmitterLearnViewModel
import com.veldetro.myq.view.ClickableTextSpan
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class SmartHubPairingMotorErrorFragment : BaseFragment(), View.OnClickListener {

    override fun getAnalyticsScreen() =
        AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_UNABLE_TO_PAIR_MOTOR

    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Scoped to the activity, so it returns the same instance other fragments in that activity
     * use. Being lazy, it is only resolved on the first Try Again click.
     */
    private val proViewModel by lazy { ViewModelProviders.of(baseActivity).get(TransmitterLearnViewModel::class.java) }

    /**
     * Each bullet is inflated with attachToRoot false and added explicitly, so the list keeps the
     * array's order.
     */
    private fun addMotorErrors(view: View, inflater: LayoutInflater) {
        val errors = resources.getStringArray(R.array.shub_pairing_motor_errors)
        val viewGroup: LinearLayout = view.findViewById(ViewIds.motorErrorList)
        errors.forEach {
            val errorItem = inflater.inflate(R.layout.list_bullet_item, viewGroup, false)
            val errorText = errorItem.findViewById<TextView>(ViewIds.text_bullet_item)
            errorText.text = it
            viewGroup.addView(errorItem)
            // The check runs against the localized text. A bullet becomes clickable only if its
            // translation contains the same "tap here" string the span looks for.
            if (errorText.text.toString().contains(getString(R.string.tap_here))) {
                ClickableTextSpan.makeUnderlinedLink(errorText, getString(R.string.tap_here)) {
                    openAdditionalHelp()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.smart_hub_pairing_motor_error, container, false)

        // Title and home-up state are set while the view is being built, before onViewCreated
        // runs.
        setTitleResource(R.string.Oops_title)
        setHomeUpButtonVisible(false)

        addMotorErrors(view, inflater)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the Try Again button is registered, so onClick needs no id check.
        view.findViewById<Button>(ViewIds.tryAgainButton).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        analyticsTracker.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.TRY_AGAIN
        )

        val intent = Intent(context, AddDeviceActivity::class.java).apply {
            putExtra("target_fragment", "sensor_questions")
            // The error count and both learn flags are read from the shared view model at the
            // moment of the click.
            putExtra("error_count", proViewModel.attemptCount)
            putExtra("pro_dealer_setup", proViewModel.learnActive)
            putExtra("pro_dealer_setup_ontech", proViewModel.learnCompleted)
        }
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun openAdditionalHelp() {
        analyticsTracker.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.ADDITIONAL_HELP
        )

        // Passes an empty tag for the note screen.
        changeFragment2(GenieLearnNoteFragment(), "")
    }
}
