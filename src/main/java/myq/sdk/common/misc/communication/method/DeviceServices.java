/*
 * Issues device requests against the notification service API and converts the replies into local
 * device models for callbacks. Renaming goes through the inherited dispatch helpers.
 * Single-device, device-list and transmitter lookups each have their own callback type defined
 * here. The device and list lookups tag their results with the account id. On network failure each
 * lookup still calls back, with a null device, list or transmitter.
 */
package myq.sdk.common.misc.communication.method;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.ServiceProvider;
import com.veldetro.network.framework.model.deviceservice.DeviceList;
import com.veldetro.network.framework.model.deviceservice.DeviceTransmitter;
import com.veldetro.network.framework.network.GenericNetworkResponse;
import com.veldetro.utility.helpers.Logger;

import myq.sdk.data.model.Device2;
import myq.sdk.data.model.communication.Communication.ApiResult;
import myq.sdk.data.model.communication.Communication.ResultCallback;

public class DeviceServices extends BaseCommunicationMethod {

	private final ServiceProvider serviceProvider;

	public DeviceServices(ServiceProvider serviceProvider) {
		super();

		this.serviceProvider = serviceProvider;
	}

	/**
	 * Renames a device at ApiVersion.v6_0, addressed by brand code and serial number, with the
	 * type code sent as the new name in {"name": typeCode}.
	 */
	@Override
	public void requestDevice( final String newSerialNumber, final String brandCode, final String typeCode, final ResultCallback callback ) {
		JSONObject typeJson = new JSONObject();
		try {
			typeJson.put("name", typeCode);
		} catch (JSONException e) {
			Logger.errorObject(this, e.toString());
		}

		this.serviceProvider.getNotificationServiceApi().updateDeviceName(ApiVersion.v6_0, brandCode, newSerialNumber, typeJson.toString(),
				new RequestCallback<Void>() {
					@Override
					public void onSuccess(GenericNetworkResponse<Void> response) {
						dispatchResponse(response, callback);
					}

					@Override
					public void onError(Throwable throwable) {
						dispatchError(throwable, callback);
					}
				});

	}

	public interface DeviceCallback {
		void onResult(ApiResult result, Device2 device);
	}

	/**
	 * Fetches one device's details at the API version the caller chooses.
	 */
	public void fetchDevice(final String accountId, final String deviceId, ApiVersion apiVersion, final DeviceCallback callback) {
		this.serviceProvider.getNotificationServiceApi().getDeviceDetails(
				apiVersion, accountId, deviceId,
				new RequestCallback<com.veldetro.network.framework.model.deviceservice.Device2>() {
					@Override
					public void onSuccess(GenericNetworkResponse<com.veldetro.network.framework.model.deviceservice.Device2> response) {

						ApiResult result = new ApiResult(response);
						result.setTag(accountId);

						// A device is built only when the result reports no error; any error
						// leaves the device null, while the result still reaches the callback.
						Device2 device = result.isEmptyError() ? Device2.createFromBase(response.getModel(), accountId) : null;

						callback.onResult(result, device);
					}

					@Override
					public void onError(Throwable throwable) {
						ApiResult result = new ApiResult(throwable);
						result.setTag(accountId);
						callback.onResult(result, null);
					}
				});
	}

	/**
	 * Fetches every device of an account and reports them as one list.
	 */
	public void fetchDeviceList(final String accountId, ApiVersion apiVersion, final ResponseHandlers.ResponseCallback callback) {
		this.serviceProvider.getNotificationServiceApi().getDeviceDetailsList(
				apiVersion, accountId, new RequestCallback<DeviceList>() {
			@Override
			public void onSuccess(GenericNetworkResponse<DeviceList> response) {

				ApiResult result = new ApiResult(response);
				result.setTag(accountId);

				// Stays null unless the reply succeeded with items. Null means nothing usable came
				// back, while an empty list means the reply had no items or none of them
				// converted.
				ArrayList<Device2> devices = null;

				if (response.isSuccessful() && response.getModel() != null) {

					DeviceList model = response.getModel();
					if (model != null && model.items != null) {
						devices = new ArrayList<>();
						for (int i = 0; i < model.items.length; i++) {
							Device2 device = Device2.createFromBase(model.items[i], accountId);
							// Items the factory cannot convert come back null and are skipped, so
							// the list can be shorter than the reply; for example, three items
							// with one unconvertible give two devices.
							if (device != null) {
								devices.add(device);
							}
						}
					}
				}

				callback.onResult(result, devices);
			}

			@Override
			public void onError(Throwable throwable) {
				ApiResult result = new ApiResult(throwable);
				result.setTag(accountId);
				callback.onResult(result, null);
			}

		});
	}

	public interface TransmitterCallback {
		void onResult(DeviceTransmitter deviceTransmitter);
	}

	/**
	 * Fetches transmitter details at ApiVersion.v6_0, with the udid passed before the device id.
	 */
	public void fetchTransmitter(String deviceId, final String deviceUdid, final TransmitterCallback callback) {
		this.serviceProvider.getNotificationServiceApi().getDeviceTransmitters(ApiVersion.v6_0, deviceUdid, deviceId,
			new RequestCallback<DeviceTransmitter> () {
				@Override
				public void onSuccess(GenericNetworkResponse<DeviceTransmitter> response) {
					// The model is forwarded without checking whether the reply succeeded.
					callback.onResult(response.getModel());
				}

				@Override
				public void onError(Throwable throwable) {
					callback.onResult(null);
				}

			});
	}

}
