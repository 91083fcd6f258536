/*
 * Shows the setup step where the user finds the open/close button on a garage door opener, then
 * sends them to the next setup screen. The fragment gets its Options from its arguments and shares
 * a TransmitterLearnViewModel held by the activity. It selects the brand in onCreate, then in
 * onViewCreated either asks for the color options or draws the screen at once, and observers
 * redraw it when the options or the loading flag change. The screen shows either a color-options
 * message or a picture of the learn button for the selected brand. A click logs an analytics event
 * and picks the next fragment from the same color-options and brand state.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.places.devices.GarageBrand
import com.veldetro.myq.features.places.devices.TransmitterLearnViewModel
import com.veldetro.myq.features.setup.wifigdo.LocateTransmitterFragment
import com.veldetro.myq.view.setVisibleIfTrue
import kotlinx.android.parcel.Parcelize
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

/**
 * This class displays instructions for locating the open/close button on the GDO and provides a way for the user to
 * indicate that they have found it. Then they will be taken to [LearnButtonFragment], [LocateTransmitterFragment]
 * or [SelectButtonColorFragment].
 */
class SmartHubLocateFragment : BaseFragment(), View.OnClickListener {

    companion object {

        /**
         * Creates a new [SmartHubLocateFragment] from [options]
         */
        @JvmStatic
        fun newInstance(options: Options) = SmartHubLocateFragment().apply {
            // The options are stored under the key "arg_options", which is the key the options
            // property reads them back from.
            arguments = bundleOf(
                "arg_options" to options
            )
        }
    }

    /**
     * This is lazy, so the Bundle is read on first access, and that includes getAnalyticsScreen.
     * An instance built without newInstance throws IllegalArgumentException at that point, not
     * when it is constructed.
     */
    private val options by lazy {
        requireArguments().getParcelable<Options>("arg_options")
            ?: throw IllegalArgumentException("options aren't provided.")
    }

    /**
     * The ViewModel is scoped to the activity, so the selected brand and the color options outlive
     * this fragment when it is replaced. Other fragments in the same activity can read and change
     * them.
     */
    private val viewModel by lazy { ViewModelProviders.of(baseActivity).get(TransmitterLearnViewModel::class.java) }

    @Suppress("warnings")
    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen() = options.analyticsScreenName

    /**
     * A null brandCode leaves whatever brand the shared ViewModel already holds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setup viewModel
        options.brandCode?.let { viewModel.selectBrand(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitleResource(R.string.locate_button_title)
        return inflater.inflate(R.layout.smart_hub_locate_gdo_button, container, false)
    }

    /**
     * This override only calls the superclass.
     */
    override fun onDestroyView() = super.onDestroyView()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(ViewIds.button_found_it).setOnClickListener(this)
        // If the color options are already loaded, for example when coming back to this screen,
        // the content is drawn at once. Otherwise requestQuestions is called, and the
        // colorOptionsData observer draws the content when the result arrives.
        if (viewModel.colorOptions.isEmpty()) {
            viewModel.requestQuestions()
        } else {
            updateLocateContent()
        }
        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // and are added again for each new view.
        observeViewModel()
    }

    private fun observeViewModel() {
        // The emitted value is ignored, and updateLocateContent reads viewModel.colorOptions
        // itself.
        viewModel.colorOptionsData.observe(viewLifecycleOwner, Observer { _ -> updateLocateContent() })
        viewModel.loading.observe(viewLifecycleOwner, Observer { isLoading -> setLoadingVisible(isLoading) })
    }

    private fun updateLocateContent() {
        // Non-empty color options switch the screen to the color-choice instructions. Empty
        // options keep the brand-specific learn-button pictures.
        val isColorOptionsEmpty = viewModel.colorOptions.isEmpty()
        if (!isColorOptionsEmpty) {
            requireView().findViewById<TextView>(ViewIds.text_locate_button_hint).visibility = View.GONE
            // info text
            requireView().findViewById<TextView>(ViewIds.text_locate_button_info)
                .also {
                    it.text = getString(R.string.locate_button_color_options_message)
                }

            // only for vkp, change button text
            if ("vkpgateway" == options.deviceType) {
                requireView().findViewById<Button>(ViewIds.button_found_it)
                    .also {
                        it.text = getString(R.string.Next)
                    }
            }

        } else {
            // The second image is hidden first, and only the GENIE and OVERHEAD_DOOR branches show
            // it again. This keeps a picture from an earlier brand off the screen.
            requireView().findViewById<TextView>(ViewIds.text_learn_button_info).visibility = View.GONE
            requireView().findViewById<ImageView>(ViewIds.image_second_learn_button).visibility = View.GONE

            // load learn button image based on the selected brand; the second image is only shown for some brands
            val selectedCode = viewModel.selectedCode.orEmpty()
            val transmitterImageView = requireView().findViewById<ImageView>(ViewIds.image_learn_button)
            // The checks run in order and the first equal brand code wins. TRUE_VALUE, DO_IT and
            // any code that matches no brand all end up with the same other_learn_button drawable.
            if (selectedCode == viewModel.getCodeForBrand(GarageBrand.GENIE.value)) {
                transmitterImageView.setImageDrawable(context?.resources?.getDrawable(R.drawable.genie_learn_button, context?.theme))
                requireView().findViewById<ImageView>(ViewIds.image_second_learn_button).setImageDrawable(context?.resources?.getDrawable(R.drawable.genie_overhead_learn_button, context?.theme))
                requireView().findViewById<ImageView>(ViewIds.image_second_learn_button).visibility = View.VISIBLE
            } else if (selectedCode == viewModel.getCodeForBrand(GarageBrand.LINEAR.value)) {
                transmitterImageView.setImageResource(R.drawable.linear_learn_button)
            } else if (selectedCode == viewModel.getCodeForBrand(GarageBrand.OVERHEAD_DOOR.value)) {
                transmitterImageView.setImageResource(R.drawable.img_overhead_door_setup_learn_button)
                requireView().findViewById<ImageView>(ViewIds.image_second_learn_button).setImageResource(R.drawable.img_overhead_door_code_learn_button)
                requireView().findViewById<ImageView>(ViewIds.image_second_learn_button).visibility = View.VISIBLE
            } else if (selectedCode == viewModel.getCodeForBrand(GarageBrand.STANLEY.value)) {
                transmitterImageView.setImageResource(R.drawable.stanley_learn_button)
            } else if (selectedCode == viewModel.getCodeForBrand(GarageBrand.WAYNE_DALTON.value)) {
                transmitterImageView.setImageResource(R.drawable.wayne_dalton_learn_button)
            } else if (selectedCode == viewModel.getCodeForBrand(GarageBrand.SOMMER.value)) {
                transmitterImageView.setImageResource(R.drawable.sommer_learn_button)
            } else if (selectedCode == viewModel.getCodeForBrand(GarageBrand.TRUE_VALUE.value)
                || selectedCode == viewModel.getCodeForBrand(GarageBrand.DO_IT.value)
            ) {
                transmitterImageView.setImageResource(R.drawable.other_learn_button)
            } else if (selectedCode == viewModel.getCodeForBrand(GarageBrand.XTREME.value)
                || selectedCode == viewModel.getCodeForBrand(GarageBrand.GUARDIAN.value)
                || selectedCode == viewModel.getCodeForBrand(GarageBrand.PERFORMAX.value)
            ) {
                transmitterImageView.setImageResource(R.drawable.xtreme_guardian_learn_button)
            } else {
                // If context is null, setImageDrawable gets null and the image view is left empty.
                transmitterImageView.setImageDrawable(context?.resources?.getDrawable(R.drawable.other_learn_button, context?.theme))
            }

        }
    }

    /**
     * The progress bar and the learn-button layout are shown in opposite states, so only one of
     * them is visible at a time.
     */
    private fun setLoadingVisible(isLoading: Boolean) {
        requireView().findViewById<ProgressBar>(ViewIds.progress_loading).also {
            it.setVisibleIfTrue(isLoading)
        }

        requireView().findViewById<LinearLayout>(ViewIds.layout_locate_learn_button_old).also {
            it.setVisibleIfTrue(!isLoading)
        }

    }

    /**
     * Only button_found_it is given this listener, so the view argument is not checked. Every
     * click logs FOUND_IT before the next screen is chosen.
     */
    override fun onClick(view: View) {

        analyticsTracker.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.FOUND_IT
        )

        var fragment: BaseFragment
        var tag: String
        // With no color options, the next screen depends on the brand. This check tests whether
        // the selected code contains the Genie code, while updateLocateContent tests for equality.
        // Any code that includes the Genie code therefore leads to LocateTransmitterFragment, and
        // every other code leads to LearnButtonFragment.
        if (viewModel.colorOptions.isEmpty()) {
            if (viewModel.selectedCode.orEmpty().contains(viewModel.getCodeForBrand(GarageBrand.GENIE.value))) {
                fragment = LocateTransmitterFragment()
                tag = "tag_locate_transmitter"
            } else {
                fragment = LearnButtonFragment.newInstance()
                tag = "tag_sgh_push_button"
            }
        } else {
            // The device type is compared directly to the string, so a null deviceType chooses the
            // SMARTHUB screen name.
            val className = if (options.deviceType == "vkpgateway") {
                AnalyticsEvents.AnalyticsScreen.VKP_SETUP_PAIR_MOTOR_SELECT_COLOR
            } else {
                AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_SELECT_COLOR
            }
            fragment = SelectButtonColorFragment
                .newInstance(SelectButtonColorFragment.Options(className, options.deviceType))
            tag = "tag_sgh_select_color"
        }

        // The tag picked above is passed together with the fragment, so each next screen gets a
        // different tag.
        changeFragment(fragment, tag)
    }

    @Parcelize
    data class Options(
        val analyticsScreenName: AnalyticsScreen,
        val deviceType: String? = null,
        val brandCode: String? = null
    ) : Parcelable
}
