/*
 * Asks the user to confirm an offline motor pairing on a light page with a yes button and a
 * secondary no button. The serial number comes in through newInstance's arguments and must be
 * present in onCreate. A yes tap logs YES, asks the view model to fetch the device label for that
 * serial and moves on to the paired screen. A no tap logs NO and goes back to the back stack entry
 * tagged tag_sgh_push_button.
 */
package com.veldetro.myq.features.setup.motorpairing

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.NO
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.YES
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP

class VkpPairDisconnectedMotorVerificationFragment : SetupBaseFragment() {

    private val viewModel: VkpPairDisconnectedMotorVerificationViewModel by viewModels()

    private val analyticsApi = ApiRegistry.trackerApi
    private lateinit var serialNumber: String

    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.VKP_SETUP_PAIR_OFFLINE_MOTOR_VERIFICATION

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // checkNotNull throws IllegalStateException when the argument is missing, so a fragment
        // not built through newInstance fails here rather than at the first click.
        serialNumber = checkNotNull(requireArguments().getString("serial_number"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        setTitleResource(R.string.programming_verification)
        setupLightPage(
            view,
            R.string.vkp_pair_disconnected_motor_verification_message,
            R.drawable.vkp_green_light,
            R.string.vkp_pair_disconnected_motor_verification_btn_yes
        )
        setupSecondaryButton(
            view,
            R.string.vkp_pair_disconnected_motor_verification_btn_no
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.button_setup_next -> {
                analyticsApi.logSimpleEvent(DEVICE_SETUP, YES)
                // The fetch starts before navigating; the view model runs it as a non-cancellable
                // job, so leaving this screen right away does not stop it.
                viewModel.onSuccessfullyPaired(serialNumber)
                changeFragment(VkpMotorPairedFragment.newInstance(serialNumber), "vkp_motor_paired")
            }
            R.id.text_setup_link -> {
                analyticsApi.logSimpleEvent(DEVICE_SETUP, NO)
                // Goes back by tag rather than by one step, landing on the entry tagged
                // tag_sgh_push_button.
                popFragment("tag_sgh_push_button", false)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(serialNumber: String): VkpPairDisconnectedMotorVerificationFragment {
            val fragment = VkpPairDisconnectedMotorVerificationFragment()
            fragment.arguments = bundleOf("serial_number" to serialNumber)
            return fragment
        }
    }
}
