/*
 * Lets the user pick a button color from a list and routes to the next setup step for that choice.
 * The list shows colorOptions from the activity-scoped TransmitterLearnViewModel. A tap stores the
 * choice in that view model, logs the color code, and then opens either the garage door motor
 * screen or the learn button screen. The Options given to newInstance carry the analytics screen
 * and an optional device type; the device type decides the branch and the learn images for
 * "vkpgateway".
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.PlaceDeviceTypeAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.places.devices.TransmitterLearnViewModel
import kotlinx.android.parcel.Parcelize
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class SelectButtonColorFragment : BaseFragment(), AdapterView.OnItemClickListener {
    @Parcelize
    data class Options(
        val analyticsScreenName: AnalyticsScreen,
        val deviceType: String? = null
    ) : Parcelable

    private val analytics = ApiRegistry.tracker
    private val viewModel by lazy { ViewModelProvider(baseActivity)[TransmitterLearnViewModel::class.java] }
    /**
     * Read lazily from the arguments. If the fragment was made without newInstance, the first read
     * throws IllegalArgumentException, and getAnalyticsScreen or a tap can be that first read.
     */
    private val options by lazy { requireArguments().getParcelable<Options>(ARG_OPTIONS) ?: throw IllegalArgumentException("options aren't provided.") }

    override fun getAnalyticsScreen(): AnalyticsScreen
        = options.analyticsScreenName

    private fun showLearnButton() {
        // A "vkpgateway" device type gets the VKP image and analytics screen. Any other value,
        // null included, gets the garage door image and the smart hub learn screen.
        val isVkp = options.deviceType == "vkpgateway"
        val learnOptions = LearnButtonFragment.LearnOptions(
            options.deviceType,
            if (isVkp) R.drawable.push_vkp_learn_mode else R.drawable.push_gdo_learn_animation_short,
            if (isVkp) AnalyticsScreen.VKP_SETUP_PAIR_MOTOR_LEARN_MODE else AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_LEARN_MODE
        )

        changeFragment(
            LearnButtonFragment.newInstance(learnOptions),
            "tag_sgh_push_button"
        )
    }

    private fun trackLearnColor(position: Int) {
        // The range check skips positions outside the current list. A color whose code is null
        // logs nothing.
        if (position in 0 until viewModel.colorOptions.size) {
            viewModel.colorOptions[position].code?.let { label ->
                analytics.logSelectContentEvent(
                    AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsAction.LEARN_BUTTON_COLOR,
                    null,
                    label,
                    null
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitleResource(R.string.select_color)
        setHomeUpButtonVisible(true)
        return inflater.inflate(R.layout.smart_hub_select_button_color, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // selectColor runs before tracking and before the isYellowSelected check, so both come
        // after this tap's position was passed to the view model.
        viewModel.selectColor(position)
        trackLearnColor(position)

        // Example: yellow with deviceType null opens GarageDoorMotorFragment, while yellow with
        // "vkpgateway" falls through to the learn button screen like every other color.
        if (viewModel.isYellowSelected() && options.deviceType != "vkpgateway") {
            changeFragment(GarageDoorMotorFragment(), "smarthub_garage_door_motor")
        } else {
            showLearnButton()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val list = viewModel.colorOptions
        val adapter = PlaceDeviceTypeAdapter(baseActivity, R.layout.simple_list_item, R.id.text_simple_list_item, list)

        requireView().findViewById<ListView>(ViewIds.colorList).adapter = adapter
        // The fragment handles taps itself, so onItemClick gets positions in the order of the same
        // colorOptions list given to the adapter.
        requireView().findViewById<ListView>(ViewIds.colorList).onItemClickListener = this
    }

    companion object Factory {
        private const val ARG_OPTIONS = "arg_options"

        fun newInstance(options: Options) =
            SelectButtonColorFragment().apply {
                arguments = bundleOf(
                    ARG_OPTIONS to options
                )
            }
    }
}
