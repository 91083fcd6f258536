/*
 * Shows the error screen for a failed door opener Wi-Fi provisioning and reports the failure to
 * analytics. The BLE setup model's errorMessage drives both outputs. reportProvisionError maps it
 * to a HubNetworkError and sends it with UNABLE_TO_REGISTER_WGDO, and getAnalyticsScreen maps it
 * through errorCodeMap to a numbered error screen. The class extends BaseFragment directly,
 * inflates its own layout and acts as the Try Again button's click listener. That button logs
 * TRY_AGAIN and pops back to the "setup_wgdo_wall_control" entry. The model is fetched in
 * onCreate, before onCreateView and getAnalyticsScreen read it.
 */
package com.veldetro.myq.features.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.peripherals.hub.ProvisionState
import com.veldetro.bluetooth.peripherals.hub.RouterError
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupViewModel2
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.TRY_AGAIN
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_ACCOUNT_ADD_ERROR
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_ERROR_CODE_1
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_ERROR_CODE_2B
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_ERROR_CODE_3
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_ERROR_CODE_4
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_ERROR_CODE_5
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_ERROR_CODE_6
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_ERROR_CODE_7
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.other.HubTracker.HubNetworkError
import myq.sdk.internal.api.tracker.other.HubTracker.HubNetworkError.ACCOUNT_ADD_ERROR
import myq.sdk.internal.api.tracker.other.HubTracker.HubNetworkError.BAD_PASSWORD
import myq.sdk.internal.api.tracker.other.HubTracker.HubNetworkError.CONNECT_FAILED
import myq.sdk.internal.api.tracker.other.HubTracker.HubNetworkError.DHCP_FAIL
import myq.sdk.internal.api.tracker.other.HubTracker.HubNetworkError.DISCONNECTED
import myq.sdk.internal.api.tracker.other.HubTracker.HubNetworkError.HANDSHAKE_TIMEOUT
import myq.sdk.internal.api.tracker.other.HubTracker.HubNetworkError.NETWORK_NOT_FOUND_2B
import myq.sdk.internal.api.tracker.other.HubTracker.HubNetworkError.UNKNOWN_ERROR
import myq.sdk.internal.api.tracker.other.WgdoTracker.WgdoError.UNABLE_TO_REGISTER_WGDO

class ProvisionErrorFragment : BaseFragment(), View.OnClickListener  {

    override fun onClick(view: View)  {
        analytics.logSimpleEvent(DEVICE_SETUP, TRY_AGAIN)
        // The back stack is popped by tag to the wall control step, not by a single entry, so the
        // user restarts from there.
        popFragment2(
            "setup_wgdo_wall_control",
            false
        )
    }

    private lateinit var bleSetupViewModel: SetupViewModel2
    private val analytics: AnalyticsApi = ApiRegistry.analytics


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(baseActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?  {
        val view = inflater.inflate(R.layout.setup_wgdo_provision_error, container, false)

        setTitleResource(R.string.Sorry)
        setActionBarVisible(true)
        setHomeUpButtonVisible(false)
        val doneButton = view.findViewById<Button>(ViewIds.tryAgainButton)
        // The fragment itself handles the click, and onClick is its only handler.
        doneButton.setOnClickListener(this)
        // Reporting runs each time the view is created, not once per fragment instance.
        reportProvisionError()
        return view
    }



    private fun reportProvisionError() {
        val networkError: HubNetworkError
        val error = bleSetupViewModel.errorMessage
        // Matching compares message strings, so an unlisted or null message falls to
        // UNKNOWN_ERROR. A message equal to the cloud-connected state maps to ACCOUNT_ADD_ERROR.
        // These branches pair with errorCodeMap, so a bad password yields BAD_PASSWORD here and
        // WGDO_SETUP_ERROR_CODE_1 as the screen. Adding a message in one place without the other
        // splits the two reports.
        networkError = when (error) {
            RouterError.BAD_PASSWORD.message -> BAD_PASSWORD
            RouterError.NETWORK_NOT_FOUND.message -> NETWORK_NOT_FOUND_2B
            RouterError.CONNECT_ROUTER_FAILED.message -> CONNECT_FAILED
            RouterError.UNKNOWN_ERROR.message -> UNKNOWN_ERROR
            RouterError.HANDSHAKE_TIMEOUT.message -> HANDSHAKE_TIMEOUT
            RouterError.DHCP_FAILURE.message -> DHCP_FAIL
            RouterError.DISCONNECTED.message -> DISCONNECTED
            ProvisionState.CONNECTED_TO_CLOUD.message -> ACCOUNT_ADD_ERROR
            else -> UNKNOWN_ERROR
        }

        val wgdoError = UNABLE_TO_REGISTER_WGDO
        val deviceType = bleSetupViewModel.deviceType
        // The failure is recorded under the model's device type with the fixed WGDO error value,
        // whatever the network error was.
        bleSetupViewModel.trackConnectionFailure(deviceType, wgdoError.value)

        // The network error is attached as the value of the WGDO error property on the WGDO
        // tracker.
        analytics.wgdoSetupTracker.addProperty(
            wgdoError.value, networkError.value
        )

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        // An unlisted or null message gives WGDO_SETUP_ERROR_CODE_4, the same screen the
        // UNKNOWN_ERROR message maps to.
        return errorCodeMap[bleSetupViewModel.errorMessage] ?: WGDO_SETUP_ERROR_CODE_4
    }

    companion object {
        // Analytics screen reported for each provisioning error message
        private val errorCodeMap = mapOf(
            RouterError.BAD_PASSWORD.message to WGDO_SETUP_ERROR_CODE_1,
            RouterError.NETWORK_NOT_FOUND.message to WGDO_SETUP_ERROR_CODE_2B,
            RouterError.CONNECT_ROUTER_FAILED.message to WGDO_SETUP_ERROR_CODE_3,
            RouterError.UNKNOWN_ERROR.message to WGDO_SETUP_ERROR_CODE_4,
            RouterError.HANDSHAKE_TIMEOUT.message to WGDO_SETUP_ERROR_CODE_5,
            RouterError.DHCP_FAILURE.message to WGDO_SETUP_ERROR_CODE_6,
            RouterError.DISCONNECTED.message to WGDO_SETUP_ERROR_CODE_7,
            ProvisionState.CONNECTED_TO_CLOUD.message to WGDO_SETUP_ACCOUNT_ADD_ERROR
        )
    }
}
