/*
 * Confirms that a motor was paired and then decides where setup goes next. newInstance must be
 * used to build the fragment, because onCreate reads the serial number from its arguments. When
 * Done is tapped, the device is looked up by that serial. If the device has a service name, a
 * camera subscription fetch is started on an activity-scoped view model; otherwise the user goes
 * straight home. Events from that view model then show or dismiss a loading dialog, open camera
 * subscription setup, or return home.
 */
package com.veldetro.myq.features.setup.motorpairing

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModel
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModelFactory
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.property.serviceName
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.other.CameraTracker

class VkpMotorPairedFragment(): SetupBaseFragment() {

    companion object {
        /**
         * The "serial_number" key must match the one read in onCreate, or checkNotNull there
         * throws.
         */
        fun newInstance(serialNumber: String): VkpMotorPairedFragment {
            return VkpMotorPairedFragment().apply {
                arguments = bundleOf("serial_number" to serialNumber)
            }
        }
    }

    private val sdkApi: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Assigned in onViewCreated, so it must not be read before the view is created.
     */
    private lateinit var cameraSubscriptionViewModel: CameraSubscriptionViewModel

    private lateinit var vkpGwSerialNumber: String

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen
        = AnalyticsEvents.AnalyticsScreen.VKP_SETUP_PAIR_MOTOR_PAIRED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws IllegalStateException when the fragment was created without the serial argument.
        vkpGwSerialNumber = checkNotNull(requireArguments().getString("serial_number"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setHomeUpButtonVisible(false)

        setTitleResource(R.string.paired)
        setupView(view, R.string.vkp_motor_paired_message, R.drawable.vkp_green_light, R.string.Done)

        // Scoping the view model to the activity lets it be shared with other fragments on the
        // same activity. It also outlives this fragment's view.
        cameraSubscriptionViewModel = ViewModelProvider(baseActivity, CameraSubscriptionViewModelFactory(baseActivity.application)).get(
            CameraSubscriptionViewModel::class.java)
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again if the view is recreated.
        observeViewModels()

        // Runs on every view creation, so a recreated view tracks the paired event again.
        sdkApi.videoKeypadSetupTracker.trackOpenerPaired()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Only this button id is handled; any other view, or a null view, does nothing.
            R.id.button_setup_next -> {

                sdkApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.NEXT)

                val t90pLightLeakCameraProduct =
                    ApiRegistry.getDeviceApi().findDeviceBySerial(vkpGwSerialNumber)?.serviceName
                // A null result covers both an unknown serial and a device without a service name;
                // in either case the subscription fetch is skipped.
                if (t90pLightLeakCameraProduct != null) {
                    cameraSubscriptionViewModel.fetchSubscriptionForSource(
                        t90pLightLeakCameraProduct, CameraTracker.CameraEvent.PROVISIONING.value,
                        23
                    )
                } else {
                    baseActivity.showHomeScreen()
                }
            }
        }
    }

    private fun observeViewModels() {
        // On a free-trial failure event the user is sent to the home screen.
        cameraSubscriptionViewModel.getFreeTrialFailureEvent().observe(viewLifecycleOwner) {
            onCameraSubscriptionReady(it)
        }

        // A load-complete event shows the loading dialog.
        cameraSubscriptionViewModel.getLoadCompleteEvent().observe(viewLifecycleOwner) {
            showPairedMessage(it)
        }
        // A loading-dismiss event closes every dialog the message helper has open.
        cameraSubscriptionViewModel.getLoadingDismissEvent().observe(viewLifecycleOwner) {
            dismissMessage(it)
        }
        // The two values of the pair are passed in order to openCameraSubscription.
        cameraSubscriptionViewModel.getSubscriptionCreatedLive().observe(viewLifecycleOwner) {
            forwardSetupResult(it)
        }
        // An active-subscription event ends setup by going home.
        cameraSubscriptionViewModel.getActiveSubscriptionEvent().observe(viewLifecycleOwner) {
            onSubscriptionCompleted(it)
        }
    }

    private fun onCameraSubscriptionReady(it: Void?) {
        baseActivity.showHomeScreen()
    }

    private fun showPairedMessage(it: Void?) {
        baseActivity.messageHelper.showLoading()
    }

    private fun dismissMessage(it: Void?) {
        baseActivity.messageHelper.dismissAllDialogs()
    }

    private fun forwardSetupResult(it: Pair<String, String>) {
        (activity as SetupBaseActivity).openCameraSubscription(it.first, it.second)
    }

    private fun onSubscriptionCompleted(it: Void?) {
        baseActivity.showHomeScreen()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
