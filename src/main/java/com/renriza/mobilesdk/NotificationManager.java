/*
 * Registers this device's push token with a server on a background thread. It gathers the
 * signed-in user's alias, a per-install identifier, the app version, the device model and the OS
 * release, puts them into a URL template from ServerManager, and issues a GET request. The
 * identifier is created once and kept in encrypted preferences; when those cannot be opened, a
 * fresh random value is used on each call. A missing token or a failed request is reported through
 * ActivityLogManager, with exception details built by jsonObjectFromException.
 */
package com.renriza.mobilesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.JsonObject;
import com.renriza.im.ServerManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class NotificationManager {

	private static final String KEY_UUID = "PREF_PUSH_NOTIFICATION_UNIQUE_ID";

	/**
	 * Returns the stored install identifier, and stores a new random UUID on first use. If the
	 * preferences are unavailable or any step throws, the freshly generated UUID is returned
	 * instead, so the result is never null but may differ from call to call.
	 */
	private static String deviceUuid() {
		String uuid = UUID.randomUUID().toString();
		try {
			SharedPreferences sharedPrefs = encryptedSharedPreferences();
			if (sharedPrefs == null) {
				return uuid;
			}
			String savedUUID = null;
			if (sharedPrefs.contains(KEY_UUID)) {
				savedUUID = sharedPrefs.getString(KEY_UUID, null);
			}
			if (savedUUID != null) {
				uuid = savedUUID;
			} else {
				SharedPreferences.Editor prefEdit = sharedPrefs.edit();
				prefEdit.putString(KEY_UUID, uuid);
				// apply writes asynchronously, so the new value is returned without waiting for it
				// to reach disk.
				prefEdit.apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}

	/**
	 * Opens the encrypted preference file under an AES256-GCM master key. Returns null when no app
	 * context is configured or creation throws, and deviceUuid treats that as having no storage.
	 */
	private static SharedPreferences encryptedSharedPreferences() {
		Context context = SdkConfig.getAppContext();
		if (context == null) {
			return null;
		}

		try {
			return EncryptedSharedPreferences.create(
					context,
					"notification_shared_prefs",
					new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
					EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
					EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
			);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Collects the exception's localized message, its message and its cause's string, skipping any
	 * that are null or empty. Returns null both for a null exception and when none of the three
	 * were present, so callers must check for null.
	 */
	private static JsonObject jsonObjectFromException(Exception e) {
		if (e == null) {
			return null;
		}
		JsonObject jo = new JsonObject();
		String description = e.getLocalizedMessage();
		if (description != null && !description.isEmpty()) {
			jo.addProperty("description", description);
		}
		String message = e.getMessage();
		if (message != null && !message.isEmpty()) {
			jo.addProperty("message", message);
		}
		Throwable cause = e.getCause();
		if (cause != null) {
			String causeString = cause.toString();
			if (!causeString.isEmpty()) {
				jo.addProperty("cause", causeString);
			}
		}
		if (jo.size() > 0) {
			return jo;
		}
		return null;
	}

	/**
	 * Returns at once and does all the work on a new thread. A null context does nothing and
	 * reports nothing.
	 */
	public static void registerPushNotificationToken(final String token, final Context context) {
		if (context == null) {
			return;
		}
		new Thread(() -> {
			RenrizaUser currentUser = null;
			String username = "";
			AuthenticationManager authManager = AuthenticationManager.getInstance();
			if (authManager != null) {
				currentUser = AuthenticationManager.getInstance().getCurrentUser();
				if (currentUser != null) {
					username = currentUser.getAlias();
				}
			}
			// A missing alias ends the thread silently. A missing token is reported as a failure,
			// and that happens only once a user is known.
			if (username == null || username.isEmpty()) {
				return;
			}
			else if (token == null || token.isEmpty()) {
				ActivityLogManager.sendNotificationDeviceTokenFailure(
						"device_token_register",
						"Call to pushNotificationRegistrationURLString with no device token",
						null,
						currentUser,
						null
				);
				return;
			}

			LogUtils.println("===== registrationId received, username=" + username);

			String uuid = deviceUuid();

			String appName = SdkConfig.getPartnerId();
			// These defaults remain when package info or Build fields cannot be read. If a later
			// step throws, values already set before the throw are kept.
			String appVer = "0.0.0";
			String deviceModel = "unknownDevice";
			String deviceSystemVersion = "2.2";

			try {
				String packageVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				if (packageVer != null && !packageVer.isEmpty()) {
					appVer = packageVer;
				}

				// The model and OS release are URL-encoded here because they go into the query
				// string. The version name, uuid, token and username are not encoded at this
				// point.
				String model = URLEncoder.encode(Build.MODEL, "UTF-8");
				if (model != null && !model.isEmpty()) {
					deviceModel = model;
				}

				String systemVer = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
				if (systemVer != null && !systemVer.isEmpty()) {
					deviceSystemVersion = systemVer;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Fills named placeholders in the server-supplied template one by one. The device name
			// and the push flags are fixed values rather than device data.
			String url = ServerManager.getPushNotificationRegistrationURLString();
			LogUtils.println("=========== url=" + url);
			url = ServerManager.replaceArgWithValue(url, "appName", appName);
			url = ServerManager.replaceArgWithValue(url, "appVersion", appVer);
			url = ServerManager.replaceArgWithValue(url, "deviceUuid", uuid);
			url = ServerManager.replaceArgWithValue(url, "deviceToken", token);
			url = ServerManager.replaceArgWithValue(url, "deviceName", "whatever");
			url = ServerManager.replaceArgWithValue(url, "deviceModel", deviceModel);
			url = ServerManager.replaceArgWithValue(url, "deviceSystemVersion", deviceSystemVersion);
			url = ServerManager.replaceArgWithValue(url, "pushBadge", "enabled");
			url = ServerManager.replaceArgWithValue(url, "pushAlert", "enabled");
			url = ServerManager.replaceArgWithValue(url, "pushSound", "enabled");
			url = ServerManager.replaceArgWithValue(url, "os", "android");
			url = ServerManager.replaceArgWithValue(url, "username", username);

			HttpURLConnection con = null;
			try {
				// Wraps the connection with Firebase Performance instrumentation so the request is
				// traced. The body is read only to be logged, with its lines joined without
				// separators.
				con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
				con.setRequestMethod("GET");
				con.connect();
				// HttpURLConnection throws from getInputStream for HTTP error statuses, so 4xx and
				// 5xx replies land in the catch block and are reported like network errors.
				try (InputStream in = con.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
					StringBuilder response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					LogUtils.println("C2DMessaging", response.toString());
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// The failure payload nests the filled URL under "response" and the exception
				// details under "error", then is sent as a JSON string.
				JsonObject data = new JsonObject();
				JsonObject responseData = new JsonObject();
				responseData.addProperty("url", url);
				if (responseData.size() > 0) {
					data.add("response", responseData);
				}
				JsonObject errorData = jsonObjectFromException(e);
				if (errorData != null && errorData.size() > 0) {
					data.add("error", errorData);
				}
				ActivityLogManager.sendNotificationDeviceTokenFailure(
						"device_token_register",
						"Call to pushNotificationRegistrationURLString failed",
						data.size() > 0 ? data.toString() : null,
						currentUser,
						null
				);
			}
			finally {
				// Runs whether or not the request succeeded, releasing the connection.
				if (con != null) {
					con.disconnect();
				}
			}
		}).start();
	}
}
