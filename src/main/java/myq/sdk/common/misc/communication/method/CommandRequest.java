/*
 * Wraps four device calls on the motion service API and turns each asynchronous network reply into
 * a call on the caller's callback. The registration and token calls read the selected account id
 * once, before sending. Registration reuses that id to tag its result in both reply paths. The
 * removal and rename calls pass their replies to the inherited dispatch helpers. Every method
 * returns at once and reports only through its callback.
 */
package myq.sdk.common.misc.communication.method;

import org.json.JSONException;
import org.json.JSONObject;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.ServiceProvider;
import com.veldetro.network.framework.model.deviceservice.ProviderToken;
import com.veldetro.network.framework.network.GenericNetworkResponse;
import com.veldetro.utility.helpers.Logger;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.communication.Communication.ApiResult;
import myq.sdk.data.model.communication.Communication.ResultCallback;
import myq.sdk.data.model.devices.EthernetGateway;

public class CommandRequest extends ResponseHandlers {

	/**
	 * Source of the service APIs; set once in the constructor and used by every request.
	 */
	private final ServiceProvider serviceProvider;

	public CommandRequest(ServiceProvider serviceProvider) {
		super();

		this.serviceProvider = serviceProvider;
	}

	/**
	 * Registers a gateway by serial number under the selected account, sending a JSON body such as
	 * {"serial_number":"ABC"}. The callback gets the result together with the built gateway, or
	 * null.
	 */
	@Override
	public void fetchBySerialNumber(String serialNumber, final DeviceResultCallback callback) {
		// Captured before the call so both reply paths tag the result with the same account, even
		// if the selection changes while the request is in flight.
		final String accountId = MyQTools.getAccountManager().getSelectedAccountId();
		JSONObject jo = new JSONObject();
		try {
			jo.put("serial_number", serialNumber);
		} catch (JSONException e) {
			Logger.errorObject(this, e.toString());
		}

		this.serviceProvider.getMotionServiceApi()
				.registerGateway(accountId, jo.toString(),
						new RequestCallback<com.veldetro.network.framework.model.deviceservice.Device2>() {
							@Override
							public void onSuccess(GenericNetworkResponse<com.veldetro.network.framework.model.deviceservice.Device2> response) {

								ApiResult result = new ApiResult(response);
								result.setTag(accountId);

								EthernetGateway device = null;

								// The device is built only for a successful reply that has a body;
								// otherwise the callback still gets the result, but with a null
								// device.
								if (response.isSuccessful() && response.getModel() != null) {
									device = (EthernetGateway) Device2.createFromBase(response.getModel(), accountId);
								}

								callback.onResult(result, device);
							}

							@Override
							public void onError(Throwable throwable) {
								// A network failure produces a result built from the throwable and
								// never a device.
								ApiResult result = new ApiResult(throwable);
								result.setTag(accountId);
								callback.onResult(result, null);
							}
						});
	}

	/**
	 * Removes the device with this id. The account id for the request comes from the locally
	 * looked-up device, not from the selected account.
	 */
	@Override
	public void fetchByDeviceId(final String deviceId, final ResultCallback callback) {

		Device2 device = Device2.findById(deviceId);

		this.serviceProvider.getMotionServiceApi().removeDevice(device.getAccountId(), deviceId,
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

	/**
	 * Renames a device: the new name is the type argument, sent as {"name": type}, while serial
	 * and udid are passed as the first two API arguments in that order.
	 */
	@Override
	public void requestDevice(String udid, final String serial, final String type, final ResultCallback callback) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", type);
		} catch (JSONException e) {
			Logger.errorObject(this, e.toString());
		}

		this.serviceProvider.getMotionServiceApi().updateDeviceName(serial, udid, jo.toString(),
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

	@Override
	public void fetchProviderToken(final String token, final TokenCallback callback) {
		// Uses the currently selected account for the token request.
		final String accountId = MyQTools.getAccountManager().getSelectedAccountId();
		this.serviceProvider.getMotionServiceApi().getDeviceProviderToken(
				accountId, token,
				new RequestCallback<ProviderToken>() {
					@Override
					public void onSuccess(GenericNetworkResponse<ProviderToken> response) {
						// The model is passed whether or not the reply succeeded, so the flag, not
						// a non-null token, is what signals success.
						callback.onResult(response.isSuccessful(), response.getModel());
					}

					@Override
					public void onError(Throwable throwable) {
						// A transport failure reports false with no token.
						callback.onResult(false, null);
					}
				});
	}
}
