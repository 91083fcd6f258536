/*
 * Lists Wi-Fi networks from the provisioning API's device map so the user can pick one, then hands
 * the choice to HubWifiConnectFragment. A scan starts on resume, but only while the phone is on
 * the MyQ network, or when the user pulls to refresh or taps the refresh button. Each result
 * refills the same networks list, which always ends with an Other entry. Tapping a row opens a
 * password dialog, and its input is checked before the connect screen replaces this one.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.adapter.WifiNetworkAdapter;
import com.veldetro.myq.dialog.WifiPasswordDialog;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.external.api.provisioning.model.ProvisioningError;

public class NetworkSelectFragment extends Fragment
{
    private ListView networkList;
    private WifiNetworkAdapter adapter;
    private GatewayActivity gatewayActivity;
    private SwipeRefreshLayout swipeRefresh;
    private List<WiFiScanInfo> networks;
    /**
     * Row labelled Other, built once, marked connected, and appended last after every scan.
     */
    private WiFiScanInfo otherNetwork;
    private ProgressBar progressBar;
    private ImageView refreshButton;
    private TextView emptyMessage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        networks = new ArrayList<>();
        gatewayActivity = (GatewayActivity) getActivity();
        otherNetwork = new WiFiScanInfo();
        otherNetwork.setSsid(getString(R.string.Other));
        otherNetwork.setConnected(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.wifi_select_network, container, false);
        gatewayActivity.setTitle(R.string.Choose_Network);

        swipeRefresh = view.findViewById(R.id.swiperefresh);
        swipeRefresh.measure(16777215, 16);
        swipeRefresh.setOnRefreshListener(this::refreshNetworks);

        emptyMessage = view.findViewById(R.id.text_select_network);
        refreshButton = view.findViewById(R.id.refresh_network);
        progressBar = view.findViewById(R.id.progressBar);

        refreshButton.setOnClickListener(this::onRefreshClicked);

        networkList = view.findViewById(R.id.networkListview);
        networkList.setOnItemClickListener(this::onNetworkItemClick);
        // The footer row sits at position networks.size(), which onNetworkItemClick ignores.
        networkList.addFooterView(new View(gatewayActivity), null, true);

        return view;
    }

    private void showPasswordDialog(WiFiScanInfo networkInfo)
    {
        WifiPasswordDialog dialog = new WifiPasswordDialog();
        dialog.show(gatewayActivity.getSupportFragmentManager(), "dialog");
        dialog.setNetworkInfo(networkInfo);
        // The dialog passes the network info back, with the password the user entered, to
        // validateAndConnect.
        dialog.setListener( this::validateAndConnect );
    }

    /**
     * An empty SSID, or a secured network with an empty password, shows NetworkInfo_Empty.
     * Example: a secured network with "abc1234" (7 characters) gets WiFi_Password_len. An
     * unsecured network goes through whatever its password is.
     */
    private void validateAndConnect(WiFiScanInfo networkInfo)
    {
        if (TextUtils.isEmpty(networkInfo.getSsid()) || (networkInfo.isSecured() && (TextUtils.isEmpty(networkInfo.getPassword()))))
            gatewayActivity.getMessageHelper().showToastRes(R.string.NetworkInfo_Empty);
        else
        {
            // On a secured network, any value shorter than 8 characters is rejected here.
            if (networkInfo.isSecured() && networkInfo.getPassword().length() < 8)
            {
                gatewayActivity.getMessageHelper().showToastRes(R.string.WiFi_Password_len);
            }
            else
                openHubSetup(networkInfo);
        }
    }

    private void onRefreshClicked(View view)
    {
        refreshNetworks();
    }

    private void onNetworkItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions at or past the list size belong to the footer and are ignored.
        if (position < networks.size())
            showPasswordDialog(networks.get(position));
    }

    private Unit onScanComplete(Map<String, WiFiScanInfo> infoMap)
    {
        populateNetworkList(infoMap);
        // Unit.INSTANCE is returned because dispatch takes a Kotlin function.
        return Unit.INSTANCE;
    }


    private void onNetworksLoaded(ApiResult<ProvisioningError<Map<String, WiFiScanInfo>>, Map<String, WiFiScanInfo>> result)
    {
        // Errors are dropped, so the previous list stays on screen. The lines below restore the
        // refresh controls either way.
        result.dispatch( this::onScanComplete, error -> { } );
        swipeRefresh.setRefreshing(false);
        refreshButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void refreshNetworks()
    {
        // The refresh button stays hidden until onNetworksLoaded brings it back.
        refreshButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        ApiRegistry.provisioningApi.getDeviceMap(this::onNetworksLoaded);
    }

    private void openHubSetup(WiFiScanInfo wiFiScanInfo)
    {
        HubWifiConnectFragment connectFragment = new HubWifiConnectFragment();
        connectFragment.setProvisioningInfo(wiFiScanInfo);
        // Replaces this screen with the connect screen under the tag wifi_setup.
        gatewayActivity.replaceFragment(connectFragment, "wifi_setup");
    }

    private void populateNetworkList(Map<String, WiFiScanInfo> infoMap)
    {
        // The list is refilled in place, so the adapter created on the first scan keeps pointing
        // at the same list.
        networks.clear();

        if ( infoMap != null )
        {
            for ( WiFiScanInfo network : infoMap.values())
            {
                // matches needs the whole name to fit, so MyQ-1A2 is skipped but MyQ-1A2B or
                // myq-1A2 is kept.
                String ScanResults = network.getSsid();
                // Skip empty names and the hubs' own setup access points
                if (!ScanResults.isEmpty() && !ScanResults.matches("^(MyQ|CMWIFI)\\-[0-9A-F]{3}"))
                {
                    networks.add(network);
                }
            }
        }
        // Added after filtering, so the list always has at least this entry and it always comes
        // last.
        networks.add(otherNetwork);

        // The adapter is created on the first scan; later scans only notify it of the change.
        if (adapter == null)
        {
            adapter = new WifiNetworkAdapter(gatewayActivity, R.layout.network_item_row, networks);
            networkList.setAdapter(adapter);
        }
        else
            adapter.notifyDataSetChanged();

        emptyMessage.setVisibility(!networks.isEmpty() ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        NetworkHelper networkHelper = NetworkHelper.getInstance();
        // Scanning runs only while the phone is joined to the MyQ network. Otherwise the list
        // stays as it was until a manual refresh.
        if ( networkHelper.isConnectedToMyQ())
        {
            refreshNetworks();
        }
    }
}
