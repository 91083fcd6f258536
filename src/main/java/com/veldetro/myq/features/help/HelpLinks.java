/*
 * Opens help and legal pages for an activity. Most entry points send a resource URL or token, with
 * a token type, to generalApi.getServiceToken. An action string then routes the returned URL:
 * showWebView opens WebViewFragmentActivity, actionView prefers a Custom Tab when a browser
 * supports one, addDevice opens AddDeviceActivity, and anything else fires a plain ACTION_VIEW.
 * The openUrlVia variants first show a loading message, which routeUrl and showRequestError
 * dismiss. If the lookup fails or returns an unusable URL, a valid fallback opens in the web view;
 * otherwise an error dialog shows. A few methods skip the lookup and start an intent directly.
 */
package com.veldetro.myq.features.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.WebViewFragmentActivity;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.places.AddDeviceActivity;

import java.util.ArrayList;
import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.SdkSettings;
import myq.sdk.common.misc.helpers.DialogHelper;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

public class HelpLinks {
	/**
	 * Static state shared by every activity; built on the first lookup and reused by later
	 * actionView launches.
	 */
	private static CustomTabsIntent customTabsIntent;

   /*  ---------------------------------------------------------------------------------- */
   /*  -------------------------Multistep Static Helpers------------------------------------- */

	public static void openAHubMonitorOnly(@NonNull BaseActivity activity) {
		// Calls openUrlWith, so unlike openUrlVia no loading message is shown first.
		openUrlWith(activity, activity.getString(R.string.AHubMonitorOnlyCompatibilityURL),
				"liftmaster", "actionView");
	}

	public static void openActionUrl(@NonNull BaseActivity activity, @NonNull String url) {
		openUrlVia(activity, url, "actionView");
	}

	public static void openActionViewUrl(@NonNull BaseActivity activity, @NonNull String url) {
		openUrlVia(activity, url, "actionView");
	}

	public static void openAHubCompatibility(@NonNull BaseActivity activity) {
		openUrlWith(activity, activity.getString(R.string.AHubCompatibilityURL),
				"liftmaster", "actionView");
	}

	public static void openAHubWhatYouNeed(@NonNull BaseActivity activity) {
		openUrlWith(activity, activity.getString(R.string.AHubWhatYouNeedCompatibilityURL),
				"liftmaster", "actionView");
	}

	public static void openCHubCompatibility(@NonNull BaseActivity activity) {
		openUrlWith(activity, activity.getString(R.string.CHubCompatibilityURL),
				"liftmaster", "actionView");
	}

	public static void openCHubMonitorOnly(@NonNull BaseActivity activity) {
		openUrlWith(activity, activity.getString(R.string.CHubMonitorOnlyCompatibilityURL),
				"liftmaster", "actionView");
	}

	public static void openCHubWhatYouNeed(@NonNull BaseActivity activity) {
		openUrlWith(activity, activity.getString(
				R.string.CHubWhatYouNeedCompatibilityURL),
				"liftmaster", "actionView");
	}

	public static void openCmsCloseError(@NonNull BaseActivity activity) {
		openUrlVia(activity, activity.getString(R.string.CmsCloseErrorUrl), "actionView");
	}

	public static void openCompatibility(@NonNull BaseActivity activity) {
		openUrlWith(activity, activity.getString(R.string.CompatibilityUrl),
				"liftmaster", "actionView");
	}

	public static void openFaq(@NonNull BaseActivity activity) {
		// showWebView opens the resolved URL in WebViewFragmentActivity rather than an external
		// browser.
		openUrlVia(activity, activity.getString(R.string.FAQURL), "showWebView");
	}

	public static void openFirmwareUpdateHelp(@NonNull BaseActivity activity) {
		// Skips the token lookup and opens this fixed URL in the in-app web view.
		openInWebViewActivity(activity, "https://support.vendor.example/s/article/lock-firmware-update-failed?utm_source=app&utm_medium=app&utm_campaign=app%20content&utm_content=lock%20firmware%20fail");
	}

	public static void openInBrowser(
			@NonNull BaseActivity activity, @NonNull String url) {
		// showInBrowser matches no case in routeUrl, so it falls to the default plain ACTION_VIEW
		// intent.
		openUrlWith(activity, url, "liftmaster",
				"showInBrowser");
	}

	public static void openInWebViewActivity(@NonNull BaseActivity activity, @NonNull String url) {
		// The URL travels in the web_view_url extra, and the transition override slides the new
		// screen up from the bottom.
		Intent intent = new Intent(activity, WebViewFragmentActivity.class);
		intent.putExtra("web_view_url", url);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
	}

	public static void openLearnMore(@NonNull BaseActivity activity) {
		openUrlVia(activity, activity.getString(R.string.LearnMoreUrl), "actionView");
	}

	public static void openLegalDisclaimer(@NonNull BaseActivity activity) {
		openUrlVia(activity, activity.getString(R.string.LegalDisclaimerURL), "showWebView");
	}

	public static void openLicenseAndTerms(@NonNull BaseActivity activity) {
		openUrlVia(activity, activity.getString(R.string.LicenseAndTermsURL), "showWebView");
	}

	public static void openMakeGdoCompatible(@NonNull BaseActivity activity) {
		openUrlWith(activity, activity.getString(R.string.make_gdo_compatible_url),
				"liftmaster", "actionView");
	}

	public static void openMyQSite(@NonNull BaseActivity activity) {
		// Direct ACTION_VIEW with a fixed URL, with no token lookup or loading message.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example"));
		activity.startActivity(intent);
	}

	/**
	 * Builds the shared Custom Tabs intent once, with a back-arrow close icon and page titles
	 * shown; later calls reuse it, so the icon comes from the first caller's resources.
	 */
	private static void ensureCustomTabIntent(@NonNull BaseActivity activity) {
		if (customTabsIntent == null) {
			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
			builder.setCloseButtonIcon(BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.back_arrow_black));
			builder.setShowTitle(true);
			customTabsIntent = builder.build();
		}
	}

	/**
	 * Lists the activities that handle VIEW for the URI and keeps those whose package also
	 * resolves the Custom Tabs service action; an empty result means no Custom Tabs browser.
	 */
	private static ArrayList<ResolveInfo> findCustomTabsPackages(@NonNull Context context,
	                                                             @NonNull String uriString) {
		final PackageManager packageManager = context.getPackageManager();
		Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(uriString));

		List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(
				viewIntent, 0);
		ArrayList<ResolveInfo> packagesSupportingCustomTabs = new ArrayList<>();
		for (ResolveInfo info : resolvedActivityList) {
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
			serviceIntent.setPackage(info.activityInfo.packageName);
			if (packageManager.resolveService(serviceIntent, 0) != null) {
				packagesSupportingCustomTabs.add(info);
			}
		}
		return packagesSupportingCustomTabs;
	}

	/**
	 * The API error's message becomes the dialog text, unless the fallback URL is usable.
	 */
	private static void onUrlLinkError(@NonNull BaseActivity activity, @NonNull DialogHelper2 dialogHelper,
	                                   @NonNull String castUrl, @NonNull ApiError apiError) {
		openUrlOrError(activity, dialogHelper, apiError.getMessage(), castUrl);
	}

	/**
	 * A non-empty, valid fallback opens in the in-app web view; otherwise the dialog shows
	 * message, or the no-network text when message is null or empty. The empty fallback passed by
	 * openUrlWith always takes the dialog path.
	 */
	private static void openUrlOrError(@NonNull BaseActivity activity, @NonNull DialogHelper2 dialogHelper,
	                                   @Nullable String message, @NonNull String castUrl) {
		if (!castUrl.isEmpty() && URLUtil.isValidUrl(castUrl)) {
			openInWebViewActivity(activity, castUrl);
		} else {
			showRequestError(activity, dialogHelper, message);
		}
	}

	public static void openPrivacyStatement(@NonNull BaseActivity activity) {
		openWebViewUrl(activity, activity.getString(R.string.PrivacyStatementURL));
	}

	private static void openUrlVia(@NonNull BaseActivity activity, @NonNull String url,
	                               @NonNull String action) {
		activity.getMessageHelper().showLoading();
		openUrlWith(activity, url, "liftmaster", action);
	}

	/**
	 * Passes an empty fallback, so a failed lookup or a bad URL ends in the error dialog, not a
	 * web view.
	 */
	private static void openUrlWith(@NonNull BaseActivity activity, @NonNull String token,
	                                @NonNull String tokenType, @NonNull String action) {
		openUrlWithHandler(activity, token, tokenType, action, "");
	}

	/**
	 * The only public entry that supplies a fallback; it always routes with showWebView and the
	 * liftmaster token type.
	 */
	public static void openUrlWithFallback(@NonNull BaseActivity activity,
	                                       @NonNull String token, @NonNull String fallback) {
		openUrlWithHandler(activity, token, "liftmaster", "showWebView", fallback);
	}

	/**
	 * Prepares the Custom Tabs intent before the asynchronous lookup so that routeUrl can launch
	 * it; the callback captures the dialog helper, the action and the fallback.
	 */
	private static void openUrlWithHandler(@NonNull BaseActivity activity, @NonNull String token,
	                                       @NonNull String tokenType, @NonNull String action,
	                                       @NonNull String catchUrlIfFail) {
		final DialogHelper2 dialogHelper = activity.getMessageHelper();
		ensureCustomTabIntent(activity);
		ApiRegistry.generalApi.getServiceToken(token, tokenType,
				odlString -> resolveAndRoute(dialogHelper, action, activity, catchUrlIfFail, odlString));
	}

	/**
	 * Dismisses any loading dialog first. A non-empty, valid response is opened by linkAction;
	 * e.g. actionView with no Custom Tabs browser starts a plain ACTION_VIEW. An empty or invalid
	 * response goes to the fallback with a null message, so the dialog shows the no-network text.
	 */
	private static void routeUrl(@NonNull DialogHelper2 dialogHelper, @NonNull String linkAction,
	                             @NonNull BaseActivity activity, @NonNull String castUrl,
	                             @NonNull String responseUrl) {
		dialogHelper.dismissAllDialogs();
		if (!TextUtils.isEmpty(responseUrl) && URLUtil.isValidUrl(responseUrl)) {
			Intent intent;
			switch (linkAction) {
				case "showWebView":
					openInWebViewActivity(activity, responseUrl);
					break;
				case "actionView":
					// Either no package supports Custom Tabs for this URL or the tab intent was
					// never built, so a plain VIEW intent is used.
					if (findCustomTabsPackages(activity, responseUrl).isEmpty() || customTabsIntent == null) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(responseUrl));
						activity.startActivity(intent);
					} else {
						customTabsIntent.launchUrl(activity, Uri.parse(responseUrl));
					}
					break;
				case "addDevice":
					intent = new Intent(activity, AddDeviceActivity.class);
					intent.putExtra("target_fragment", "web_view");
					intent.putExtra("webview_url", responseUrl);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
					break;
				default:
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(responseUrl));
					activity.startActivity(intent);
					break;
			}
		} else {
			openUrlOrError(activity, dialogHelper, null, castUrl);
		}
	}

	/**
	 * Splits the lookup result: a URL goes to routeUrl and an error to onUrlLinkError, both with
	 * the same fallback.
	 */
	private static void resolveAndRoute(@NonNull DialogHelper2 dialogHelper, @NonNull String type,
	                                    @NonNull BaseActivity activity, @NonNull String treatmentUrl,
	                                    @NonNull ApiResult<ApiError, String> urlResponse) {
		urlResponse.dispatch(responseUrl -> routeUrl(dialogHelper, type, activity, treatmentUrl, responseUrl),
				error -> onUrlLinkError(activity, dialogHelper, treatmentUrl, error));
	}

	public static void openSensorLowBattery(@NonNull BaseActivity activity) {
		openUrlVia(activity, activity.getString(R.string.SensorLowBatteryUrl), "actionView");
	}

	public static void openSmartLink(@NonNull BaseActivity activity) {
		// Fixed short link opened directly with ACTION_VIEW, bypassing the token lookup.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://smart.link/yavelko7jqeup"));
		activity.startActivity(intent);
	}

	public static void openUpdateDevicePage(@NonNull BaseActivity activity, @NonNull String serialNumber) {
		openInWebViewActivity(activity, String.format("https://%s/Home/UpdateDevice?serialNumber=%s",
				SdkSettings.environment.getWebBaseUrl(), serialNumber));
	}

	public static void openUrlActionView(@NonNull BaseActivity activity, @NonNull String url) {
		openUrlWith(activity, url, "liftmaster", "actionView");
	}

	/**
	 * Here the caller chooses the token type; every other caller in this class passes liftmaster.
	 */
	public static void openUrlInWebView(@NonNull BaseActivity activity, @NonNull String url,
	                                    @NonNull String tokenType) {
		openUrlWith(activity, url, tokenType, "showWebView");
	}

	public static void openWebViewUrl(@NonNull BaseActivity activity, @NonNull String url) {
		openUrlVia(activity, url, "showWebView");
	}

	public static void openWorkLightPurchase(@NonNull BaseActivity activity) {
		openUrlVia(activity, activity.getString(R.string.PurchaseWorkLightURL), "showWebView");
	}

	public static void openOfflineErrorVideo(@NonNull BaseActivity activity) {
		openUrlWith(activity, activity.getString(R.string.offline_error_video_url), "liftmaster", "actionView");
	}

	/**
	 * Dismisses dialogs first so the loading message does not stay behind the error; a null or
	 * empty message becomes the no-network string.
	 */
	private static void showRequestError(@NonNull BaseActivity activity, @NonNull DialogHelper2 dialogHelper,
	                                     @Nullable String message) {
		dialogHelper.dismissAllDialogs();
		String error = TextUtils.isEmpty(message) ? activity.getString(R.string.NoNetworkError) : message;
		DialogHelper.getInstance().showErrorMessage(activity, error);
	}
}
