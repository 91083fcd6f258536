/*
 * Shows the motor learn-button instructions with an optional frame animation, then moves to the
 * next pairing screen when the user starts pairing. Its LearnOptions travel in the fragment
 * arguments and choose the animation, the analytics screen and, through deviceType, which screen
 * follows. Once the view is created, the animation starts and a main-thread handler reveals a
 * replay hint later. onPause cancels that pending hint. The message text is branded when the
 * activity-scoped TransmitterLearnViewModel holds the code of one of two brands.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.places.devices.GarageBrand
import com.veldetro.myq.features.places.devices.TransmitterLearnViewModel
import com.veldetro.myq.features.setup.motorpairing.VkpPairConnectedMotorFragment
import com.veldetro.myq.view.isAnimated
import kotlinx.android.parcel.Parcelize
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class LearnButtonFragment : BaseFragment(), View.OnClickListener {

    /**
     * Stored in the arguments under arg_options. A null deviceType takes the default pairing path
     * in onClick.
     */
    @Parcelize
    data class LearnOptions(val deviceType: String?,
                            val drawableId: Int,
                            val analyticsScreenName: AnalyticsScreen) : Parcelable {

        override fun toString(): String =
                "Options(deviceType=$deviceType, drawableId=$drawableId, analyticsScreenName=$analyticsScreenName)"
    }

    companion object {
        fun newInstance(): LearnButtonFragment {
            return newInstance(LearnOptions(
                    null,
                    R.drawable.push_gdo_learn_animation_short,
                    AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_LEARN_MODE))
        }

        fun newInstance(options: LearnOptions): LearnButtonFragment {
            return LearnButtonFragment().apply {
                arguments = bundleOf("arg_options" to options)
            }
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private val analytics = ApiRegistry.trackerApi
    private val viewModel by lazy {
        ViewModelProviders.of(baseActivity).get(TransmitterLearnViewModel::class.java)
    }
    /**
     * Read on first use. A missing argument throws IllegalArgumentException, so getAnalyticsScreen
     * and onClick both need the fragment to have been built through newInstance.
     */
    private val options: LearnOptions by lazy {
        requireArguments().getParcelable<LearnOptions>("arg_options") ?: throw IllegalArgumentException("options aren't provided.")
    }
    /**
     * Posted from onViewCreated and cancelled in onPause; when it runs, it reveals the replay
     * text.
     */
    private val hideRunnable = Runnable { showHint() }

    private fun showHint() {
        // Clears any copies of hideRunnable that are still queued.
        handler.removeCallbacks(hideRunnable)
        requireView().findViewById<TextView>(ViewIds.textReplayAnimation).isVisible = true
    }

    private fun stripTrademark(string: String) : String {
        // Only a trailing ® is removed: "X®" becomes "X", while "X" and "X®Y" come back unchanged.
        return string.removeSuffix("®")
    }

    override fun getAnalyticsScreen() = options.analyticsScreenName

    override fun onClick(view: View?) {
        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.BEGIN_MOTOR_PAIR)

        // "vkpgateway" leads to the connected-motor pairing instructions. Any other value,
        // including the null from the no-argument newInstance, leads to PairingMotorFragment.
        when (options.deviceType) {
            "vkpgateway" -> {
                changeFragment2(VkpPairConnectedMotorFragment.newInstance(false), "vkp_pair_motor_instructions")
            }
            else -> {
                changeFragment2(PairingMotorFragment(), "smart_hub_pairing_motor")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitleResource(R.string.learn_mode)
        setHomeUpButtonVisible(true)
        return inflater.inflate(R.layout.smart_hub_push_gdo_learn_button, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Keeps the delayed hint from running while the screen is not resumed. The hint is not
        // posted again on resume, only when onViewCreated runs again.
        handler.removeCallbacks(hideRunnable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(ViewIds.buttonBeginPair).setOnClickListener(this)

        // getDrawable yields null when the fragment has no context. The image then gets no
        // drawable and the animation block is skipped.
        val drawable = context?.getDrawable(options.drawableId)
        requireView().findViewById<ImageView>(ViewIds.imageLearnAnimation).setImageDrawable(drawable)

        if (drawable != null && drawable.isAnimated()) {
            // Declared var because playAnimation may replace it with the drawable now held by the
            // image view. The cast relies on isAnimated having returned true.
            var animation = drawable as AnimationDrawable

            // Restarts the animation; once it has reached its fourth frame while the replay text is
            // visible, the drawable is set on the image again and the image's drawable is used.
            fun playAnimation(view: View) {
                if (animation.current == animation.getFrame(3)) {
                    animation.stop()
                    if (requireView().findViewById<TextView>(ViewIds.textReplayAnimation).isVisible) {
                        val imageView = requireView().findViewById<ImageView>(ViewIds.imageLearnAnimation)
                        imageView.setImageDrawable(drawable)
                        animation = imageView.drawable as AnimationDrawable
                    }
                }
                animation.start()
            }

            animation.start()
            // Show the replay text after the animation has been running for a while
            handler.postDelayed(hideRunnable, 11500)
            // The replay text gets a click listener only when an animation is present.
            requireView().findViewById<TextView>(ViewIds.textReplayAnimation).setOnClickListener(::playAnimation)
        }

        val selected = viewModel.selectedCode
        // Branches are checked in order, so if both brands share the selected code, the first one
        // wins. With no match, the layout's own message stays.
        when (selected) {
            viewModel.getCodeForBrand(GarageBrand.GENIE.value) -> {
                requireView().findViewById<TextView>(ViewIds.textLearnMessage).text = getString(R.string.push_learn_button_message_branded, stripTrademark(GarageBrand.GENIE.value))
            }
            viewModel.getCodeForBrand(GarageBrand.OVERHEAD_DOOR.value) -> {
                requireView().findViewById<TextView>(ViewIds.textLearnMessage).text = getString(R.string.push_learn_button_message_branded, stripTrademark(GarageBrand.OVERHEAD_DOOR.value))
            }
            else -> {

            }
        }
    }

}
