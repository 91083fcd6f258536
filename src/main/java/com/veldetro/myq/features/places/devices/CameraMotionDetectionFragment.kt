/*
 * Shows and edits a camera's motion settings: a five-step sensitivity slider, a motion recording
 * switch and a people detection switch, plus a recent camera image and subscription gating.
 * onViewCreated reads the arguments set by newInstance, builds two activity-scoped view models,
 * sets up the subscription UI and the image, and then subscribes to their LiveData. Loaded
 * settings flow into the controls while listeners are detached. User changes flow back through the
 * view model setters followed by updateSettingsStatus(false), and a save failure restores the view
 * model's cached values. Views are found through a per-view cache that is cleared when the view is
 * destroyed.
 */
package com.veldetro.myq.features.places.devices

import android.content.DialogInterface

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.subscription.CameraSubscriptionActivity
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo
import com.veldetro.network.framework.model.tendservices.TendSession
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.communication.method.DeviceMethods
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.internal.api.utils.putEnumToBundle
import myq.sdk.internal.api.utils.putEnumToIntent
import java.io.File
import java.util.LinkedHashMap

/**
 * Camera motion detection settings screen.
 * Manages sensitivity, motion recording, and people detection toggles.
 */
class CameraMotionDetectionFragment : BaseFragment() {

    companion object {
        /**
         * Packs the constructor data into arguments so it survives fragment recreation. The keys
         * must match those read in onViewCreated, which reads deviceType back with getInt as an
         * index into DeviceType3.values().
         */
        @JvmStatic
        fun newInstance(
            deviceId: String,
            deviceType: DeviceType3,
            deviceName: String,
            hasActiveSubscription: Boolean,
        ): CameraMotionDetectionFragment {
            val fragment = CameraMotionDetectionFragment()
            val args = Bundle().apply {
                putString("deviceId", deviceId)
                putEnumToBundle("deviceType", deviceType)
                putString("deviceName", deviceName)
                putBoolean("subscriptionStatus", hasActiveSubscription)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both are set in onViewCreated before any use. This field shadows Fragment.getActivity() for
     * the rest of the class, and the host must be a MyQBaseActivity or the cast there throws.
     */
    private lateinit var viewModel: CameraSettingsViewModel
    private lateinit var activity: MyQBaseActivity
    /**
     * Stays UNKNOWN until the arguments are read. It labels analytics events and is forwarded to
     * the subscription screen.
     */
    private var deviceType: DeviceType3 = DeviceType3.UNKNOWN
    /**
     * Kept apart from activity.messageHelper and used only for the non-cancelable offline dialog.
     */
    private lateinit var offlineDialogHelper: DialogHelper2

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return AnalyticsEvents.AnalyticsScreen.CAMERA_MOTION_DETECTION
    }

    private lateinit var deviceId: String
    private lateinit var deviceName: String
    /**
     * Seeded from the arguments, then changed only by onSubscriptionStatusChanged when the live
     * status differs.
     */
    private var hasActiveSubscription = false
    /**
     * Set before leaving for the subscription activity or website. onResume clears it and asks for
     * a fresh subscription check, so the check runs once per return.
     */
    private var awaitingSubscriptionResult = false
    private lateinit var subscriptionViewModel: com.veldetro.myq.features.subscription.CameraSubscriptionViewModel
    /**
     * Maps view id to view for the current view hierarchy. onDestroyView clears it so views from a
     * destroyed layout are never returned.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Looks in the cache first and falls back to findViewById on the fragment view. Only non-null
     * results are stored, so a miss before the view exists is retried on the next call. The cast
     * to T is unchecked, so a wrong type shows up where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }

    /**
     * Close leaves the screen through onBackPressed. Other dialogs are dismissed first so only
     * this one is shown.
     */
    private fun showErrorDialog(message: String, title: String) {
        activity.messageHelper.dismissAllDialogs()
        activity.messageHelper.showTextPositive(title, message, R.string.Close) { _, _ ->
            activity.onBackPressed()
        }
    }

    /**
     * Unlike showErrorDialog, OK only closes the dialog and the screen stays open.
     */
    private fun showMessageDialog(message: String, title: String) {
        activity.messageHelper.dismissAllDialogs()
        activity.messageHelper.showTextPositive(title, message, R.string.OK) { _, _ -> }
    }

    /**
     * Replaces any listener on the slider. Dragging updates the label live, but the value is saved
     * only on release: releasing at progress 2 sends 3 to setBrightness, then calls
     * updateSettingsStatus(false).
     */
    private fun bindSensitivitySeekBar() {
        val seekBar = findCachedView<SeekBar>(ViewIds.sensitivitySeekBar)
        seekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                updateSensitivityLabel(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // No-op
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                viewModel.setBrightness(seekBar.progress + 1) // Convert 0-4 SeekBar to 1-5
                viewModel.updateSettingsStatus(false)
            }
        })
    }

    /**
     * Callers detach these handlers with null before setting the switches from code, because
     * setting isChecked fires them and would save again.
     */
    private fun bindSwitchListeners() {
        val motionSwitch = findCachedView<SwitchMaterial>(ViewIds.motionRecordingSwitch)
        motionSwitch!!.setOnCheckedChangeListener { buttonView, isChecked ->
            onMotionRecordingToggled(buttonView, isChecked)
        }

        val peopleSwitch = findCachedView<SwitchMaterial>(ViewIds.peopleDetectionSwitch)
        peopleSwitch!!.setOnCheckedChangeListener { buttonView, isChecked -> onPeopleToggled(buttonView, isChecked) }
    }

    /**
     * Records the change, stores it together with the current device name and saves. It then
     * updates the people row. The second argument is the motion switch's own state, which here
     * equals isChecked, so turning motion off dims and disables the people row without the extra
     * save inside updatePeopleToggleState.
     */
    private fun onMotionRecordingToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        trackAnalyticsEvent(AnalyticsEvents.AnalyticsAction.MOTION_RECORDING_TOGGLE, isChecked)
        viewModel.setMotionRecording(isChecked)
        viewModel.updateCameraName(deviceName)
        viewModel.updateSettingsStatus(false)
        val motionSwitch = findCachedView<SwitchMaterial>(ViewIds.motionRecordingSwitch)
        updatePeopleToggleState(isChecked, motionSwitch?.isChecked)
    }

    /**
     * People detection is stored through setStreamEnabled and saved immediately.
     */
    private fun onPeopleToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        trackAnalyticsEvent(AnalyticsEvents.AnalyticsAction.PEOPLE_TOGGLE, isChecked)
        viewModel.setStreamEnabled(isChecked)
        viewModel.updateSettingsStatus(false)
    }

    /**
     * Runs for each non-null device info emission. The people switch takes the device value only
     * while motion recording is on. Otherwise updatePeopleToggleState leaves it unchecked and
     * disabled and, when the device reports people detection on, saves it as off.
     */
    private fun onSettingsLoaded(deviceInfo: TendDeviceInfo) {
        // Unbind listeners during update
        findCachedView<SwitchMaterial>(ViewIds.motionRecordingSwitch)!!.setOnCheckedChangeListener(null)
        findCachedView<SwitchMaterial>(ViewIds.peopleDetectionSwitch)!!.setOnCheckedChangeListener(null)

        // Update motion recording switch
        val motionRecording = deviceInfo.settings.cam.isMotionRecord
        findCachedView<SwitchMaterial>(ViewIds.motionRecordingSwitch)!!.isChecked = motionRecording

        // Update people switch
        val peopleDetection = deviceInfo.settings.cam.vision.isDetectionEnabled
        if (findCachedView<SwitchMaterial>(ViewIds.motionRecordingSwitch)!!.isChecked) {
            findCachedView<SwitchMaterial>(ViewIds.peopleDetectionSwitch)!!.isChecked = peopleDetection
        } else {
            updatePeopleToggleState(false, peopleDetection)
        }

        // Update sensitivity seekbar
        val sensitivity = deviceInfo.settings.cam.motionSens
        // Example: a device sensitivity of 5 gives progress 4 and the label highest. A value
        // outside 1 to 5 gives a progress the label mapping ignores.
        val seekBarProgress = sensitivity - 1 // Convert 1-5 to 0-4
        findCachedView<SeekBar>(ViewIds.sensitivitySeekBar)!!.setProgress(seekBarProgress)
        updateSensitivityLabel(seekBarProgress)

        // Re-enable listeners
        bindSensitivitySeekBar()
        bindSwitchListeners()
    }

    /**
     * Controls are reset to viewModel.getCachedSettings() with listeners detached, so the revert is
     * not saved again. A null field leaves its control as the user set it.
     */
    private fun onSaveSettingsError(errorMessage: Void?) {
        findCachedView<SwitchMaterial>(ViewIds.motionRecordingSwitch)!!.setOnCheckedChangeListener(null)
        findCachedView<SwitchMaterial>(ViewIds.peopleDetectionSwitch)!!.setOnCheckedChangeListener(null)

        // Revert to pre-change values
        val revertMotion = viewModel.getCachedSettings()?.isMotionRecordingEnabled
        if (revertMotion != null) {
            findCachedView<SwitchMaterial>(ViewIds.motionRecordingSwitch)!!.isChecked = revertMotion
        }
        val revertPeople = viewModel.getCachedSettings()?.isPeopleDetectionEnabled
        if (revertPeople != null) {
            findCachedView<SwitchMaterial>(ViewIds.peopleDetectionSwitch)?.isChecked = revertPeople
        }
        findCachedView<SeekBar>(ViewIds.sensitivitySeekBar)!!.setOnSeekBarChangeListener(null)
        // Each field is read from getCachedSettings() separately. A cached sensitivity of 3
        // restores progress 2 and the label medium.
        val revertSensitivity = viewModel.getCachedSettings()?.sensitivity
        if (revertSensitivity != null) {
            findCachedView<SeekBar>(ViewIds.sensitivitySeekBar)!!.setProgress(revertSensitivity - 1) // Convert 1-5 to 0-4
            updateSensitivityLabel(revertSensitivity - 1)
        }

        // The dialog uses OK, so the user stays on the screen with the reverted values and can try
        // again.
        val message = getString(R.string.save_camera_settings_error_message)
        val title = getString(R.string.GenericErrorTitle)
        showMessageDialog(message, title)

        // Listeners are reattached once the controls hold the reverted state.
        bindSensitivitySeekBar()
        bindSwitchListeners()
    }

    /**
     * Not cancelable. OK finishes the whole host activity rather than only leaving this screen,
     * and other dialogs are closed first.
     */
    private fun onCameraOffline(offlineEvent: Void?) {
        activity.messageHelper.dismissAllDialogs()
        offlineDialogHelper.showPositiveDialogNotCancelable(
            R.string.camera_offline_title,
            R.string.camera_offline_message,
            R.string.OK,
        DialogInterface.OnClickListener { _, _ ->
            activity.finish()
        })
    }

    /**
     * title is the camera name from getCameraNameEvent, with null already turned into an empty
     * string, and it is inserted into the retry message.
     */
    private fun onWakeupRetry(title: String) {
        activity.messageHelper.dismissAllDialogs()
        activity.messageHelper.showInfoPopup(
            getString(R.string.vkp_wakeup_try_again_dialog_title),
            getString(R.string.vkp_wakeup_try_again_dialog_message, title),
        )
    }

    /**
     * Ignores repeats of the current value, so the controls are rebuilt only when the status
     * flips. Equal values from each onResume check cause no UI work.
     */
    private fun onSubscriptionStatusChanged(hasSubscription: Boolean) {
        if (hasSubscription != hasActiveSubscription) {
            hasActiveSubscription = hasSubscription
            updateSubscriptionUi()
        }
    }

    /**
     * Opens the URL from the subscription view model's redirect stream in the host activity's web
     * view.
     */
    private fun onWebTokenReceived(webTokenUrl: String) {
        activity.loadWebViewWithToken(webTokenUrl)
    }

    /**
     * Every emission, true or false, shows the please-wait message through the activity's message
     * helper.
     */
    private fun showLoadingDialog(isLoading: Boolean?) {
        activity.messageHelper.showMessageCancelable(
            getString(R.string.please_wait),
            getString(R.string.getting_camera_settings),
            false,
        )
    }

    /**
     * Each credential emission starts a fetch of the whole device info, and the result arrives
     * through getDeviceInfoLiveData in onSettingsLoaded. loadCameraImage later reads the session
     * from the same LiveData.
     */
    private fun onDeviceInfoReceived(deviceInfo: TendSession?) {
        viewModel.fetchDeviceInfo(DeviceInfoMode.DEVICE_INFO_WHOLE)
    }

    /**
     * Uses showErrorDialog, so closing it leaves the screen, since there are no settings to edit.
     */
    private fun onFetchSettingsFailed(failureEvent: Void?) {
        val message = getString(R.string.fetch_settings_failure)
        val title = getString(R.string.GenericErrorTitle)
        showErrorDialog(message, title)
    }

    /**
     * With the video activity zones feature off, the image, its header and the zones row are
     * hidden. Otherwise the placeholder is the last cached frame if one exists on disk, else a
     * stock drawable. The image view's tag records which one: an empty string for a cached frame,
     * -1 for the stock drawable.
     */
    private fun loadCameraImage() {
        if (MyQTools.features.isVideoActivityZonesEnabled()) {
            setPlaceholderVisibility(View.GONE)
            findCachedView<ProgressBar>(ViewIds.cameraImageProgress)!!.visibility = View.VISIBLE

            // Determine image source (cached or placeholder)
            val imgLoc = context?.cacheDir.toString() + File.separator + "camera-$deviceId.png"
            val drawable = if (MyQTools.deviceManager.hasCachedFrame(imgLoc) && File(imgLoc).exists()) {
                val cameraActivityImage = findCachedView<ImageView>(ViewIds.cameraImage)
                cameraActivityImage!!.setTag("")

                BitmapDrawable(resources, BitmapFactory.decodeFile(imgLoc))
            } else {
                val small = findCachedView<ImageView>(ViewIds.cameraImage)
                small!!.setTag(-1)
                resources.getDrawable(R.drawable.devices_camera_placeholder, context?.theme)
            }

            // Create Glide request with auth headers
            val session = viewModel.getTendCredentials().value
            val headers = DeviceMethods.createAuthHeaders(session?.sessionId)
            // The URL is the cloud base URL plus the serial suffix of deviceId. With the disk and
            // memory caches both off, each load goes to the network for the latest image.
            val imgUrl = String.format(
                "%s/cxs/api/devices/%s/cam/recentImage.jpg?size=FHD&forceUseExisting=true",
                SdkSettings.environment.getTendCloudUrl(),
                CameraDevice.getSerialSuffix(deviceId),
            )
            val glideUrl = GlideUrl(imgUrl, Headers { headers })

            Glide.with(this)
                .load(glideUrl)
                .placeholder(drawable)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(object : RequestListener<Drawable> {
                    // With the stock placeholder (tag -1), a failure disables the image button,
                    // shows the unavailable text and makes a tap on the image retry the whole
                    // load. With a cached frame, the frame stays and the button stays usable.
                    // Returning false lets Glide finish its normal failure handling.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        findCachedView<ProgressBar>(ViewIds.cameraImageProgress)!!.visibility = View.GONE
                        val img = findCachedView<ImageView>(ViewIds.cameraImage)
                        if (img!!.getTag() == -1) {
                            findCachedView<MaterialButton>(ViewIds.cameraImageButton)!!.isEnabled = false
                            setPlaceholderVisibility(View.VISIBLE)
                            img.setOnClickListener { loadCameraImage() }
                        } else {
                            findCachedView<MaterialButton>(ViewIds.cameraImageButton)!!.isEnabled = true
                            img.setOnClickListener(null)
                        }
                        return false
                    }

                    // Success clears any retry tap handler, hides the spinner and the unavailable
                    // text, and enables the button. Returning false lets Glide put the image into
                    // the view.
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        val img = findCachedView<ImageView>(ViewIds.cameraImage)
                        img!!.setOnClickListener(null)
                        findCachedView<ProgressBar>(ViewIds.cameraImageProgress)!!.visibility = View.GONE
                        findCachedView<MaterialButton>(ViewIds.cameraImageButton)!!.isEnabled = true
                        setPlaceholderVisibility(View.GONE)
                        return false
                    }
                })
                .into(findCachedView<ImageView>(ViewIds.cameraImage)!!)

            findCachedView<TextView>(ViewIds.activityZonesLink)!!.setOnClickListener {
                showActivityZones()
            }
        } else {
            findCachedView<RelativeLayout>(ViewIds.cameraImageLayout)!!.visibility = View.GONE
            findCachedView<RelativeLayout>(ViewIds.cameraImageHeaderLayout)!!.visibility = View.GONE
            findCachedView<RelativeLayout>(ViewIds.activityZonesLayout)!!.visibility = View.GONE
        }
    }

    /**
     * Shows the activity zones sequence as a dialog on the activity's fragment manager under the
     * tag ACTIVITY_ZONES.
     */
    private fun showActivityZones() {
        val dialog = ScreenSequenceDialogFragment.newInstance(
            ScreenSequenceDialogFragment.SupportedSequence.ActivityZonesEntry,
        )
        dialog.show(activity.supportFragmentManager, "ACTIVITY_ZONES")
    }

    /**
     * Every event goes under the motion detection category with the camera type name taken from
     * deviceType. value is null for upgrade icon taps.
     */
    private fun trackAnalyticsEvent(action: AnalyticsEvents.AnalyticsAction, value: Boolean?) {
        ApiRegistry.getTrackerApi()
            .appTracker.trackCameraAnalyticsEvent(
                AnalyticsEvents.AnalyticsCategory.MOTION_DETECTION,
                action,
                value,
                CameraDevice.getTypeNameFromType(deviceType),
            )
    }

    /**
     * Maps slider progress 0 to 4 onto lowest through highest. Any other value returns early and
     * leaves the current text unchanged.
     */
    private fun updateSensitivityLabel(progress: Int) {
        val label = findCachedView<TextView>(ViewIds.sensitivityLevelText)
        val sensitivityStringId = when (progress) {
            0 -> R.string.lowest
            1 -> R.string.low
            2 -> R.string.medium
            3 -> R.string.high
            4 -> R.string.highest
            else -> return
        }
        label!!.setText(getString(sensitivityStringId))
    }

    /**
     * Opacity is full when motion is on and 0.35 when it is off. The people switch is unchecked on
     * every call and enabled only while motion is on. When motion is off and peopleEnabled is true
     * or null, people detection is also stored as off and saved. A false value skips that save.
     */
    private fun updatePeopleToggleState(motionEnabled: Boolean, peopleEnabled: Boolean?) {
        val opacity = if (motionEnabled) 1.0f else 0.35f
        findCachedView<TextView>(ViewIds.peopleDetectionTitle)!!.alpha = opacity
        findCachedView<TextView>(ViewIds.peopleDetectionDescription)!!.alpha = opacity
        findCachedView<SwitchMaterial>(ViewIds.peopleDetectionSwitch)!!.isChecked = false
        findCachedView<SwitchMaterial>(ViewIds.peopleDetectionSwitch)!!.isEnabled = motionEnabled

        if (!motionEnabled && peopleEnabled != false) {
            viewModel.setStreamEnabled(false)
            viewModel.updateSettingsStatus(false)
        }
    }

    /**
     * Shows or hides both lines of the image-unavailable text together.
     */
    private fun setPlaceholderVisibility(visibility: Int) {
        findCachedView<TextView>(ViewIds.cameraImageUnavailableTitle)!!.visibility = visibility
        findCachedView<TextView>(ViewIds.cameraImageUnavailableMessage)!!.visibility = visibility
    }

    /**
     * Marks a pending result before starting, so onResume rechecks the subscription on return. The
     * extras identify the camera and carry deviceType.
     */
    private fun openSubscriptionActivity() {
        val intent = Intent(activity, CameraSubscriptionActivity::class.java).apply {
            putExtra("camera_serial", deviceId)
            putExtra("requested_fragment", "fragment_motion_detection")
            putExtra("subscription_plan", "paid_subscription")
            putEnumToIntent("deviceType", deviceType)
        }
        awaitingSubscriptionResult = true
        startActivityForResult(intent, 1)
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * With a subscription, the switches show at full opacity and their listeners are bound.
     * Without one, the switches become invisible but keep their space, and the upgrade icons take
     * their place. The motion icon opens the subscription screen, while the people icon first
     * shows the person detection dialog.
     */
    private fun updateSubscriptionUi() {
        if (hasActiveSubscription) {
            findCachedView<SwitchMaterial>(ViewIds.motionRecordingSwitch)!!.visibility = View.VISIBLE
            findCachedView<ImageView>(ViewIds.motionRecordingUpgradeIcon)!!.visibility = View.INVISIBLE
            findCachedView<TextView>(ViewIds.motionRecordingTitle)!!.alpha = 1.0f
            findCachedView<TextView>(ViewIds.motionRecordingDescription)!!.alpha = 1.0f
            findCachedView<SwitchMaterial>(ViewIds.peopleDetectionSwitch)!!.visibility = View.VISIBLE
            findCachedView<ImageView>(ViewIds.peopleDetectionUpgradeIcon)!!.visibility = View.INVISIBLE
            findCachedView<TextView>(ViewIds.peopleDetectionTitle)!!.alpha = 1.0f
            findCachedView<TextView>(ViewIds.peopleDetectionDescription)!!.alpha = 1.0f
            bindSwitchListeners()
        } else {
            findCachedView<SwitchMaterial>(ViewIds.motionRecordingSwitch)!!.visibility = View.INVISIBLE
            findCachedView<ImageView>(ViewIds.motionRecordingUpgradeIcon)!!.visibility = View.VISIBLE
            findCachedView<ImageView>(ViewIds.motionRecordingUpgradeIcon)!!.setOnClickListener {
                trackAnalyticsEvent(AnalyticsEvents.AnalyticsAction.MOTION_RECORDING_BLUE_RIBBON, null)
                openSubscriptionActivity()
            }
            findCachedView<TextView>(ViewIds.motionRecordingTitle)!!.alpha = 0.35f
            findCachedView<TextView>(ViewIds.motionRecordingDescription)!!.alpha = 0.35f
            findCachedView<SwitchMaterial>(ViewIds.peopleDetectionSwitch)!!.visibility = View.INVISIBLE
            findCachedView<ImageView>(ViewIds.peopleDetectionUpgradeIcon)!!.visibility = View.VISIBLE
            findCachedView<ImageView>(ViewIds.peopleDetectionUpgradeIcon)!!.setOnClickListener {
                trackAnalyticsEvent(AnalyticsEvents.AnalyticsAction.PEOPLE_BLUE_RIBBON, null)
                activity.showPersonDetectionDialog { onPersonDetectionConfirmed() }
            }
            findCachedView<TextView>(ViewIds.peopleDetectionTitle)!!.alpha = 0.35f
            findCachedView<TextView>(ViewIds.peopleDetectionDescription)!!.alpha = 0.35f
        }
    }

    /**
     * Marks a pending result so onResume rechecks the subscription after the website is left, then
     * asks the subscription view model to open the site for this camera.
     */
    private fun onPersonDetectionConfirmed() {
        awaitingSubscriptionResult = true
        subscriptionViewModel.openSubscriptionWebsite(deviceId)
    }

    /**
     * Must run after both view models are assigned in onViewCreated. Observers are bound to
     * viewLifecycleOwner, so they stop when the view is destroyed and are added again with the
     * next view. LiveData then redelivers its latest value, so the controls refill from the last
     * device info.
     */
    fun observeViewModels() {
        viewModel.getLoadingEvent().observe(viewLifecycleOwner, { isLoading -> showLoadingDialog(isLoading) })
        viewModel.getTendCredentials().observe(viewLifecycleOwner, { deviceInfo -> onDeviceInfoReceived(deviceInfo) })
        viewModel.getLoadFailedEvent().observe(viewLifecycleOwner, { error -> onFetchSettingsFailed(error) })
        viewModel.getDeviceInfoLiveData().observe(viewLifecycleOwner, { settings -> settings?.let { onSettingsLoaded(it) } })
        viewModel.getRefreshFailedEvent().observe(viewLifecycleOwner, { error -> onSaveSettingsError(error) })
        viewModel.getDeviceOfflineEvent().observe(viewLifecycleOwner, { error -> onCameraOffline(error) })
        viewModel.getCameraNameEvent().observe(viewLifecycleOwner, { title -> onWakeupRetry(title ?: "") })
        subscriptionViewModel.getActiveStatusLive().observe(
            viewLifecycleOwner,
            { hasSubscription -> onSubscriptionStatusChanged(hasSubscription) },
        )
        subscriptionViewModel.getRedirectUrlLive().observe(viewLifecycleOwner, { webTokenUrl -> onWebTokenReceived(webTokenUrl) })
    }

    /**
     * Only inflates the layout and sets the title. All other setup waits for onViewCreated, when
     * the views can be found.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_camera_motion_detection, container, false)
        setTitleResource(R.string.motion_detection)
        return view
    }

    /**
     * The cache holds views of the destroyed layout, so it must be emptied before a new view is
     * created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * Runs the subscription check only after returning from a subscription flow. The flag is
     * cleared first so later resumes do not repeat the check.
     */
    override fun onResume() {
        super.onResume()
        if (awaitingSubscriptionResult) {
            awaitingSubscriptionResult = false
            subscriptionViewModel.checkDeviceSubscription(deviceId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before anything below that uses activity or its message helper.
        activity = getActivity() as MyQBaseActivity
        offlineDialogHelper = DialogHelper2(activity)

        // Without arguments, deviceId stays uninitialized and the view model factory call below
        // throws, so the fragment must be created through newInstance.
        val args = arguments
        if (args != null) {
            deviceId = args.getString("deviceId", "")
            val deviceTypeOrdinal = args.getInt("deviceType")
            deviceType = DeviceType3.values()[deviceTypeOrdinal]
            deviceName = args.getString("deviceName", "")
            hasActiveSubscription = args.getBoolean("subscriptionStatus", false)
        }

        // Both view models are scoped to the host activity. They outlive this fragment's view and
        // are shared with anything else in the activity that asks for the same class.
        viewModel = ViewModelProvider(activity, DeviceIdViewModelFactory(deviceId))
            .get(CameraSettingsViewModel::class.java)
        subscriptionViewModel = ViewModelProvider(
            activity,
            com.veldetro.myq.features.subscription.CameraSubscriptionViewModelFactory(
                activity.getApplication(),
            ),
        ).get(com.veldetro.myq.features.subscription.CameraSubscriptionViewModel::class.java)

        // When opened with this tag, the whole device info is fetched immediately. Other entries
        // rely on a credentials emission in onDeviceInfoReceived to start the fetch.
        if (tag.equals("tag_motion_detection_from_announcement", false)) {
            viewModel.fetchDeviceInfo(DeviceInfoMode.DEVICE_INFO_WHOLE)
        }

        // Runs before the observers are attached, so the controls reflect the argument's
        // subscription status until the live status arrives.
        updateSubscriptionUi()

        // With the smart people filter off, the whole people detection row is hidden.
        if (!MyQTools.features.isSmartPeopleFilterEnabled()) {
            val motionDetectionContainer =
                findCachedView<ConstraintLayout>(ViewIds.peopleDetectionLayout)
            motionDetectionContainer!!.visibility = View.GONE
        }

        // The observers go last so every control and the image are set up before LiveData delivers
        // values.
        loadCameraImage()
        observeViewModels()
    }
}
