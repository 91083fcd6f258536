/*
 * Sets up a device over Bluetooth: each command method builds a text command of the form
 * "path?payload" ending in a NUL character, sends it through the BluetoothManager singleton, and
 * passes the success or failure callback on to the caller's listener, parsing JSON replies with
 * the shared Gson instance. Owner signup chains three steps: retrieveInfo reads the device's
 * server domain, AuthenticationManager signs the user up on that server, then ownerLogin sends the
 * same credentials to the device. Updating the GDO id uses the HTTP API instead: an optional
 * current-user check, a device list lookup by MAC address, then a device update. Locally detected
 * errors are reported with code 0, since no device or server produced them.
 */
package com.renriza.mobilesdk;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renriza.im.ServerManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class DeviceBluetoothSetupManager implements DeviceNativeSetupManager {
	/**
	 * Callback pair for updateGdoId; the success callback echoes the caller's own arguments back
	 * rather than anything read from the server.
	 */
	public interface GdoIdUpdateListener {
		void onGdoIdUpdateFailed(int httpResponseCode, ErrorResponse errorResponse);
		void onGdoIdUpdateSucceeded(String gdoId, String deviceAddress, String username, String password, String baseUrl);
	}

	/**
	 * Answers synchronously on the calling thread; a missing BluetoothManager instance counts as
	 * not connected, and a null listener makes the call do nothing.
	 */
	public static void checkIsConnectedToDevice(final ConnectedToDeviceCheckListener listener) {
		if (listener != null) {
			BluetoothManager bluetoothManager = BluetoothManager.getInstance();
			boolean isConnected = bluetoothManager != null ? bluetoothManager.isConnectedToDevice() : false;
			
			listener.onConnectedToDeviceCheckCompleted(isConnected);
		}
	}

	/**
	 * Credentials are checked locally first, so a bad username or password fails at once with code
	 * 0 and no command is sent; otherwise the reply is parsed as a DeviceSetupResponse.
	 */
	public static void ownerLogin(String username, String password, final OwnerLoginListener listener) {
		String validatedUsername = ParseUtils.getValidatedUsername(username);
		if (validatedUsername == null || !ParseUtils.isValidPassword(password)) {
			if (listener != null) {
				Error error = new Error();
				error.setCode("loginFailed");
				error.setField("account");
				error.setDescription("Invalid username or password.");
				
				List<Error> errorList = new ArrayList<>();
				errorList.add(error);
				
				ErrorResponse errorResponse = new ErrorResponse();
				errorResponse.setErrors(errorList);
				listener.onOwnerLoginFailed(0, errorResponse);
			}
			
			return;
		}
		
		Properties userParserProps = new Properties();
		userParserProps.setProperty("username", validatedUsername);
		// The shell user is built from the validated username alone, so its JSON carries no
		// password; the password is added to the parsed JSON tree afterwards and the tree is
		// re-serialized as the payload.
		RenrizaUser shellUser = new RenrizaUser(userParserProps);
		String stringRepresentation = GsonUtils.getGson().toJson(shellUser);
		JsonParser jsonParser = new JsonParser();
		final JsonObject jsonObject = jsonParser.parse(stringRepresentation).getAsJsonObject();
		jsonObject.addProperty("password", password);
		
		String stringRepresentationWithPassword = jsonObject.toString();
		// Every command in this class ends with a NUL character after the payload.
		final String ownerLoginCommand = "setup/owner/do/login?" + stringRepresentationWithPassword + '\0';
		BluetoothManager.BluetoothCommandListener ownerLoginCommandListener = new BluetoothManager.BluetoothCommandListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceeded(Object response) {
				if (listener == null) {
					return;
				}
				
				// A reply that is not a String still counts as success and is delivered as a null
				// response.
				DeviceSetupResponse setupResponse = null;
				if (response instanceof String) {
					setupResponse = GsonUtils.getGson().fromJson((String) response, DeviceSetupResponse.class);
				}
				
				listener.onOwnerLoginSucceeded(setupResponse);
			}
			
			@Override
			public void onFailed(int devErrorCode, ErrorResponse errorResponse) {
				if (listener == null) {
					return;
				}
				
				listener.onOwnerLoginFailed(devErrorCode, errorResponse);
			}
		};
		
		BluetoothManager bluetoothManager = BluetoothManager.getInstance();
		bluetoothManager.sendBluetoothCommand(ownerLoginCommand, ownerLoginCommandListener, 90L);
	}

	/**
	 * Checks run in a fixed order (null user, username, password, email) and the first failure is
	 * reported with code 0; only fully valid input reaches the device and the server.
	 */
	public static void ownerSignup(final RenrizaUser user, final boolean subscribedToEmails, final Locale locale, final OwnerSignupListener listener) {
		if (user == null) {
			if (listener != null) {
				Error error = new Error();
				error.setCode("usernameEmpty");
				error.setField("account");
				error.setDescription("Username is empty.");
				
				List<Error> errorList = new ArrayList<>();
				errorList.add(error);
				
				ErrorResponse errorResponse = new ErrorResponse();
				errorResponse.setErrors(errorList);
				listener.onOwnerSignupFailed(0, errorResponse);
			}
			
			return;
		}
		
		final String username = ParseUtils.getValidatedUsername(user.getUsername());
		final String password = user.getPassword();
		final String email = user.getEmail();
		if (username == null) {
			if (listener != null) {
				Error error = new Error();
				error.setCode("cameraRegisterFailed");
				error.setField("account");
				error.setDescription("Username is invalid.");
				
				List<Error> errorList = new ArrayList<>();
				errorList.add(error);
				
				ErrorResponse errorResponse = new ErrorResponse();
				errorResponse.setErrors(errorList);
				listener.onOwnerSignupFailed(0, errorResponse);
			}
			
			return;
		}
		if (!ParseUtils.isValidPassword(password)) {
			if (listener != null) {
				Error error = new Error();
				error.setCode("incorrectPassword");
				error.setField("account");
				error.setDescription("Password is invalid.");
				
				List<Error> errorList = new ArrayList<>();
				errorList.add(error);
				
				ErrorResponse errorResponse = new ErrorResponse();
				errorResponse.setErrors(errorList);
				listener.onOwnerSignupFailed(0, errorResponse);
			}
			
			return;
		}
		if (!ParseUtils.isEmailAddress(email)) {
			if (listener != null) {
				Error error = new Error();
				error.setCode("cameraRegisterFailed");
				error.setField("account");
				error.setDescription("Email is invalid.");
				
				List<Error> errorList = new ArrayList<>();
				errorList.add(error);
				
				ErrorResponse errorResponse = new ErrorResponse();
				errorResponse.setErrors(errorList);
				listener.onOwnerSignupFailed(0, errorResponse);
			}
			
			return;
		}
		
		// Runs after the device reports its setup info: the device's server domain is the base URL
		// for signup, so signup cannot start before this reply.
		InfoRetrievalListener infoRetrievalListener = new InfoRetrievalListener() {
			@Override
			public void onInfoRetrievalSucceeded(DeviceSetupInfo deviceSetupInfo) {
				String baseUrl = deviceSetupInfo != null ? deviceSetupInfo.getServerDomain() : null;
				// A null info object or an empty domain fails with code 0 before any network
				// request is made.
				if (baseUrl == null || baseUrl.isEmpty()) {
					if (listener != null) {
						ErrorResponse errorResponse = new ErrorResponse();
						List<Error> errorList = new ArrayList<>();
						
						Error error = new Error();
						error.setDescription("No server set on device.");
						errorList.add(error);
						
						errorResponse.setErrors(errorList);
						listener.onOwnerSignupFailed(0, errorResponse);
					}
					
					return;
				}
				
				// A single "basic" mailing list entry carries the caller's opt-in flag into the
				// signup properties.
				List<EmailSubscription> emailSubscriptionList = new ArrayList<>();
				EmailSubscription emailSubscription = new EmailSubscription();
				emailSubscription.setName("basic");
				emailSubscription.setSubscribed(subscribedToEmails);
				emailSubscriptionList.add(emailSubscription);
				
				Properties signupPropsProps = new Properties();
				signupPropsProps.put("emailLists", emailSubscriptionList);
				
				AuthenticationManager.getInstance().signup(baseUrl, username, password, email, signupPropsProps, new AuthenticationManager.OnSignupFinishedListener() {
					@Override
					public void onSignupSucceeded() {
						// Once the server account exists, the same validated username and password
						// log the owner in on the device, and that login's outcome is reported as
						// the signup outcome, so the caller gets exactly one callback.
						DeviceBluetoothSetupManager.ownerLogin(username, password, new OwnerLoginListener() {
							@Override
							public void onOwnerLoginSucceeded(DeviceSetupResponse deviceSetupLoginResponse) {
								if (listener != null) {
									listener.onOwnerSignupSucceeded(deviceSetupLoginResponse);
								}
							}
							
							@Override
							public void onOwnerLoginFailed(int httpResponseCode, ErrorResponse errorResponse) {
								if (listener != null) {
									listener.onOwnerSignupFailed(httpResponseCode, errorResponse);
								}
							}
						});
					}
					
					@Override
					public void onSignupFailed(int httpResponseCode, ErrorResponse errorResponse) {
						if (listener != null) {
							listener.onOwnerSignupFailed(httpResponseCode, errorResponse);
						}
					}
				});
			}
			
			@Override
			public void onInfoRetrievalFailed(int devErrorCode, ErrorResponse errorResponse) {
				if (listener != null) {
					listener.onOwnerSignupFailed(devErrorCode, errorResponse);
				}
			}
		};
		
		// Starts the chain; every later step runs inside the callbacks above.
		retrieveInfo(infoRetrievalListener);
	}

	/**
	 * Sends the info command with an empty payload; a non-String reply is delivered as null info
	 * rather than as a failure.
	 */
	public static void retrieveInfo(final InfoRetrievalListener listener) {
		BluetoothManager bluetoothManager = BluetoothManager.getInstance();
		bluetoothManager.sendBluetoothCommand("setup/info?" + '\0', new BluetoothManager.BluetoothCommandListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceeded(Object response) {
				if (listener == null) {
					return;
				}
				
				DeviceSetupInfo deviceSetupInfo = null;
				if (response instanceof String) {
					deviceSetupInfo = GsonUtils.getGson().fromJson((String) response, DeviceSetupInfo.class);
				}
				
				listener.onInfoRetrievalSucceeded(deviceSetupInfo);
			}
			
			@Override
			public void onFailed(int devErrorCode, ErrorResponse errorResponse) {
				if (listener == null) {
					return;
				}
				
				listener.onInfoRetrievalFailed(devErrorCode, errorResponse);
			}
		});
	}

	/**
	 * Reads the current device settings with an empty payload; updateSettings writes to the same
	 * path with a JSON payload.
	 */
	public static void retrieveSettings(final SettingsRetrievalListener listener) {
		BluetoothManager bluetoothManager = BluetoothManager.getInstance();
		bluetoothManager.sendBluetoothCommand("setup/device/settings?" + '\0', new BluetoothManager.BluetoothCommandListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceeded(Object response) {
				if (listener == null) {
					return;
				}
				
				DeviceSettings deviceSetupSettings = null;
				if (response instanceof String) {
					deviceSetupSettings = GsonUtils.getGson().fromJson((String) response, DeviceSettings.class);
				}
				
				listener.onSettingsRetrievalSucceeded(deviceSetupSettings);
			}
			
			@Override
			public void onFailed(int devErrorCode, ErrorResponse errorResponse) {
				if (listener == null) {
					return;
				}
				
				listener.onSettingsRetrievalFailed(devErrorCode, errorResponse);
			}
		});
	}

	/**
	 * The reply is expected to be a JSON object whose "list" array holds the visible networks and
	 * whose "current" value is the connected SSID; either key may be missing and is then delivered
	 * as null.
	 */
	public static void retrieveVisibleWifi(final VisibleWifiRetrievalListener listener) {
		BluetoothManager bluetoothManager = BluetoothManager.getInstance();
		bluetoothManager.sendBluetoothCommand("setup/device/visibleWifi?" + '\0', new BluetoothManager.BluetoothCommandListener() {
			@Override
			public void onSucceeded(Object response) {
				if (listener == null) {
					return;
				}
				
				String currentSsid = null;
				List<DeviceSetupVisibleWifi> visibleWifiList = null;
				if (response instanceof String) {
					JsonParser jsonParser = new JsonParser();
					String content = (String) response;
					JsonObject jsonObject = jsonParser.parse(content).getAsJsonObject();
					if (jsonObject != null) {
			    		// The TypeToken keeps the generic element type so Gson builds
			    		// DeviceSetupVisibleWifi objects rather than untyped maps.
			    		Type visibleWifiListType = new TypeToken<ArrayList<DeviceSetupVisibleWifi>>(){}.getType();
						JsonElement visibleWifiArray = jsonObject.get("list");
						if (visibleWifiArray != null) {
							visibleWifiList = GsonUtils.getGson().fromJson(visibleWifiArray, visibleWifiListType);
						}
						
						JsonElement currentSsidValue = jsonObject.get("current");
						currentSsid = currentSsidValue != null ? GsonUtils.getGson().fromJson(currentSsidValue, String.class) : null;
					}
				}
				
				listener.onVisibleWifiRetrievalSucceeded(visibleWifiList, currentSsid);
			}
			
			@Override
			public void onFailed(int devErrorCode, ErrorResponse errorResponse) {
				if (listener == null) {
					return;
				}
				
				listener.onVisibleWifiRetrievalFailed(devErrorCode, errorResponse);
			}
		}, 20L);
	}

	/**
	 * When a user is logged in, the server's view of the user for these credentials is fetched
	 * first; devices data is updated only when both usernames are non-empty and equal, otherwise
	 * the update continues with the flag false.
	 */
	public static void updateGdoId(final String gdoId, final String deviceAddress, final String username, final String password, final String apiHostname, final GdoIdUpdateListener listener) {
		AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
		if (authenticationManager.isLoggedIn()) {
			// Checked up front so that a bad hostname fails with code 0 before the user lookup
			// request.
			String baseUrl = apiHostBaseUrlForHostname(apiHostname);
			if (baseUrl == null || baseUrl.isEmpty()) {
				if (listener != null) {
					ErrorResponse errorResponse = new ErrorResponse();
					List<Error> errors = new ArrayList<>();
					Error error = new Error();
					error.setDescription("API hostname not valid.");
					errors.add(error);
					errorResponse.setErrors(errors);
					listener.onGdoIdUpdateFailed(0, errorResponse);
				}
				
				return;
			}
			
			// If the current user can't be retrieved, continue without updating the devices data
			UsersManager.getInstance().retrieveCurrentUser(baseUrl, authorization(username, password), false, new UsersManager.OnUserRetrievalFinishedListener() {
				@Override
				public void onUserRetrievalFailed(int httpResponseCode, ErrorResponse errorResponse) {
					updateGdoId(gdoId, deviceAddress, username, password, apiHostname, false, listener);
				}
				
				@Override
				public void onUserRetrievalSucceeded(RenrizaUser userData) {
					RenrizaUser currentUser = AuthenticationManager.getInstance().getCurrentUser();
					
					// Example: server username "userA" and local username "userA" give true; an
					// empty name on either side, or "userA" against "userB", gives false.
					boolean shouldUpdateDevicesData = false;
					if (userData != null && currentUser != null) {
						String userFromServerUsername = userData.getUsername();
						String currentUserUsername = currentUser.getUsername();
						shouldUpdateDevicesData = (userFromServerUsername != null
												   && !userFromServerUsername.isEmpty()
												   && currentUserUsername != null
												   && !currentUserUsername.isEmpty()
												   && userFromServerUsername.equals(currentUserUsername));
					}
					
					updateGdoId(gdoId, deviceAddress, username, password, apiHostname, shouldUpdateDevicesData, listener);
				}
			});
		} else {
			// Without a login there is no user to compare, so the devices data flag stays false.
			updateGdoId(gdoId, deviceAddress, username, password, apiHostname, false, listener);
		}
	}
	
	/**
	 * The whole settings object is serialized as the payload; with Gson a null settings object
	 * becomes the text null.
	 */
	public static void updateSettings(final DeviceSettings deviceSetupSettings, final SettingsUpdateListener listener) {
		String stringRepresentation = GsonUtils.getGson().toJson(deviceSetupSettings);
		BluetoothManager bluetoothManager = BluetoothManager.getInstance();
		bluetoothManager.sendBluetoothCommand("setup/device/settings?" + stringRepresentation + '\0', new BluetoothManager.BluetoothCommandListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceeded(Object response) {
				if (listener == null) {
					return;
				}
				
				DeviceSetupResponse deviceSetupResponse = null;
				if (response instanceof String) {
					deviceSetupResponse = GsonUtils.getGson().fromJson((String) response, DeviceSetupResponse.class);
				}
				
				listener.onSettingsUpdateSucceeded(deviceSetupResponse);
			}
			
			@Override
			public void onFailed(int devErrorCode, ErrorResponse errorResponse) {
				if (listener == null) {
					return;
				}
				
				listener.onSettingsUpdateFailed(devErrorCode, errorResponse);
			}
		});
	}
	
	/**
	 * Same pattern as updateSettings on the wifi path, passing 120L to sendBluetoothCommand where
	 * the settings calls pass nothing.
	 */
	public static void updateWifi(final DeviceSetupWifiSettings wifiSettings, final WifiSettingsUpdateListener listener) {
		String stringRepresentation = GsonUtils.getGson().toJson(wifiSettings);
		BluetoothManager bluetoothManager = BluetoothManager.getInstance();
		bluetoothManager.sendBluetoothCommand("setup/device/wifi?" + stringRepresentation + '\0', new BluetoothManager.BluetoothCommandListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceeded(Object response) {
				if (listener == null) {
					return;
				}
				
				DeviceSetupResponse deviceSetupResponse = null;
				if (response instanceof String) {
					deviceSetupResponse = GsonUtils.getGson().fromJson((String) response, DeviceSetupResponse.class);
				}
				
				listener.onWifiSettingsUpdateSucceeded(deviceSetupResponse);
			}
			
			@Override
			public void onFailed(int devErrorCode, ErrorResponse errorResponse) {
				if (listener == null) {
					return;
				}
				
				listener.onWifiSettingsUpdateFailed(devErrorCode, errorResponse);
			}
		}, 120L);
	}
	
	/**
	 * Builds the Authorization header value. A non-empty password with a non-empty username gives
	 * HTTP Basic over "username:password", for example "u" and "p" give "Basic dTpw" (trim removes
	 * the line break Base64.DEFAULT appends); with no username the password is sent as a session
	 * token; a null or empty password gives null.
	 */
	private static String authorization(String username, String password) {
		String authorization = null;
		if (password != null && !password.isEmpty()) {
			if (username != null && !username.isEmpty()) {
				authorization = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.DEFAULT).trim();
			} else {
				authorization = "RenrizaSession " + password;
			}
		}
		
		return authorization;
	}
	
	/**
	 * Resolves the API base URL, lists the account's devices, picks the first device matching
	 * deviceAddress and writes gdoId into its GDO settings through updateDevice;
	 * shouldUpdateDevicesData is forwarded to both DevicesManager calls.
	 */
	private static void updateGdoId(final String gdoId, final String deviceAddress, final String username, final String password, final String apiHostname, final boolean shouldUpdateDevicesData, final GdoIdUpdateListener listener) {
        final String baseUrl = apiHostBaseUrlForHostname(apiHostname);
        
        if (baseUrl == null || baseUrl.isEmpty()) {
        	if (listener != null) {
        		ErrorResponse errorResponse = new ErrorResponse();
        		List<Error> errors = new ArrayList<>();
        		Error error = new Error();
        		error.setDescription("API hostname not valid.");
        		errors.add(error);
        		errorResponse.setErrors(errors);
        		listener.onGdoIdUpdateFailed(0, errorResponse);
        	}
        	
            return;
        }
        
        final String authorization = authorization(username, password);
        
        DevicesManager devicesManager = DevicesManager.getInstance();
        devicesManager.retrieveDeviceList(baseUrl, authorization, shouldUpdateDevicesData, null, new DevicesManager.DeviceListListener() {
            @Override
            public void onDeviceListRetrievalSucceeded(List<Device> devices) {
                // Colons are removed on both sides before comparing, so "AA:BB:CC:DD:EE:FF"
                // becomes "AABBCCDDEEFF" and matches an ethernet MAC in either letter case.
                String macAddress = deviceAddress.replace(":", "");
                
                Device newlyAddedDevice = null;
                for (Device device : devices) {
                    String currentDeviceAddress = "";
                    DeviceNetwork network = device.getNetwork();
                    if (network != null) {
                        DeviceNetworkEth ethernet = network.getEthernet();
                        String currentMacAddress = ethernet != null ? ethernet.getMacAddress() : null;
                        if (currentMacAddress != null) {
                            currentDeviceAddress = currentMacAddress.replace(":", "");
                        }
                    }
                    
                    // A device with no ethernet MAC keeps an empty address, never matches here,
                    // and falls through to the alias check.
                    if (!currentDeviceAddress.isEmpty() && currentDeviceAddress.equalsIgnoreCase(macAddress)) {
                        newlyAddedDevice = device;
                        break;
                    }
                    
                    String deviceAlias = device.getDeviceAlias();
                    
                    // The alias is split on colons and every part after the first is joined;
                    // "model:AA:BB:CC:DD:EE:FF" gives "AABBCCDDEEFF". An alias without a colon
                    // leaves this empty, so it never matches.
                    String deviceAliasWithoutModelSuffix = "";
                    if (deviceAlias != null) {
                    	String[] colonSeparatedAliasParts = deviceAlias.split(":");
                    	int colonSeparatedAliasPartsCount = colonSeparatedAliasParts.length;
                    	if (colonSeparatedAliasPartsCount >= 2) {
                    		StringBuilder stringBuilder = new StringBuilder();
                    		for (int i = 1 /* skip the first */; i < colonSeparatedAliasPartsCount; ++i) {
                    			stringBuilder.append(colonSeparatedAliasParts[i]);
                    			deviceAliasWithoutModelSuffix = stringBuilder.toString();
                    		}
                    	}
                    }
                    
                    if (deviceAliasWithoutModelSuffix.isEmpty() || !deviceAliasWithoutModelSuffix.equalsIgnoreCase(macAddress)) {
                        continue;
                    }
                    
                    newlyAddedDevice = device;
                    break;
                }
                
                if (newlyAddedDevice != null) {
                    // Without the devices data flag the found device is cloned before editing, so
                    // the object in the retrieved list keeps its old id; the cast requires it to
                    // be a TendDevice, and its settings and GDO settings must be non-null.
                    Device newlyAddedDeviceClone = shouldUpdateDevicesData ? newlyAddedDevice : ((TendDevice) newlyAddedDevice).clone();
                    newlyAddedDeviceClone.getSettings().getDeviceGdoSettings().setId(gdoId);
                    
                    DevicesManager devicesManager = DevicesManager.getInstance();
                    devicesManager.updateDevice(baseUrl, authorization, shouldUpdateDevicesData, newlyAddedDeviceClone, new DevicesManager.DeviceUpdateListener() {
                        @Override
                        public void onDeviceUpdated(Device updatedDevice) {
                            if (listener != null) {
                                listener.onGdoIdUpdateSucceeded(gdoId, deviceAddress, username, password, apiHostname);
                            }
                        }
                        
                        @Override
                        public void onDeviceUpdateFailed(Device failedDevice, int httpResponseCode, ErrorResponse reason) {
                            if (listener != null) {
                                listener.onGdoIdUpdateFailed(httpResponseCode, reason);
                            }
                        }
                    });
                } else {
                	// No device matched by MAC or alias, so the failure is reported with code 0.
                	if (listener != null) {
                		ErrorResponse errorResponse = new ErrorResponse();
                		List<Error> errors = new ArrayList<>();
                		Error error = new Error();
                		error.setDescription("Newly added device not found.");
                		errors.add(error);
                		errorResponse.setErrors(errors);
                		listener.onGdoIdUpdateFailed(0, errorResponse);
                	}
                }
            }
            
            @Override
            public void onDeviceListRetrievalFailed(int httpResponseCode, ErrorResponse reason) {
                if (listener != null) {
                    listener.onGdoIdUpdateFailed(httpResponseCode, reason);
                }
            }
        });
	}
	
	private static String apiHostBaseUrlForHostname(String apiHostname) {
		String returnValue = null;

		if (apiHostname == null || apiHostname.trim().isEmpty()) {
			returnValue = ServerManager.getApiHost();
		} else {
			returnValue = apiHostname.trim();
		}
		
		if (!returnValue.endsWith("/cxs/api")) {
			returnValue = returnValue + "/cxs/api";
		}
		
		if (!returnValue.startsWith("http")) {
			returnValue = "https://" + returnValue;
		}
		
		return returnValue;
	}
}
