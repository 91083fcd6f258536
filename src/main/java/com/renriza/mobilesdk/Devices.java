/*
 * Runs the device-related REST calls of the SDK and turns their responses into listener callbacks
 * and updates to the shared device and access-control stores. Each request method first registers
 * a CallbackInfo under the caller's tag with CallbackManager, recording the listener and string
 * properties such as the device id. It then calls HttpRequestManager with this object as the
 * response listener. onResponseReceived removes that CallbackInfo by the same tag and switches on
 * its callback type. On HTTP 200 it parses the body, writes results into DevicesManager or
 * AccessControlManager singletons, and calls the typed listener; otherwise it builds an
 * ErrorResponse and calls the listener's failure method. Registration must come before the call,
 * because the response is matched back only through the tag.
 */
package com.renriza.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.renriza.mobilesdk.DevicesManager.AccessGrantsForAllDevicesListener;
import com.renriza.mobilesdk.DevicesManager.AudioTrackListListener;
import com.renriza.mobilesdk.DevicesManager.AudioTrackStatusListener;
import com.renriza.mobilesdk.DevicesManager.CameraFrameRetrievalListener;
import com.renriza.mobilesdk.DevicesManager.CameraRecentImageListener;
import com.renriza.mobilesdk.DevicesManager.CapabilitiesListener;
import com.renriza.mobilesdk.DevicesManager.DeviceDeleteListener;
import com.renriza.mobilesdk.DevicesManager.DeviceListListener;
import com.renriza.mobilesdk.DevicesManager.DeviceUpdateListener;
import com.renriza.mobilesdk.DevicesManager.DeviceWakeUpListener;
import com.renriza.mobilesdk.DevicesManager.DirectAccessGrantListener;
import com.renriza.mobilesdk.DevicesManager.FirmwareInfoListener;
import com.renriza.mobilesdk.DevicesManager.FirmwareUpgradeListener;
import com.renriza.mobilesdk.DevicesManager.InvitationListForAllDevicesListener;
import com.renriza.mobilesdk.DevicesManager.MyAccessLevelsListener;
import com.renriza.mobilesdk.DevicesManager.OnDevicesLightweightInfoRetrievalFinishedListener;
import com.renriza.mobilesdk.DevicesManager.PrivacyAddListener;
import com.renriza.mobilesdk.DevicesManager.PrivacyDeleteListener;
import com.renriza.mobilesdk.DevicesManager.PrivacyListListener;
import com.renriza.mobilesdk.DevicesManager.PrivacyUpdateListener;
import com.renriza.mobilesdk.DevicesManager.ServiceCapabilitiesListener;
import com.renriza.mobilesdk.DevicesManager.ServiceInfoListener;
import com.renriza.mobilesdk.DevicesManager.SettingsRetrievalListener;
import com.renriza.mobilesdk.DevicesManager.SharingInvitationListener;
import com.renriza.mobilesdk.DevicesManager.UserAccessAddListener;
import com.renriza.mobilesdk.DevicesManager.UserAccessDeleteListener;
import com.renriza.mobilesdk.DevicesManager.UserAccessForAllDevicesListener;
import com.renriza.mobilesdk.DevicesManager.UserAccessListListener;
import com.renriza.mobilesdk.DevicesManager.UserAccessUpdateListener;
import com.renriza.mobilesdk.DevicesManager.UserInvitationDeleteListener;
import com.renriza.mobilesdk.DevicesManager.UserInvitationListener;
import com.renriza.mobilesdk.DevicesManager.ViewStateUpdateListener;
import com.renriza.util.MyStaticObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance fields, only constants and one nested parse type, so every piece of state that
 * survives between a request and its response lives in CallbackInfo properties or in the manager
 * singletons.
 */
class Devices implements HttpResponseListener {
	
	/**
	 * Stored as the apiSubType property by retrieveDeviceListLightweight; the DEVICES_LIST case
	 * compares against it to send the raw JSON to the lightweight listener instead of parsing
	 * devices.
	 */
	private static final String DEVICES_INFO_LIGHTWEIGHT = "lightweight";
	/**
	 * Key of the JSON array in list responses: device list, audio tracks, access grants, access
	 * levels, user access for all devices and invitations. It also names the one mapped field of
	 * DeviceList.
	 */
	private static final String KEY_ITEMS = "items";
	
	/**
	 * Property holding the device id a request was about; CallbackInfo properties are strings, so
	 * a null read in the response means the request never set it, which leads to the
	 * missing-device-id error.
	 */
	private static final String CALLBACK_PROPERTY_KEY_DEVICE_ID = "deviceId";
	/**
	 * Property holding the JSON text of the settings that updateDevice or updateViewState sent.
	 */
	private static final String CALLBACK_PROPERTY_KEY_DEVICE_SETTINGS = "deviceSettings";
	/**
	 * Property that separates variants sharing one API tag: lightweight versus full DEVICES_LIST,
	 * and view-state versus full DEVICES_UPDATE, which also decides which listener type the
	 * callback is cast to.
	 */
	private static final String CALLBACK_PROPERTY_KEY_API_SUB_TYPE = "apiSubType";
	/**
	 * Property carrying the retrieveDeviceList flag as text, because CallbackInfo properties hold
	 * strings only.
	 */
	private static final String CALLBACK_PROPERTY_KEY_UPDATE_DEVICES_DATA = "updateDevicesData";
	/**
	 * Only this exact string enables merging list results into DevicesManager; any other value,
	 * including null, disables it.
	 */
	private static final String CALLBACK_PROPERTY_VALUE_TRUE = "true";
	private static final String CALLBACK_PROPERTY_VALUE_FALSE = "false";
	/**
	 * apiSubType value set by updateViewState so the DEVICES_UPDATE case casts to
	 * ViewStateUpdateListener rather than DeviceUpdateListener.
	 */
	private static final String DEVICES_UPDATE_VIEW_STATE = "viewState";

	/**
	 * Gson target for a full device-list body; only the items array is mapped, so other top-level
	 * keys in the response are ignored.
	 */
	private class DeviceList {
		@Expose
		@SerializedName(KEY_ITEMS)
		private List<TendDevice> items;
		
		/**
		 * Null-safe count: when the body has an items key that Gson leaves null, the loop in
		 * handleDeviceList runs zero times and an empty list is returned.
		 */
		int size() {
			return (items == null) ? 0 : items.size();
		}
		
		/**
		 * No bounds check; callers stay within size(). The TendDevice is returned as Device, so
		 * callers cast it back.
		 */
		Device get(int index) {
			return items.get(index);
		}
	}
	
	/**
	 * Error list starts with the url and json context entries from defaultErrorList and ends with
	 * one entry for the missing device id. With a null response only that last entry is present,
	 * because defaultErrorList would dereference the response.
	 */
	private ErrorResponse callbackPropertyMissingDeviceIdErrorResponse(RenrizaHttpResponse response) {
		ErrorResponse errorResponse = new ErrorResponse();
		List<Error> errors;
		if (response != null) {
			errors = defaultErrorList("unknown", response);
		} else {
			errors = new ArrayList<>();
		}
		
		Error error = new Error();
		error.setCode("unknown");
		error.setField("devices");
		error.setDescription("Unknown error, deviceId is missing in callback property.");
		errors.add(error);
		errorResponse.setErrors(errors);
		
		return errorResponse;
	}

	/**
	 * Used by the settings case when the device is found but the body is null; there is no null
	 * guard, so the response must be non-null, which onResponseReceived already ensures.
	 */
	private ErrorResponse jsonResponseNullErrorResponse(RenrizaHttpResponse response) {
		ErrorResponse errorResponse = new ErrorResponse();
		List<Error> errors;
		errors = defaultErrorList("unknown", response);
		
		Error error = new Error();
		error.setCode("unknown");
		error.setField("devices");
		error.setDescription("Unknown error, no JSON response.");
		errors.add(error);
		errorResponse.setErrors(errors);
		
		return errorResponse;
	}

	/**
	 * Built when Gson turns a 200 body for DEVICES_GET_INFO into a null TendDevice.
	 */
	private ErrorResponse invalidDeviceJsonErrorResponse(RenrizaHttpResponse response) {
		ErrorResponse errorResponse = new ErrorResponse();
		List<Error> errors;
		errors = defaultErrorList("unknown", response);
		
		Error error = new Error();
		error.setCode("unknown");
		error.setField("devices");
		error.setDescription("Unknown error, response JSON appears to be invalid.");
		errors.add(error);
		errorResponse.setErrors(errors);
		
		return errorResponse;
	}
	
	/**
	 * For an id that was supplied but matches no stored device; accepts a null response, as the
	 * get-info path and updateDevice pass, and then carries no url or json context.
	 */
	private ErrorResponse callbackPropertyInvalidDeviceIdErrorResponse(RenrizaHttpResponse response) {
		ErrorResponse errorResponse = new ErrorResponse();
		List<Error> errors;
		if (response != null) {
			errors = defaultErrorList("unknown", response);
		} else {
			errors = new ArrayList<>();
		}
		
		Error error = new Error();
		error.setCode("unknown");
		error.setField("devices");
		error.setDescription("Unknown error, deviceId in callback property not associated with device instance.");
		errors.add(error);
		errorResponse.setErrors(errors);
		
		return errorResponse;
	}

	/**
	 * The id is quoted inside the description, so an id abc gives the text no matching device with
	 * deviceId "abc". The response must be non-null.
	 */
	private ErrorResponse noDeviceMatchingDeviceIdErrorResponse(String deviceId, RenrizaHttpResponse response) {
		ErrorResponse errorResponse = new ErrorResponse();
		List<Error> errors;
		errors = defaultErrorList("unknown", response);
		
		Error error = new Error();
		error.setCode("unknown");
		error.setField("devices");
		error.setDescription("Unknown error, no matching device with deviceId \"" + deviceId + "\".");
		errors.add(error);
		errorResponse.setErrors(errors);
		
		return errorResponse;
	}

	/**
	 * Returns a new mutable list, since every caller appends its own entry. It holds up to two
	 * context entries, both using errorCode: the request URL when non-empty, and the raw body text
	 * when present. For a response with both, the list has 2 entries and the caller's entry
	 * becomes the third.
	 */
	private List<Error> defaultErrorList(String errorCode, RenrizaHttpResponse response) {
		List<Error> errors = new ArrayList<Error>();
		
		// Dereferences response directly, so a null response throws here; callers that may pass
		// null check first.
		String urlString = response.getUrlString();
		if (urlString != null && !urlString.isEmpty()) {
			Error error = new Error();
			error.setCode(errorCode);
			error.setField("url");
			error.setDescription(urlString);
			errors.add(error);
		}
		
		JsonElement jsonResponse = response.getJsonResponse();
		if (jsonResponse != null) {
			Error error = new Error();
			error.setCode(errorCode);
			error.setField("json");
			error.setDescription(jsonResponse.toString());
			errors.add(error);
		}
		return errors;
	}
	
	/**
	 * Looks up a stored device by alias. If one exists, ObjectMerger.overlay is applied with the
	 * stored device as target and the parsed one as source, and the stored instance is re-added,
	 * so objects that other code already holds keep their identity. If none exists, the parsed
	 * device itself is added.
	 */
	private void handleDevice(TendDevice deviceFromJson) {
		// Status can be null in parsed JSON, so it is checked before isOnline() to keep the log
		// line from throwing.
		if (deviceFromJson.getStatus() == null) {
			LogUtils.println("><><><><>< handleDevice deviceFromJson.status.online getStatus is null!!!");
		} else {
			LogUtils.println("><><><><>< handleDevice deviceFromJson.status.online:" + deviceFromJson.getStatus().isOnline());
		}
		// try and see if the device is already stored in Renriza
		// DevicesManager and if so, merge updated data into it
		String devAlias = deviceFromJson.getDeviceAlias();
		
		try {
			TendDevice originalDevice;
			// Matching is by alias, not id; a device whose alias is not stored is added as a new
			// entry even if its id is known.
			originalDevice = (TendDevice)DevicesManager.getInstance().getOriginalDeviceByAlias(devAlias);
			if (originalDevice != null) {
				if (originalDevice.getStatus() == null) {
					LogUtils.println("><><><><>< handleDevice deviceFromJson.status.online getStatus is null!!!");
				} else {
					LogUtils.println("><><><><>< handleDevice before merge originalDevice.status.online:" + originalDevice.getStatus().isOnline());
				}
				// The before and after log lines around this call show how online status changed
				// after the merge.
				ObjectMerger.overlay(originalDevice, deviceFromJson);
				if (originalDevice.getStatus() == null) {
					LogUtils.println("><><><><>< handleDevice deviceFromJson.status.online getStatus is null!!!");
				} else {
					LogUtils.println("><><><><>< handleDevice after merge originalDevice.status.online:" + originalDevice.getStatus().isOnline());
				}
				// Reassigned so addDevice below gets the stored, merged instance instead of the
				// freshly parsed copy.
				deviceFromJson = originalDevice;
				
			}
			// Called in both cases; for an existing device it hands the same merged object back to
			// DevicesManager.
			DevicesManager.getInstance().addDevice(deviceFromJson);
		} catch (Exception e) {
			// Any exception from the lookup, cast, merge or add is printed and swallowed, so
			// callers continue as if the device were handled.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the body is null, lacks items, or Gson yields null; otherwise returns a
	 * list in response order, which may be empty. The returned list holds the parsed objects,
	 * while the merged instances from handleDevice are reachable through DevicesManager.
	 */
	private List<Device> handleDeviceList(JsonObject jsonResponse, boolean updateDevicesData) {
		
		if (jsonResponse != null && jsonResponse.has(KEY_ITEMS)) {
			
			
			// Re-serialising every element for the log is skipped unless logging is on, keeping
			// the normal path to a single parse.
			if (LogUtils.isLoggingEnabled()) {
				
				JsonArray devicesArray = jsonResponse.getAsJsonArray(KEY_ITEMS);
				for (JsonElement jsonElement : devicesArray) {
					LogUtils.println("----- device info received through Device List API: " + GsonUtils.getGson().toJson(jsonElement));
				}
			}
			
			// The whole object is parsed once into DeviceList; the items array read above serves
			// only the logging.
			DeviceList deviceList = GsonUtils.getGson().fromJson(jsonResponse, DeviceList.class);
			
			if (deviceList == null) return null;
			
			List<Device> devices = new ArrayList<>();
			
			for (int i = 0; i < deviceList.size(); i++) {
				TendDevice deviceFromJson = (TendDevice)deviceList.get(i);
				
				// With the flag off, devices are returned to the listener without touching
				// DevicesManager.
				if (updateDevicesData) {
					handleDevice(deviceFromJson);
				}
				devices.add(deviceFromJson);
			}
			
			
			return devices;
		} else {
			return null;
		}
	}
	
	/**
	 * Each tag is handled at most once, because its CallbackInfo is removed before anything else.
	 * A null response, a missing CallbackInfo or a null callback type ends the call with no
	 * listener invoked. In each case only code 200 counts as success; other codes go to
	 * ErrorResponse.standardError with a fallback to unknownError tagged devices. A callback type
	 * with no case below is consumed with no listener call.
	 */
	@Override
	public void onResponseReceived(String tag, RenrizaHttpResponse response) {
		// Removal happens before the null checks, so the entry is cleared even when the response
		// is unusable.
		CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(tag);

		if (response == null || callbackInfo == null || callbackInfo.getCallbackType() == null) return;

		// Success is tested as exactly 200 in every case, so 201 or 204 replies take the failure
		// branches.
		int responseCode = response.getResponseCode();
		// Declared once for the whole switch because the update and get-info cases both assign it.
		Device updatedDevice;

		switch(callbackInfo.getCallbackType()) {
		// Two variants share this tag; the apiSubType property decides whether the raw JSON or
		// parsed devices reach the listener.
		case DEVICES_LIST:
			// Declared in the switch scope, so the DEVICES_UPDATE case below reassigns this same
			// variable instead of declaring its own.
			String apiSubType = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_API_SUB_TYPE);

			// The lightweight path never parses devices or updates DevicesManager; it hands over
			// the body as received.
			if (apiSubType != null && apiSubType.equals(DEVICES_INFO_LIGHTWEIGHT)) {
				if (responseCode == 200) {
					if (callbackInfo.getCallback() != null) {
						OnDevicesLightweightInfoRetrievalFinishedListener callback = 
							(OnDevicesLightweightInfoRetrievalFinishedListener)callbackInfo.getCallback();
						callback.onDevicesLightweightInfoRetrievalSucceeded(response.getJsonResponse());
					}
				} else {
					// standardError returns null when it cannot build an error from the response;
					// unknownError then supplies a generic one.
					ErrorResponse errorResponse = ErrorResponse.standardError(response);

					if (errorResponse == null) {
						errorResponse = ErrorResponse.unknownError("devices", response);
					}
					if (callbackInfo.getCallback() != null) {
						OnDevicesLightweightInfoRetrievalFinishedListener callback = 
							(OnDevicesLightweightInfoRetrievalFinishedListener)callbackInfo.getCallback();
						callback.onDevicesLightweightInfoRetrievalFailed(responseCode, errorResponse);
					}
				}
				// Without this break the lightweight response would fall into the full list
				// handling below and be cast to DeviceListListener.
				break;
			}

			if (responseCode == 200) {
				// default behavior is to call update device list in the devices
				// manager, default value of updateDevicesData is true
				String updateDevices = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_UPDATE_DEVICES_DATA);
				// Only the exact string true turns on merging; retrieveDeviceList always writes
				// true or false, and a missing value here counts as false.
				final boolean updateGlobalDevicesData = 
					(updateDevices != null && updateDevices.equals(CALLBACK_PROPERTY_VALUE_TRUE));
				
				// the device list is parsed on a separate handler thread
				HandlerThread handlerThread = new HandlerThread("Devices_handleDeviceList");
				// The thread must be started before getLooper, which waits until the thread's
				// looper exists; a new thread is made for every list response.
				handlerThread.start();

				LogUtils.println("><><><><><" + response.getJsonResponse());
				// The Handler is bound to the background looper, so the posted work runs off the
				// thread that delivered the response.
				Handler handler = new Handler(handlerThread.getLooper());
				
				// Parsing, the store update and the listener call all run on the background
				// thread, so DeviceListListener is not called on the thread that delivered the
				// response.
				handler.post(() -> {
					List<Device> devices = handleDeviceList(response.getJsonResponse(), updateGlobalDevicesData);

					if (updateGlobalDevicesData) {
						// Runs only after the devices were merged, so refreshItems sees the
						// updated store; skipped when merging is off.
						SdkConfig.getInstance().getServicesService().refreshItems();
					}

					if (callbackInfo.getCallback() != null) {
						DeviceListListener callback = (DeviceListListener) callbackInfo.getCallback();
						// devices may be null when the body lacked items, and is reported as
						// success all the same.
						callback.onDeviceListRetrievalSucceeded(devices);
					}
				});
				// quitSafely lets the runnable already posted finish before the looper stops, so
				// the thread ends once the single parse is done.
				handlerThread.quitSafely();
			} else {
				ErrorResponse errorResponse = ErrorResponse.standardError(response);

				if (errorResponse == null) {
					errorResponse = ErrorResponse.unknownError("devices", response);
				}

				if (callbackInfo.getCallback() != null) {
					DeviceListListener callback = (DeviceListListener)callbackInfo.getCallback();
					callback.onDeviceListRetrievalFailed(responseCode, errorResponse);
				}
			}
			break;
		// Shared by updateDevice and updateViewState; the apiSubType property decides the listener
		// cast, which must match what the request registered.
		case DEVICES_UPDATE:
            LogUtils.println("><><><><>< updatDevice onResponseReceived");

            if (responseCode == 200) {

                LogUtils.println("===== device updated!");

                // Read from the CallbackInfo rather than the body; the response body is not parsed
                // in this case.
                String deviceId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                apiSubType = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_API_SUB_TYPE);

                if (callbackInfo.getCallback() != null) {
                    // View-state updates report only the id; the device object is neither fetched
                    // nor changed here.
                    if (apiSubType != null && apiSubType.equals(DEVICES_UPDATE_VIEW_STATE)) {
                        ViewStateUpdateListener callback = (ViewStateUpdateListener) callbackInfo.getCallback();

                        if (deviceId != null) {
                            callback.onViewStateUpdateSucceeded(deviceId);
                        } else {
                            callback.onViewStateUpdateFailed(responseCode,
                                    callbackPropertyMissingDeviceIdErrorResponse(response));
                        }

                    } else {
                        DeviceUpdateListener callback = (DeviceUpdateListener) callbackInfo.getCallback();

                        if (deviceId != null) {

                            // The device reported is the one in DevicesManager, which updateDevice
                            // may already have replaced with a clone at request time, not data
                            // from this response.
                            updatedDevice = DevicesManager.getInstance().getDeviceById(deviceId);

                            if (updatedDevice != null) {
                                callback.onDeviceUpdated(updatedDevice);
                            } else {
                                ErrorResponse errorResponse = callbackPropertyInvalidDeviceIdErrorResponse(response);
                                // The device argument is null on failure, so listeners cannot rely
                                // on it to know which device failed.
                                callback.onDeviceUpdateFailed(null, responseCode,
                                        errorResponse);
                            }

                        } else {
                            ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
                            callback.onDeviceUpdateFailed(null, responseCode,
                                    errorResponse);
                        }
                    }
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                // Assigned again here because the assignment above runs only on the 200 branch.
                apiSubType = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_API_SUB_TYPE);

                if (callbackInfo.getCallback() != null) {
                    if (apiSubType != null && apiSubType.equals(DEVICES_UPDATE_VIEW_STATE)) {
                        ViewStateUpdateListener callback = (ViewStateUpdateListener) callbackInfo.getCallback();
                        callback.onViewStateUpdateFailed(responseCode, errorResponse);
                    } else {
                        DeviceUpdateListener callback = (DeviceUpdateListener) callbackInfo.getCallback();
                        callback.onDeviceUpdateFailed(null, responseCode,
                                errorResponse);
                    }

                }

            }
			break;
		// Looks up the device before removing it so the removed Device object can be handed to the
		// listener.
		case DEVICES_DELETE_DEVICE:
			if (responseCode == 200) {
				String deviceId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
				if (deviceId != null) {
					Device deletedDevice = DevicesManager.getInstance().getDeviceById(deviceId);
					if (deletedDevice != null) {
						// remove device from DevicesManager data store
						String devAlias = deletedDevice.getDeviceAlias();
						// DevicesManager removes by alias, so the alias is taken from the stored
						// device found by id.
						DevicesManager.getInstance().removeDevice(devAlias);
					}
					
					if (callbackInfo.getCallback() != null) {
						// A 200 reply for an id no longer stored is still reported as a failure,
						// with an error naming that id.
						if (deletedDevice != null) {
							DeviceDeleteListener callback = (DeviceDeleteListener)callbackInfo.getCallback();
							callback.onDeviceDeleteSucceeded(deletedDevice);
						} else {
							DeviceDeleteListener callback = (DeviceDeleteListener)callbackInfo.getCallback();
							ErrorResponse errorResponse = noDeviceMatchingDeviceIdErrorResponse(deviceId, response);
							callback.onDeviceDeleteFailed(responseCode, errorResponse);
						}
					}
				} else {
					if (callbackInfo.getCallback() != null) {
						DeviceDeleteListener callback = (DeviceDeleteListener)callbackInfo.getCallback();
						ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
						callback.onDeviceDeleteFailed(responseCode, errorResponse);
					}
				}
				
			} else {
				ErrorResponse errorResponse = ErrorResponse.standardError(response);

				if (errorResponse == null) {
					errorResponse = ErrorResponse.unknownError("devices", response);
				}

				if (callbackInfo.getCallback() != null) {
					DeviceDeleteListener callback = (DeviceDeleteListener)callbackInfo.getCallback();
					callback.onDeviceDeleteFailed(responseCode, errorResponse);
				}
			}
			break;
		// The registered callback may be a DeviceUpdateListener, as retrieveDeviceById with that
		// type registers, or an HttpResponseListener, and instanceof picks the path. An
		// HttpResponseListener gets the same tag and raw response forwarded, whether or not
		// parsing succeeded.
		case DEVICES_GET_INFO:
			if (responseCode == 200) {
				// Gson returns null for a null JsonElement, which lands in the invalid-JSON branch
				// below.
				TendDevice deviceFromJson = GsonUtils.getGson().fromJson(response.getJsonResponse(), TendDevice.class);
				if (deviceFromJson == null) {
					if (callbackInfo.getCallback() != null) {
						if (callbackInfo.getCallback() instanceof DeviceUpdateListener) {
							// result is invalid
							ErrorResponse errorResponse = invalidDeviceJsonErrorResponse(response);
							DeviceUpdateListener callback = (DeviceUpdateListener)callbackInfo.getCallback();
							callback.onDeviceUpdateFailed(null, responseCode, errorResponse);
						} else if (callbackInfo.getCallback() instanceof HttpResponseListener) {
							// in this case, the JSON converted to TendDevice is invalid
							HttpResponseListener callback = (HttpResponseListener)callbackInfo.getCallback();
							callback.onResponseReceived(tag, response);
						}
					}
					// Stops before handleDevice, so an unparseable body never reaches the store.
					break;
				}
				// The merge runs before the id check, so a parsed device without an id is still
				// stored, keyed by alias.
				handleDevice(deviceFromJson);
				
				String deviceId = deviceFromJson.getDeviceId();
				if (deviceId == null) {
					// deviceId IS MISSING FROM THE RESPONSE
					if (callbackInfo.getCallback() != null) {
						if (callbackInfo.getCallback() instanceof DeviceUpdateListener) {
							DeviceUpdateListener callback = (DeviceUpdateListener)callbackInfo.getCallback();
							ErrorResponse errrorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
							callback.onDeviceUpdateFailed(null, responseCode, errrorResponse);
						} else if (callbackInfo.getCallback() instanceof HttpResponseListener) {
							// in this case, the deviceID returned by TendDevice is missing
							HttpResponseListener callback = (HttpResponseListener)callbackInfo.getCallback();
							callback.onResponseReceived(tag, response);
						}
					}
					break;
				}

				if (callbackInfo.getCallback() != null) {
					if (callbackInfo.getCallback() instanceof DeviceUpdateListener) {
						// get the updated device from DeviceManager, as we might need to
						// perform tasks in the library based on changed device (or other things
						// that need to be tracked from onDeviceUpdated callback)
						updatedDevice = DevicesManager.getInstance().getDeviceById(deviceId);
						// Looked up by id after handleDevice merged by alias. If nothing matches,
						// a hard-coded 400 is reported with an error list lacking url and json
						// context, because null is passed as the response.
						if (updatedDevice != null) {
							DeviceUpdateListener callback = (DeviceUpdateListener)callbackInfo.getCallback();
							callback.onDeviceUpdated(updatedDevice);
						} else {
							// INVALID DEVICE ID (not matching any device in DeviceManager data store)
							DeviceUpdateListener callback = (DeviceUpdateListener)callbackInfo.getCallback();
							ErrorResponse errorResponse = callbackPropertyInvalidDeviceIdErrorResponse(null);
							callback.onDeviceUpdateFailed(null, 400, errorResponse);
						}
					} else if (callbackInfo.getCallback() instanceof HttpResponseListener) {
						HttpResponseListener callback = (HttpResponseListener)callbackInfo.getCallback();
						callback.onResponseReceived(tag, response);
					}
				}
			} else {
				// The failure path here builds the same standard error as other cases and hands it
				// to onDeviceUpdateFailed.
				ErrorResponse errorResponse = ErrorResponse.standardError(response);

				if (errorResponse == null) {
					errorResponse = ErrorResponse.unknownError("devices", response);
				}

				if (callbackInfo.getCallback() != null) {
					DeviceUpdateListener callback = (DeviceUpdateListener)callbackInfo.getCallback();
					callback.onDeviceUpdateFailed(null, responseCode,
							errorResponse);
				}
			}
			break;
		case DEVICES_CAM_FRAME:
			if (responseCode == 200) {
				// The frame stays null when the response is not a RenrizaBinaryResponse. Success
				// is still reported with the 200 code.
				byte [] binaryResponse = null;
				// retrieveCameraFrame requests through callApiBinaryResponse, so the body normally
				// arrives as a RenrizaBinaryResponse carrying raw bytes.
				if (response instanceof RenrizaBinaryResponse) {
					RenrizaBinaryResponse binaryResponseObject = (RenrizaBinaryResponse)response;
					binaryResponse = binaryResponseObject.getBinaryResponse();
				}
				if (callbackInfo.getCallback() != null) {
					CameraFrameRetrievalListener callback = (CameraFrameRetrievalListener)callbackInfo.getCallback();
					callback.onCameraFrameRetrievalSucceeded(binaryResponse);
				}
			} else {
				ErrorResponse errorResponse = ErrorResponse.standardError(response);

				if (errorResponse == null) {
					errorResponse = ErrorResponse.unknownError("devices", response);
				}

				if (callbackInfo.getCallback() != null) {
					CameraFrameRetrievalListener callback = (CameraFrameRetrievalListener)callbackInfo.getCallback();
					callback.onCameraFrameRetrievalFailed(responseCode, errorResponse);
				}
			}
			break;
			
		case DEVICES_RETRIEVE_CAM_RECENT_IMAGE:

			// tries to convert the received data into a Bitmap and call back business logic with image, or failure response
			final String callbackDeviceId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
			if (responseCode == 200) {
				Bitmap recentImage = null;
				// first extract data from the Renriza response data
				if (response instanceof RenrizaBinaryResponse) {
					RenrizaBinaryResponse binaryResponse = (RenrizaBinaryResponse)response;
					byte[] binaryData = binaryResponse.getBinaryResponse();
					if (binaryData != null) {
						// decode byte array into Bitmap
						recentImage = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
					}
				}
				
				if (callbackInfo.getCallback() != null) {
					CameraRecentImageListener callback = (CameraRecentImageListener)callbackInfo.getCallback();
					callback.onCameraRecentImageRetrievalSucceeded(callbackDeviceId, recentImage);
				}
			} else {
				ErrorResponse errorResponse = ErrorResponse.standardError(response);

				if (errorResponse == null) {
					errorResponse = ErrorResponse.unknownError("devices", response);
				}

				if (callbackInfo.getCallback() != null) {
					CameraRecentImageListener callback = (CameraRecentImageListener)callbackInfo.getCallback();
					callback.onCameraRecentImageRetrievalFailed(callbackDeviceId, responseCode, errorResponse);
				}
			}
			break;
		// On 200, a present items array replaces the stored device's audio track list. For
		// example, a body with two tracks leaves that device with exactly those two. The listener
		// receives only the device id and reads the list from the device.
		case DEVICES_GET_AUDIO_TRACK_LIST:
			if (responseCode == 200) {
				// need to replace current track list for this device
				// audioTrackList data is contained in jsonResponse.items
				// using Gson to perform deserialization
				
				String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
				JsonObject jsonResponse = response.getJsonResponse();
				
				// TypeToken keeps the element type that erasure would lose, so Gson builds
				// AudioTrack objects rather than generic maps.
				Type listType = new TypeToken<ArrayList<AudioTrack>>(){}.getType();
				List<AudioTrack> audioTrackList = null;
				if (jsonResponse != null && jsonResponse.get(KEY_ITEMS) != null) {
					audioTrackList = (List<AudioTrack>) GsonUtils.getGson().fromJson(jsonResponse.get(KEY_ITEMS), listType );
					// The list is set on the device returned by getOriginalDeviceById; when none
					// is found the parsed list is dropped.
					TendDevice originalDevice = (TendDevice)DevicesManager.getInstance().getOriginalDeviceById(devId); 
					if (originalDevice != null) { 
						originalDevice.setAudioTrackList(audioTrackList);
					}
				}
				// Success is reported even when items was absent, in which case the device's
				// stored list is left as it was.
				if (callbackInfo.getCallback() != null) {
					if (devId != null) {
						AudioTrackListListener callback = (AudioTrackListListener)callbackInfo.getCallback();
						callback.onAudioTrackListRetrievalSucceeded(devId);
					} else {
						AudioTrackListListener callback = (AudioTrackListListener)callbackInfo.getCallback();
						ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
						callback.onAudioTrackListRetrievalFailed(responseCode, errorResponse);
					}
				}
			} else {
				ErrorResponse errorResponse = ErrorResponse.standardError(response);

				if (errorResponse == null) {
					errorResponse = ErrorResponse.unknownError("devices", response);
				}

				if (callbackInfo.getCallback() != null) {
					AudioTrackListListener callback = (AudioTrackListListener)callbackInfo.getCallback();
					callback.onAudioTrackListRetrievalFailed(responseCode, errorResponse);
				}
			}
			break;
			
		// Success means only that the request returned 200; STARTED is reported without reading
		// any body.
		case DEVICES_PLAY_AUDIO_TRACK:
			if (responseCode == 200) {
				String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
				if (callbackInfo.getCallback() != null) {
					if (devId != null) {
						AudioTrackStatusListener callback = (AudioTrackStatusListener)callbackInfo.getCallback();
						callback.onAudioTrackStatusChanged(devId, AudioTrackStatus.STARTED);
					} else {
						AudioTrackStatusListener callback = (AudioTrackStatusListener)callbackInfo.getCallback();
						ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
						callback.onAudioTrackStatusChangeFailed(responseCode, errorResponse);
					}
				}
			} else {
				ErrorResponse errorResponse = ErrorResponse.standardError(response);

				if (errorResponse == null) {
					errorResponse = ErrorResponse.unknownError("devices", response);
				}

				if (callbackInfo.getCallback() != null) {
					AudioTrackStatusListener callback = (AudioTrackStatusListener)callbackInfo.getCallback();
					callback.onAudioTrackStatusChangeFailed(responseCode, errorResponse);
				}
			}
			break;
		// Same flow as the audio track list, but the array sits under privacyList instead of items
		// and replaces the device privacy list.
		case DEVICES_GET_PRIVACY_LIST:
            if (responseCode == 200) {
                // Need to replace current privacy list for the given device.
                String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                JsonObject jsonResponse = response.getJsonResponse();
                Type listType = new TypeToken<ArrayList<DevicePrivacy>>(){}.getType();
                List<DevicePrivacy> privacyList = null;
                if (jsonResponse != null && jsonResponse.get("privacyList") != null) {
                    privacyList = (List<DevicePrivacy>) GsonUtils.getGson().fromJson(jsonResponse.get("privacyList"), listType);

                    TendDevice originalDevice = (TendDevice)DevicesManager.getInstance().getOriginalDeviceById(devId);

                    if (originalDevice != null) {
                        originalDevice.setDevicePrivacyList(privacyList);
                    }
                }

                // Logs each privacy level; a missing privacyList key skips both the store update
                // and this loop.
                if (privacyList != null) {
                    for (DevicePrivacy privacyObj : privacyList) {
                        LogUtils.println("------ privacy level: " + privacyObj.getPrivacyLevel());
                    }
                }

                if (callbackInfo.getCallback() != null) {
                    if (devId != null) {
                        PrivacyListListener callback = (PrivacyListListener) callbackInfo.getCallback();
                        callback.onPrivacyListRetrievalSucceeded(devId);
                    } else {
                        PrivacyListListener callback = (PrivacyListListener) callbackInfo.getCallback();
                        ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
                        callback.onPrivacyListRetrievalFailed(responseCode, errorResponse);
                    }
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    PrivacyListListener callback = (PrivacyListListener) callbackInfo.getCallback();
                    callback.onPrivacyListRetrievalFailed(responseCode, errorResponse);
                }
            }
            break;
		
		// The local privacy update runs only when the CallbackInfo carries a privacy_json_str
		// property holding a DevicePrivacy as JSON; otherwise only the listener is told.
		case DEVICES_ADD_PRIVACY:
            if (responseCode == 200) {
                String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                String privacyJson = callbackInfo.getProperty("privacy_json_str");
                if (privacyJson != null) {
                    Gson g = GsonUtils.getGson();
                    // The privacy is rebuilt from the stored JSON text, not from the response
                    // body.
                    DevicePrivacy privacy = g.fromJson(privacyJson, DevicePrivacy.class);
                    if (privacy != null) {
                        TendDevice originalDevice = (TendDevice) DevicesManager.getInstance().getOriginalDeviceById(devId);
                        // updateDevicePrivacy on the stored device applies the parsed privacy
                        // entry to its list.
                        originalDevice.updateDevicePrivacy(privacy);
                    }
                }

                if (callbackInfo.getCallback() != null) {
                    if (devId != null) {
                        PrivacyAddListener callback = (PrivacyAddListener) callbackInfo.getCallback();
                        callback.onPrivacyAddSucceeded(devId);
                    } else {
                        PrivacyAddListener callback = (PrivacyAddListener) callbackInfo.getCallback();
                        ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
                        callback.onPrivacyAddFailed(responseCode, errorResponse);
                    }
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    PrivacyAddListener callback = (PrivacyAddListener) callbackInfo.getCallback();
                    callback.onPrivacyAddFailed(responseCode, errorResponse);
                }
            }
            break;

		// Same flow as adding a privacy, differing only in the listener type called back.
		case DEVICES_UPDATE_PRIVACY:
            if (responseCode == 200) {
                String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                String privacyJson = callbackInfo.getProperty("privacy_json_str");
                if (privacyJson != null) {
                    Gson g = GsonUtils.getGson();
                    DevicePrivacy privacy = g.fromJson(privacyJson, DevicePrivacy.class);
                    if (privacy != null) {
                        TendDevice originalDevice = (TendDevice) DevicesManager.getInstance().getOriginalDeviceById(devId);
                        originalDevice.updateDevicePrivacy(privacy);
                    }
                }

                if (callbackInfo.getCallback() != null) {
                    if (devId != null) {
                        PrivacyUpdateListener callback = (PrivacyUpdateListener) callbackInfo.getCallback();
                        callback.onPrivacyUpdateSucceeded(devId);
                    } else {
                        PrivacyUpdateListener callback = (PrivacyUpdateListener) callbackInfo.getCallback();
                        ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
                        callback.onPrivacyUpdateFailed(responseCode, errorResponse);
                    }
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    PrivacyUpdateListener callback = (PrivacyUpdateListener) callbackInfo.getCallback();
                    callback.onPrivacyUpdateFailed(responseCode, errorResponse);
                }
            }
            break;


		// Only the listener is told; no local privacy list is changed in this case.
		case DEVICES_DELETE_PRIVACY:
            if (responseCode == 200) {
                String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);

                if (callbackInfo.getCallback() != null) {
                    if (devId != null) {
                        PrivacyDeleteListener callback = (PrivacyDeleteListener) callbackInfo.getCallback();
                        callback.onPrivacyDeleteSucceeded(devId);
                    } else {
                        PrivacyDeleteListener callback = (PrivacyDeleteListener) callbackInfo.getCallback();
                        ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
                        callback.onPrivacyDeleteFailed(responseCode, errorResponse);
                    }
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    PrivacyDeleteListener callback = (PrivacyDeleteListener) callbackInfo.getCallback();
                    callback.onPrivacyDeleteFailed(responseCode, errorResponse);
                }
            }
            break;



        // Same flow as the privacy list, with the array under userAccessList; a present array
        // replaces the device's user access list.
        case DEVICES_GET_USER_ACCESS_LIST:
            if (responseCode == 200) {
                // Need to replace current user access list for the given device.
                String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                JsonObject jsonResponse = response.getJsonResponse();
                Type listType = new TypeToken<ArrayList<UserAccess>>(){}.getType();
                List<UserAccess> userAccessList = null;
                if (jsonResponse != null && jsonResponse.get("userAccessList") != null) {
                    userAccessList = (List<UserAccess>) GsonUtils.getGson().fromJson(jsonResponse.get("userAccessList"), listType);

                    TendDevice originalDevice = (TendDevice)DevicesManager.getInstance().getOriginalDeviceById(devId);
                    if (originalDevice != null) {
                        originalDevice.setUserAccessList(userAccessList);
                    }
                }

                if (userAccessList != null) {
                    for (UserAccess userAccess : userAccessList) {
                        LogUtils.println("------ user access type: " + userAccess.getAccessType());
                    }
                }

                if (callbackInfo.getCallback() != null) {
                    if (devId != null) {
                        UserAccessListListener callback = (UserAccessListListener) callbackInfo.getCallback();
                        callback.onUserAccessListRetrievalSucceeded(devId);
                    } else {
                        UserAccessListListener callback = (UserAccessListListener) callbackInfo.getCallback();
                        ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
                        callback.onUserAccessListRetrievalFailed(responseCode, errorResponse);
                    }
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    UserAccessListListener callback = (UserAccessListListener) callbackInfo.getCallback();
                    callback.onUserAccessListRetrievalFailed(responseCode, errorResponse);
                }
            }
            break;

        // The local update depends on a user_access_json_str property holding a UserAccess as
        // JSON; without it, only the listener is called.
        case DEVICES_ADD_USER_ACCESS:
            if (responseCode == 200) {
                String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                String userAccessJson = callbackInfo.getProperty("user_access_json_str");
                if (userAccessJson != null) {
                    Gson g = GsonUtils.getGson();
                    UserAccess userAccess = g.fromJson(userAccessJson, UserAccess.class);
                    if (userAccess != null) {
                        TendDevice originalDevice = (TendDevice) DevicesManager.getInstance().getOriginalDeviceById(devId);
                        originalDevice.updateUserAccess(userAccess);
                    }
                }

                if (callbackInfo.getCallback() != null) {
                    if (devId != null) {
                        UserAccessAddListener callback = (UserAccessAddListener) callbackInfo.getCallback();
                        callback.onUserAccessAddSucceeded(devId);
                    } else {
                        UserAccessAddListener callback = (UserAccessAddListener) callbackInfo.getCallback();
                        ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
                        callback.onUserAccessAddFailed(responseCode, errorResponse);
                    }
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    UserAccessAddListener callback = (UserAccessAddListener) callbackInfo.getCallback();
                    callback.onUserAccessAddFailed(responseCode, errorResponse);
                }
            }
            break;

        // Same flow as adding user access, with the update listener.
        case DEVICES_UPDATE_USER_ACCESS:
            if (responseCode == 200) {
                String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                String userAccessJson = callbackInfo.getProperty("user_access_json_str");
                if (userAccessJson != null) {
                    Gson g = GsonUtils.getGson();
                    UserAccess userAccess = g.fromJson(userAccessJson, UserAccess.class);
					if (userAccess != null) {
                        TendDevice originalDevice = (TendDevice) DevicesManager.getInstance().getOriginalDeviceById(devId);
                        originalDevice.updateUserAccess(userAccess);
                    }
                }

                if (callbackInfo.getCallback() != null) {
                    if (devId != null) {
                        UserAccessUpdateListener callback = (UserAccessUpdateListener) callbackInfo.getCallback();
                        callback.onUserAccessUpdateSucceeded(devId);
                    } else {
                        UserAccessUpdateListener callback = (UserAccessUpdateListener) callbackInfo.getCallback();
                        ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
                        callback.onUserAccessUpdateFailed(responseCode, errorResponse);
                    }
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    UserAccessUpdateListener callback = (UserAccessUpdateListener) callbackInfo.getCallback();
                    callback.onUserAccessUpdateFailed(responseCode, errorResponse);
                }
            }
            break;


        // Only the listener is told; the stored user access list stays unchanged here.
        case DEVICES_DELETE_USER_ACCESS:
            if (responseCode == 200) {
                String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);

                if (callbackInfo.getCallback() != null) {
                    if (devId != null) {
                        UserAccessDeleteListener callback = (UserAccessDeleteListener) callbackInfo.getCallback();
                        callback.onUserAccessDeleteSucceeded(devId);
                    } else {
                        UserAccessDeleteListener callback = (UserAccessDeleteListener) callbackInfo.getCallback();
                        ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
                        callback.onUserAccessDeleteFailed(responseCode, errorResponse);
                    }
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    UserAccessDeleteListener callback = (UserAccessDeleteListener) callbackInfo.getCallback();
                    callback.onUserAccessDeleteFailed(responseCode, errorResponse);
                }
            }
            break;

        // Parses only the cam.motionService object of the body into the stored device's cam
        // capabilities. A missing key makes the getAsJsonObject chain throw; the exception is
        // printed and success is still reported. The failure branch calls back with no code or
        // error.
        case DEVICES_SERVICE_CAPABILITIES:
			if (responseCode == 200) {

				String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
				if (devId != null) {
					TendDevice originalDevice = (TendDevice) DevicesManager.getInstance().getDeviceById(devId);

                    JsonObject jsonResponse = response.getJsonResponse();
					if ((originalDevice != null) && (jsonResponse != null)) {

                        LogUtils.println("device capabilities from REST API: \n" + response.getResponse());

                        try {
                            DeviceServiceCapabilitiesSimple serviceCapabilities = GsonUtils.getGson().fromJson(jsonResponse.getAsJsonObject("cam").getAsJsonObject("motionService"), DeviceServiceCapabilitiesSimple.class);
                            // The stored device needs non-null capabilities and cam capabilities;
                            // otherwise the catch below absorbs the exception.
                            originalDevice.getCapabilities().getCamCapabilities().setMotionServiceCapabilities(serviceCapabilities);
						}catch (Exception e){
                            e.printStackTrace();
						}

					}
				}

				if (callbackInfo.getCallback() != null) {
					ServiceCapabilitiesListener callback = (ServiceCapabilitiesListener)callbackInfo.getCallback();
					callback.onServiceCapabilitiesRetrievalSucceeded();
				}
			} else {
				if (callbackInfo.getCallback() != null) {
					ServiceCapabilitiesListener callback = (ServiceCapabilitiesListener)callbackInfo.getCallback();
					callback.onServiceCapabilitiesRetrievalFailed();
				}
			}
			break;
        // Reads cap.cam.motionService and settings.cam.motionService from one body and stores them
        // as motion service capabilities and settings. Any exception reports failure with code 0
        // and skips the success callback.
        case DEVICES_SERVICE_INFO:
            if (responseCode == 200) {

                String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                if (devId != null) {
                    TendDevice originalDevice = (TendDevice) DevicesManager.getInstance().getDeviceById(devId);

                    JsonObject jsonResponse = response.getJsonResponse();
                    if ((originalDevice != null) && (jsonResponse != null)) {


                        LogUtils.println("device info from REST API: \n" + response.getResponse());

                        try {
                            JsonObject capabilityJsonResponse = jsonResponse.getAsJsonObject("cap").getAsJsonObject("cam").getAsJsonObject("motionService");
                            JsonObject settingsJsonResponse = jsonResponse.getAsJsonObject("settings").getAsJsonObject("cam").getAsJsonObject("motionService");
                            // Both objects are parsed before either is stored, so a parse failure
                            // stores nothing; a failure in the settings setter chain comes after
                            // the capabilities are already stored.
                            DeviceServiceCapabilitiesSimple serviceCapabilities = GsonUtils.getGson().fromJson(capabilityJsonResponse, DeviceServiceCapabilitiesSimple.class);
                            DeviceServiceSettings motionServiceSettings = GsonUtils.getGson().fromJson(settingsJsonResponse, DeviceServiceSettings.class);
                            originalDevice.getCapabilities().getCamCapabilities().setMotionServiceCapabilities(serviceCapabilities);
                            originalDevice.getSettings().getCamSettings().setMotionServiceSettings(motionServiceSettings);

                        }catch (Exception e){
                            e.printStackTrace();
                            if (callbackInfo.getCallback() != null) {
                                ServiceInfoListener callback = (ServiceInfoListener)callbackInfo.getCallback();
                                ErrorResponse errorResponse = ErrorResponse.fromException(e);
                                // Code 0 marks a failure raised locally, not an HTTP status.
                                callback.onServiceInfoFailed(devId, 0, errorResponse);
                            }
                            // Leaves the switch so the listener is not also told of success.
                            break;
                        }

                    }
                }

                // Reached also when the device is not stored or the body is null; success is still
                // reported whenever the id is present.
                if (callbackInfo.getCallback() != null) {
                    ServiceInfoListener callback = (ServiceInfoListener)callbackInfo.getCallback();
                    if (devId != null) {
                        callback.onServiceInfoRetrievalSucceeded(devId);
                    } else {
                        ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
                        callback.onServiceInfoFailed(null, responseCode, errorResponse);
                    }
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                if (callbackInfo.getCallback() != null) {
                    ServiceInfoListener callback = (ServiceInfoListener)callbackInfo.getCallback();
                    callback.onServiceInfoFailed(devId, responseCode, errorResponse);
                }
            }
            break;

        // When the device and body are present, parsing and storing happen on a new thread that
        // calls the listener itself, and break skips the synchronous callback below. The listener
        // is therefore called exactly once on every path.
        case DEVICES_CAPABILITIES:
			if (responseCode == 200) {

				String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
				if (devId != null) {
					// final so the thread's lambda can capture it.
					final TendDevice originalDevice = (TendDevice) DevicesManager.getInstance().getDeviceById(devId);
					if ((originalDevice != null) && (response.getJsonResponse() != null)){

						// Capabilities are parsed and stored on a new thread, which reports success
						// to the listener once the new values are stored.
						new Thread(() -> {
							LogUtils.println("device capabilities from REST API: \n" + response.getResponse());

							DeviceCapabilities capabilities = GsonUtils.getGson().fromJson(response.getJsonResponse(), DeviceCapabilities.class);

							// Keeps the stored wifi-extend capabilities when the new response
							// lacks them, so replacing the whole object does not drop them. For
							// example, stored ones present and the response without them means the
							// stored ones are copied over.
							if ((capabilities != null) && (capabilities.getWifiExtendCapabilities() == null) && (originalDevice.getCapabilities() != null) && (originalDevice.getCapabilities().getWifiExtendCapabilities() != null)) {
								capabilities.setWifiExtendCapabilities(originalDevice.getCapabilities().getWifiExtendCapabilities());
							}

							LogUtils.println("device capabilities in JSON from object: \n" + GsonUtils.getGson().toJson(capabilities));
							// Replaces the whole capabilities object on the stored device, not
							// single fields.
							originalDevice.setCapabilities(capabilities);
							if (callbackInfo.getCallback() != null) {
								CapabilitiesListener callback = (CapabilitiesListener)callbackInfo.getCallback();
								// Runs on the worker thread, not the thread that delivered the
								// response.
								callback.onCapabilitiesRetrievalSucceeded();
							}
						}).start();
						break;

					}
				}

				// This success callback fires only when no device matched or the body was null.
				if (callbackInfo.getCallback() != null) {
					CapabilitiesListener callback = (CapabilitiesListener)callbackInfo.getCallback();
					callback.onCapabilitiesRetrievalSucceeded();
				}
			} else {
				if (callbackInfo.getCallback() != null) {
					CapabilitiesListener callback = (CapabilitiesListener)callbackInfo.getCallback();
					// The capabilities failure callback carries no code or error details.
					callback.onCapabilitiesRetrievalFailed();
				}
			}
			break;
			
		// The braces give devId and errorResponse their own scope, because devId is declared again
		// in the switch scope by the firmware upgrade case.
		case DEVICES_GET_SETTINGS:
			{
				String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
				ErrorResponse errorResponse;
				// Success needs both a 200 reply and a stored device id; a 200 without the id
				// falls to the missing-id error.
				if (responseCode == 200 && devId != null) {
					TendDevice originalDevice = (TendDevice) DevicesManager.getInstance().getDeviceById(devId);
					if ((originalDevice != null) && (response.getJsonResponse() != null)){
						LogUtils.println("device settings from REST API: \n" + response.getResponse());
						// The parsed settings replace the stored device's settings entirely, and
						// the same object goes to the listener.
						DeviceSettings settings = GsonUtils.getGson().fromJson(response.getJsonResponse(), DeviceSettings.class);
						LogUtils.println("device settings in JSON from object: \n" + GsonUtils.getGson().toJson(settings));
						originalDevice.setSettings(settings);

						if (callbackInfo.getCallback() != null) {
							SettingsRetrievalListener callback = (SettingsRetrievalListener)callbackInfo.getCallback();
							callback.onSettingsRetrievalSucceeded(devId, settings);
						}
						// Returning here ends handling as a break would, since nothing follows the
						// switch.
						return;
					}

					// With no listener there is no one to report to, so building the error is
					// skipped.
					if (callbackInfo.getCallback() == null) {
						return;
					}
					// A stored device found with a null body gives the no-JSON error; a missing
					// device gives the no-matching-id error.
					if (originalDevice == null) {
						errorResponse = noDeviceMatchingDeviceIdErrorResponse(devId, response);
					} else {
						errorResponse = jsonResponseNullErrorResponse(response);
					}
				} else if (responseCode == 200) {
					errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
				} else {
					errorResponse = ErrorResponse.standardError(response);
					if (errorResponse == null) {
						errorResponse = ErrorResponse.unknownError("devices", response);
					}
				}

				if (callbackInfo.getCallback() != null) {
					SettingsRetrievalListener callback = (SettingsRetrievalListener)callbackInfo.getCallback();
					callback.onSettingsRetrievalFailed(responseCode, errorResponse);
				}
			}
			break;
		case DEVICES_FIRMWARE_UPGRADE:
			// Declared in the switch scope, so the wake-up and firmware-info cases reassign this
			// variable rather than declaring their own.
			String devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
			if (responseCode == 200) {
				LogUtils.println("=========== firmware upgrade succeeded!");
				// On an accepted upgrade the stored device's status is flagged as upgrading, when
				// the device and its status exist.
				Device device = DevicesManager.getInstance().getOriginalDeviceById(devId);
				if (device != null && device.getStatus() != null) {
					device.getStatus().setFirmwareUpdateInProgress(true);
				}
				if (callbackInfo.getCallback() != null) {
				
					if (devId != null) {
						FirmwareUpgradeListener callback = (FirmwareUpgradeListener)callbackInfo.getCallback();
						callback.onFirmwareUpgradeSucceeded(devId);
					} else {
						FirmwareUpgradeListener callback = (FirmwareUpgradeListener)callbackInfo.getCallback();
						ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
						// devId is null here, and the failure reuses the 200 code with the
						// missing-id error.
						callback.onFirmwareUpgradeFailed(devId, responseCode, errorResponse);
					}
				}
			} else {
				ErrorResponse errorResponse = ErrorResponse.standardError(response);
				
				if (errorResponse == null) {
					errorResponse = ErrorResponse.unknownError("devices", response);
				}
				
				if (callbackInfo.getCallback() != null) {
					FirmwareUpgradeListener callback = (FirmwareUpgradeListener)callbackInfo.getCallback();
					callback.onFirmwareUpgradeFailed(devId, responseCode, errorResponse);
				}
				
				LogUtils.println("=========== firmware upgrade Failed! responseCode = " + responseCode);
			}
			break;
			
		case DEVICES_WAKE_UP:
			// Reuses devId from the firmware upgrade case; it is assigned before any use in this
			// case.
			devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
			
			if (responseCode == 200) {
				if (callbackInfo.getCallback() != null) {
					if (devId != null) {
						DeviceWakeUpListener callback = (DeviceWakeUpListener)callbackInfo.getCallback();
						callback.onWakeUpCallCompleted(devId);
					} else {
						DeviceWakeUpListener callback = (DeviceWakeUpListener)callbackInfo.getCallback();
						ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
						// Unlike other cases, a missing id is reported with the
						// CALLBACK_MISSING_DEVICE_ID code instead of the HTTP 200 code.
						callback.onWakeUpCallFailed(devId, ErrorResponse.ErrorCode.CALLBACK_MISSING_DEVICE_ID.getErrorCode(), errorResponse);
					}
				}
			} else {
				ErrorResponse errorResponse = ErrorResponse.standardError(response);
				
				if (errorResponse == null) {
					errorResponse = ErrorResponse.unknownError("devices", response);
				}
				
				if (callbackInfo.getCallback() != null) {
					DeviceWakeUpListener callback = (DeviceWakeUpListener)callbackInfo.getCallback();
					callback.onWakeUpCallFailed(devId, responseCode, errorResponse);
				}
			}
			break;

        // Parses all grants from items, sorts them and replaces AccessControlManager's grant list;
        // the listener is told of success even when no items came back.
        case DEVICES_GET_ACCESS_GRANTS_FOR_ALL_DEVICES:
            if (responseCode == 200) {
                JsonObject jsonResponse = response.getJsonResponse();
                Type listType = new TypeToken<ArrayList<AccessGrant>>(){}.getType();

				List<AccessGrant> accessGrantList = null;
				if (jsonResponse != null && jsonResponse.get(KEY_ITEMS) != null) {
					accessGrantList = (List<AccessGrant>) GsonUtils.getGson().fromJson(jsonResponse.get(KEY_ITEMS), listType);
				}
				try {
					// Sorts by username with String.compareTo, so order is case-sensitive: Zed
					// sorts before amy because uppercase letters compare lower.
					Collections.sort(accessGrantList, new Comparator<AccessGrant>() {
						@Override
						public int compare(AccessGrant o1, AccessGrant o2) {
							// Any exception thrown while sorting is swallowed, and the grants are
							// stored in whatever order they then have.
							return o1.getUsername().compareTo(o2.getUsername());
						}
					});
				}catch(Exception e){}


				if (accessGrantList != null) {
				    AccessControlManager.getInstance().setAccessGrantList(accessGrantList);
                }

                if (callbackInfo.getCallback() != null) {
                    AccessGrantsForAllDevicesListener callback = (AccessGrantsForAllDevicesListener) callbackInfo.getCallback();
                    callback.onAccessGrantsForAllDevicesRetrievalSucceeded();
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    AccessGrantsForAllDevicesListener callback = (AccessGrantsForAllDevicesListener) callbackInfo.getCallback();
                    callback.onAccessGrantsForAllDevicesRetrievalFailed(responseCode, errorResponse);
                }
            }
            break;

        // Replaces AccessControlManager's access level list when items is present; success is
        // reported either way.
        case DEVICES_GET_MY_ACCESS_LEVELS:
            if (responseCode == 200) {
                JsonObject jsonResponse = response.getJsonResponse();
                Type listType = new TypeToken<ArrayList<AccessLevel>>(){}.getType();

                List<AccessLevel> accessLevels = null;
                if (jsonResponse != null && jsonResponse.get(KEY_ITEMS) != null) {
                    accessLevels = (List<AccessLevel>) GsonUtils.getGson().fromJson(jsonResponse.get(KEY_ITEMS), listType);
                }
                if (accessLevels != null) {
                    AccessControlManager.getInstance().setAccessLevelList(accessLevels);
                }

                if (callbackInfo.getCallback() != null) {
                    MyAccessLevelsListener callback = (MyAccessLevelsListener) callbackInfo.getCallback();
                    callback.onMyAccessLevelsRetrievalSucceeded();
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    MyAccessLevelsListener callback = (MyAccessLevelsListener) callbackInfo.getCallback();
                    callback.onMyAccessLevelsRetrievalFailed(responseCode, errorResponse);
                }
            }
            break;

        // Groups all user access entries by their device id, then sets each of the caller's own
        // devices to its group. For example, entries for devices A (2) and B (1) with own devices
        // A and C leave A with 2 entries and C with null; B is not touched here.
        case DEVICES_GET_USER_ACCESS_FOR_ALL_DEVICES:
            if (responseCode == 200) {
                JsonObject jsonResponse = response.getJsonResponse();
                Type listType = new TypeToken<ArrayList<UserAccess>>(){}.getType();

                List<UserAccess> userAccessList = null;
                if (jsonResponse != null && jsonResponse.get(KEY_ITEMS) != null) {
                    userAccessList = (List<UserAccess>) GsonUtils.getGson().fromJson(jsonResponse.get(KEY_ITEMS), listType);
                }

                // save user access for each device
                Map<String, List<UserAccess>> userAccessMap = new HashMap<>();
                if (userAccessList != null) {
                    for (UserAccess userAccess : userAccessList) {
                    	// Null entries are skipped so grouping never dereferences null.
                    	if (userAccess == null) continue;
                        String deviceId = userAccess.getDeviceId();
                        List<UserAccess> userAccesses = userAccessMap.get(deviceId);
                        if (userAccesses == null) {
                            userAccesses = new ArrayList<>();
                            userAccessMap.put(deviceId, userAccesses);
                        }
                        userAccesses.add(userAccess);
                    }
					// set the attribute in each device
                    List<String> devIds = DevicesManager.getInstance().getDeviceIdList(DevicesManager.DeviceOwner.MINE, false);
                    // Every own device is assigned, so a device with no entries in this response
                    // ends with a null list rather than its old one.
                    for (String myDeviceId : devIds) {
                        TendDevice originalDevice = (TendDevice) DevicesManager.getInstance().getOriginalDeviceById(myDeviceId);

                        if (originalDevice != null) {
                            originalDevice.setUserAccessList(userAccessMap.get(myDeviceId));
                        }
                    }
                }

                if (callbackInfo.getCallback() != null) {
                    UserAccessForAllDevicesListener callback = (UserAccessForAllDevicesListener) callbackInfo.getCallback();
                    callback.onUserAccessForAllDevicesRetrievalSucceeded();
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    UserAccessForAllDevicesListener callback = (UserAccessForAllDevicesListener) callbackInfo.getCallback();
                    callback.onUserAccessForAllDevicesRetrievalFailed(responseCode, errorResponse);
                }
            }
            break;

        // Success only notifies the listener; the invitation is not stored locally.
        case SHARE_INVITE:
            if (responseCode == 200) {
                if (callbackInfo.getCallback() != null) {
                    SharingInvitationListener callback = (SharingInvitationListener)callbackInfo.getCallback();
                    callback.onSharingInvitationSendSucceeded();
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);
                ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    SharingInvitationListener callback = (SharingInvitationListener)callbackInfo.getCallback();
                    callback.onSharingInvitationSendFailed(responseCode, errorResponse);
                }
            }
            break;
	// The invitation comes from the response body and is added to the device named by its own
	// deviceId, since sendUserInvitation stores no device id property. Parse or store exceptions
	// are ignored and success is still reported.
	case DEVICES_SEND_USER_INVITATION:
            if (responseCode == 200) {
                try {
                    UserInvitation invitation = GsonUtils.getGson().fromJson(response.getJsonResponse(), UserInvitation.class);

                    if (invitation != null) {
                        String deviceId = invitation.getDeviceId();
                        TendDevice originalDevice = (TendDevice)DevicesManager.getInstance().getOriginalDeviceById(deviceId);
                        if (originalDevice != null) {
                            originalDevice.addUserInvitation(invitation);
                        }
                    }
                }catch (Exception e){
                }

                if (callbackInfo.getCallback() != null) {
                    UserInvitationListener callback = (UserInvitationListener)callbackInfo.getCallback();
                    callback.onUserInvitationSendSucceeded();
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    UserInvitationListener callback = (UserInvitationListener)callbackInfo.getCallback();
                    callback.onUserInvitationSendFailed(responseCode, errorResponse);
                }
            }
            break;

        // Marks the matching invitation INACTIVE on the stored device instead of removing it; the
        // id comes from the invitationId property that deleteUserInvitation sets.
        case DEVICES_DELETE_USER_INVITATION:
            if (responseCode == 200) {
                String deviceId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                if (deviceId != null) {
                    try {
                        String invitationId = callbackInfo.getProperty("invitationId");
                        Device originalDevice = DevicesManager.getInstance().getDeviceById(deviceId);
                        List<UserInvitation> invitationList = originalDevice.getUserInvitationList();
                        // Stops at the first invitation whose id matches; a missing device, list
                        // or id throws, is printed, and success is still reported.
                        for (UserInvitation invitation : invitationList) {
                            if (invitation != null) {
                                String id = invitation.getId();
                                if (invitationId.equals(id)) {
                                    invitation.setStatus(UserInvitation.Status.INACTIVE);
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                if (callbackInfo.getCallback() != null) {
                    UserInvitationDeleteListener callback = (UserInvitationDeleteListener)callbackInfo.getCallback();
                    callback.onUserInvitationDeleteSucceeded();
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    UserInvitationDeleteListener callback = (UserInvitationDeleteListener)callbackInfo.getCallback();
                    callback.onUserInvitationDeleteFailed(responseCode, errorResponse);
                }
            }
            break;

        // Appends each returned invitation to the stored device it names through
        // addUserInvitation; null entries and invitations for devices not stored are skipped.
        case DEVICES_GET_USER_INVITATION_FOR_ALL_DEVICES:
            if (responseCode == 200) {
                JsonObject jsonResponse = response.getJsonResponse();
                Type listType = new TypeToken<ArrayList<UserInvitation>>(){}.getType();

                List<UserInvitation> userInvitationList = null;
                if (jsonResponse != null && jsonResponse.get(KEY_ITEMS) != null) {
                    userInvitationList = (List<UserInvitation>) GsonUtils.getGson().fromJson(jsonResponse.get(KEY_ITEMS), listType);
                }

                if (userInvitationList != null) {
                    for (UserInvitation userInvitation : userInvitationList) {

                    	if (userInvitation == null) continue;
                    	String deviceId = userInvitation.getDeviceId();
                        TendDevice originalDevice = (TendDevice)DevicesManager.getInstance().getOriginalDeviceById(deviceId);
                        if (originalDevice == null) {
                        	continue;
                        }
                        LogUtils.println(userInvitation.getExpirationDttm() != null ? "SFFF - devicesAAInvitation expirationDate = " + userInvitation.getExpirationDttm().toString() : "SFFF - devicesAAInvitation expirationDate = null");
                        LogUtils.println("SFFF - devicesAAInvitation getDeviceId = " + userInvitation.getDeviceId());
                        LogUtils.println("SFFF - devicesAAInvitation getEmailAddress = " + userInvitation.getEmailAddress());
                        LogUtils.println("SFFF - devicesAAInvitation getStatus = " + userInvitation.getStatus().getValue());
                        
                        originalDevice.addUserInvitation(userInvitation);
                    }
                }

                if (callbackInfo.getCallback() != null) {
                    InvitationListForAllDevicesListener callback = (InvitationListForAllDevicesListener) callbackInfo.getCallback();
                    callback.onInvitationListForAllDevicesRetrievalSucceeded();
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    InvitationListForAllDevicesListener callback = (InvitationListForAllDevicesListener) callbackInfo.getCallback();
                    callback.onInvitationListForAllDevicesRetrievalFailed(responseCode, errorResponse);
                }
            }
            break;

        case DEVICES_GRANT_DIRECT_ACCESS:
            if (responseCode == 200) {
				// The newly created (or updated) access grant is returned.
				// The grant is added or updated into the global access grant list.
				JsonObject jsonResponse = response.getJsonResponse();
                // The parsed grant goes straight to updateAccessGrant, and success is reported
                // without checking the result.
                AccessGrant popuatedAccessGrant = GsonUtils.getGson().fromJson(jsonResponse, AccessGrant.class);
                AccessControlManager.getInstance().updateAccessGrant(popuatedAccessGrant);

                if (callbackInfo.getCallback() != null) {
                    DirectAccessGrantListener callback = (DirectAccessGrantListener) callbackInfo.getCallback();
                    callback.onDirectAccessGrantSucceeded();
                }
            } else {
                ErrorResponse errorResponse = ErrorResponse.standardError(response);

                if (errorResponse == null) {
                    errorResponse = ErrorResponse.unknownError("devices", response);
                }

                if (callbackInfo.getCallback() != null) {
                    DirectAccessGrantListener callback = (DirectAccessGrantListener) callbackInfo.getCallback();
                    callback.onDirectAccessGrantFailed(responseCode, errorResponse);
                }
            }
            break;

        // Parses firmware info into the stored device's hardware and sets the device's firmware
        // status. A parse exception reports failure with code 0 and skips success.
        case DEVICES_RETRIEVE_FIRMWARE_INFO:
        	devId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
			if (responseCode == 200) {
				if (devId != null) {
					TendDevice originalDevice = (TendDevice) DevicesManager.getInstance().getOriginalDeviceById(devId);

					JsonObject jsonResponse = response.getJsonResponse();
					if ((originalDevice != null) && (jsonResponse != null)) {
						LogUtils.println("firmware info from REST API: \n" + response.getResponse());
						try {
							FirmwareInfo firmwareInfo = GsonUtils.getGson().fromJson(jsonResponse, FirmwareInfo.class);
                            // The id is stamped onto the parsed info and its upgrade section, so
                            // both carry it even when the body does not.
                            firmwareInfo.setDeviceId(devId);

                            FirmwareUpgradeAvailable upgradeInfo = firmwareInfo.getUpgradeAvailable();
                            // Up to date is the default; only a present upgradeAvailable object
                            // switches it. For example, a body with an upgradeAvailable section
                            // gives FIRMWARE_STATUS_OUT_OF_DATE.
                            Device.FirmwareStatusType fwStatus = Device.FirmwareStatusType.FIRMWARE_STATUS_UP_TO_DATE;
                            if (upgradeInfo != null) {
                                fwStatus = Device.FirmwareStatusType.FIRMWARE_STATUS_OUT_OF_DATE;
                                upgradeInfo.setDeviceId(devId);
							}

                            originalDevice.setFirmwareStatus(fwStatus);

                            DeviceHardware deviceHardware = originalDevice.getOrInitHardware();
							FirmwareInfo firmwareInfoTmp = deviceHardware.getFirmwareInfo();
							// The first info is stored as parsed; later ones are merged into the
							// existing FirmwareInfo, keeping that instance in place for any code
							// holding it.
							if (firmwareInfoTmp == null) {
                                deviceHardware.setFirmwareInfo(firmwareInfo);
							} else {
                                deviceHardware.getFirmwareInfo().merge(firmwareInfo);
							}

						} catch (Exception e) {
                            e.printStackTrace();
                            if (callbackInfo.getCallback() != null) {
                                FirmwareInfoListener callback = (FirmwareInfoListener)callbackInfo.getCallback();
                                ErrorResponse errorResponse = ErrorResponse.fromException(e);
                                // A parse failure is reported with code 0, and the success
                                // callback below is skipped.
                                callback.onFirmwareInfoRetrievalFailed(devId, 0, errorResponse);
                            }
                            break;
                        }
					}
				}

				// Also reached when the device is not stored or the body is null; success is
				// reported whenever devId is present.
				if (callbackInfo.getCallback() != null) {
					FirmwareInfoListener callback = (FirmwareInfoListener)callbackInfo.getCallback();
					if (devId != null) {
						callback.onFirmwareInfoRetrievalSucceeded(devId);
					} else {
						ErrorResponse errorResponse = callbackPropertyMissingDeviceIdErrorResponse(response);
                        callback.onFirmwareInfoRetrievalFailed(null, responseCode, errorResponse);
					}
				}
			} else {
				ErrorResponse errorResponse = ErrorResponse.standardError(response);
				if (errorResponse == null) {
					errorResponse = ErrorResponse.unknownError("devices", response);
				}
				if (callbackInfo.getCallback() != null) {
					FirmwareInfoListener callback = (FirmwareInfoListener)callbackInfo.getCallback();
					callback.onFirmwareInfoRetrievalFailed(devId, responseCode, errorResponse);
				}
			}
			break;

	}

	}

    void activateFreeTrial(String tag,String deviceId, DevicesManager.FreeTrialActivationListener listener) {

    }
    
    /**
     * Registers the callback before calling the API, because the response is matched only by tag.
     * The body is a new ACTIVE UserAccess for the device with the given access type. If the
     * request cannot be made, the callback entry is removed and the listener is not called.
     */
    void addUserAccess(String tag, String deviceId, DeviceAccessType accessType, UserAccessAddListener listener) {
        try {
            RestApi.API apiTag = RestApi.API.DEVICES_ADD_USER_ACCESS;
            String[] args = { deviceId };

            CallbackInfo addUserAccessCallbackInfo = new CallbackInfo(apiTag, listener);
            addUserAccessCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, addUserAccessCallbackInfo);

            UserAccess userAccess = new UserAccess();
            userAccess.setDeviceId(deviceId);
            userAccess.setAccessType(accessType);
            userAccess.setStatus(UserAccess.Status.ACTIVE);

            Gson g = GsonUtils.getGson();
            // Gson's tree form is sent as the request body; the device id also goes into the path
            // arguments.
            JsonObject userAccessJsonObject = g.toJsonTree(userAccess).getAsJsonObject();

            HttpRequestManager.callApi(tag, apiTag, args, userAccessJsonObject, this);

        } catch (HttpRequestManager.RenrizaHttpRequestException e) {

            // Removing the entry keeps a failed request from leaving an orphan callback under this
            // tag.
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * Sends a new privacy entry with status text Active for the device; registration precedes the
     * call so the response can find the listener.
     */
    void addPrivacy(String tag, String deviceId, DevicePrivacyLevel privacyLevel, DeviceAccessType accessType, PrivacyAddListener listener) {

        try {

            RestApi.API apiTag = RestApi.API.DEVICES_ADD_PRIVACY;
            String[] args = { deviceId };

            CallbackInfo addPrivacyCallbackInfo = new CallbackInfo(apiTag, listener);
            addPrivacyCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, addPrivacyCallbackInfo);

            DevicePrivacy devicePrivacy = new DevicePrivacy();
            devicePrivacy.setDeviceId(deviceId);
            devicePrivacy.setPrivacyLevel(privacyLevel);
            devicePrivacy.setAccessType(accessType);
            devicePrivacy.setStatus("Active");

            Gson g = GsonUtils.getGson();
            JsonObject devicePrivacyJsonObject = g.toJsonTree(devicePrivacy).getAsJsonObject();

            HttpRequestManager.callApi(tag, apiTag, args, devicePrivacyJsonObject, this);

        } catch (HttpRequestManager.RenrizaHttpRequestException e) {

            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * A null privacy fails at once with code 0 and a description error, with no request and no
     * registration. Otherwise the path carries the device id and the privacy id.
     */
    void updatePrivacy(String tag, String deviceId, DevicePrivacy devicePrivacy, PrivacyUpdateListener listener) {

        try {
            if (devicePrivacy == null) {
                if (listener != null) {
                    ErrorResponse errorResponse = new ErrorResponse();
                    List<Error> errors = new ArrayList<>();
                    Error error = new Error();
                    error.setField("description");
                    error.setDescription("devicePrivacy is null");
                    errors.add(error);
                    errorResponse.setErrors(errors);
                    listener.onPrivacyUpdateFailed(0, errorResponse);
                }
                return;
            }

            // The privacy's own id becomes the second path argument, so the object must already
            // carry one from a previous retrieval.
            String[] args = { deviceId, devicePrivacy.getId() };
            RestApi.API apiTag = RestApi.API.DEVICES_UPDATE_PRIVACY;

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);

            Gson g = GsonUtils.getGson();
            JsonObject devicePrivacyJsonObject = g.toJsonTree(devicePrivacy).getAsJsonObject();

            HttpRequestManager.callApi(tag, apiTag, args, devicePrivacyJsonObject, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * Same checks and flow as updatePrivacy, for a UserAccess whose own id is the second path
     * argument.
     */
    void updateUserAccess(String tag, String deviceId, UserAccess userAccess, UserAccessUpdateListener listener) {

        try {
            if (userAccess == null) {
                if (listener != null) {
                    ErrorResponse errorResponse = new ErrorResponse();
                    List<Error> errors = new ArrayList<>();
                    Error error = new Error();
                    error.setField("description");
                    error.setDescription("userAccess is null");
                    errors.add(error);
                    errorResponse.setErrors(errors);
                    listener.onUserAccessUpdateFailed(0, errorResponse);
                }
                return;
            }

            String[] args = { deviceId, userAccess.getId() };
            RestApi.API apiTag = RestApi.API.DEVICES_UPDATE_USER_ACCESS;

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);

            Gson g = GsonUtils.getGson();
            JsonObject userAccessJsonObject = g.toJsonTree(userAccess).getAsJsonObject();

            HttpRequestManager.callApi(tag, apiTag, args, userAccessJsonObject, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * Sends no body; the device id and privacy id in the path identify what to delete.
     */
    void deletePrivacy(String tag, String deviceId, String privacyId, PrivacyDeleteListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_DELETE_PRIVACY;
            String[] args = { deviceId, privacyId };

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);
            HttpRequestManager.callApi(tag, apiTag, args, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * Sends no body; the path carries the device id and access id.
     */
    void deleteUserAccess(String tag, String deviceId, String accessId, UserAccessDeleteListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_DELETE_USER_ACCESS;
            String[] args = { deviceId, accessId };

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);
            HttpRequestManager.callApi(tag, apiTag, args, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * The invitation id is stored as a property so the response handler can find the matching
     * invitation and mark it INACTIVE.
     */
    void deleteUserInvitation(String tag, String deviceId, String invitationId, UserInvitationDeleteListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_DELETE_USER_INVITATION;
            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            callbackInfo.setProperty("invitationId", invitationId);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);
            String[] args = { deviceId, invitationId };
            HttpRequestManager.callApi(tag, apiTag, args, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * The device id property lets the response handler look up the device and remove it from
     * DevicesManager.
     */
    void deleteDevice(String tag, String deviceId, DeviceDeleteListener listener) {
        
        try {
            RestApi.API apiTag = RestApi.API.DEVICES_DELETE_DEVICE;
            String[] args = { deviceId };

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);
            HttpRequestManager.callApi(tag, apiTag, args, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * A grant without an id is created with the device id as the only path argument; one with an
     * id is sent to the update API with both device and grant ids. A version of 1 is added to the
     * body. On a request exception the listener gets code 0 and the entry is removed.
     */
    void grantDirectAccess(String tag, AccessGrant accessGrant, DirectAccessGrantListener listener) {

        try {
            RestApi.API apiTag;
            String[] args;

            // an existing grant (with id) is updated, otherwise a new one is created
            if (accessGrant.getId() == null) {
                apiTag = RestApi.API.DEVICES_GRANT_DIRECT_ACCESS;
                String[] tempIds = {accessGrant.getDeviceId()};
                args = tempIds;
            } else {
                apiTag = RestApi.API.DEVICES_UPDATE_DIRECT_ACCESS;
                String[] tempIds = {accessGrant.getDeviceId(), accessGrant.getId()};
                args = tempIds;
            }

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);

            Gson g = GsonUtils.getGson();
            JsonObject updatedDevicePostData = g.toJsonTree(accessGrant).getAsJsonObject();
            if (updatedDevicePostData == null) {
                updatedDevicePostData = new JsonObject();
            }
            updatedDevicePostData.addProperty("version", "1");
            HttpRequestManager.callApi(tag, apiTag, args, updatedDevicePostData, this);

        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            if (listener != null) {
                listener.onDirectAccessGrantFailed(0, ErrorResponse.fromException(e));
            }
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * Always uses the update API tag, with only the grant's device id as path argument and the
     * grant serialised as the body.
     */
    void updateDirectAccess(String tag, AccessGrant accessGrant, DirectAccessGrantListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_UPDATE_DIRECT_ACCESS;

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);

            Gson g = GsonUtils.getGson();
            JsonObject accessGrantPostData = g.toJsonTree(accessGrant).getAsJsonObject();
            HttpRequestManager.callApi(tag, apiTag, new String[] {accessGrant.getDeviceId()}, accessGrantPostData, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            if (listener != null) {
                listener.onDirectAccessGrantFailed(0, ErrorResponse.fromException(e));
            }
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * Sends a body with version 1 and no path arguments; on a request exception the listener gets
     * code 0 with the exception's error.
     */
    void retrieveAccessGrantsForAllDevices(String tag, AccessGrantsForAllDevicesListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_GET_ACCESS_GRANTS_FOR_ALL_DEVICES;

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);

            JsonObject requestJson = new JsonObject();
            requestJson.addProperty("version", "1");
            HttpRequestManager.callApi(tag, apiTag, null, requestJson, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
            if (listener != null) {
                listener.onAccessGrantsForAllDevicesRetrievalFailed(0, ErrorResponse.fromException(e));
            }
        }
    }

    /**
     * No path arguments or body; on a request exception the listener gets code 0.
     */
    void retrieveMyAccessLevels(String tag, MyAccessLevelsListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_GET_MY_ACCESS_LEVELS;

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);
            HttpRequestManager.callApi(tag, apiTag, null, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            if (listener != null) {
                listener.onMyAccessLevelsRetrievalFailed(0, ErrorResponse.fromException(e));
            }
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * No path arguments or body; the response handler spreads the result over the caller's own
     * devices.
     */
    void retrieveUserAccessListForAllDevices(String tag, UserAccessForAllDevicesListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_GET_USER_ACCESS_FOR_ALL_DEVICES;

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);
            HttpRequestManager.callApi(tag, apiTag, null, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
            if (listener != null) {
                listener.onUserAccessForAllDevicesRetrievalFailed(0, ErrorResponse.fromException(e));
            }
        }
    }

    /**
     * Sends a body with version 1; on a request exception the entry is removed without calling the
     * listener.
     */
    void retrieveUserInvitationListForAllDevices(String tag, InvitationListForAllDevicesListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_GET_USER_INVITATION_FOR_ALL_DEVICES;

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);

            JsonObject requestJson = new JsonObject();
            requestJson.addProperty("version", "1");
            HttpRequestManager.callApi(tag, apiTag, null, requestJson, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * device must be non-null, since its id is read first. On a request exception the listener
     * gets the id with code 0.
     */
    void upgradeFirmware(String tag, Device device, FirmwareUpgradeListener listener) {
        
        try {
            String deviceId = device.getDeviceId();
            RestApi.API apiTag = RestApi.API.DEVICES_FIRMWARE_UPGRADE;
            String [] args = {deviceId};
            CallbackInfo upgradeFirmwareCallbackInfo = new CallbackInfo(apiTag, listener);
            upgradeFirmwareCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, upgradeFirmwareCallbackInfo);
            HttpRequestManager.callApi(tag, apiTag, args, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFirmwareUpgradeFailed(device.getDeviceId(), 0, ErrorResponse.fromException(e));
            }
        }
    }

	/**
	 * The device id property tells the response handler which stored device receives the firmware
	 * info.
	 */
	void retrieveFirmwareInfo(String tag, String deviceId, FirmwareInfoListener listener) {

		try {
			RestApi.API apiTag = RestApi.API.DEVICES_RETRIEVE_FIRMWARE_INFO;
			String[] args = {deviceId};
			CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
			callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
			CallbackManager.getInstance().putCallback(tag, callbackInfo);
			HttpRequestManager.callApi(tag, apiTag, args, null, this);
		} catch (HttpRequestManager.RenrizaHttpRequestException e) {
			CallbackManager.getInstance().removeCallback(tag);
			e.printStackTrace();
		}
	}

	/**
	 * On a request exception the entry is removed and the listener gets code 0 with the
	 * exception's error.
	 */
	void retrieveServiceInfo(String tag, String devId, ServiceInfoListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_SERVICE_INFO;
            String[] args = { devId };
            LogUtils.println("><><><><>< calling retrieveServiceInfo");
            CallbackInfo serviceCapabilitiesCallbackInfo = new CallbackInfo(apiTag, listener);
            serviceCapabilitiesCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, devId);
            CallbackManager.getInstance().putCallback(tag, serviceCapabilitiesCallbackInfo);
            HttpRequestManager.callApi(tag, apiTag, args, null, this);

        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
            if (listener != null) {
                listener.onServiceInfoFailed(devId, 0, ErrorResponse.fromException(e));
            }
        }

    }

    /**
     * The device id property lets the handler attach the parsed motion service capabilities to the
     * stored device.
     */
    void retrieveServiceCapabilities(String tag, String devId, ServiceCapabilitiesListener listener) {
        
        try {
            RestApi.API apiTag = RestApi.API.DEVICES_SERVICE_CAPABILITIES;
            String[] args = { devId };

            CallbackInfo serviceCapabilitiesCallbackInfo = new CallbackInfo(apiTag, listener);
            serviceCapabilitiesCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, devId);
            CallbackManager.getInstance().putCallback(tag, serviceCapabilitiesCallbackInfo);
            HttpRequestManager.callApi(tag, apiTag, args, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * The response handler parses capabilities on a worker thread and replaces the stored device's
	 * capabilities.
	 */
	void retrieveCapabilities(String tag, String devId, CapabilitiesListener listener) {
        
        try {
            RestApi.API apiTag = RestApi.API.DEVICES_CAPABILITIES;
            String[] args = { devId };
			

            CallbackInfo capabilitiesCallbackInfo = new CallbackInfo(apiTag, listener);
            capabilitiesCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, devId);
            CallbackManager.getInstance().putCallback(tag, capabilitiesCallbackInfo);
            HttpRequestManager.callApi(tag, apiTag, args, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Catches every exception, not only request failures, and prints it without calling the
	 * listener.
	 */
	void retrieveSettings(String tag, String devId, DevicesManager.SettingsRetrievalListener listener) {
        
        try {  
            RestApi.API apiTag = RestApi.API.DEVICES_GET_SETTINGS;
            String[] args = { devId };
			
            CallbackInfo capabilitiesCallbackInfo = new CallbackInfo(RestApi.API.DEVICES_GET_SETTINGS, listener);
            capabilitiesCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, devId);
            CallbackManager.getInstance().putCallback(tag, capabilitiesCallbackInfo);
            HttpRequestManager.callApi(tag, apiTag, args, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	  
    /**
     * Checks the device before registering anything, so an invalid device fails locally with code
     * 400 and no request. options become query parameters through RestApiUtil, and the reply is
     * requested as binary so the handler can decode a Bitmap.
     */
    void retrieveCameraRecentImage(String tag, Device device, HashMap<String, Object> options, CameraRecentImageListener listener) {

        // check if device is null or has null device id and return error response or call API
        if (device == null || device.getDeviceId() == null) {
            if (listener != null) {
                Error e = new Error();
                e.setCode("retrieveCameraRecentImageFailed");
                e.setField("device");
                e.setDescription("Invalid or missing device.");
                List<Error> errors = new ArrayList<>();
                errors.add(e);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrors(errors);
                listener.onCameraRecentImageRetrievalFailed(null, 400, errorResponse);
            }
            return;
        }
        
        String deviceId = device.getDeviceId();
        
        try {
            RestApi.API apiTag = RestApi.API.DEVICES_RETRIEVE_CAM_RECENT_IMAGE;

            CallbackInfo retrieveCameraRecentImageCallback = new CallbackInfo(apiTag, listener);
            retrieveCameraRecentImageCallback.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, retrieveCameraRecentImageCallback);
            JsonObject queryParams = null;
            if (options != null) {
                queryParams = RestApiUtil.cameraRecentImageQueryParameters(options);
            }
            String [] args = { deviceId };
            HttpRequestManager.callApiBinaryResponse(tag, apiTag, args, queryParams, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * No device id property is stored, since the frame callback reports only the bytes.
     */
    void retrieveCameraFrame(String tag, String deviceId, CameraFrameRetrievalListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_CAM_FRAME;
            CallbackInfo camFrameCallbackInfo = new CallbackInfo(apiTag, listener);
            CallbackManager.getInstance().putCallback(tag, camFrameCallbackInfo);
            String[] tempIds = { deviceId };
            HttpRequestManager.callApiBinaryResponse(tag, apiTag, tempIds, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * The filter map becomes query parameters when given; the base URL and service arguments are
     * passed through to HttpRequestManager unchanged. updateDevicesData is stored as text for the
     * response handler, which decides whether results are merged into DevicesManager.
     */
    void retrieveDeviceList(String tag, String baseUrlMobileApiService, String apiMobileAppService, boolean updateDevicesData, Map<String, Object> deviceFilter, DeviceListListener listener) {
        try {
            RestApi.API apiTag = RestApi.API.DEVICES_LIST;

            CallbackInfo deviceListCallbackInfo = new CallbackInfo(apiTag, listener);
            deviceListCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_UPDATE_DEVICES_DATA, updateDevicesData ? CALLBACK_PROPERTY_VALUE_TRUE : CALLBACK_PROPERTY_VALUE_FALSE);
            CallbackManager.getInstance().putCallback(tag, deviceListCallbackInfo);

            JsonObject queryParams = null;

            if (deviceFilter != null) {
                queryParams = RestApiUtil.devicesApiGetDeviceListQueryParameters(deviceFilter);
            }

            HttpRequestManager.callApi(tag, baseUrlMobileApiService, apiMobileAppService, apiTag, null, queryParams, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
            if (listener != null) {
                listener.onDeviceListRetrievalFailed(0, ErrorResponse.fromException(e));
            }
        }
    }

    /**
     * A null filter is replaced by a new DeviceFilter, so its defaults supply the three flags sent
     * in the request body.
     */
    void retrieveDeviceList(String tag, String baseUrlMobileApiService, String apiMobileAppService, boolean updateDevicesData, DeviceFilter deviceFilter, DeviceListListener listener) {
        try {
            RestApi.API apiTag = RestApi.API.DEVICES_LIST;

            CallbackInfo deviceListCallbackInfo = new CallbackInfo(apiTag, listener);
            deviceListCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_UPDATE_DEVICES_DATA, updateDevicesData ? CALLBACK_PROPERTY_VALUE_TRUE : CALLBACK_PROPERTY_VALUE_FALSE);
            CallbackManager.getInstance().putCallback(tag, deviceListCallbackInfo);

            JsonObject requestJson = new JsonObject();
            if (deviceFilter == null) {
                deviceFilter = new DeviceFilter();
            }
            requestJson.add("onlineOnly", new JsonPrimitive(Boolean.valueOf(deviceFilter.isOnlineOnly())));
            requestJson.add("mineOnly", new JsonPrimitive(Boolean.valueOf(deviceFilter.isMineOnly())));
            requestJson.add("friendsOnly", new JsonPrimitive(Boolean.valueOf(deviceFilter.isFriendsOnly())));

            HttpRequestManager.callApi(tag, baseUrlMobileApiService, apiMobileAppService, apiTag, null, requestJson, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
            if (listener != null) {
                listener.onDeviceListRetrievalFailed(0, ErrorResponse.fromException(e));
            }
        }
    }

    /**
     * Uses no base URL or service override and always merges results into DevicesManager.
     */
    void retrieveDeviceList(String tag, DeviceFilter deviceFilter, DeviceListListener listener) {
        retrieveDeviceList(tag, null, null, true, deviceFilter, listener);
    }

    void retrieveDeviceList(String tag, Map<String, Object> deviceFilter, DeviceListListener listener) {
        retrieveDeviceList(tag, null, null, true, deviceFilter, listener);
    }

    /**
     * Requests the list with lightweight set to true and tags the callback so the handler returns
     * the raw JSON instead of parsing devices.
     */
    void retrieveDeviceListLightweight(String tag, OnDevicesLightweightInfoRetrievalFinishedListener listener) {
        try {
            
            JsonObject requestJson = new JsonObject();
            requestJson.add("lightweight", new JsonPrimitive(Boolean.TRUE));

            RestApi.API apiTag = RestApi.API.DEVICES_LIST;
            CallbackInfo deviceListCallbackInfo = new CallbackInfo(apiTag, listener);
            deviceListCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_API_SUB_TYPE, DEVICES_INFO_LIGHTWEIGHT);
            CallbackManager.getInstance().putCallback(tag, deviceListCallbackInfo);
            HttpRequestManager.callApi(tag, apiTag, null, requestJson, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }
    
    /**
     * Registers no CallbackInfo; the response goes straight to the given listener and bypasses
     * this class's switch.
     */
    void retrieveDeviceById(String tag, String deviceId, HttpResponseListener responseListener) {
        try {
            LogUtils.println("><><><><>< calling retrieveDeviceById 1");
            RestApi.API apiTag = RestApi.API.DEVICES_GET_INFO;
            String[] args = { deviceId };

            HttpRequestManager.callApi(tag, apiTag, args, null, responseListener);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores no device id property because the DEVICES_GET_INFO case takes the id from the parsed
     * body.
     */
    void retrieveDeviceById(String tag, String deviceId, DeviceUpdateListener listener) {
        
        try {
            LogUtils.println("><><><><>< calling retrieveDeviceById 2");
            RestApi.API apiTag = RestApi.API.DEVICES_GET_INFO;

            String[] args = { deviceId };

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);
            HttpRequestManager.callApi(tag, apiTag, args, null, this);
            
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * The device id property tells the handler which stored device gets the new privacy list.
     */
    void retrievePrivacyList(String tag, String deviceId, PrivacyListListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_GET_PRIVACY_LIST;
            String[] args = { deviceId };

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);

            HttpRequestManager.callApi(tag, apiTag, args, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * The device id property tells the handler which stored device gets the new user access list.
     */
    void retrieveUserAccessList(String tag, String deviceId, UserAccessListListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_GET_USER_ACCESS_LIST;
            String[] args = { deviceId };

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);
            HttpRequestManager.callApi(tag, apiTag, args, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * The device id property tells the handler which stored device gets the new track list.
     */
    void retrieveAudioTrackList(String tag, String deviceId, AudioTrackListListener listener) {
        
        try {
            RestApi.API apiTag = RestApi.API.DEVICES_GET_AUDIO_TRACK_LIST;
            String [] args = { deviceId };
            CallbackInfo audioListCallbackInfo = new CallbackInfo(apiTag, listener);
            audioListCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, audioListCallbackInfo);
            HttpRequestManager.callApi(tag, apiTag, args, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }
    
    /**
     * The track id goes in the body while the device id goes in the path.
     */
    void playAudioTrack(String tag, String deviceId, String trackId, AudioTrackStatusListener listener) {
        try {
            RestApi.API apiTag = RestApi.API.DEVICES_PLAY_AUDIO_TRACK;
            String [] args = { deviceId };
            
            CallbackInfo audioPlayCallbackInfo = new CallbackInfo(apiTag, listener);
            audioPlayCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(tag, audioPlayCallbackInfo);
            JsonObject requestJson = new JsonObject();
            requestJson.addProperty("trackId", trackId);
            HttpRequestManager.callApi(tag, apiTag, args, requestJson, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * emails must be non-null. Addresses failing Android's Patterns.EMAIL_ADDRESS are dropped
     * silently, so a, at, b dot co and bad gives one entry; if all fail, an empty array is still
     * sent. note and camAlias are added only when given.
     */
    void sendSharingInvitation(String tag, List<String> emails, String message, String settingName, DevicesManager.SharingInvitationListener listener) {
    	
        try {
            RestApi.API apiTag = RestApi.API.SHARE_INVITE;
            
            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);

            JsonObject postData = new JsonObject();

            JsonArray jsonArray = new JsonArray();
            for (String email : emails) {
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    jsonArray.add(email);
                }
            }

            postData.add("emails", jsonArray);

            if (message != null) {
                postData.addProperty("note", message);
            }

            if (settingName != null) {
                postData.addProperty("camAlias", settingName);
            }
            HttpRequestManager.callApi(tag, apiTag, null, postData, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * The invitation is sent with version 1 and the device id as path argument; the handler reads
     * the device from the returned invitation, so no property is stored.
     */
    void sendUserInvitation(String tag, String deviceId, UserInvitation userInvitation, UserInvitationListener listener) {

        try {
            RestApi.API apiTag = RestApi.API.DEVICES_SEND_USER_INVITATION;

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);
            Gson g = GsonUtils.getGson();
            JsonObject updatedDevicePostData = g.toJsonTree(userInvitation).getAsJsonObject();
            if (updatedDevicePostData == null) {
                updatedDevicePostData = new JsonObject();
            }
            updatedDevicePostData.addProperty("version", "1");
            HttpRequestManager.callApi(tag, apiTag, new String [] {deviceId}, updatedDevicePostData, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            CallbackManager.getInstance().removeCallback(tag);
            e.printStackTrace();
        }
    }

    /**
     * Sends a settings object holding only the cam view state, through the same DEVICES_UPDATE API
     * as full updates. The view-state sub-type property makes the response reach
     * ViewStateUpdateListener. On a request exception the listener gets code 0.
     */
    void updateViewState(String tag, String deviceId, ViewState viewState, ViewStateUpdateListener listener) {

        try {
            DeviceSettings deviceSettings = new DeviceSettings();
            CamSettings camSettings = new CamSettings();
            deviceSettings.setCamSettings(camSettings);
            camSettings.setViewState(viewState);

            Gson g = GsonUtils.getGson();
            // The same JSON text is kept as a property and parsed back into the request body, so
            // both always match.
            String deviceSettingsJsonString = g.toJson(deviceSettings);

            RestApi.API apiTag = RestApi.API.DEVICES_UPDATE;
            String[] args = { deviceId };

            CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_SETTINGS, deviceSettingsJsonString);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_API_SUB_TYPE, DEVICES_UPDATE_VIEW_STATE);
            CallbackManager.getInstance().putCallback(tag, callbackInfo);

            JsonObject viewStateJsonObject = new JsonParser().parse(deviceSettingsJsonString).getAsJsonObject();
            LogUtils.println("viewStateJsonObject: " + viewStateJsonObject.toString());
            HttpRequestManager.callApi(tag, apiTag, args, viewStateJsonObject, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onViewStateUpdateFailed(0, ErrorResponse.fromException(e));
            }
        }
    }

/**
 * Sends only the settings that differ from the stored device. For example, if only the display
 * name changed, the body holds just that field. If nothing changed, it reports the stored device
 * back without any network call. All failures are reported with code 400, and any exception is
 * printed and reported to the listener.
 */
void updateDevice(String tag, String baseUrl, String version, boolean updateLocalDeviceObject, Device device, DeviceUpdateListener listener){

    // Any exception in the block, including a null settings or cam settings object, is reported as
    // a 400 failure by the catch below.
    try {
        // Created before the branch so its error response can be consulted even when the device is
        // invalid; when it holds none, an invalid-id error is built.
        DeviceSettingsValidation deviceSettingsValidation = new DeviceSettingsValidation();
        if (device != null && device.getDeviceId() != null) {
            String deviceId = device.getDeviceId();

            Device originalDevice = DevicesManager.getInstance().getDeviceById(deviceId);
            // When the device is not stored, the delta is taken against null previous settings.
            DeviceSettings previousDeviceSettings = (originalDevice != null) ? originalDevice.getSettings() : null;
            DeviceSettings latestDeviceSettings = device.getSettings();

            // the view state is left out of the delta
            ViewState tempViewState = latestDeviceSettings.getCamSettings().getViewState();
            // Nulled just for the delta and restored right after, so the caller's object ends as
            // it began. If getDelta throws, the restore is skipped and the caller's device keeps a
            // null view state.
            latestDeviceSettings.getCamSettings().setViewState(null);
            DeviceSettings deviceSettings = (DeviceSettings) DeltaCalculator.getDelta(previousDeviceSettings, latestDeviceSettings);
            latestDeviceSettings.getCamSettings().setViewState(tempViewState);

            if (deviceSettings == null) {
                // nothing changed, report the stored device back
                if (listener != null) {
                    Device currentDevice = DevicesManager.getInstance().getDeviceById(deviceId);
                    if (currentDevice != null) {
                        listener.onDeviceUpdated(currentDevice);
                    } else {
                        // INVALID DEVICE ID (not found in DevicesManager list)
                        ErrorResponse errorResponse = callbackPropertyInvalidDeviceIdErrorResponse(null);
                        listener.onDeviceUpdateFailed(null, 400, errorResponse);
                    }
                }
            } else {

                // check if fields in deviceSettings are valid using setting constraints
                boolean areSettingsValid;
                // A stored device is validated by id; a device not yet stored is validated against
                // the passed object itself.
                if (originalDevice != null) {
                    areSettingsValid = deviceSettingsValidation.areSettingsValid(deviceId, deviceSettings);
                } else {
                    areSettingsValid = deviceSettingsValidation.areSettingsValid(device, deviceSettings);
                }

                if (areSettingsValid) {
                    // Convert deviceSettings into a settings JSON string
                    Gson g = GsonUtils.getGson();
                    // Only the delta is serialised, so the body carries just the changed settings.
                    String deviceSettingsJsonString = g.toJson(deviceSettings);

                    // Make cloud api call to update device
                    RestApi.API apiTag = RestApi.API.DEVICES_UPDATE;
                    String[] args = {deviceId};

                    CallbackInfo callbackInfo = new CallbackInfo(apiTag, listener);
                    callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
                    callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_SETTINGS, deviceSettingsJsonString);
                    // Registered before the call so the DEVICES_UPDATE case finds the listener and
                    // device id.
                    CallbackManager.getInstance().putCallback(tag, callbackInfo);

                    JsonObject updatedDevicePostData = new JsonParser().parse(deviceSettingsJsonString).getAsJsonObject();

                    LogUtils.println("><><><><>< updateDevice HttpRequestManager.callApi");
                    // Uses the given base URL and version, unlike the other requests in this
                    // class, which use HttpRequestManager defaults.
                    HttpRequestManager.callApi(tag, baseUrl, version, apiTag, args, updatedDevicePostData, null, this);

                    if (updateLocalDeviceObject) {
                        // provide the device, update settings, and add the updated
                        // device to the devices manager
                        DevicesManager.getInstance().addDevice(((TendDevice)device).clone());

                    }
                    // update events screen if instructed (if corresponding device settings are adjusted)
                    if (deviceSettings.getDisplayName() != null) {
                        // Raised only when the display name is part of the delta.
                        MyStaticObject.setNeedToReloadEventsFragment(true);
                    }
                } else {
                    if (listener != null) {
                        List<Error> errors = new ArrayList<>();
                        ErrorResponse errorResponse = new ErrorResponse();
                        Error error = new Error();

                        error.setDescription("Cannot update device with invalid setting(s).");
                        errors.add(error);
                        errorResponse.setErrors(errors);

                        // The invalid-settings error carries only a description, with no code or
                        // field.
                        listener.onDeviceUpdateFailed(device, 400, errorResponse);
                    }
                }
            }

        } else {
            // Reached when the device or its id is null; no request or registration happens.
            if (listener != null) {
                ErrorResponse errorResponse = deviceSettingsValidation.getErrorResponse();
                if (errorResponse == null) {
                    errorResponse = ErrorResponse.invalidDeviceId(device != null ? device.getDeviceId() : null);
                }
                listener.onDeviceUpdateFailed(device, 400, errorResponse);
            }
        }
    } catch (final Exception e) {
        e.printStackTrace();
        if (listener != null) {
            listener.onDeviceUpdateFailed(device, 400, ErrorResponse.fromException(e));
        }
    }
}


    /**
     * The callback is registered outside the try so the catch can remove it and read back the
     * listener. The hardware id is stored under the device id key and sent as the only path
     * argument. A correlation id header from StringUtils goes with the request, and base URL and
     * version are left to defaults.
     */
    void wakeUp(String tag, String hardwareId, DeviceWakeUpListener listener) {
        RestApi.API apiTag = RestApi.API.DEVICES_WAKE_UP;

        CallbackInfo wakeUpCallbackInfo = new CallbackInfo(apiTag, listener);
        wakeUpCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, hardwareId);
        CallbackManager.getInstance().putCallback(tag, wakeUpCallbackInfo);

        try {

            String [] args = { hardwareId };
            Map<String, String> customHeaders = new HashMap<>();
            customHeaders.put("X-Correlation-ID", StringUtils.urlRequestHeaderCorrelationId());
            HttpRequestManager.callApi(tag, null, null, apiTag, args, null, customHeaders, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
            // The removed entry supplies the listener, which is told of the failure with the
            // EXCEPTION_OCCURRED code instead of an HTTP status.
            wakeUpCallbackInfo = CallbackManager.getInstance().removeCallback(tag);
            if (wakeUpCallbackInfo != null) {
                RestApiResponseListener apiResponseListener = wakeUpCallbackInfo.getCallback();
                if (apiResponseListener instanceof DeviceWakeUpListener) {
                    DeviceWakeUpListener callback = (DeviceWakeUpListener)apiResponseListener;
                    ErrorResponse errorResponse = ErrorResponse.fromException(e);
                    callback.onWakeUpCallFailed(hardwareId, ErrorResponse.ErrorCode.EXCEPTION_OCCURRED.getErrorCode(), errorResponse);
                }
            }
        }
    }

}
