/*
 * Shows a camera video-storage subscription screen in one of two modes, a fixed free-trial layout
 * or a paid layout filled from a remote setup-screen config, and varies it by the calling screen
 * and by whether the account is the owner. newInstance packs the launch values into arguments,
 * onCreateView unpacks them and decides the exit menu, and onViewCreated builds the layout. In
 * paid mode the content stays hidden behind a spinner until the shared view model delivers a
 * config; onSubscriptionDataChanged then binds texts, icons and images, and hideLoadingSpinner
 * reveals the content. Sign-up and learn-more taps feed the view model, the hosting activity and
 * analytics.
 */
package com.veldetro.myq.features.subscription

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.firebase_remote_config.RemoteConfigViewUtils
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.view.ClickableTextSpan
import com.veldetro.myq.view.ImageLoader
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utility.helpers.Logger
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.firebase_remote_config.RemoteConfigItem
import myq.sdk.data.model.firebase_remote_config.SetupScreenConfig
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.utils.putEnumToBundle

class CameraSubscriptionFragment2 : BaseFragment() {

    /**
     * Read once when the fragment object is built; every later owner check (button visibility,
     * note text, link setup) uses this same snapshot.
     */
    private val isOwner = ApiRegistry.accountApi.config.isOwner
    private val analyticsApi: AnalyticsApi = ApiRegistry.analyticsApi

    private lateinit var deviceId: String
    /**
     * Only used as the sign-up serial when deviceId is empty; a null argument is stored as ""
     * because getString with a default returns the default for null values.
     */
    private lateinit var firstNotPaidSubscriptionSerialNumber: String
    private lateinit var parentFragment: String
    private lateinit var subscriptionPlan: String
    private lateinit var subscriptionViewModel: CameraSubscriptionViewModel
    /**
     * Stays UNKNOWN only if there are no arguments; otherwise it is replaced in onCreateView.
     */
    private var deviceType = DeviceType3.UNKNOWN
    /**
     * Decided in onCreateView and read again in onCreateOptionsMenu, so both agree on whether the
     * exit menu appears.
     */
    private var showExitMenu = false

    companion object {
        fun newInstance(deviceId: String, parentFragment: String, subscriptionPlan: String, deviceType: DeviceType3, firstNotPaidSubscriptionSerialNumber: String?): CameraSubscriptionFragment2 {
            val args = Bundle()
            val fragment = CameraSubscriptionFragment2()
            args.putString("camera_serial", deviceId)
            args.putString("parentFragment", parentFragment)
            args.putString("subscription_plan", subscriptionPlan)
            // Read back in onCreateView with getInt and used as an index into
            // DeviceType3.values(), so the two must stay in step.
            args.putEnumToBundle("device_type", deviceType)
            args.putString("first_not_paid_subscription_serial_number", firstNotPaidSubscriptionSerialNumber)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            this.deviceId = it.getString("camera_serial", "")
            // A missing key gives getInt's 0, which selects the first DeviceType3 constant.
            this.deviceType = DeviceType3.values()[it.getInt("device_type")]
            this.parentFragment = it.getString("parentFragment", "")
            // A missing plan defaults to "free_trial", which also turns the exit menu on below.
            this.subscriptionPlan = it.getString("subscription_plan", "free_trial")
            this.firstNotPaidSubscriptionSerialNumber = it.getString("first_not_paid_subscription_serial_number", "")
        }

        // Check if we should show exit menu or not
        this.showExitMenu = when (parentFragment) {
            "fragment_provisioning_success", "fragment_provisioning_success_gdo_with_camera", "activity_home_tabs_reminder" -> true
            else -> subscriptionPlan == "free_trial"
        }

        // The layout is inflated before any view lookup; all later findViewById calls go through
        // requireView() and need this view attached.
        val view = inflater.inflate(R.layout.camera_subscription, container, false)

        // Registers for onCreateOptionsMenu only when the exit menu is wanted; for example a paid
        // plan opened from "fragment_history" never requests a menu.
        if (showExitMenu) setHasOptionsMenu(true)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize the ViewModel
        activity?.let {
            // Scoped to the activity, so fragments in the same activity share this view model and
            // its LiveData. It must be set before observeWebToken and the paid branch use it.
            subscriptionViewModel = ViewModelProvider(it, CameraSubscriptionViewModelFactory(it.application)).get(CameraSubscriptionViewModel::class.java)
        }

        // Observe web token
        observeWebToken()

        subscriptionPlan.let {
            if(it == "free_trial") {
                // Free-trial mode uses only local strings and resources; it never loads the remote
                // config and never shows the spinner.
                requireView().findViewById<TextView>(ViewIds.text_subscription_title).text = getString(R.string.free_trial_title)

                requireView().findViewById<MaterialButton>(ViewIds.button_sign_up).visibility = View.GONE

                // Styles the "starting today" text as a black link whose click does nothing.
                ClickableTextSpan.makeColoredLink(requireView().findViewById(ViewIds.text_starting_today), getString(R.string.starting_today), R.color.black) {
                    doNothing()
                }

                requireView().findViewById<TextView>(ViewIds.text_feature_fourth).text = getString(R.string.subscription_7_days)
            }
            else if (it == "paid_subscription") {
                // Hides the content and the sign-up button until a config arrives, so default
                // layout text is not shown first.
                showLoadingState()

                // Observe subscription state changes and display it
                observeSubscriptionData()

                // Request the subscription screen config
                subscriptionViewModel.loadSetupScreenConfig()

                if (isOwner) {
                    // Owners keep the button, but it stays hidden until hideLoadingSpinner shows
                    // it again.
                    requireView().findViewById<MaterialButton>(ViewIds.button_sign_up).setOnClickListener { onSignUpClicked(it) }
                } else {
                    requireView().findViewById<MaterialButton>(ViewIds.button_sign_up).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.text_subscription_note).text = getString(R.string.paid_subscription_note_coowner)
                    requireView().findViewById<TextView>(ViewIds.text_subscription_note).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_12sp))
                    context?.let { requireView().findViewById<TextView>(ViewIds.text_subscription_note).setTextColor(
                        ContextCompat.getColor(it, R.color.black_light)
                    ) }
                }

                requireView().findViewById<TextView>(ViewIds.text_starting_today).visibility = View.GONE

                // History and reminder entries replace the standard header with their own header
                // layouts; the title, image and text bindings in bindSubscriptionDetails and
                // onSubscriptionDataChanged follow the same three-way split.
                if (parentFragment == "fragment_history") {
                    requireView().findViewById<ConstraintLayout>(ViewIds.layout_subscription_header).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(ViewIds.layout_subscription_header_history).visibility = View.VISIBLE
                    // The dimension is converted to whole pixels, and the changed params are set
                    // back on the button so the new bottom margin takes effect.
                    val marginInPixels = resources.getDimension(R.dimen.margin_16dp).toInt()
                    val layoutParams = requireView().findViewById<MaterialButton>(ViewIds.button_sign_up).layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.bottomMargin = marginInPixels
                    requireView().findViewById<MaterialButton>(ViewIds.button_sign_up).layoutParams = layoutParams
                } else if (parentFragment == "activity_home_tabs_reminder") {
                    requireView().findViewById<ConstraintLayout>(ViewIds.layout_subscription_header_reminder).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(ViewIds.layout_subscription_header).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.text_starting_today).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.text_feature_first).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.text_feature_second).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.text_feature_third).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.text_feature_fourth).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.text_subscription_note).visibility = View.GONE
                }
            }
        }

        // Set up the learn-more note link; only done for owners
        bindCoOwnerNote()
    }

    /**
     * Three outcomes: the exit menu when showExitMenu is set, nothing at all for
     * "fragment_history", and the base class menu otherwise.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if(showExitMenu) {
            inflater.inflate(R.menu.menu_exit, menu)
        } else if (parentFragment != "fragment_history") {
            super.onCreateOptionsMenu(menu, inflater)
        }
    }

    private fun observeSubscriptionData() {
        // Tied to the view lifecycle, so updates stop after the view is destroyed and begin again
        // for a recreated view.
        subscriptionViewModel.getRemoteConfigLive().observe(viewLifecycleOwner) { config ->
            onSubscriptionDataChanged(config)
        }
    }

    /**
     * A null or disabled config only reveals the content, leaving the layout texts as they are.
     */
    private fun onSubscriptionDataChanged(config: SetupScreenConfig?) {
        if (config == null || !config.enabled) {
            hideLoadingSpinner()
            return
        }

        bindSubscriptionDetails(config)

        // Load the image matching the opening screen; the spinner is hidden once it has loaded
        when {
            // Branches are tried in order. A standard entry whose title is blank, or a history
            // entry whose subtitle is blank, falls through to else and reveals the content at
            // once. The title string is passed to the image loader as the image source, and the
            // spinner is hidden from the load callback.
            parentFragment != "fragment_history" && parentFragment != "activity_home_tabs_reminder" && !config.title.isNullOrBlank() -> {
                // With no context these branches return without hiding the spinner.
                if (context == null) return
                val titleText = config.title ?: return
                val ctx = context ?: return
                ImageLoader.loadImageWithCallback(ctx, requireView().findViewById<ImageView>(ViewIds.image_subscription), titleText, ::hideLoadingSpinner)
            }

            // The reminder header image uses ctaText as its source.
            parentFragment == "activity_home_tabs_reminder" && !config.ctaText.isNullOrBlank() -> {
                if (context == null) return
                val titleText = config.ctaText ?: return
                val ctx = context ?: return
                ImageLoader.loadImageWithCallback(ctx, requireView().findViewById<ImageView>(ViewIds.image_subscription_reminder), titleText, ::hideLoadingSpinner)
            }

            // History can start two image loads, both calling hideLoadingSpinner, so the content
            // appears when the first one finishes.
            parentFragment == "fragment_history" && !config.subtitle.isNullOrBlank() -> {
                if (context == null) return
                config.subtitle?.let { It ->
                    context?.let { ctx ->
                        ImageLoader.loadImageWithCallback(ctx, requireView().findViewById<ImageView>(ViewIds.image_subscription_history), It, ::hideLoadingSpinner)
                    }
                }
                if (!config.media.isNullOrBlank()) {
                    config.media?.let { It ->
                        context?.let { ctx ->
                            ImageLoader.loadImageWithCallback(ctx, requireView().findViewById<ImageView>(ViewIds.image_subscription_history2), It, ::hideLoadingSpinner)
                        }
                    }
                }
                // The second history image is shown or hidden by config.visible; when that is null
                // its visibility is left unchanged.
                config.visible?.let { it2 ->
                    requireView().findViewById<ImageView>(ViewIds.image_subscription_history2).setVisibleIfTrue(it2)
                }
            }

            else -> hideLoadingSpinner()
        }
    }

    private fun doNothing() {

    }

    /**
     * Prefers the passed-in device; for example, with deviceId "" and a stored unpaid serial
     * "ABC", selectDevice and tracking both get "ABC". If both are empty, "" is used.
     */
    private fun onSignUpClicked(view: View?) {
        // Fall back to the first unpaid subscription's serial number when no device was passed in
        var serialNumber = ""

        if (deviceId.isNotEmpty()) {
            serialNumber = deviceId
        } else {
            serialNumber = firstNotPaidSubscriptionSerialNumber
        }

        // Update selected device internally during Sign up
        subscriptionViewModel.selectDevice(serialNumber)

        serialNumber.let {
            analyticsApi.appTracker.trackCameraEvent(it, CameraDevice.getTypeNameFromType(deviceType))
        }

        // Inside CameraSubscriptionActivity the activity records the sign-up with the device type;
        // any other host logs a generic select-content event under the subscription category.
        if(activity is CameraSubscriptionActivity) {
            (activity as CameraSubscriptionActivity).trackSubscriptionEvent(
                AnalyticsEvents.AnalyticsAction.SIGN_UP,
                deviceType
            )
        } else {
             analyticsApi.logSelectContentEvent(
                AnalyticsEvents.AnalyticsCategory.GET_VIDEO_STORAGE_SUBSCRIPTION,
                AnalyticsEvents.AnalyticsAction.SIGN_UP, null, "", null
            )
        }
    }

    /**
     * Binds remote texts by position: textList entry n goes to the nth of four feature views. A
     * list longer than four throws in the loop and the catch logs it, so every binding after that
     * point is skipped.
     */
    private fun bindSubscriptionDetails(config: SetupScreenConfig?) {
        val textViews = listOf(
            requireView().findViewById<TextView>(ViewIds.text_feature_first),
            requireView().findViewById<TextView>(ViewIds.text_feature_second),
            requireView().findViewById<TextView>(ViewIds.text_feature_third),
            requireView().findViewById<TextView>(ViewIds.text_feature_fourth)
        )

        // Called before the null check because applyIcons does its own null check.
        applyIcons(config, textViews)

        if (config == null) return

        try {
            config.textList.forEachIndexed { index, data ->
                RemoteConfigViewUtils.applyTextConfig(textViews[index], data, false, null)
            }

            // Owners get the footer styling and non-owners the closeButton item; owners then get
            // the tappable link rebuilt from the footer.
            requireView().findViewById<TextView>(ViewIds.text_subscription_note)?.let { textView ->
                RemoteConfigViewUtils.applyTextConfig(
                    textView,
                    if(isOwner) config.footer else config.closeButton,
                    false,
                    null
                )
                bindCoOwnerNote(config.footer)
            }

            RemoteConfigViewUtils.applyButtonConfig(requireView().findViewById(ViewIds.button_sign_up), config.banner)

            if(!isOwner) {
                // Re-hides the button for non-owners after applyButtonConfig, so config values
                // cannot show it to them.
                requireView().findViewById<MaterialButton>(ViewIds.button_sign_up).visibility = View.GONE
            }

            requireView().findViewById<TextView>(ViewIds.text_subscription_title)?.let { textView ->
                if(parentFragment != "fragment_history" && parentFragment != "activity_home_tabs_reminder") RemoteConfigViewUtils.applyTextConfig(
                    textView,
                    config.header,
                    false,
                    null
                )
            }

            // History and reminder headers take their text from body, primaryButton and
            // secondaryButton instead of header.
            if(parentFragment == "fragment_history") requireView().findViewById<TextView>(ViewIds.text_subscription_title_history)?.let { textView -> RemoteConfigViewUtils.applyTextConfig(textView, config.body, false, null) }

            if(parentFragment == "activity_home_tabs_reminder") {
                requireView().findViewById<TextView>(ViewIds.text_subscription_title_reminder)?.let { textView -> RemoteConfigViewUtils.applyTextConfig(textView, config.primaryButton, false, null) }
                requireView().findViewById<TextView>(ViewIds.text_subscription_subtitle_reminder)?.let { textView -> RemoteConfigViewUtils.applyTextConfig(textView, config.secondaryButton, false, null) }
            }
        } catch (e: Exception) {
            Logger.errorTagged(SetupScreenConfig::class.java.simpleName, e.toString())
        }
    }

    /**
     * For non-owners it does nothing, so their note keeps the plain text set earlier. A blank or
     * missing stylizedText falls back to the local link string.
     */
    private fun bindCoOwnerNote(config: RemoteConfigItem? = null) {
        if (!isOwner) {
            return
        }

        val text = if (config?.stylizedText.isNullOrBlank()) getString(R.string.paid_subscription_note_link) else config?.stylizedText.toString()

        ClickableTextSpan.makeStyledClickable(requireView().findViewById(ViewIds.text_subscription_note),
            text,
            R.color.myq_blue,
            0) {
            // The config is captured in the click lambda, so a tap uses the item given on the most
            // recent call.
            handleLearnMore(config)
        }
    }

    /**
     * A blank click URL sends the user through HelpLinks with the named link key and a fixed
     * fallback address; otherwise the config URL opens in the activity's web view.
     */
    private fun handleLearnMore(config: RemoteConfigItem?) {
        val learnMoreUrl = config?.stylizedTextClickUrl
        // Lazy, so it is only built on the fallback path.
        val fallbackUrl by lazy { "https://www.garage-help.example/smart-garage-video" }

        if (learnMoreUrl.isNullOrBlank()) {
            HelpLinks.openUrlWithFallback(
                activity as MyQBaseActivity, "myq_video_storage_learn_more", fallbackUrl)
            return
        }

        config?.stylizedTextClickUrl?.let { openLearnMoreUrl(it) }
    }

    /**
     * Each card item styles the feature view at the same index. Icons are 24dp squares converted
     * to pixels, for example 48px at density 2.0. Hidden items have their drawables cleared, and
     * visible items with a URL load one. An index past the fourth view throws and is logged.
     */
    private fun applyIcons(config: SetupScreenConfig?, textViews: List<TextView>) {
        val ctx = context
        if (config == null || ctx == null) return
        try {
            val density = ctx.resources.displayMetrics.density
            val imageSize = (24 * density).toInt()

            val items = config.cardList

            for ((index, item) in items.withIndex()) {
                if (!item.visibility) {
                    textViews[index].setCompoundDrawables(null, null, null, null)
                }

                item.takeIf { it.visibility && !it.imageURL.isNullOrBlank() }?.let {
                    ImageLoader.loadCompoundDrawable(
                        ctx,
                        textViews[index],
                        it.imageURL!!,
                        imageSize,
                        imageSize
                    )
                }
            }
        } catch (ex: Exception) {
            Logger.errorTagged(SetupScreenConfig::class.java.simpleName, ex.toString())
        }
    }

    /**
     * Opens the page first and then records LEARN_MORE, through the subscription activity when
     * that is the host and as a generic event otherwise.
     */
    private fun openLearnMoreUrl(url: String) {
        (activity as MyQBaseFragmentActivity).openWebView(url)

        if(activity is CameraSubscriptionActivity) {
            (activity as CameraSubscriptionActivity).trackSubscriptionEvent(
                AnalyticsEvents.AnalyticsAction.LEARN_MORE,
                deviceType
            )
        } else {
             analyticsApi.logSelectContentEvent(
                AnalyticsEvents.AnalyticsCategory.GET_VIDEO_STORAGE_SUBSCRIPTION,
                AnalyticsEvents.AnalyticsAction.LEARN_MORE, null, "", null
            )
        }
    }

    /**
     * Undoes showLoadingState. The sign-up button comes back only for owners, so non-owners never
     * see it after loading.
     */
    private fun hideLoadingSpinner() {
        requireView().findViewById<ScrollView>(ViewIds.scroll_subscription).alpha = 1f

        if(isOwner) requireView().findViewById<MaterialButton>(ViewIds.button_sign_up).visibility = View.VISIBLE

        requireView().findViewById<ProgressBar>(ViewIds.progress_subscription).visibility = View.GONE
    }

    private fun showLoadingState() {
        requireView().findViewById<ScrollView>(ViewIds.scroll_subscription).alpha = 0f
        requireView().findViewById<MaterialButton>(ViewIds.button_sign_up).visibility = View.GONE
        requireView().findViewById<ProgressBar>(ViewIds.progress_subscription).visibility = View.VISIBLE
    }

    private fun observeWebToken() {
        // Each redirect URL the view model emits is handed to the hosting activity to load in its
        // token-bearing web view.
        subscriptionViewModel.getRedirectUrlLive().observe(viewLifecycleOwner) { url ->
            loadWebWithToken(url)
        }
    }

    private fun loadWebWithToken(url: String) {
        (activity as MyQBaseActivity).loadWebViewWithToken(url)
    }

    /**
     * Maps the plan to the screen reported to analytics; any value other than the two known plans
     * reports NONE.
     */
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
            return when(subscriptionPlan) {
                "free_trial" -> AnalyticsEvents.AnalyticsScreen.FREE_TRIAL_SUBSCRIPTION
                "paid_subscription" -> AnalyticsEvents.AnalyticsScreen.PAID_SUBSCRIPTION
                else -> AnalyticsEvents.AnalyticsScreen.NONE
            }
        }
}
