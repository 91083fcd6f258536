/*
 * Shows the account's video storage subscription screen: it picks a layout by whether any cameras
 * exist, gets an activity-scoped view model and reacts to its LiveData streams. Subscription rows
 * arrive first, go into the adapter, and start a remote config load. A fetched config then styles
 * the header image, the texts and the learn-more link, and refreshes the adapter's labels. The
 * progress spinner stays up until the config is missing or unfetched, has no image, or its image
 * finishes loading. Only owners get the manage and learn-more actions; other users see a restyled
 * note instead.
 */
package com.veldetro.myq.features.subscription

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.AccountSubscriptionAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.firebase_remote_config.RemoteConfigViewUtils
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.view.ClickableTextSpan
import com.veldetro.myq.view.ImageLoader
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.LEARN_MORE
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.MANAGE_SUBSCRIPTION
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.GET_VIDEO_STORAGE_SUBSCRIPTION
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.firebase_remote_config.RemoteConfig
import myq.sdk.data.model.firebase_remote_config.RemoteConfigItem

class CameraSubscriptionFragment : BaseFragment() {
    /**
     * Read once when the fragment is constructed and never reassigned, so an ownership change
     * during the fragment's life is not picked up until a new instance is created.
     */
    private var featureEnabled = ApiRegistry.accountApi.config.isOwner

    private val adapter = AccountSubscriptionAdapter()
    private val analytics = ApiRegistry.trackerApi
    /**
     * Assigned in onViewCreated only when the fragment is attached to an activity; every observer
     * and click handler below relies on it being set first.
     */
    private lateinit var subscriptionViewModel: CameraSubscriptionViewModel
    /**
     * Set only when a fetched config arrives, and read by showSubscriptionContent to style the
     * manage button; while it stays null the button keeps its layout styling.
     */
    private var subscriptionConfig: RemoteConfig? = null

    companion object {
        fun newInstance() = CameraSubscriptionFragment()
    }

    /**
     * One row per camera, handed as a list to the adapter through onSubscriptionsLoaded.
     */
    data class CameraSubscriptionData (
        val cameraName: String?,
        val subscriptionStatus: String?,
        val deviceType: DeviceType3,
        val deviceId: String?,
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        /**
         * The camera list is checked only here, so the layout is fixed for this view's life. The
         * two layouts hold different views, which is why every lookup below uses a nullable
         * findViewById and a safe call.
         */
        val layoutRes = if (ApiRegistry.getDeviceApi().cameras.isEmpty()) {
            R.layout.no_cameras_myq_video_storage
        } else {
            R.layout.camera_subscription_account
        }
        val view = inflater.inflate(layoutRes, container, false)
        setTitleResource(R.string.myq_view_beta_subscription)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let { it ->
            val factory = CameraSubscriptionViewModelFactory(it.application)
            // Scoped to the activity rather than the fragment, so the view model and its LiveData
            // outlive a recreated fragment view and can be shared with other fragments of the same
            // activity.
            subscriptionViewModel = ViewModelProvider(it, factory).get(CameraSubscriptionViewModel::class.java)
            // Observers are registered before the fetch starts, so no result posted by the fetch
            // is missed.
            observeViewModel()
            // Kick off the subscriptions
            subscriptionViewModel.fetchSubscriptionsForDevices()
        }

        // Owners get click handlers. Co-owners have both actions hidden, and
        // showSubscriptionContent re-shows them only when featureEnabled is true, so they stay
        // hidden.
        if (featureEnabled) {

            requireView().findViewById<MaterialButton?>(ViewIds.button_manage_subscription)?.setOnClickListener {
                onManageSubscriptionClick(it)
            }

            requireView().findViewById<TextView?>(ViewIds.text_learn_more)?.setOnClickListener {
                onLearnMoreAccountClick(it)
            }

        } else { // Can't manage subs - myq co-owner
            requireView().findViewById<MaterialButton?>(ViewIds.button_manage_subscription)?.visibility = View.GONE

            requireView().findViewById<TextView?>(ViewIds.text_learn_more)?.visibility = View.GONE

            requireView().findViewById<TextView?>(ViewIds.text_subscription_note)?.let {
                it.text = getString(R.string.paid_subscription_note_coowner)
                // getDimension returns pixels, so the size is applied in pixel units to avoid
                // scaling it a second time.
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_12sp))
                context?.let { ctx ->
                    it.setTextColor(ContextCompat.getColor(ctx, R.color.black_light))
                }
            }
        }

        // Wired for every user; in the layout that lacks this button the lookup returns null and
        // nothing is attached.
        requireView().findViewById<MaterialButton?>(ViewIds.button_learn_more)?.setOnClickListener {
            onLearnMoreNoCamerasClick(it)
        }
    }

    private fun observeViewModel() {
        // Bound to the view's lifecycle, so callbacks stop once the view is destroyed and are not
        // doubled when the view is recreated.
        subscriptionViewModel.getAccountSubscriptionsLive().observe(viewLifecycleOwner) {
            onSubscriptionsLoaded(it)
        }
        subscriptionViewModel.getSubscriptionStatusEvent().observe(viewLifecycleOwner) {
            onManageLabelChanged(it)
        }
        subscriptionViewModel.getFirebaseRemoteConfigLive().observe(viewLifecycleOwner) {
            onSubscriptionConfigChanged(it)
        }
        subscriptionViewModel.getRedirectUrlLive().observe(viewLifecycleOwner) {
            openWebViewWithToken(it)
        }
    }

    /**
     * Requires the hosting activity to be a MyQBaseActivity; the cast throws otherwise.
     */
    private fun openWebViewWithToken(token: String) {
        (activity as MyQBaseActivity).loadWebViewWithToken(token)
    }

    private fun onManageSubscriptionClick(view: View) {
        // What happens next is up to the view model; any URL it posts to the redirect LiveData
        // reaches openWebViewWithToken.
        subscriptionViewModel.selectDevice()
        analytics.logSimpleEvent(GET_VIDEO_STORAGE_SUBSCRIPTION, MANAGE_SUBSCRIPTION)
    }

    private fun onLearnMoreAccountClick(view: View) {
        HelpLinks.openUrlWithFallback(activity as MyQBaseActivity, "myq_video_storage_learn_more_account", "https://www.opener-app.example/smart-garage-video")
        analytics.logSimpleEvent(GET_VIDEO_STORAGE_SUBSCRIPTION, LEARN_MORE)
    }

    private fun onLearnMoreNoCamerasClick(view: View) {
        HelpLinks.openUrlWithFallback(activity as MyQBaseActivity, "myq_video_storage_learn_more_no_cameras", "https://www.opener-maker.example")
        analytics.logSimpleEvent(GET_VIDEO_STORAGE_SUBSCRIPTION, LEARN_MORE)
    }

    private fun onSubscriptionConfigChanged(remoteConfig: RemoteConfig?) {
        // A config that is present but not fetched is treated like no config: the content is
        // revealed without any remote styling.
        if (remoteConfig != null && remoteConfig.fetched) {
            // Store the config, applied to the manage subscription button
            subscriptionConfig = remoteConfig
            bindSubscriptionConfig(remoteConfig)
        }
        else {
            // No remote config, remove the loading spinner and show the screen below
            showSubscriptionContent()
        }
    }

    private fun onSubscriptionsLoaded(items: List<CameraSubscriptionData>) {
        // We received the list of subscriptions, go get the remote config now. When this result
        // comes back in onSubscriptionConfigChanged() refresh the adapter data and its screen labels.
        subscriptionViewModel.loadRemoteConfig()

        // Set the adapter now so that it is ready when the config data is available
        // so that the labels can be computed within the adapter
        requireView().findViewById<RecyclerView?>(ViewIds.view_subscriptions)?.let {
            it.adapter = adapter
        }
        adapter.updateItems(items)
    }

    /**
     * The event carries no value; each emission just resets the button label to the standard
     * manage text.
     */
    private fun onManageLabelChanged(enumValue: Void?) {
        requireView().findViewById<MaterialButton?>(ViewIds.button_manage_subscription)?.let {
            it.text = activity?.getString(R.string.manage_subscription)
        }
    }

    private fun hideLoadingSpinner() {
        showSubscriptionContent()
    }

    /**
     * Called from several paths, including an image-load callback that can fire after the view is
     * gone, which is why it uses the nullable view instead of requireView.
     */
    private fun showSubscriptionContent() {
        view?.findViewById<ProgressBar?>(ViewIds.progress_subscription)?.let {
            it.visibility = View.GONE
        }
        view?.findViewById<ScrollView?>(ViewIds.scroll_subscription_content)?.let {
            it.visibility = View.VISIBLE
        }
        // The button is shown only for owners with at least one subscription row. An empty or
        // not-yet-loaded list leaves it in its layout state.
        if (featureEnabled &&
            !subscriptionViewModel.getAccountSubscriptionsLive().value.isNullOrEmpty()
        ) {
            view?.findViewById<MaterialButton?>(ViewIds.button_manage_subscription)?.let { button ->
                // Only allow to launch the change subscription link from this page if Owner
                subscriptionConfig?.let {
                    RemoteConfigViewUtils.applyButtonConfig(button, it.settings)
                }
                // The config styling is applied before the button is made visible, so the styled
                // button is what the user first sees.
                button.visibility = View.VISIBLE

                view?.findViewById<TextView?>(ViewIds.text_learn_more)?.let {
                    it.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Each text view takes its own item from the config. The spinner is cleared either by the
     * image callback or at once when there is no image source.
     */
    private fun bindSubscriptionConfig(config: RemoteConfig) {
        // Load the header image, the content is shown once the image is loaded
        if (!config.projectId.isNullOrBlank()) {
            requireView().findViewById<ImageView?>(ViewIds.image_subscription_account)?.let {
                context?.let { ctx ->
                    config.projectId?.let { imageUrl ->
                        it.let { targetView ->
                            ImageLoader.loadImageWithCallback(
                                ctx,
                                targetView,
                                imageUrl
                            ) { hideLoadingSpinner() }
                        }
                    }
                }
            }
        }
        else
            showSubscriptionContent();

        // The false and null arguments are passed the same way for all five text views.
        requireView().findViewById<TextView?>(ViewIds.text_subscription_title)?.let {
            RemoteConfigViewUtils.applyTextConfig(it, config.defaultValues, false, null)
        }

        requireView().findViewById<TextView?>(ViewIds.text_subscription_summary)?.let {
            RemoteConfigViewUtils.applyTextConfig(it, config.liveValues, false, null)
        }

        requireView().findViewById<TextView?>(ViewIds.text_subscription_note)?.let {
            RemoteConfigViewUtils.applyTextConfig(it, config.overrideValues, false, null)
        }

        requireView().findViewById<TextView?>(ViewIds.text_subscription_footnote)?.let {
            RemoteConfigViewUtils.applyTextConfig(it, config.fallbackValues, false, null)
        }

        // "Learn More" text
        requireView().findViewById<TextView?>(ViewIds.text_learn_more)?.let {
            RemoteConfigViewUtils.applyTextConfig(it, config.pendingValues, false, null)
            // Called after the text is set, so the clickable span is built over the configured
            // description.
            showRemoteConfigLink(config.pendingValues)
        }

        refreshIfIncomplete(config)
    }

    private fun refreshIfIncomplete(config: RemoteConfig) {
        // Leaves the adapter untouched only when appId and apiKey are both null or blank and
        // cachedValues is not visible. If any one of the three is present, for example a non-blank
        // apiKey alone, the adapter is refreshed.
        if (config.appId.isNullOrBlank() && config.apiKey.isNullOrBlank() && !config.cachedValues.visible) {
            return
        }

        // If the config is done loading refresh the adapter, this forces the labels to be
        // updated (in the adapter).
        adapter.setAccountSubscriptionScreenModel(config)
        // The whole list is redrawn, because the config changes labels in every row rather than in
        // one position.
        adapter.notifyDataSetChanged()
    }

    // Setup the click handling in the "Learn More" text
    private fun showRemoteConfigLink(remoteConfigItem: RemoteConfigItem?) {
        // If there is no description, the plain click listener set in onViewCreated stays in
        // place.
        remoteConfigItem?.description?.let { text ->
            if (!text.isNullOrBlank()) {
                // Replace the default click handling with a clickable styled link
                requireView().findViewById<TextView>(ViewIds.text_learn_more)?.setOnClickListener(null)
                // The plain listener was cleared on the line above, so one tap does not fire both
                // the old handler and the span's handler.
                ClickableTextSpan.makeStyledClickable(
                    requireView().findViewById<TextView>(ViewIds.text_learn_more),
                    remoteConfigItem?.description.toString(),
                    R.color.myq_blue,
                    0
                ) { onRemoteConfigLinkClick(remoteConfigItem) }
            }
        }
    }

    private fun onRemoteConfigLinkClick(remoteConfigItem: RemoteConfigItem?) {
        analytics.logSimpleEvent(GET_VIDEO_STORAGE_SUBSCRIPTION, LEARN_MORE)

        // If the configured link is blank use the default learn more link
        if (remoteConfigItem?.stylizedTextClickUrl.isNullOrBlank()) {
            // Falls back to the same help link as the unstyled learn-more action, so a config
            // without a URL behaves like no config.
            HelpLinks.openUrlWithFallback(activity as MyQBaseActivity, "myq_video_storage_learn_more_account", "https://www.opener-app.example/smart-garage-video")
        }
        else {
            (activity as MyQBaseFragmentActivity).openWebView(remoteConfigItem?.stylizedTextClickUrl)
        }
    }
}
