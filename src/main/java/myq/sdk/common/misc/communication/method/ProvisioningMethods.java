/*
 * Talks directly to a local gateway during setup. Each URL is built from the current scheme, the
 * gateway address from NetworkHelper and a fixed path. fetchVersion resets the scheme to http and
 * may switch it to https from the gateway's reply. Every later call reads that shared field, so
 * the version check should run before the serial, save and scan calls. Failures and missing bodies
 * fall back to defaults: "0" for version and serial, false for save, and an empty map for scans.
 */
package myq.sdk.common.misc.communication.method;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.ServiceProvider;
import com.veldetro.network.framework.model.provisioningservice.ProvisioningApiVersion;
import com.veldetro.network.framework.model.provisioningservice.SaveResponse;
import com.veldetro.network.framework.model.provisioningservice.ScanResultsResponse;
import com.veldetro.network.framework.model.provisioningservice.SerialNumberResponse;
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo;
import com.veldetro.network.framework.network.GenericNetworkResponse;

import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.communication.Communication.ApiResult;

public class ProvisioningMethods {

	public interface SerialCallback {
		void onResult(ApiResult response, final String serialNumber);
	}

	public interface VersionCallback {
		void onResult(ApiResult result, final String version);
	}

	public interface SaveCallback {
		void onResult(boolean success);
	}

	public interface ScanResultsCallback {
		void onResult(ApiResult response, HashMap<String,WiFiScanInfo> networks);
	}

	private final ServiceProvider serviceProvider;

	/**
	 * Shared by every request through buildUrl; it starts as http and is changed only by
	 * fetchVersion.
	 */
	private String scheme;
	/**
	 * Lowest reported version whose HTTPS flag is honored.
	 */
	private final int minimumVersion = 7;

	public ProvisioningMethods(ServiceProvider serviceProvider) {

		this.serviceProvider = serviceProvider;
		this.scheme = "http";
	}

	private String buildUrl(String path){
		return String.format("%s://%s/%s",
				this.scheme,
				NetworkHelper.getInstance().getGatewayAddress(),
				path);
	}

	public void fetchVersion(final VersionCallback callback) {

		// Reset first so that an earlier https choice does not carry over into this check.
		this.scheme = "http";
		this.serviceProvider.getAuthServiceApi().getApiVersion(buildUrl("jstart"),
				new RequestCallback<ProvisioningApiVersion>() {
					@Override
					public void onSuccess(GenericNetworkResponse<ProvisioningApiVersion> response) {
						// Default reported when the reply has no body.
						String version = "0";
						ProvisioningApiVersion result = response.getModel();
						// For example, version 6 leaves the scheme at http, while version 7
						// switches to https only if the gateway sets its HTTPS flag.
						if(result != null) {
							version = result.getVersion();
							// From this version on the gateway reports whether it accepts HTTPS
							if(Integer.parseInt(version) >= minimumVersion)
								scheme = result.isHttps() ? "https" : "http";
						}

						if(callback != null) {
							callback.onResult(new ApiResult(response), version);
						}
					}

					@Override
					public void onError(Throwable throwable) {
						if(callback != null) {
							// On failure the scheme stays http, from the reset above.
							callback.onResult(new ApiResult(throwable), "0");
						}
					}
		});

	}

	public void connectSerialNumber(final SerialCallback callback) {
		this.serviceProvider.getAuthServiceApi().getSerialNumber(buildUrl("jconnect_serial"),
				new RequestCallback<SerialNumberResponse>() {
					@Override
					public void onSuccess(GenericNetworkResponse<SerialNumberResponse> response) {
						SerialNumberResponse serialNumberResponse = response.getModel();
						// Default serial when the reply has no body or no serial number.
						String gatewaySerial = "0";

						if(serialNumberResponse != null && serialNumberResponse.getSerialNumber() != null) {
							gatewaySerial = serialNumberResponse.getSerialNumber().getValue();
						}

						if(callback != null) {
							callback.onResult(new myq.sdk.data.model.communication.Communication.ApiResult(response), gatewaySerial);
						}
					}

					@Override
					public void onError(Throwable throwable) {
						if(callback != null) {
							callback.onResult(new myq.sdk.data.model.communication.Communication.ApiResult(throwable), "0");
						}
					}
				});
	}

    public void saveWifiConfig(final WiFiScanInfo scanInfo, final SaveCallback callback) {

	    // Insertion-ordered, so the parameters are passed in the order listed.
	    Map<String,String> params = new LinkedHashMap<>();
	    params.put("ssid", scanInfo.getSsid());
	    params.put("security", scanInfo.getSecurity());
	    params.put("security_val", String.valueOf(scanInfo.getSecurityVal()));
	    params.put("password", scanInfo.getPassword());
	    params.put("connect", "0");
	    params.put("end", "1");

		this.serviceProvider.getAuthServiceApi().saveConfig(buildUrl("jconfig_save"), params,
				new RequestCallback<SaveResponse>() {
					@Override
					public void onSuccess(GenericNetworkResponse<SaveResponse> response) {
						ApiResult result = new ApiResult(response);
						if(callback != null){
							SaveResponse model = response.getModel();
							// Success needs all three: no error in the result, a body, and that
							// body's own success flag.
							callback.onResult(result.isEmptyError() && (model != null) && model.isSuccessful());
						}
					}

					@Override
					public void onError(Throwable throwable) {
						if(callback != null) {
							callback.onResult(false);
						}
					}
				});
    }

    public void fetchScanResults(final ScanResultsCallback callback) {

	    this.serviceProvider.getAuthServiceApi().scanWiFiNetworks(buildUrl("jscan_results"),
				new RequestCallback<ScanResultsResponse>() {
					@Override
					public void onSuccess(GenericNetworkResponse<ScanResultsResponse> response) {
						// Keyed by SSID, so two scan entries with the same SSID collapse into one,
						// and the later one is kept.
						HashMap<String,WiFiScanInfo> scanList = new HashMap<>();
						ApiResult result = new ApiResult(response);

						ScanResultsResponse scanResults = response.getModel();
						if((scanResults != null) && (scanResults.getScanResults() != null)){
							for(WiFiScanInfo scanInfo : scanResults.getScanResults()) {
								scanList.put(scanInfo.getSsid(), scanInfo);
							}
						}

						if(callback != null) {
							callback.onResult(result, scanList);
						}
					}

					@Override
					public void onError(Throwable throwable) {
						if(callback != null) {
							// A failure still hands back an empty map rather than null.
							callback.onResult(new ApiResult(throwable), new HashMap<String,WiFiScanInfo>());
						}
					}
				});
    }
}
