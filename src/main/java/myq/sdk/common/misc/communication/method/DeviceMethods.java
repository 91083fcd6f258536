/*
 * Turns the scene service API from the ServiceProvider into small typed callbacks for device,
 * firmware, motion-event, URL, removal and settings requests. Each instance method starts one
 * request and passes in a RequestCallback. That callback turns a thrown error or an unsuccessful
 * response into a failure with null data, and a successful response into true plus the parsed
 * model. Callers that need authentication build the header map with createAuthHeaders and pass it
 * through; getUrls is the one request sent without headers. The instance holds only the provider,
 * so the calls share no other state and need no order.
 */
package myq.sdk.common.misc.communication.method;

import com.veldetro.network.framework.ServiceProvider;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.network.GenericNetworkResponse;
import com.veldetro.network.framework.model.tendservices.EventConfig;
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo;
import com.veldetro.network.framework.model.tendservices.TendDevicesList;
import com.veldetro.network.framework.model.tendservices.TendErrors;
import com.veldetro.network.framework.model.tendservices.TendMotionEventsList;
import com.veldetro.network.framework.model.tendservices.TendResult;
import com.veldetro.network.framework.model.tendservices.TendSettings;
import com.veldetro.network.framework.model.tendservices.TendSettingsGDO;
import com.veldetro.network.framework.model.tendservices.TendVersionInfo;
import com.veldetro.utility.helpers.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Every request method follows the same pattern, so a new endpoint should keep the same success
 * check and pass a null model on failure.
 */
public class DeviceMethods {

    /**
     * Here and in the other two-argument result callbacks, success is true only for a successful
     * response, and the model is then response.getModel(); every failure passes null.
     */
    public interface DeviceInfoCallback {
        void onResult(boolean success, TendDeviceInfo deviceInfo);
    }

    public interface FirmwareInfoCallback {
        void onResult(boolean success, TendVersionInfo versionInfo);
    }

    public interface DevicesListCallback {
        void onResult(boolean success, TendDevicesList devicesList);
    }

    /**
     * Failures arrive on two paths. updateDeviceSettings sends a rejected response to onError with
     * parsed error details. A thrown request error, and every updateDeviceGdo failure, arrive as
     * onResult(false, null).
     */
    public interface DeviceUpdateCallback {
        void onResult(boolean success, TendSettings settings);
        void onError(TendErrors errors);
    }

    /**
     * Carries only the flag because the remove request returns no body (Void).
     */
    public interface RemoveDeviceCallback {
        void onResult(boolean success);
    }

    public interface UpdateFirmwareCallback {
        void onResult(boolean success, TendResult result);
    }

    public interface UrlsCallback {
        void onResult(boolean success, EventConfig eventConfig);
    }

    public interface MotionEventsCallback {
        void onResult(boolean success, TendMotionEventsList eventsList);
    }

    /**
     * Set once in the constructor and never replaced; each request looks up getSceneServiceApi()
     * from it again.
     */
    private final ServiceProvider client;

    public DeviceMethods(ServiceProvider client) {
        this.client = client;
    }

    /**
     * Builds a fresh mutable map on each call, so a caller may add headers without affecting other
     * callers. The Authorization value is the token type, a space, then the token: token "abc123"
     * gives "Bearer abc123", and a null token is joined as the text "null". The AntiCSRF header
     * carries a fixed value.
     */
    public static Map<String, String> createAuthHeaders(String accessToken) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", DeviceMethods.getTokenType() + " " + accessToken);
        headers.put("AntiCSRF", "AntiCSRF");
        return headers;
    }

    /**
     * Used by createAuthHeaders as the scheme prefix of the Authorization header.
     */
    public static String getTokenType() {
        return "Bearer";
    }

    /**
     * Requests one device by id with the caller's headers; the anonymous callback below maps the
     * outcome onto DeviceInfoCallback.
     */
    public void getDeviceInfo(String deviceId, Map<String, String> userHeader, final DeviceInfoCallback callback) {
        client.getSceneServiceApi().getDeviceInfo(deviceId, userHeader, new RequestCallback<TendDeviceInfo>() {
            @Override
            public void onError(Throwable throwable) {
                // Reports failure before logging; getMessage() may be null, which the string
                // concatenation prints as "null".
                callback.onResult(false, null);
                Logger.errorObject(this, "Call to getDeviceInfo failed" + throwable.getMessage());
            }

            @Override
            public void onSuccess(GenericNetworkResponse<TendDeviceInfo> response) {
                // A response that arrives can still be unsuccessful, so this flag decides the
                // outcome; the body of an unsuccessful response is not read here.
                if (response.isSuccessful()) {
                    callback.onResult(true, response.getModel());
                } else {
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * Lists devices for the caller's headers without any device id; the outcome mapping matches
     * getDeviceInfo.
     */
    public void getDevicesList(Map<String, String> userHeader, final DevicesListCallback callback) {
        client.getSceneServiceApi().getDevicesList(userHeader, new RequestCallback<TendDevicesList>() {
            @Override
            public void onError(Throwable throwable) {
                callback.onResult(false, null);
                Logger.errorObject(this, "Call to getDevicesList failed" + throwable.getMessage());
            }

            @Override
            public void onSuccess(GenericNetworkResponse<TendDevicesList> response) {
                if (response.isSuccessful()) {
                    callback.onResult(true, response.getModel());
                } else {
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * Same outcome mapping as getDeviceInfo, but for the device's TendVersionInfo.
     */
    public void getFirmwareInfo(String deviceId, Map<String, String> userHeader, final FirmwareInfoCallback callback) {
        client.getSceneServiceApi().getFirmwareInfo(deviceId, userHeader, new RequestCallback<TendVersionInfo>() {
            @Override
            public void onError(Throwable throwable) {
                callback.onResult(false, null);
                Logger.errorObject(this, "Call to getFirmwareInfo failed" + throwable.getMessage());
            }

            @Override
            public void onSuccess(GenericNetworkResponse<TendVersionInfo> response) {
                if (response.isSuccessful()) {
                    callback.onResult(true, response.getModel());
                } else {
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * The Tend motion events between the two dates; the values are passed through exactly as
     * given, with no parsing or checks here.
     */
    public void getMotionEvents(String startDate, String endDate, String hideUnplayable, String includeHidden, Map<String, String> headers, final MotionEventsCallback callback) {
        // The tag type and version between the dates and the two flags are sent on every call, and
        // callers cannot change them.
        client.getSceneServiceApi().getMotionEventsFromTend(startDate, endDate, "accessEventID*", "2", hideUnplayable, includeHidden, headers, new RequestCallback<TendMotionEventsList>() {
            @Override
            public void onError(Throwable throwable) {
                // A request error yields (false, null) and is then logged under the
                // getMotionEventsFromTend name.
                callback.onResult(false, null);
                Logger.errorObject(this, "Call to getMotionEventsFromTend failed" + throwable.getMessage());
            }

            @Override
            public void onSuccess(GenericNetworkResponse<TendMotionEventsList> response) {
                // Only a successful response hands over the events list; otherwise null is passed
                // with false.
                if (response.isSuccessful()) {
                    callback.onResult(true, response.getModel());
                } else {
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * Requests the device's EventConfig with only its id; unlike every other request here, no
     * header map is sent.
     */
    public void getUrls(String deviceId, final UrlsCallback callback) {
        client.getSceneServiceApi().getUrls(deviceId, new RequestCallback<EventConfig>() {
            @Override
            public void onError(Throwable throwable) {
                // This handler logs before calling back, the reverse of the others, so the log
                // entry is written even if the callback throws.
                Logger.errorObject(this, "Call to getUrls failed" + throwable.getMessage());
                callback.onResult(false, null);
            }

            @Override
            public void onSuccess(GenericNetworkResponse<EventConfig> response) {
                if (response.isSuccessful()) {
                    callback.onResult(true, response.getModel());
                } else {
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * The remove request has no response body, so only the response's success flag is reported.
     */
    public void removeDevice(String deviceId, Map<String, String> headers, final RemoveDeviceCallback callback) {
        client.getSceneServiceApi().removeDevice(deviceId, headers, new RequestCallback<Void>() {
            @Override
            public void onError(Throwable th) {
                callback.onResult(false);
                Logger.errorObject(this, "Call to removeDevice failed" + th.getMessage());
            }

            @Override
            public void onSuccess(GenericNetworkResponse<Void> response) {
                // isSuccessful() alone becomes the result; a rejected removal gives false and is
                // not logged.
                callback.onResult(response.isSuccessful());
            }
        });
    }

    /**
     * Sends a TendSettingsGDO body but receives the ordinary TendSettings model back.
     */
    public void updateDeviceGdo(String deviceId, TendSettingsGDO settings, Map<String, String> headers, final DeviceUpdateCallback callback) {
        client.getSceneServiceApi().updateDeviceGDO(deviceId, settings, headers, new RequestCallback<TendSettings>() {
            @Override
            public void onError(Throwable th) {
                callback.onResult(false, null);
                Logger.errorObject(this, "Call to updateDeviceGDO failed" + th.getMessage());
            }

            @Override
            public void onSuccess(GenericNetworkResponse<TendSettings> response) {
                if (response.isSuccessful()) {
                    callback.onResult(true, response.getModel());
                } else {
                    // Rejected responses come back through onResult(false, null); this method
                    // never calls onError.
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * Works like updateDeviceGdo, but sends a TendSettings body and gives rejected responses a
     * separate path.
     */
    public void updateDeviceSettings(String deviceId, TendSettings settings, Map<String, String> headers, final DeviceUpdateCallback callback) {
        client.getSceneServiceApi().updateDeviceSettings(deviceId, settings, headers, new RequestCallback<TendSettings>() {
            @Override
            public void onError(Throwable th) {
                // A thrown request error has no error body to parse, so it uses onResult(false,
                // null) rather than onError.
                callback.onResult(false, null);
                Logger.errorObject(this, "Call to updateDeviceSettings failed" + th.getMessage());
            }

            @Override
            public void onSuccess(GenericNetworkResponse<TendSettings> response) {
                if (response.isSuccessful()) {
                    callback.onResult(true, response.getModel());
                } else {
                    // The error body is parsed into the service's error details; a body that cannot be
                    // parsed gives null details
                    TendErrors errors;
                    try {
                        // Malformed JSON raises JsonSyntaxException, a subclass of
                        // JsonParseException, so it is caught below; a new Gson is built on each
                        // rejection.
                        errors = new Gson().fromJson(response.getErrorBody(), TendErrors.class);
                    } catch (JsonParseException e) {
                        errors = null;
                    }
                    // Called even when errors is null, so implementations of onError must accept
                    // null.
                    callback.onError(errors);
                }
            }
        });
    }

    /**
     * Starts a firmware update for the device and, on success, reports the service's TendResult.
     */
    public void updateFirmware(String deviceId, Map<String, String> userHeader, final UpdateFirmwareCallback callback) {
        client.getSceneServiceApi().updateFirmware(deviceId, userHeader, new RequestCallback<TendResult>() {
            @Override
            public void onError(Throwable throwable) {
                callback.onResult(false, null);
                Logger.errorObject(this, "Call to updateFirmware failed" + throwable.getMessage());
            }

            @Override
            public void onSuccess(GenericNetworkResponse<TendResult> response) {
                if (response.isSuccessful()) {
                    callback.onResult(true, response.getModel());
                } else {
                    callback.onResult(false, null);
                }
            }
        });
    }
}
