/*
 * One fragment renders two setup screens, and the fragment tag decides which. The wifi-mode tags
 * show the find-learn-button screen, and the reset-wifi tags show the reset screen, each for the
 * rjo and wgdo variants. onCreateView fills the title, texts and image by tag, then inserts inline
 * icons into the texts. onClick logs NEXT and moves on: wifi-mode tags bump the retry count on
 * setupViewModel and open BeepConfirmFragment, while reset tags open a new instance of this class
 * tagged setup_wgdo_wifi_mode. With any other tag, the layout's default texts stay, and Next only
 * logs.
 */
package com.veldetro.myq.features.setup

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.wifigdo.BeepConfirmFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import com.veldetro.myq.view.ViewUtils
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class SetupWifiModeFragment : SetupBaseFragment() {
    /**
     * Assigned in onCreateView; onClick relies on that, because reading a lateinit before
     * assignment throws.
     */
    private lateinit var setupViewModel: WiFiSetupViewModel
    private lateinit var nextButton: Button
    private lateinit var yellowLearnText: TextView
    private lateinit var blueBlinkingText: TextView
    private lateinit var yellowLearnImage: ImageView

    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi

    override fun onClick(v: View) {
        // With no setup activity, the click neither logs nor navigates.
        getSetupActivity() ?: return

        trackerApi.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.NEXT
        )

        when (tag) {
            "setup_rjo_wifi_mode", "setup_wgdo_wifi_mode" -> {
                // Counts one more attempt each time the user passes the learn-button step.
                setupViewModel.incrementRetryCount()

                changeFragment2(BeepConfirmFragment(), "setup_hear_beep")
            }
            "setup_rjo_reset_wifi", "setup_wgdo_reset_wifi" -> {
                // A fresh instance with a wifi-mode tag, so the next screen renders the
                // learn-button variant.
                changeFragment2(SetupWifiModeFragment(), "setup_wgdo_wifi_mode")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_setup_wi_fi_mode, container, false)
        val activity = getBaseActivity()

        setupViewModel = SetupDeviceActivity.createSetupViewModel(activity)

        nextButton = root.findViewById(R.id.nextButton)
        yellowLearnText = root.findViewById(R.id.text_find_learn_button)
        blueBlinkingText = root.findViewById(R.id.text_blue_blinking)
        yellowLearnImage = root.findViewById(R.id.image_yellow_learn_button)

        when (tag) {
            "setup_rjo_wifi_mode", "setup_wgdo_wifi_mode" -> {
                setTitleResource(R.string.find_learn_button)
                yellowLearnText.text = getString(R.string.find_yellow_learn_button)
                blueBlinkingText.text = getString(R.string.look_for_blue_blinking)
            }
            "setup_rjo_reset_wifi", "setup_wgdo_reset_wifi" -> {
                setTitleResource(R.string.Reset_Wifi)
                yellowLearnText.text = getString(R.string.Reset_Wifi_Adjustment_Msg)
                // The reset variant hides both the blinking-light text and its image.
                blueBlinkingText.visibility = View.GONE

                root.findViewById<ImageView>(R.id.image_blinking_blue).visibility = View.GONE

                // Only setup_wgdo_reset_wifi gets the gdo image; setup_rjo_reset_wifi falls
                // through to else.
                val resId = when (tag) {
                    "setup_wgdo_reset_wifi" -> R.drawable.gdo_adjustment_button
                    else -> R.drawable.rjo_adjustment_button
                }

                yellowLearnImage.setImageResource(resId)
            }
        }


        nextButton.setOnClickListener(this)

        // Must run after the texts above are set, since it passes yellowLearnText and
        // blueBlinkingText to ViewUtils.insertIcons.
        updateIndicatorDrawables()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun updateIndicatorDrawables() {
        // No icons are inserted if the base activity is unavailable.
        val activity = getBaseActivity() ?: return

        val drawables: MutableList<Drawable> = mutableListOf()
        val replacementChars: MutableList<Char> = mutableListOf()

        // The lists stay parallel, with one drawable per replacement character at the same index.
        when (tag) {
            "setup_rjo_wifi_mode", "setup_wgdo_wifi_mode" -> {
                drawables.add(activity.getDrawable(R.drawable.learn_button_yellow)!!)
                replacementChars.add('@')
                ViewUtils.insertIcons(yellowLearnText, drawables, replacementChars)

                // need to clear the one-element lists before reusing them below
                drawables.removeAt(0)
                replacementChars.removeAt(0)

                // After the removals both lists are empty, so this call receives only [blue icon]
                // and ['$'], not the yellow icon as well.
                drawables.add(activity.getDrawable(R.drawable.adjustment_button_blue_icon)!!)
                replacementChars.add('$')
                ViewUtils.insertIcons(blueBlinkingText, drawables, replacementChars)
            }
            "setup_rjo_reset_wifi", "setup_wgdo_reset_wifi" -> {
                drawables.add(activity.getDrawable(R.drawable.adjustment_button_black_icon)!!)
                replacementChars.add('@')
                ViewUtils.insertIcons(yellowLearnText, drawables, replacementChars)
            }
        }
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        // A null tag, or any tag outside the four known ones, falls back to the superclass screen.
        tag?.let {
            return when (it) {
                "setup_rjo_wifi_mode" -> AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_FIND_LEARN_BUTTON
                "setup_wgdo_wifi_mode" -> AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_FIND_LEARN_BUTTON
                "setup_rjo_reset_wifi" -> AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_RESET_WIFI
                "setup_wgdo_reset_wifi" -> AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_RESET_WIFI
                else -> super.getAnalyticsScreen()
            }
        }

        return super.getAnalyticsScreen()
    }
}
