/*
 * Shows a checklist of fixes after Wi-Fi provisioning of a device fails, and records why it
 * failed. onCreate obtains SetupViewModel2 from the activity. onCreateView chooses between the
 * "device online" variant and asking the view model to publish its error signal, then subscribes
 * to five signals whose handlers each reveal particular hint views, and finally reports the
 * failure to the trackers. The view model's error message string is the key shared by
 * reportSetupError, which turns it into a network error value, and getAnalyticsScreen, which looks
 * it up in the companion tables. The device type "chub" or "wifigdogateway" selects the tracker
 * and table; any other type is neither tracked nor mapped.
 */
package com.veldetro.myq.features.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.peripherals.hub.ProvisionState
import com.veldetro.bluetooth.peripherals.hub.RouterError
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.SetupViewModel2
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.needmorehelp.NeedMoreHelpFragment
import com.veldetro.myq.model.HelpVideo
import java.util.Objects
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.internal.api.tracker.other.HubTracker.HubError
import myq.sdk.internal.api.tracker.other.HubTracker.HubNetworkError
import myq.sdk.internal.api.tracker.other.WgdoTracker.WgdoError

class SetupErrorCheckListFragment : BaseFragment(), View.OnClickListener {

    /**
     * Check Router Fragment
     *
     */


    private val api = ApiRegistry.analyticsApi

    companion object {

        /**
         * Keys are the router error message strings and the key type is nullable, so a null or
         * unmatched error message simply misses and the caller falls back to the catch-all screen;
         * for example the HANDSHAKE_TIMEOUT message maps to CHUB_SETUP_ERROR_CODE_5.
         */
        private val errorCodesChub: Map<String?, AnalyticsScreen> = mapOf(
            RouterError.BAD_PASSWORD.message to AnalyticsScreen.CHUB_SETUP_ERROR_CODE_1,
            RouterError.NETWORK_NOT_FOUND.message to AnalyticsScreen.CHUB_SETUP_ERROR_CODE_2B,
            RouterError.CONNECT_ROUTER_FAILED.message to AnalyticsScreen.CHUB_SETUP_ERROR_CODE_3,
            RouterError.UNKNOWN_ERROR.message to AnalyticsScreen.CHUB_SETUP_ERROR_CODE_4,
            RouterError.HANDSHAKE_TIMEOUT.message to AnalyticsScreen.CHUB_SETUP_ERROR_CODE_5,
            RouterError.DHCP_FAILURE.message to AnalyticsScreen.CHUB_SETUP_ERROR_CODE_6,
            RouterError.DISCONNECTED.message to AnalyticsScreen.CHUB_SETUP_ERROR_CODE_7
        )

        /**
         * Same keys as the hub table plus one for the CONNECTED_TO_CLOUD provisioning state, so
         * that message gets its own account-add screen only for the gateway; on a hub it falls
         * back to code 4.
         */
        private val errorCodesWgdo: Map<String?, AnalyticsScreen> = mapOf(
            RouterError.BAD_PASSWORD.message to AnalyticsScreen.WGDO_SETUP_ERROR_CODE_1,
            RouterError.NETWORK_NOT_FOUND.message to AnalyticsScreen.WGDO_SETUP_ERROR_CODE_2B,
            RouterError.CONNECT_ROUTER_FAILED.message to AnalyticsScreen.WGDO_SETUP_ERROR_CODE_3,
            RouterError.UNKNOWN_ERROR.message to AnalyticsScreen.WGDO_SETUP_ERROR_CODE_4,
            RouterError.HANDSHAKE_TIMEOUT.message to AnalyticsScreen.WGDO_SETUP_ERROR_CODE_5,
            RouterError.DHCP_FAILURE.message to AnalyticsScreen.WGDO_SETUP_ERROR_CODE_6,
            RouterError.DISCONNECTED.message to AnalyticsScreen.WGDO_SETUP_ERROR_CODE_7,
            ProvisionState.CONNECTED_TO_CLOUD.message to AnalyticsScreen.WGDO_SETUP_ACCOUNT_ADD_ERROR
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, observeViewModel and reportSetupError, which all read this
        // lateinit field.
        bleSetupViewModel = SetupDeviceActivity.createMainViewModel(baseActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.setup_provision_error_check_list, container, false)
        setActionBarVisible(true)
        setTitleResource(R.string.check_below)
        setHomeUpButtonVisible(false)
        view.findViewById<Button>(ViewIds.button_try_again).setOnClickListener(this)
        view.findViewById<TextView>(ViewIds.button_need_more_help).setOnClickListener(this)
        // When the network error was already reported, the screen switches to the "device online"
        // title and subtitle and no error signal is requested; otherwise the view model is asked
        // to publish one, which the observers below turn into hint views.
        if (bleSetupViewModel.isNetworkErrorReported) {
            setTitleResource(R.string.device_online)
            view.findViewById<TextView>(ViewIds.subtitle_connected_to_wifi_network)
                .setVisibility(View.VISIBLE)
        } else {
            bleSetupViewModel.publishErrorSignal()
        }
        // publishErrorSignal runs before these subscriptions, so the hints appear only if a
        // published value still reaches observers registered afterward.
        observeViewModel()
        reportSetupError()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun observeViewModel() {
        // True only for the "chub" device type; it is passed to every hint handler as
        // showMoreHelp, so the need-more-help link stays visible only for hubs and is hidden for
        // other devices once any hint signal fires.
        val wakeUpAndTry = bleSetupViewModel.deviceType.equals("chub")

        //Here we show a different message depending on which error was found
        bleSetupViewModel.networkNotFoundSignal.observe(getViewLifecycleOwner()) { v ->
            showConnectionFailure(
                wakeUpAndTry,
                v
            )
        }
        // The router connection signal shows the password check hint and retitles the screen.
        bleSetupViewModel.routerConnectedSignal.observe(getViewLifecycleOwner()) { v ->
            showCheckRouter(
                wakeUpAndTry,
                v
            )
        }
        // The generic error signal shows the widest set of hints.
        bleSetupViewModel.genericErrorSignal.observe(getViewLifecycleOwner()) { v ->
            showErrorViews(
                wakeUpAndTry,
                v
            )
        }
        // The handshake timeout signal shows the password hint, worded for Falcon gateways where
        // that applies.
        bleSetupViewModel.handshakeTimeoutSignal.observe(getViewLifecycleOwner()) { v ->
            showFalconPasswordHint(
                wakeUpAndTry,
                v
            )
        }
        // The cloud failure signal only shows the status text and leaves the help link unchanged.
        bleSetupViewModel.cloudFailureSignal.observe(getViewLifecycleOwner()) { v -> showStatusText(v) }
    }

    private fun showConnectionFailure(showMoreHelp: Boolean, v: Void?) {
        // This is an error case, we will show an error view with a try again button and a help section.
        val instructions = requireView().findViewById<TextView>(
            ViewIds.subtitle_router_and_garage_door_nearby
        )
        instructions.visibility = View.VISIBLE // Show above try again button

        val instructionsHelp =
            requireView().findViewById<TextView>(ViewIds.button_need_more_help)
        instructionsHelp.visibility = if (showMoreHelp) View.VISIBLE else View.GONE
    }

    /**
     * Replaces the title set in onCreateView, so after this signal the screen reads as a router
     * check rather than the checklist.
     */
    private fun showCheckRouter(showMoreHelp: Boolean, v: Void?) {
        // This is an error case, we will show an error view with a try again button and a help section.
        setTitleResource(R.string.check_router)

        val instructions = requireView().findViewById<View>(
            ViewIds.subtitle_check_password
        )
        instructions.visibility = View.VISIBLE

        val instructionsHelp =
            requireView().findViewById<TextView>(ViewIds.button_need_more_help)
        instructionsHelp.visibility = if (showMoreHelp) View.VISIBLE else View.GONE
    }

    /**
     * Reveals all four hint views at once, covering the environment, password, distance and last
     * online step, because a generic error gives no single cause.
     */
    private fun showErrorViews(showMoreHelp: Boolean, v: Void?) {
        // This is an error case, we will show an error view with a try again button and a help section.
        val instruction1 = requireView().findViewById<TextView>(
            ViewIds.subtitle_check_environment
        )
        instruction1.visibility = View.VISIBLE // Show above try again button

        val instruction2 = requireView().findViewById<TextView>(ViewIds.check_password_text_view)
        instruction2.visibility = View.VISIBLE // Show above try again button

        val instruction3 =
            requireView().findViewById<TextView>(ViewIds.subtitle_router_and_garage_door_nearby)
        instruction3.visibility = View.VISIBLE

        val instruction4 =
            requireView().findViewById<TextView>(ViewIds.subtitle_last_step_online)
        instruction4.visibility = View.VISIBLE

        val instructionsHelp =
            requireView().findViewById<TextView>(ViewIds.button_need_more_help)
        instructionsHelp.visibility = if (showMoreHelp) View.VISIBLE else View.GONE
    }

    /**
     * For Falcon gateways the password hint text is replaced; for others the view keeps its text
     * from the layout.
     */
    private fun showFalconPasswordHint(showMoreHelp: Boolean, v: Void?) {
        // This is an error case, we will show an error view with a try again button and a help section.
        val titleTextView = requireView().findViewById<TextView>(ViewIds.check_password_text_view)
        if (bleSetupViewModel.isFalconGateway()) {
            titleTextView.text = getText(R.string.check_password_falcon)
        }
        titleTextView.visibility = View.VISIBLE

        val instructionsHelp =
            requireView().findViewById<TextView>(ViewIds.button_need_more_help)
        instructionsHelp.visibility = if (showMoreHelp) View.VISIBLE else View.GONE
    }

    /**
     * The status text is read from the view model when the signal fires, so it shows the latest
     * status at that moment.
     */
    private fun showStatusText(v: Void?) {
        val statusTextView = requireView().findViewById<TextView>(ViewIds.provisioning_status_text_view)
        statusTextView.visibility = View.VISIBLE
        val textView = requireView().findViewById<TextView>(ViewIds.provisioning_status_text_view)
        textView.text = bleSetupViewModel.statusText
    }

    override fun onClick(view: View) {
        val id: Int = view.getId()
        if (id == R.id.button_try_again) {
            api.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.TRY_AGAIN
            )
            // After an error that is already reported, provisioning restarts on a fresh
            // provisioning fragment; otherwise the stack unwinds to the network selection entry so
            // the user can pick a network or password again.
            if (bleSetupViewModel.isNetworkErrorReported) {
                changeFragment(
                    WifiProvisionDeviceFragment(),
                    "setup_provision_device"
                )
            } else {
                popFragment("wifi_select_network", false)
            }
        } else if (id == R.id.button_need_more_help) {
            api.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.NEED_MORE_HELP
            )
            val fragment: BaseFragment = NeedMoreHelpFragment.newInstance(
                bleSetupViewModel.deviceType,
                HelpVideo.CHUB_INTERNET_ERROR
            )
            changeFragment(
                fragment,
                "need_more_help"
            )
        }
    }

    /**
     * Each branch compares the error message with Objects.equals, so a null message matches no
     * router error and falls through to UNKNOWN_ERROR; for example the DHCP_FAILURE message yields
     * DHCP_FAIL and the CONNECTED_TO_CLOUD state yields ACCOUNT_ADD_ERROR.
     */
    private fun reportSetupError() {
        val errorReason: String? = bleSetupViewModel.errorMessage
        val networkError = if (Objects.equals(
                errorReason,
                RouterError.BAD_PASSWORD.message
            )
        ) HubNetworkError.BAD_PASSWORD else if (Objects.equals(
                errorReason,
                RouterError.NETWORK_NOT_FOUND.message
            )
        ) HubNetworkError.NETWORK_NOT_FOUND_2B else if (Objects.equals(
                errorReason,
                RouterError.CONNECT_ROUTER_FAILED.message
            )
        ) HubNetworkError.CONNECT_FAILED else if (Objects.equals(
                errorReason,
                RouterError.UNKNOWN_ERROR.message
            )
        ) HubNetworkError.UNKNOWN_ERROR else if (Objects.equals(
                errorReason,
                RouterError.HANDSHAKE_TIMEOUT.message
            )
        ) HubNetworkError.HANDSHAKE_TIMEOUT else if (Objects.equals(
                errorReason,
                RouterError.DHCP_FAILURE.message
            )
        ) HubNetworkError.DHCP_FAIL else if (Objects.equals(
                errorReason,
                RouterError.DISCONNECTED.message
            )
        ) HubNetworkError.DISCONNECTED else if (Objects.equals(
                errorReason, ProvisionState.CONNECTED_TO_CLOUD.message
            )
        ) HubNetworkError.ACCOUNT_ADD_ERROR else HubNetworkError.UNKNOWN_ERROR
        // A hub failure is reported twice: once through the view model with the device type and
        // the unable-to-register error, and once as a property on the hub setup tracker keyed by
        // that same error value and holding the mapped network error value.
        if (bleSetupViewModel.deviceType.equals("chub")) {

            val errorType: String = HubError.UNABLE_TO_REGISTER_HUB.value
            bleSetupViewModel.trackConnectionFailure(bleSetupViewModel.deviceType, errorType)

            val eventName: String = HubError.UNABLE_TO_REGISTER_HUB.value
            val errorMessage = networkError.value
            api.hubSetupTracker.addProperty(eventName, errorMessage)
        } else if (bleSetupViewModel.deviceType.equals("wifigdogateway")) {

            // Gateway failures follow the same two steps but use the Wi-Fi opener error value and
            // the wgdo setup tracker; for any other device type the mapped network error is
            // computed but not reported.
            val errorType: String = WgdoError.UNABLE_TO_REGISTER_WGDO.value
            bleSetupViewModel.trackConnectionFailure(bleSetupViewModel.deviceType, errorType)

            val eventName: String = WgdoError.UNABLE_TO_REGISTER_WGDO.value
            val errorMessage = networkError.value
            api.wgdoSetupTracker.addProperty(eventName, errorMessage)
        }
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        // The screen name depends on the current error message, so the same fragment reports
        // different screens, falling back to code 4 when the message is absent or not in the
        // table.
        return if (bleSetupViewModel.deviceType.equals("chub")) {

            // If mapping does not exist default to catch all
            errorCodesChub[bleSetupViewModel.errorMessage]
                ?: AnalyticsScreen.CHUB_SETUP_ERROR_CODE_4
        } else if (bleSetupViewModel.deviceType.equals("wifigdogateway")) {

            // If mapping does not exist default to catch all
            errorCodesWgdo[bleSetupViewModel.errorMessage]
                ?: AnalyticsScreen.WGDO_SETUP_ERROR_CODE_4
        } else {
            // Device types other than hub and gateway use the base fragment's screen.
            super.getAnalyticsScreen()
        }
    }

    /**
     * Assigned in onCreate; every method here reads it, so none may run before that.
     */
    private lateinit var bleSetupViewModel: SetupViewModel2
}
