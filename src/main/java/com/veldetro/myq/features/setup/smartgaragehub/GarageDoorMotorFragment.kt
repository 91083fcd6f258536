/*
 * Asks whether the garage door motor question applies and records the answer in the
 * activity-scoped TransmitterLearnViewModel before moving to the learn-button step. onCreateView
 * sets the title, fetches the shared view model and inflates the layout. onViewCreated then sends
 * clicks on the three choices to onClick. onClick writes viaGateway, logs the matching analytics
 * action and replaces this screen with LearnButtonFragment using its default options. That
 * fragment reads the same view model instance, because both scope it to baseActivity.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.places.devices.TransmitterLearnViewModel
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class GarageDoorMotorFragment : BaseFragment(), View.OnClickListener {

    companion object {}

    /**
     * Assigned in onCreateView. onClick can read it safely because clicks only arrive after the
     * view exists.
     */
    private lateinit var viewModel: TransmitterLearnViewModel

    private val analytics = ApiRegistry.trackerApi

    override fun getAnalyticsScreen() = AnalyticsScreen.SMARTHUB_SETUP_PAIR_GARAGE_DOOR_MOTOR

    override fun onClick(view: View?) {
        // Yes sets viaGateway to false, while No and Not Sure both set it to true.
        when(view?.id) {
            R.id.buttonYes -> {
                analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.YES)
                viewModel.viaGateway = false
            }
            R.id.buttonNo -> {
                viewModel.viaGateway = true
                analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NO)
            }
            R.id.textNotSure -> {
                viewModel.viaGateway = true
                analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NOT_SURE)
            }
        }
        // Runs after any click. A view id matching none of the branches still navigates, leaving
        // viaGateway unchanged.
        changeFragment2(LearnButtonFragment.newInstance(), "tag_sgh_push_button")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitleResource(R.string.garage_door_motor_title)
        viewModel = ViewModelProviders.of(baseActivity).get(TransmitterLearnViewModel::class.java)
        return inflater.inflate(R.layout.setup_garage_door_motor, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedState: Bundle?) {
        requireView().findViewById<Button>(ViewIds.buttonYes).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.buttonNo).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.textNotSure).setOnClickListener(this)
    }
}
