/*
 * Finishes hub Wi-Fi setup: it sends the chosen home network to the hub, waits for the phone to
 * get back onto a normal network, registers the hub under the name it reported, and lets the user
 * rename it. Control passes through chained callbacks: validateDevice, then getProvisionToken,
 * then a delayed MSG_RETRY message on the WeakHandler, then fetchBySerialNumber, and finally the
 * rename calls started by the Save button. The scan info must be set before the view is created.
 * wifiSsid and hubType are set when the token arrives and are read later by the network check and
 * the registration result.
 */
package com.veldetro.myq.features.wifi;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.communication.common.DeviceRenamer;
import com.veldetro.myq.common.BaseHeaderFragment;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.help.HelpLinks;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubResetFragment;
import com.veldetro.myq.helpers.WeakHandler;
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo;
import com.veldetro.utility.helpers.Logger;

import java.util.List;
import java.util.Objects;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.communication.common.CommandResult;
import myq.sdk.common.misc.helpers.DialogHelper;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.communication.Communication;
import myq.sdk.data.model.devices.EthernetGateway;
import myq.sdk.data.model.devices.property.DeviceProperties;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.external.api.provisioning.model.ProvisioningError;

public class HubWifiConnectFragment extends BaseHeaderFragment
         implements WeakHandler.MessageListener, DeviceRenamer.RenameCallback
{
    /**
     * Delay in milliseconds (30 seconds) between releasing the hub network and each network check.
     */
    private static final int RETRY_TIME = 30 * 1000;
    /**
     * Message code for a pending network check. It is the only code handleMessage acts on, and
     * onDestroyView removes it.
     */
    private static final int MSG_RETRY = 2;

    private TextView connectMessage;
    private EditText gatewayNameInput;
    private View successContainer;
    private View failContainer;
    private TextView deviceLabel;
    private EditText deviceNameInput;
    private TextView nextStepMessage;
    private TextView hubNameLabel;
    private TextView newSmartHubText;
    private GatewayActivity gatewayActivity;
    /**
     * The registered gateway, set only by a successful registration. saveDeviceName and onResult
     * read it.
     */
    private Device2 device;
    private DialogHelper2 messageHelper;
    private TextView successText;
    /**
     * The network the user picked, set through setProvisioningInfo before the view is created and
     * sent to the hub by startProvisioning.
     */
    private WiFiScanInfo provisioningInfo;

    private WeakHandler<HubWifiConnectFragment> handler;
    /**
     * Counts how many times retryConnectionCheck has rescheduled itself.
     */
    private int retryCount = 0;
    private String hubType;
    /**
     * Name taken from the provision token. registerHub looks it up as a serial number, and hubType
     * is derived from it.
     */
    private String wifiSsid;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        gatewayActivity = (GatewayActivity) getActivity();
        messageHelper = Objects.requireNonNull(gatewayActivity).getMessageHelper();
        // Delivers delayed messages back to handleMessage on this fragment.
        handler = new  WeakHandler<>( this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View headerView = super.onCreateView(inflater, container, savedInstanceState);

        gatewayActivity.setTitle(R.string.Connecting);
        setContentLayout(R.layout.wifi_connect_hub);

        // setContentLayout has already run, so the lookups below search the view returned by the
        // base class.
        View view = headerView;

        connectMessage = Objects.requireNonNull(view).findViewById(R.id.connect_hub_message);
        successContainer = view.findViewById(R.id.connect_success_container);
        failContainer = view.findViewById(R.id.connect_fail_container);

        gatewayNameInput = view.findViewById(R.id.edit_register_gateway_name);
        // The emoji filter applies to both name fields, because their text is sent as device
        // descriptions.
        gatewayNameInput.setFilters(new InputFilter[] { MyQUtils.EMOJI_FILTER });

        deviceNameInput = view.findViewById(R.id.edit_register_device_name);
        deviceNameInput.setFilters(new InputFilter[] { MyQUtils.EMOJI_FILTER });

        nextStepMessage = view.findViewById(R.id.next_step_msg);

        hubNameLabel = view.findViewById(R.id.enter_hub_name);
        newSmartHubText = view.findViewById(R.id.enter_new_smart_hub);

        successText = view.findViewById(R.id.Success);
        deviceLabel = view.findViewById(R.id.text_register_device_label);

        view.findViewById(R.id.customer_support).setOnClickListener(this::openCustomerSupport);

        // This progress dialog stays up until onRegisterResult, onRegisterFailed or showFailure
        // dismisses every dialog.
        messageHelper.showMessageResCancelable(0, R.string.Connecting, true);

        // Provisioning starts as soon as the view exists, so provisioningInfo must already be set;
        // NetworkSelectFragment sets it in openHubSetup.
        startProvisioning(provisioningInfo);
        return view;
    }

    /**
     * Runs on each MSG_RETRY. Below API 29 a missing connection triggers a reconnect and another
     * check 30 seconds later, at most twice. Example: the check at 30 s fails with retryCount 0,
     * so it reschedules and retryCount becomes 1; the check at 60 s reschedules again and
     * retryCount becomes 2; the check at 90 s calls showFailure. On API 29 and above, the first
     * unconnected check fails.
     */
    private void retryConnectionCheck()
    {
        // A true result is treated as a failure, before the connection state is even looked at.
        boolean wifiStillConnected = NetworkHelper.getInstance().removeMyQNetworkIfConnected();
        if ( wifiStillConnected )
        {
            showFailure();
        }
        else if( NetworkHelper.getInstance().isConnected())
        {
            registerHub(wifiSsid);
        }
        else if ((Build.VERSION.SDK_INT < 29 && retryCount < 2))
        {
            // Not back on the home network yet: reconnect and check again later
            NetworkHelper.getInstance().reconnectSavedNetworks();
            // The literal 2 equals MSG_RETRY, so handleMessage routes this message back into this
            // method.
            handler.sendEmptyMessageDelayed(2, RETRY_TIME);
            retryCount++;
        }
        else
        {
            showFailure();
        }
        // Runs after every branch, including the reschedule.
        NetworkHelper.getInstance().removeNetworksAsync();
    }

    private void subscribeToConnection()
    {
        // Reached only after validateDevice has succeeded. The token's success value is the hub
        // name used in the later steps.
        ApiRegistry.provisioningApi.getProvisionToken(this::subscribeToProvisionResult);
    }

    /**
     * Stores the name, releases the hub network, and schedules the first check 30 seconds later so
     * the phone has time to rejoin another network.
     */
    private void onHubNameReceived(String ssid)
    {
        wifiSsid = ssid;
        hubType = MyQUtils.getDeviceType(wifiSsid);
        resetWifiState();
        handler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_TIME);
    }

    private void onProvisionError(ProvisioningError provisioningError)
    {
        showFailure();
    }

    private void subscribeToProvisionResult(ApiResult<ProvisioningError<String>, String> stringApiResult)
    {
        // A success goes to the first handler and an error to the second.
        stringApiResult.dispatch(
                this::onHubNameReceived,
                this::onProvisionError);
    }

    private void openCustomerSupport(View v)
    {
        HelpLinks.openFaq(gatewayActivity);
    }

    /**
     * An empty error counts as success: it shows the naming form and the Save button. Otherwise a
     * result that is not a failure, for a smart hub, switches to SmartHubResetFragment with
     * wifi_setup set to true. Any other result shows its description and the failure view.
     */
    private void onRegisterResult( Communication.ApiResult result, EthernetGateway ethernetGateway )
    {
        messageHelper.dismissAllDialogs();
        connectMessage.setVisibility(View.GONE);
        if (result.isEmptyError())
        {
            device = ethernetGateway;
            successContainer.setVisibility(View.VISIBLE);
            gatewayNameInput.setHint(device.getDescription(gatewayActivity));
            // Only these gateways show the second name field, which names the attached door in
            // saveDeviceName.
            if (DeviceProperties.isWgdo(device))
            {
                deviceLabel.setVisibility(View.VISIBLE);
                deviceNameInput.setVisibility(View.VISIBLE);
            }
            else
            {
                gatewayActivity.setTitle(R.string.device_added);
                deviceNameInput.setVisibility(View.INVISIBLE);
                deviceLabel.setVisibility(View.INVISIBLE);
                // hubType was set in onHubNameReceived before registration started, and the
                // comparison ignores case.
                if (hubType.equalsIgnoreCase("smarthub"))
                {
                    nextStepMessage.setVisibility(View.VISIBLE);
                    newSmartHubText.setVisibility(View.VISIBLE);
                    successText.setVisibility(View.GONE);
                    hubNameLabel.setVisibility(View.GONE);
                }
            }

            // Tapping this button reaches onClick, which saves the names.
            showRightButton(R.string.Save);
            ApiRegistry.getDeviceApi().reconnect();
        }
        else
        {
            if (!result.isFailure() && hubType.equalsIgnoreCase("smarthub") )
            {
                if (getActivity() != null)
                {
                    Fragment fragment = new SmartHubResetFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("wifi_setup", true);
                    fragment.setArguments(bundle);
                    ((SessionActivity) getActivity()).replaceFragment(fragment, "sgh_reset_device");
                }
            }
            else
            {
                messageHelper.showToast(result.getDescription());
                showFailure();
            }
        }
    }

    private void resetWifiState()
    {
        WifiSetupController.releaseNetwork();
    }

    private void onConnectionRestored(Boolean aBoolean)
    {
        subscribeToConnection();
    }

    /**
     * Failure of the first step, validateDevice. The failure view shows behind an error dialog.
     */
    private void onRegisterFailed( ProvisioningError provisioningError )
    {
        messageHelper.dismissAllDialogs();
        showFailure();

        DialogHelper.getInstance().showError(gatewayActivity, R.string.Save_WiFI_Failed );
    }

    private void subscribeToRegisterResult( ApiResult<ProvisioningError<Boolean>, Boolean> booleanApiResult )
    {
        booleanApiResult.dispatch(
                this::onConnectionRestored,
                this::onRegisterFailed);
    }

    private static void ignoreResult(CommandResult result)
    {
    }

    private void registerHub(String ssid)
    {
        gatewayActivity.setTitle(R.string.Register);
        messageHelper.updateProgressMessageRes(R.string.Registering_Hub);

        // The hub name from the token is passed as the serial number to look up.
        MyQTools.getNetworkClient().getV6DeviceApi().fetchBySerialNumber(ssid, this::onRegisterResult);
    }

    private void startProvisioning(WiFiScanInfo provisioningInfo)
    {
        ApiRegistry.provisioningApi.validateDevice(provisioningInfo, this::subscribeToRegisterResult);
    }

    /**
     * Renames the gateway with the typed name, or with its current description if the field is
     * blank, and reports back through onResult. It then renames the first device returned by
     * filterDevicesByType for the gateway id, using the typed door name or the GarageDoor string
     * by default.
     */
    private void saveDeviceName()
    {
        MyQTools.getState().setSecond(device.getDeviceId());
        DeviceRenamer renamer = new DeviceRenamer();
        if ( device != null )
        {
            String desc = gatewayNameInput.getText().toString();
            String newDesc = TextUtils.isEmpty(desc) ? device.getDescription(gatewayActivity) : desc;
            renamer.rename(device.getDeviceId(), newDesc, this);

            List<Device2> deviceList = ApiRegistry.getDeviceApi().filterDevicesByType(device.getDeviceId());
            if ((deviceList != null) && !deviceList.isEmpty())
            {
                Device2 controller = deviceList.get(0);
                if (controller != null )
                {
                    String controllerDeviceId = controller.getDeviceId();
                    String controllerName = deviceNameInput.getText().toString().trim();
                    newDesc = TextUtils.isEmpty( controllerName ) ? gatewayActivity.getString( R.string.GarageDoor ): controllerName;
                    // This result is ignored, so only the gateway rename decides whether the
                    // screen closes.
                    renamer.rename(controllerDeviceId, newDesc, HubWifiConnectFragment::ignoreResult);
                }
            }
        }
    }

    /**
     * Leaves the success container as it is and shows the failure container in place of the
     * connecting text.
     */
    private void showFailure()
    {
        messageHelper.dismissAllDialogs();
        failContainer.setVisibility(View.VISIBLE);
        connectMessage.setVisibility(View.GONE);
    }

    @Override
    public void onResult(CommandResult result)
    {
        // On success, gateways that aren't WGDO go on to add a device before the activity closes.
        // On failure the form stays open so Save can be tried again.
        if (result.isSuccess())
        {
            if (!DeviceProperties.isGatewayWgdo(device))
            {
                gatewayActivity.openAddDevice();
            }
            gatewayActivity.finish();
        }
        else
        {
            messageHelper.showToastRes(R.string.SavingNameFailed);
        }
    }

    public void setProvisioningInfo(WiFiScanInfo provisioningInfo)
    {
        this.provisioningInfo = provisioningInfo;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_RETRY:
                retryConnectionCheck();
                break;

            default:
                // No other message code is ever sent to this handler.
                Logger.errorMessage("Unexpected state");
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        saveDeviceName();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Counterpart of the reconnect made after a successful registration.
        ApiRegistry.getDeviceApi().disconnect();
    }

    @Override
    public void onDestroyView()
    {
        // Drops any pending check so retryConnectionCheck can't run against views that are gone.
        handler.removeMessages(MSG_RETRY);
        super.onDestroyView();
    }
}
