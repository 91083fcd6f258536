/*
 * Builds the REST API base URL and lists every request the mobile SDK can make. getBaseUrl prefers
 * the base URL reported by ServerManager and falls back to a static default that setDefaultBaseUrl
 * can replace; either way the result ends in "/cxs/api". Each API constant pairs an HTTP method
 * with a path relative to that base. Only MOBILE_PAGE_URLS changes the base, cutting it down to
 * scheme and host. Paths may hold positional java.util.Formatter specifiers such as %1$s and %2$s
 * for ids.
 */
package com.renriza.mobilesdk;

import com.renriza.im.ServerManager;

import java.net.URI;
import java.net.URISyntaxException;

import static com.renriza.mobilesdk.ApiDetails.RequestMethod.DELETE;
import static com.renriza.mobilesdk.ApiDetails.RequestMethod.GET;
import static com.renriza.mobilesdk.ApiDetails.RequestMethod.POST;
import static com.renriza.mobilesdk.ApiDetails.RequestMethod.PUT;

/**
 * Class used for defining REST API requests and the base URL they are made against
 */
class RestApi
{
	/**
	 * Fallback base used only when ServerManager reports no REST base URL. It is static, so a
	 * change made through setDefaultBaseUrl applies to every later call.
	 */
	private static String mBaseUrl = "https://" + ServerManager.DEFAULT_API_HOSTNAME + "/cxs/api";

	/**
	 * Gets the base URL for the API
	 * @return The base URL
	 */
	static String getBaseUrl()
	{
		// Passing null skips the per-API switch, so the result is always the full base ending in
		// "/cxs/api".
		return getBaseUrl(null);
	}

	/**
	 * Gets the base URL for the API
	 * @param api The API with which the base URL is to be used.  This allows different base URLs
	 *            to be used with different web services.  If it is <code>null</code>,
	 *            the default base URL is returned.
	 * @return The base URL; for MOBILE_PAGE_URLS only the scheme and host
	 */
	static String getBaseUrl(API api)
	{
		String url;
		// A non-empty base from ServerManager wins over mBaseUrl, so setDefaultBaseUrl has no
		// visible effect while ServerManager returns one.
		String restApiBaseUrl = ServerManager.getRestAPIBaseUrl();
		if (restApiBaseUrl == null || restApiBaseUrl.isEmpty()) {
			url = mBaseUrl;
		} else {
			url = restApiBaseUrl;
		}
		// Applies to both sources: a base that already ends with the suffix is left as is, and any
		// other base, including one ending in "/cxs/api/", gets the suffix appended.
		if (!url.endsWith("/cxs/api"))
			url += "/cxs/api";
		if (api == null)
			return url;

		// The default branch breaks to the final return of the full base; only MOBILE_PAGE_URLS
		// can return a shorter string.
		switch (api) {
			default: {
				break;
			}
			case MOBILE_PAGE_URLS: {
				try {
					URI baseUri = new URI(url);
					String protocol = baseUri.getScheme();
					String hostname = baseUri.getHost();
					if (protocol != null)
						return protocol + "://" + hostname;
					else
						return hostname;
				} catch (URISyntaxException e) {
					// After a parse failure control leaves the switch, so the caller gets the full
					// base with "/cxs/api" instead of scheme and host.
					e.printStackTrace();
				}
			}
		}
		return url;
	}

	/**
	 * Sets the base URL for the REST API (replacing the previous base URL)
	 * @param url The new default URL.  If this does not begin with "http", "https://" is
	 *            prepended.  If this does not end with "/cxs/api", "/cxs/api" gets appended.
	 */
	static void setDefaultBaseUrl(String url)
	{
		// Check parameters.
		if (url == null || url.trim().equals(""))
			return;

		// Update the base URL.
		if (url.endsWith("/cxs/api"))
			mBaseUrl = url;
		else
			mBaseUrl = url + "/cxs/api";
		if (!url.startsWith("http"))
			mBaseUrl = "https://" + mBaseUrl;
		// Logs the stored value after both the suffix and the scheme rules have been applied.
		LogUtils.println("New default REST API base url: " + mBaseUrl);
	}

	/**
	 * Defines all of the API requests that the mobile application can use
	 */
	enum API
	{
		// App requests
		APP_PING(new ApiDetails(GET, "/app/ping")),

		// Auth requests
		AUTH_LOGIN(new ApiDetails(POST, "/auth/login")),
		AUTH_LOGIN_SID(new ApiDetails(POST, "/auth/login/sid")),
		AUTH_LOGOUT(new ApiDetails(POST, "/auth/logout")),
		AUTH_GET_CUR_USER(new ApiDetails(GET, "/auth/current")),
		AUTH_SIGNUP(new ApiDetails(POST, "/auth/signup")),
		AUTH_FORGOT_PASSWORD(new ApiDetails(POST, "/auth/forgotPassword/do/initiate")),
		AUTH_FORGOT_USERNAME(new ApiDetails(POST, "/auth/forgotUsername/do/initiate")),
		AUTH_CHANGE_PASSWORD(new ApiDetails(POST, "/auth/changePassword")),

		// OAuth server requests
		OAUTH_CODE_GRANT(new ApiDetails(GET, "/oauthServer/codeGrant")),

		// Devices requests
		DEVICES_LIST(new ApiDetails(GET, "/devices")),
		/**
		 * Same method and path as the next constant; the two names differ only on the caller side.
		 */
		DEVICES_GET_INFO(new ApiDetails(GET, "/devices/%1$s")),
		DEVICES_SERVICE_INFO(new ApiDetails(GET, "/devices/%1$s")),
		/**
		 * Shares its method and path with DEVICES_SERVICE_CAPABILITIES on the next line.
		 */
		DEVICES_CAPABILITIES(new ApiDetails(GET, "/devices/%1$s/cap")),
		DEVICES_SERVICE_CAPABILITIES(new ApiDetails(GET, "/devices/%1$s/cap")),
		DEVICES_UPDATE(new ApiDetails(PUT, "/devices/%1$s/settings")),
		DEVICES_GET_SETTINGS(new ApiDetails(GET, "/devices/%1$s/settings")),
		DEVICES_WAKE_UP(new ApiDetails(POST, "/devices/%1$s/do/wakeup")),
		DEVICES_FIRMWARE_UPGRADE(new ApiDetails(POST, "/devices/%1$s/hw/do/startFwUpgrade")),
		DEVICES_DELETE_DEVICE(new ApiDetails(DELETE, "/devices/%1$s")),
		DEVICES_CAM_FRAME(new ApiDetails(GET, "/devices/%1$s/cam/frame")),
		DEVICES_PLAY_AUDIO_TRACK(new ApiDetails(POST, "/devices/%1$s/audio/player/do/play")),
		DEVICES_GET_AUDIO_TRACK_LIST(new ApiDetails(GET, "/devices/%1$s/audio/tracks")),
		DEVICES_GET_PRIVACY_LIST(new ApiDetails(GET, "/devices/%1$s/privacy")),
		DEVICES_ADD_PRIVACY(new ApiDetails(POST, "/devices/%1$s/privacy")),
		/**
		 * %2$s takes the second format argument, so these two-id paths need both ids, device
		 * first.
		 */
		DEVICES_UPDATE_PRIVACY(new ApiDetails(PUT, "/devices/%1$s/privacy/%2$s")),
		DEVICES_DELETE_PRIVACY(new ApiDetails(DELETE, "/devices/%1$s/privacy/%2$s")),
		DEVICES_GET_USER_ACCESS_LIST(new ApiDetails(GET, "/devices/%1$s/userAccess")),
		DEVICES_ADD_USER_ACCESS(new ApiDetails(POST, "/devices/%1$s/userAccess")),
		DEVICES_UPDATE_USER_ACCESS(new ApiDetails(PUT, "/devices/%1$s/userAccess/%2$s")),
		DEVICES_DELETE_USER_ACCESS(new ApiDetails(DELETE, "/devices/%1$s/userAccess/%2$s")),
		DEVICES_GET_USER_ACCESS_FOR_ALL_DEVICES(new ApiDetails(GET, "/devices/userAccessForAllDevices")),
		DEVICES_GET_ACCESS_GRANTS_FOR_ALL_DEVICES(new ApiDetails(GET, "/devices/directAccessGrantsForAllDevices")),
		DEVICES_GRANT_DIRECT_ACCESS(new ApiDetails(POST, "/devices/%1$s/directAccessGrants")),
		DEVICES_UPDATE_DIRECT_ACCESS(new ApiDetails(PUT, "/devices/%1$s/directAccessGrants/%2$s")),
		DEVICES_SEND_USER_INVITATION(new ApiDetails(POST, "/devices/%1$s/do/sendUserInvitation")),
		DEVICES_DELETE_USER_INVITATION(new ApiDetails(DELETE, "/devices/%1$s/userInvitations/%2$s")),
		DEVICES_GET_USER_INVITATION_FOR_ALL_DEVICES(new ApiDetails(GET, "/devices/userInvitationsForAllDevices")),
		DEVICES_GET_MY_ACCESS_LEVELS(new ApiDetails(GET, "/devices/myAccessLevels")),
		DEVICES_RETRIEVE_FIRMWARE_INFO(new ApiDetails(GET, "/devices/%1$s/hw/firmwareInfo")),
		DEVICES_RETRIEVE_CAM_RECENT_IMAGE(new ApiDetails(GET, "/devices/%1$s/cam/recentImage.jpg")),

		// Share requests
		SHARE_INVITE(new ApiDetails(POST, "/share/invite")),

		// Schedulers requests
		SCHEDULERS_LIST(new ApiDetails(GET, "/schedulers")),
		SCHEDULERS_GET_BY_ID(new ApiDetails(GET, "/schedulers/%1$s")),
		/**
		 * Updates here use POST, while most other update requests in this enum use PUT.
		 */
		SCHEDULERS_UPDATE_BY_ID(new ApiDetails(POST, "/schedulers/%1$s")),
		SCHEDULERS_ADD(new ApiDetails(POST, "/schedulers")),
		SCHEDULERS_DELETE_BY_ID(new ApiDetails(DELETE, "/schedulers/%1$s")),

		// Services requests
		SERVICES_PRODUCTS(new ApiDetails(GET, "/services/forDevice/%1$s/products")),
		SERVICES_AVAILABLE_SUBSCRIPTION_PRODUCTS(new ApiDetails(GET, "/services/subscription/change/%1$s/availProducts")),
		SERVICES_USER_LEVEL_AVAILABLE_SUBSCRIPTION_PRODUCTS(new ApiDetails(GET, "/services/subscription/change/user/availProducts")),
		SERVICES_STATUS_FULL(new ApiDetails(GET, "/services/forDevice/%1$s/statusFull")),
		SERVICE_ACTIVATE_FREE_TRIAL(new ApiDetails(POST, "/service/activateTrialForDevice")),

		// Users requests
		USERS_CURRENT(new ApiDetails(GET, "/users/self")),
		USERS_CURRENT_UPDATE(new ApiDetails(PUT, "/users/self")),
		USERS_CURRENT_EMAIL_VERIFY(new ApiDetails(POST, "/users/self/do/verifyEmail")),
		USERS_CURRENT_EMAIL_VERIFY_RESEND(new ApiDetails(POST, "/users/self/do/resendEmailVerification")),
		USERS_GET_EMAIL_SUBSCRIPTION_LIST(new ApiDetails(GET, "/users/self/emailLists")),
		USERS_EMAIL_SUBSCRIBE(new ApiDetails(PUT, "/users/self/emailLists/%1$s")),

		// Access control server requests
		ACCESS_CONTROL_GET_ROLES(new ApiDetails(GET, "/accessControl/roles")),

		// Friends requests
		FRIENDS_LIST(new ApiDetails(GET, "/friends")),
		FRIENDS_DELETE_FRIEND(new ApiDetails(DELETE, "/friends/%1$s")),

		// Events requests
		EVENTS_GET_INFO(new ApiDetails(GET, "/events/%1$s")),
		EVENTS_DELETE_INFO(new ApiDetails(DELETE, "/events/%1$s")),
		EVENTS_PUT_INFO(new ApiDetails(PUT, "/events/%1$s")),
		EVENTS_GET_LIST(new ApiDetails(GET, "/events")),
		/**
		 * Same method and path as EVENTS_PUT_INFO; only the name tells them apart.
		 */
		EVENTS_SET_FAVORITE(new ApiDetails(PUT, "/events/%1$s")),
		EVENTS_POST_INFO(new ApiDetails(POST, "/events")),
		EVENTS_GET_COUNT(new ApiDetails(GET, "/events/count")),
		EVENTS_GET_MEDIA_DURATIONS(new ApiDetails(GET, "/events/%1$s/media/durations")),
		EVENTS_GET_MEDIA_DEFINITION(new ApiDetails(GET, "/events/%1$s/media/video.m3u8")),
		EVENTS_GET_MEDIA_DOWNLOAD_INFO(new ApiDetails(GET, "/events/mediaDownloadInfo")),
		EVENTS_GET_DEVICE_IDS_WITH_EVENTS(new ApiDetails(GET, "/events/deviceIdsWithEvents")),

		// Activity Log requests
		ACTIVITY_LOG_ENTRIES(new ApiDetails(POST, "/activityLog/entries")),

		// Highlights requests
		HIGHLIGHTS_BACKGROUND_MUSIC(new ApiDetails(GET, "/highlights/bgMusic")),
		HIGHLIGHTS_STATUS(new ApiDetails(GET, "/highlights/status")),
		HIGHLIGHTS_GENERATE(new ApiDetails(POST, "/highlights/do/generate")),

		// UI Settings requests
		UI_SETTINGS_GET_USER(new ApiDetails(GET, "/uiSettings/user")),
		UI_SETTINGS_UPDATE_USER(new ApiDetails(POST, "/uiSettings/user")),
		UI_SETTINGS_GET_DEVICE(new ApiDetails(GET, "/uiSettings/devices/%1$s")),
		UI_SETTINGS_UPDATE_DEVICE(new ApiDetails(POST, "/uiSettings/devices/%1$s")),

		// Faces requests
		FACES_POST_IDENTITIES(new ApiDetails(POST, "/faces/identities")),
		FACES_GET_IDENTITIES(new ApiDetails(GET, "/faces/identities")),
		FACES_GET_IDENTITIES_ID(new ApiDetails(GET, "/faces/identities/%1$s")),
		FACES_PUT_IDENTITIES_ID(new ApiDetails(PUT, "/faces/identities/%1$s")),
		FACES_DELETE_IDENTITIES_ID(new ApiDetails(DELETE, "/faces/identities/%1$s")),
		FACES_POST_IDENTITIES_ID_IMAGE(new ApiDetails(POST, "/faces/identities/%1$s/images")),
		FACES_GET_IDENTITIES_ID_IMAGE_ID(new ApiDetails(GET, "/faces/identities/%1$s/images/%2$s")),
		FACES_DELETE_IDENTITIES_ID_IMAGE_ID(new ApiDetails(DELETE, "/faces/identities/%1$s/images/%2$s")),

		// Util requests
		UTIL_GET_APP_VERSION_SUPPORT(new ApiDetails(GET, "/util/appVersionSupport")),
		UTIL_GET_HUB_INFO(new ApiDetails(GET, "/util/hubInfo")),

		// Other requests
		MOBILE_PAGE_URLS(new ApiDetails(ApiDetails.RequestMethod.GET, "/app/c/url.json")),
		MOBILE_COAP_INFO(new ApiDetails(ApiDetails.RequestMethod.GET, "cxs/api/util/hubInfo")),

		/**
		 * The lone semicolon ends the constant list; it is needed before the field and constructor
		 * can follow.
		 */
		;

		/**
		 * Set only by the constructor; each constant keeps its own ApiDetails.
		 */
		private ApiDetails mApiDetails;
		private API(ApiDetails apiDetails)
		{
			mApiDetails = apiDetails;
		}

		/**
		 * Returns the same ApiDetails instance that was given to the constructor.
		 */
		protected ApiDetails getApiDetails()
		{
			return mApiDetails;
		}
	}
}
