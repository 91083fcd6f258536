package com.veldetro.myq.features.setup

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import kotlinx.android.parcel.Parcelize
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType
import myq.sdk.external.api.AnalyticsApi

/**
 * Fragment for the pair-to-motor setup steps. The fragment tag selects which
 * screen of the flow is shown.
 */
class PairMotorFlowFragment : SetupBaseFragment() {
    /**
     * The list of callback methods required by the parent
     * or activity the host this fragment.
     */
    interface Host {
        /**
         * Call when user clicks the next button on the last screen.
         */
        fun onAccessConfirmed()
    }

    /**
     * Configuration options loaded from the bundle.
     */
    private lateinit var pairMotorOptions: PairMotorFlowOptions

    /**
     * The active screen options.
     */
    private var screenOptions: ScreenOptions? = null

    /** The activity that holds this fragment.  */
    private var host: Host? = null

    override fun getAnalyticsScreen(): AnalyticsScreen {
        // This is null before onViewCreated, for an unknown tag, or when the screen has no
        // analytics name. In each case the base screen is used.
        return screenOptions?.analyticsScreenName ?: super.getAnalyticsScreen()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is taken from the context, not from a parent fragment. If the context does not
        // implement Host, attaching throws.
        host = requireContext() as? Host
            ?: throw ClassCastException("Host must implement ${Host::class.java.simpleName}")
    }

    override fun onClick(view: View) {
        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.NEXT)

        // The tag decides the next step. The order is pair to motor, then door move warning, then
        // access to motor, then the host callback. Each step adds a new fragment built from the
        // same options, so every screen reads the full flow. An unknown tag does nothing.
        when (tag) {
            "sgh_access_to_motor" -> host?.onAccessConfirmed()
            "sgh_pair_to_motor" -> navigateToFragment(create(pairMotorOptions), "sgh_door_move_warning")
            "sgh_door_move_warning" -> navigateToFragment(create(pairMotorOptions), "sgh_access_to_motor")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This throws if the fragment has no arguments or lacks the options. Build it only through
        // create or newInstance.
        pairMotorOptions = requireArguments().getParcelable(BUNDLE_CONFIGURATION_OPTIONS)!!
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, host is null, so a click calls no callback.
        host = null
    }

    private fun applyScreenOptions(view: View, options: ScreenOptions) {
        if (options.isAnimatedDrawable) {
            setupAnimatedContent(view, options.messageId, options.drawableId, R.string.Next)
        }
        else {
            setupStaticContent(view, options.messageId, options.drawableId, R.string.Next)
        }

        // The title and warning are shown only when set. Otherwise the current title and layout
        // stay as they are.
        options.title?.let {
            setScreenTitle(getString(it))
        }

        options.warningMessageId?.let {
            showWarningMessage(view, it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationEnabled(true)
        // A tag not listed here leaves screenOptions null. Then no content is applied and
        // getAnalyticsScreen falls back to the base screen.
        when (tag) {
            "sgh_access_to_motor" -> screenOptions = pairMotorOptions.accessToMotorScreen
            "sgh_pair_to_motor" -> {
                screenOptions = pairMotorOptions.pairToMotorScreen
                // Only the video keypad reports through the location tracker. The three hub types
                // use the push tracker, and any other type is not tracked.
                when (GatewayDeviceType.fromTypeString(pairMotorOptions.pairToMotorScreen.deviceType)) {
                    GatewayDeviceType.TYPE_C_HUB -> analytics.hubSetupTracker.trackMotorSetupStarted()
                    GatewayDeviceType.GATEWAY_SMART_HUB -> analytics.hubSetupTracker.trackMotorSetupStarted()
                    GatewayDeviceType.TYPE_VIDEO_KEYPAD -> analytics.videoKeypadSetupTracker.trackOpenerSetupStarted()
                    GatewayDeviceType.GATEWAY_HUB -> analytics.hubSetupTracker.trackMotorSetupStarted()
                    else -> { }
                }
            }
            "sgh_door_move_warning" -> screenOptions = pairMotorOptions.warningScreen
        }

        screenOptions?.let { applyScreenOptions(view, it) }
    }

    // Holds onto the inflated views
    private val viewsById: MutableMap<Int, View> = mutableMapOf()

    private fun clearViews() {
        viewsById.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so no views are kept after the view is destroyed.
        clearViews()
    }

    /**
     * Arguments passed into this fragment to configure the screen options.
     *
     * @property analyticsScreenName The screen name.
     * @property isAnimatedDrawable [true] if using a animated drawable.
     * @property drawableId The screen drawable (static or animated).
     * @property messageId The screen message.
     * @property warningMessageId Optional warning.
     * @property title Optional title.
     * @property deviceType The device type string.
     */
    @Parcelize
    data class ScreenOptions(
        val analyticsScreenName: AnalyticsScreen?,
        val isAnimatedDrawable: Boolean,
        val drawableId: Int,
        val messageId: Int,
        val warningMessageId: Int?,
        val title: Int?,
        val deviceType: String?
    ) : Parcelable

    /**
     * All The configuration options for this fragment.
     *
     * @property pairToMotorScreen The first screen.
     * @property warningScreen The middle screen.
     * @property accessToMotorScreen The final screen.
     */
    @Parcelize
    data class PairMotorFlowOptions(
        val pairToMotorScreen: ScreenOptions,
        val warningScreen: ScreenOptions,
        val accessToMotorScreen: ScreenOptions
    ) : Parcelable

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    // MARK: - Factory Methods

    companion object {

        @JvmStatic
        fun newInstance(options: PairMotorFlowOptions): PairMotorFlowFragment {
            val fragment =
                create(options)
            return fragment
        }

        /**
         * @param pairMotorFlowOptions the options for all screens of the flow
         * @return A new instance of fragment PairMotorFlowFragment.
         */
        fun create(pairMotorFlowOptions: PairMotorFlowOptions): PairMotorFlowFragment {
            val y =
                PairMotorFlowFragment()
            y.arguments = bundleOf(
                BUNDLE_CONFIGURATION_OPTIONS to pairMotorFlowOptions
            )
            return y
        }

        /**
         * The argument for the bundle containing the configuration options.
         */
        private const val BUNDLE_CONFIGURATION_OPTIONS = "arg_configuration_options"
    }
}
