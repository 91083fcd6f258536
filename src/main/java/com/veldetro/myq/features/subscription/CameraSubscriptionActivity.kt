/*
 * Runs the video storage subscription flow for one camera or a list of cameras, set up entirely
 * from intent extras read in onCreate. Those extras choose the first fragment, decide whether back
 * and up are allowed, and decide whether motion recording is switched on for a free trial.
 * Observers on the subscription, camera settings and key setup view models turn events into
 * dialogs, loading indicators and navigation. Exit and back then route by the requested fragment
 * value, and shouldFinish lets onStop close the activity after an exit.
 */
package com.veldetro.myq.features.subscription

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders

import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.motion_events.MotionEventsActivity
import com.veldetro.myq.features.motion_events.MotionEventsViewModel
import com.veldetro.myq.features.motion_events.MotionEventsViewModelFactory
import com.veldetro.myq.features.places.devices.CameraSettingsViewModel
import com.veldetro.myq.features.places.devices.DeviceIdViewModelFactory
import com.veldetro.myq.features.setup.SetupBaseActivity
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyPromoFragment
import com.veldetro.myq.features.setup.amazonkey.SetupKeyViewModel
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType3 as DeviceType
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.internal.api.utils.putEnumToIntent

import java.util.Locale

class CameraSubscriptionActivity : SetupBaseActivity() {
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
    private lateinit var motionEventsViewModel: MotionEventsViewModel
    private lateinit var cameraSubscriptionViewModel: CameraSubscriptionViewModel
    /**
     * Plan name from the intent. The default "free_trial" hides the back arrow and turns on motion
     * recording in onCreate.
     */
    private var subscriptionPlan: String = "free_trial"
    private var cameraSerial: String = ""
    private var cameraName: String = ""
    private var deviceType: DeviceType = DeviceType.UNKNOWN
    /**
     * Names the screen that opened this flow. onCreate matches it ignoring case, but the exit and
     * back routing match it exactly.
     */
    private var requestedFragment: String = ""
    private lateinit var motionEventsUrl: String
    private lateinit var cameraSettingsViewModel: CameraSettingsViewModel
    private lateinit var setupKeyViewModel: SetupKeyViewModel
    /**
     * Set once an exit is chosen, so onStop finishes the activity instead of leaving it behind
     * whatever screen the exit opened.
     */
    private var shouldFinish: Boolean = false
    private var showsBackArrow: Boolean = false
    private var cameraDeviceIds: List<String> = emptyList()
    /**
     * True when not every camera reports motion recording on, or when a camera name event arrives.
     * When true, the exit button shows a motion recording notice first.
     */
    private var needsMotionRecordingPrompt: Boolean = false
    private var isAccountManagement: Boolean = false
    private var firstNotPaidSubscriptionSerial: String? = null

    private val analyticsService: AnalyticsApi = ApiRegistry.analyticsApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDisplayHomeAsUpEnabled(false)
        requestedFragment = intent.getStringExtra(REQUESTED_FRAGMENT) ?: requestedFragment
        subscriptionPlan = intent.getStringExtra(SUBSCRIPTION_PLAN) ?: subscriptionPlan
        // Back and up are offered only for a plan other than "free_trial" opened from one of these
        // five screens, compared ignoring case. For example, such a plan with
        // "Activity_Live_Stream" gives true, while any free_trial request gives false.
        showsBackArrow = subscriptionPlan != "free_trial" &&
            (requestedFragment.equals(FRAGMENT_DEVICE_MANAGEMENT, ignoreCase = true) ||
                requestedFragment.equals(FRAGMENT_MOTION_DETECTION, ignoreCase = true) ||
                requestedFragment.equals("no_motions_web_view", ignoreCase = true) ||
                requestedFragment.equals("activity_live_stream", ignoreCase = true) ||
                requestedFragment.equals("activity_home_tabs", ignoreCase = true))
        // Account management gets the up arrow regardless of plan, and onBackPressed also lets it
        // through.
        isAccountManagement = requestedFragment.equals(FRAGMENT_ACCOUNT_MANAGEMENT, ignoreCase = true)
        if (showsBackArrow || isAccountManagement) setDisplayHomeAsUpEnabled(true)
        cameraSerial = intent.getStringExtra(CAMERA_SERIAL) ?: cameraSerial
        // The extra is a single comma-separated string, so "id1,id2" becomes a two-element list.
        cameraDeviceIds = intent.getStringExtra(CAMERAS_DEVICE_IDS)?.split(",") ?: cameraDeviceIds
        firstNotPaidSubscriptionSerial = intent.getStringExtra(FIRST_NOT_PAID_SUBSCRIPTION_SERIAL)
        // The extra carries the enum position. When it is absent, index 0 picks the first
        // DeviceType constant.
        deviceType = DeviceType.values()[intent.getIntExtra(DEVICE_TYPE, 0)]
        cameraSubscriptionViewModel = ViewModelProviders.of(
            this,
            CameraSubscriptionViewModelFactory(application),
        ).get(CameraSubscriptionViewModel::class.java)
        setupKeyViewModel = ViewModelProviders.of(this).get(SetupKeyViewModel::class.java)
        // Keyed by cameraSerial, so the settings view model targets that single camera when a
        // serial was passed.
        cameraSettingsViewModel = ViewModelProviders.of(
            this,
            DeviceIdViewModelFactory(cameraSerial),
        ).get(CameraSettingsViewModel::class.java)
        observeViewModels()
        // For account management, the first fragment is set only when the device API's remote
        // callback fires, and both callback arguments are ignored. Every other entry shows the
        // second subscription fragment at once, passing serial, source screen, plan, type and
        // first unpaid serial.
        if (isAccountManagement) {
            deviceApi.setRemoteCallback { _, _ ->
                setInitialFragment(CameraSubscriptionFragment.newInstance(), "subscription_account")
            }
        } else {
            setInitialFragment(
                CameraSubscriptionFragment2.newInstance(cameraSerial, requestedFragment, subscriptionPlan, deviceType, firstNotPaidSubscriptionSerial),
                SUBSCRIPTION_FRAGMENT_TAG,
            )
        }
        // Only the live stream entry creates motionEventsViewModel and requests the URL now, so
        // the URL may already be there when exit is chosen. openMotionEvents is reached only for
        // that same value, so the lateinit is set by then.
        if (requestedFragment.equals("activity_live_stream", ignoreCase = true)) {
            cameraName = intent.getStringExtra(CAMERA_NAME) ?: cameraName
            motionEventsViewModel = ViewModelProviders.of(
                this,
                MotionEventsViewModelFactory(deviceType, cameraSerial),
            ).get(MotionEventsViewModel::class.java)
            motionEventsViewModel.requestUrl(null, "MotionEventsUrl")
            observeMotionEventsError()
        }
        // During a free trial, motion recording is switched on up front. A single serial takes
        // precedence over the device id list, and if neither is present nothing is enabled.
        if (subscriptionPlan == "free_trial" && cameraSerial.isNotEmpty()) {
            cameraSettingsViewModel.enableMotionRecording()
        } else if (subscriptionPlan == "free_trial" && cameraDeviceIds.isNotEmpty()) {
            cameraSettingsViewModel.enableMotionRecordingForCameras(cameraDeviceIds)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Read before branching because the exit button behaves differently on the key linking and
        // key marketing fragments.
        val currentFragmentTag = getCurrentFragmentTag()
        if (item.itemId == R.id.exit) {
            if (currentFragmentTag == SETUP_AMAZON_KEY_LINKING) {
                showExitDialog(AnalyticsEvents.AnalyticsCategory.MYQ_KEY_SETUP_STEPS)
                return true
            } else if (currentFragmentTag == DEVICE_SETUP_SUCCESS_HAWKEYE_GDO_KEY_MARKETING) {
                showExitDialog(AnalyticsEvents.AnalyticsCategory.PROMO_SCREEN_EXIT)
                return true
            } else {
                // On the subscription fragments, exit is logged first. Navigation then waits for
                // the Close button of the motion recording notice when that notice is needed.
                trackSubscriptionEvent(AnalyticsEvents.AnalyticsAction.EXIT, deviceType)
                if (needsMotionRecordingPrompt) {
                    messageHelper.showTextPositive(
                        getString(R.string.motion_recording),
                        getString(R.string.subscription_activate_motion_recording),
                        R.string.Close,
                    ) { _, _ -> handleExitNavigation() }
                } else {
                    handleExitNavigation()
                }
            }
        }
        // Reached for every other item and also after the plain exit path, so the base class still
        // sees the selection.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back is honoured only when the arrow is shown, on the key linking fragment, or in
        // account management. Any other back press is swallowed, which keeps the user in the flow.
        if (showsBackArrow ||
            getCurrentFragmentTag() == SETUP_AMAZON_KEY_LINKING ||
            isAccountManagement
        ) {
            trackSubscriptionEvent(AnalyticsEvents.AnalyticsAction.BACK_ARROW, deviceType)
            exitWithSlideOut()
        }
    }

    /**
     * Shared exit routing for the exit menu and the motion recording notice. Dialogs are dismissed
     * first. An unlisted requested fragment only sets shouldFinish, so the activity closes at its
     * next stop.
     */
    private fun handleExitNavigation() {
        shouldFinish = true
        messageHelper.dismissAllDialogs()
        when (requestedFragment) {
            FRAGMENT_DEVICE_MANAGEMENT -> exitWithSlideOut()

            "activity_home_tabs",
            "activity_home_tabs_reminder",
            "fragment_provisioning_success",
            -> showDeviceScreen()

            "fragment_provisioning_success_gdo_with_camera" -> {
                // The eligibility check runs against the eligible zip list resource. Its answer
                // arrives through the keyEligible observer, which dismisses this loading
                // indicator.
                messageHelper.showLoading()
                setupKeyViewModel.checkKeyEligibilityMain(getString(R.string.key_by_amazon_eligible_zips))
            }

            FRAGMENT_MOTION_DETECTION -> {
                // Returns RESULT_OK with an empty intent to the screen that started this flow for
                // motion detection.
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }

            "activity_live_stream" -> openMotionEvents()
        }
    }

    /**
     * Runs after the purchase success or failure dialog is closed. Account management stays where
     * it is, and unlisted sources leave with the slide animation.
     */
    private fun navigateBack() {
        when (requestedFragment) {
            FRAGMENT_ACCOUNT_MANAGEMENT -> return
            "fragment_provisioning_success_gdo_with_camera" ->
            {
                messageHelper.showLoading()
                setupKeyViewModel.checkKeyEligibilityMain(getString(R.string.key_by_amazon_eligible_zips))
            }
            "activity_home_tabs",
            "activity_home_tabs_reminder",
            "fragment_provisioning_success",
            -> showDeviceScreen()
            else -> exitWithSlideOut()
        }
    }

    /**
     * Calls the base back handling directly so the gate in onBackPressed is skipped, then replaces
     * the transition with the slide animations.
     */
    private fun exitWithSlideOut() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    private fun openMotionEvents() {
        // The URL was requested in onCreate. Observing while the activity is started delivers the
        // latest value at once if one has arrived, filling motionEventsUrl before it is read below.
        observeMotionEventsUrl()
        // With the URL already stored, motion events open at once and the storing observer is
        // detached.
        if (::motionEventsUrl.isInitialized) {
            startMotionEventsActivity(cameraSerial, deviceType, motionEventsUrl, cameraName)
            motionEventsViewModel.motionEventsUrl.removeObservers(this)
        } else {
            // The URL is a single-delivery event that only its first observer receives, so the
            // storing observer is removed before waiting for it here.
            motionEventsViewModel.motionEventsUrl.removeObservers(this)
            motionEventsViewModel.motionEventsUrl.observe(
                this,
                androidx.lifecycle.Observer { urlData ->
                    urlData?.let {
                        motionEventsUrl = it
                        motionEventsViewModel.motionEventsUrl.removeObservers(this)
                        startMotionEventsActivity(cameraSerial, deviceType, it, cameraName)
                    }
                },
            )
        }
    }

    private fun observeViewModels() {
        cameraSubscriptionViewModel.getActiveSubscriptionEvent().observe(
            this,
            androidx.lifecycle.Observer {
                // An active-subscription event sends the user to the device screen.
                showDeviceScreen()
            },
        )
        cameraSubscriptionViewModel.getPurchaseSuccessEvent().observe(
            this,
            androidx.lifecycle.Observer {
                // Both purchase outcomes show a spanned dialog built from HTML resource text, and
                // both close buttons lead to navigateBack.
                messageHelper.showSpannedPositive(
                    getString(R.string.please_check_your_email),
                    Html.fromHtml(getString(R.string.subscription_email_message)),
                    R.string.Close,
                    SubscriptionEmailClickListener(this),
                )
            },
        )
        cameraSubscriptionViewModel.getPurchaseFailureEvent().observe(
            this,
            androidx.lifecycle.Observer {
                messageHelper.showSpannedPositive(
                    getString(R.string.error),
                    Html.fromHtml(getString(R.string.subscription_email_error)),
                    R.string.Close,
                    SubscriptionErrorClickListener(this),
                )
            },
        )
        cameraSubscriptionViewModel.getLoadCompleteEvent().observe(
            this,
            androidx.lifecycle.Observer {
                // The load-complete event shows the loading indicator, and the loading-dismiss
                // event below removes it together with any other dialog.
                messageHelper.showLoading()
            },
        )
        cameraSubscriptionViewModel.getLoadingDismissEvent().observe(
            this,
            androidx.lifecycle.Observer {
                messageHelper.dismissAllDialogs()
            },
        )
        // A null state counts as not all on, so the prompt is needed unless the value is exactly
        // true.
        cameraSettingsViewModel.getAllCamerasOnState().observe(
            this,
            androidx.lifecycle.Observer { allOn ->
                needsMotionRecordingPrompt = allOn != true
            },
        )
        cameraSettingsViewModel.getCameraNameEvent().observe(
            this,
            androidx.lifecycle.Observer {
                needsMotionRecordingPrompt = true
            },
        )
        setupKeyViewModel.keyEligible.observe(
            this,
            androidx.lifecycle.Observer { eligible ->
                messageHelper.dismissAllDialogs()
                // A positive answer swaps in the key promo fragment under the marketing tag, which
                // makes the exit button show its own exit dialog. Otherwise the home screen is
                // shown.
                if (eligible) {
                    replaceFragment(
                        AmazonKeyPromoFragment.newInstance(ApiRegistry.cameraTracker.getGroupId(), true),
                        DEVICE_SETUP_SUCCESS_HAWKEYE_GDO_KEY_MARKETING,
                    )
                } else {
                    showHomeScreen()
                }
            },
        )
    }

    private fun startMotionEventsActivity(
        cameraSerial: String,
        type: DeviceType,
        url: String,
        cameraName: String,
    ) {
        // Forwards serial, type, URL and name to MotionEventsActivity, with the URL under the
        // "web_view_url" key.
        val motionEventsActivityIntent =
            Intent(this, MotionEventsActivity::class.java).apply {
                putExtra(CAMERA_SERIAL, cameraSerial)
                putEnumToIntent(DEVICE_TYPE, type)
                putExtra("web_view_url", url)
                putExtra(CAMERA_NAME, cameraName)
            }
        startActivity(motionEventsActivityIntent)
    }

    private fun observeMotionEventsUrl() {
        motionEventsViewModel.motionEventsUrl.observe(
            this,
            androidx.lifecycle.Observer { motionEventsUrlData ->
                motionEventsUrlData?.let {
                    motionEventsUrl = motionEventsUrlData
                }
            },
        )
    }

    private fun observeMotionEventsError() {
        motionEventsViewModel.urlErrorSignal.observe(
            this,
            androidx.lifecycle.Observer {
                // A failed URL request tells the user and leaves the flow immediately, even before
                // exit is chosen.
                Toast.makeText(this, getString(R.string.unable_to_load_motion_events), Toast.LENGTH_SHORT).show()
                exitWithSlideOut()
            },
        )
    }

    fun trackSubscriptionEvent(itemName: AnalyticsAction, deviceType: DeviceType) {
        // An UNKNOWN type is resolved by looking the camera up by its serial upper-cased in the
        // default locale, so "abc123" is searched as "ABC123". If no device is found, the type
        // stays UNKNOWN.
        val finalDeviceType = if (deviceType == DeviceType.UNKNOWN) {
            val device = deviceApi.findDeviceBySerial(cameraSerial.uppercase(Locale.getDefault()))
            device?.deviceType2 ?: DeviceType.UNKNOWN
        } else {
            deviceType
        }
        // The reminder threshold is reported only when the flow was opened with the launch
        // resurfacing extra; otherwise -1 is sent.
        val threshold = if (intent.getBooleanExtra("resurface_at_app_launch", false)) {
            cameraSubscriptionViewModel.getReminderThreshold()
        } else {
            -1
        }
        analyticsService.logSelectContentEvent(
            AnalyticsCategory.GET_VIDEO_STORAGE_SUBSCRIPTION,
            itemName,
            threshold,
            CameraDevice.getTypeNameFromType(finalDeviceType),
            null,
        )
    }

    /**
     * Holds the activity so the purchase success dialog's button can reach the private
     * navigateBack. The failure listener below routes the same way.
     */
    private class SubscriptionEmailClickListener(private val activity: CameraSubscriptionActivity) : DialogInterface.OnClickListener {
        override fun onClick(
            dialogInterface: DialogInterface?,
            i: Int,
        ) {
            activity.navigateBack()
        }
    }

    private class SubscriptionErrorClickListener(private val activity: CameraSubscriptionActivity) : DialogInterface.OnClickListener {
        override fun onClick(
            dialogInterface: DialogInterface?,
            i: Int,
        ) {
            activity.navigateBack()
        }
    }

    override fun onStop() {
        super.onStop()
        // Completes exits chosen through handleExitNavigation once the activity is no longer
        // visible.
        if (shouldFinish) {
            finish()
        }
    }

    /**
     * Intent extra keys and fragment tags. The requested fragment constants are compared against
     * that extra's value in onCreate and in the routing methods.
     */
    companion object {
        const val FRAGMENT_DEVICE_MANAGEMENT = "fragment_device_management"
        const val FRAGMENT_MOTION_DETECTION = "fragment_motion_detection"
        const val FRAGMENT_ACCOUNT_MANAGEMENT = "fragment_account_management"
        const val SETUP_AMAZON_KEY_LINKING = "setup_amazon_key_linking"
        const val DEVICE_SETUP_SUCCESS_HAWKEYE_GDO_KEY_MARKETING = "device_setup_success_hawkeye_gdo_key_marketing"
        const val CAMERA_SERIAL = "camera_serial"
        const val CAMERA_NAME = "camera_name"
        const val DEVICE_TYPE = "device_type"
        const val REQUESTED_FRAGMENT = "requested_fragment"
        const val SUBSCRIPTION_PLAN = "subscription_plan"
        const val SUBSCRIPTION_FRAGMENT_TAG = "subscription"
        const val CAMERAS_DEVICE_IDS = "cameras_device_ids"
        const val FIRST_NOT_PAID_SUBSCRIPTION_SERIAL = "first_not_paid_subscription_serial_number"
    }
}
