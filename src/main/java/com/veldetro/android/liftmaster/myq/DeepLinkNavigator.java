/*
 * Turns parsed deep-link parameters into activity launches, logging most of them to the analytics
 * API first. The simple openers go through navigateWithFlag, which sets one boolean extra and
 * opens the tab host. handleDeepLink tests the path predicates in a fixed order and builds a
 * bundle for each route from the link's query parameters. Every launch goes through startIntent,
 * which starts a fresh task from the application context. After each launch the caller's
 * parameters are cleared; the paths that return early leave them uncleared.
 */
package com.veldetro.android.liftmaster.myq;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.features.amazonkey.AmazonKeyAuthActivity;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.startup.CompatibilityActivity;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.myq.model.DeepLinkParams;

import java.util.UUID;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.analytics.AnalyticsEvents.DeepLinkType;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.internal.api.tracker.kochava.KochavaTracker;

public class DeepLinkNavigator {


    /**
     * Shared instance created lazily: getInstance builds it on the first call and returns the same
     * object afterwards.
     */
    private static DeepLinkNavigator INSTANCE;
    /**
     * Fixed path sent with the second promo event in place of the link's own encoded path.
     */
    final String walmartPromoPath = "/walmart/promo";
    /**
     * Analytics API read from the registry once, at construction, so a later reassignment of
     * ApiRegistry.trackerApi does not reach this instance.
     */
    private final AnalyticsApi sdk;

    /**
     * Public constructor, so callers can create their own instances besides the shared one from
     * getInstance.
     */
    public DeepLinkNavigator () {
        sdk = ApiRegistry.trackerApi;
    }

    public static DeepLinkNavigator getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new DeepLinkNavigator();
        }

        return INSTANCE;
    }

    /**
     * Opens the tab host with the given key set to true as its only extra, then clears the
     * parameters.
     */
    private void navigateWithFlag(DeepLinkParams deepLinkParams, String flag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(flag, true);

        Intent intent = new Intent(MyQTools.getApplication(), HomeTabsActivity.class);
        startIntent(bundle, intent);

        deepLinkParams.clear();

    }

    /**
     * NEW_TASK is required because the launch uses the application context rather than an
     * activity. CLEAR_TASK removes the activities already in that task, so the target becomes its
     * root. addFlags ORs these in, so flags already on the intent, such as CLEAR_TOP from the
     * free-trial branch, are kept.
     */
    private void startIntent(Bundle bundle, Intent intent) {
        intent.putExtras(bundle);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
        intent.addFlags(flags);
        MyQTools.getApplication().getApplicationContext().startActivity(intent);
    }

    /**
     * The event is logged with the encoded path before navigateWithFlag clears the parameters.
     */
    public void openAddAlert(DeepLinkParams deepLinkParams) {

        sdk.logDeepLink(DeepLinkType.ADD_ALERT, deepLinkParams.getEncodedPath());
        navigateWithFlag(deepLinkParams, "navigate_to_add_alert");

    }

    public void openAddSchedule(DeepLinkParams deepLinkParams) {

        sdk.logDeepLink(DeepLinkType.ADD_SCHEDULE, deepLinkParams.getEncodedPath());
        navigateWithFlag(deepLinkParams, "navigate_to_add_schedule");

    }

    public void openAddUser(DeepLinkParams deepLinkParams) {

        sdk.logDeepLink(DeepLinkType.ADD_USER, deepLinkParams.getEncodedPath());
        navigateWithFlag(deepLinkParams, "navigate_to_add_user");

    }

    /**
     * Unlike the add and guest openers, this one logs no analytics event.
     */
    public void openChubProvisioning(DeepLinkParams deepLinkParams) {

        navigateWithFlag(deepLinkParams, "navigate_chub_provisioning");

    }

    public void openDealerLearnMore(DeepLinkParams deepLinkParams) {

        navigateWithFlag(deepLinkParams, "navigate_to_dealer_learn_more");

    }

    public void openGuests(DeepLinkParams deepLinkParams) {

        sdk.logDeepLink(DeepLinkType.GUESTS, deepLinkParams.getEncodedPath());
        navigateWithFlag(deepLinkParams, "navigate_to_guest");

    }

    /**
     * Also navigates without logging an analytics event.
     */
    public void openHawkeyeProvisioning(DeepLinkParams deepLinkParams) {

        navigateWithFlag(deepLinkParams, "navigate_hawkeye_provisioning");

    }

    public void openHistoryMotion(DeepLinkParams deepLinkParams) {

        navigateWithFlag(deepLinkParams, "navigate_to_history_motion");

    }

    public void openHome(DeepLinkParams deepLinkParams) {

        navigateWithFlag(deepLinkParams, "navigate_home");

    }

    public void openMyDealerPage(DeepLinkParams deepLinkParams) {

        navigateWithFlag(deepLinkParams, "navigate_to_my_dealer_page");

    }

    /**
     * Targets the account activity rather than the tab host, so it builds its own intent instead
     * of calling navigateWithFlag. No event is logged.
     */
    public void openNotificationSettings(DeepLinkParams deepLinkParams) {

        Intent i = new Intent(MyQTools.getApplication(), UserAccountActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("navigate_to_notification_settings", true);

        startIntent(b, i);

        deepLinkParams.clear();

    }

    /**
     * <p>
     *     Handle start activity logic for valid deep link paths.
     * </p>
     */
    public void handleDeepLink(DeepLinkParams deepLinkParams) {


        // Navigate based on path

        if (deepLinkParams.isAmazonPartnerPath()) {

            // The partner route is chosen from the encoded path after its first 16 characters. The
            // matching sub-branch sets b and i, and both are launched together below.
            Bundle b;
            Intent i;

            String targetFragment = deepLinkParams.getEncodedPath().substring(16);
            // OAuth route: copies five query parameters into the bundle under the same names. A
            // parameter missing from the URI is stored as null.
            if (targetFragment.contains("OauthAccount")) {

                // If we have a path that navigates to a fragment that resides in the AmazonKeyAuthActivity
                sdk.logDeepLink(DeepLinkType.AMAZON_OAUTH, deepLinkParams.getEncodedPath());

                Uri uri = deepLinkParams.getUri();
                b = new Bundle();

                // Add query parameters
                String responseType = uri.getQueryParameter("response_type");
                b.putString("response_type", responseType);
                String clientId = uri.getQueryParameter("client_id");
                b.putString("client_id", clientId);
                String redirectUri = uri.getQueryParameter("redirect_uri");
                b.putString("redirect_uri", redirectUri);
                String state = uri.getQueryParameter("state");
                b.putString("state", state);
                String scope = uri.getQueryParameter("scope");
                b.putString("scope", scope);

                i = new Intent(MyQTools.getApplication(), AmazonKeyAuthActivity.class);

            } else if (targetFragment.contains("key-delivery")) {

                // Key-delivery route. Unlike the OAuth route, it logs no analytics event.
                Uri uri = deepLinkParams.getUri();
                b = new Bundle();

                String completion = uri.getQueryParameter("completion");
                b.putString("completion", completion);
                String kdState = uri.getQueryParameter("state");
                b.putString("state", kdState);
                // error is copied only when completion equals FAILED, ignoring case. For example,
                // completion=failed&error=x adds error, while completion=DONE does not.
                if ("FAILED".equalsIgnoreCase(completion)) {

                    String errorMessage = uri.getQueryParameter("error");
                    b.putString("error", errorMessage);

                }


                // target_fragment goes on the intent itself, not in the bundle. startIntent then
                // adds the bundle's extras beside it.
                i = new Intent(MyQTools.getApplication(), AddDeviceActivity.class);

                // This sets the fragment for the AddDeviceActivity to navigate to.
                i.putExtra("target_fragment", "partner_amazon_mshop_setup");

            } else {

                // Any other partner path does nothing: it launches nothing, logs nothing and does
                // not clear the parameters.
                return;

            }

            startIntent(b, i);

        } else if (deepLinkParams.isOpenDeviceByIdPath()) {

            // A link without device_id still launches, passing null under the partner key.
            Uri uri = deepLinkParams.getUri();
            sdk.logDeepLink(DeepLinkType.DEVICE_VIEW, deepLinkParams.getEncodedPath());

            String deviceId = uri.getQueryParameter("device_id");

            Bundle b = new Bundle();
            b.putString("partners_requested_device_id", deviceId);

            Intent i = new Intent(MyQTools.getApplication(), HomeTabsActivity.class);
            startIntent(b, i);

        } else if (deepLinkParams.isDeviceSetupPath()) {

            sdk.logDeepLink(DeepLinkType.DEVICE_SETUP, deepLinkParams.getEncodedPath());

            // Besides the analytics event, records a setup screen on the tracker read fresh from
            // the registry rather than from the stored field.
            ApiRegistry.trackerApi.getKochavaTracker().trackScreen(KochavaTracker.EventName.DEVICE_SETUP_HOME.getValue());

            Bundle b = new Bundle();
            b.putBoolean("partner_device_setup", true);
            Intent i = new Intent(MyQTools.getApplication(), DeviceSetupActivity.class);
            startIntent(b, i);


        } else if (deepLinkParams.isOpenLiveStreamByIdPath()) {

            // Live-stream links have no analytics type of their own and are logged as OTHER, like
            // unmatched paths.
            sdk.logDeepLink(DeepLinkType.OTHER, deepLinkParams.getEncodedPath());
            Uri uri = deepLinkParams.getUri();

            String deviceId = uri.getQueryParameter("device_id");

            Bundle b = new Bundle();
            b.putString("partners_requested_device_id_live_stream", deviceId);

            Intent i = new Intent(MyQTools.getApplication(), HomeTabsActivity.class);
            startIntent(b, i);

        } else if (deepLinkParams.isPromoPath()) {

            // A new random id for each link; the same value goes to the event and to the setup
            // activity's extras.
            UUID marketingEmailGroupId = UUID.randomUUID();

            // Logged under a fixed path rather than the link's encoded path.
            sdk.logDeepLinkWithGroupId(DeepLinkType.AMAZON_PROMO, "/partners/promo", marketingEmailGroupId.toString());
            ApiRegistry.trackerApi.getKochavaTracker().trackScreen(KochavaTracker.EventName.AMAZON_PROMOTION.getValue());
            Bundle b = new Bundle();
            b.putBoolean("partner_promo", true);
            Intent i = new Intent(MyQTools.getApplication(), SetupDeviceActivity.class);
            i.putExtra("request_tag", "partner_promo");
            i.putExtra("marketing_email_group_id", marketingEmailGroupId.toString());
            startIntent(b, i);

        } else if (deepLinkParams.isDeviceSettingsPath()) {

            sdk.logDeepLink(DeepLinkType.DEVICE_SETTINGS, deepLinkParams.getEncodedPath());

            Bundle b = new Bundle();
            b.putString("device_id_for_device_management_page", deepLinkParams.getUri().getQueryParameter("device_id"));

            Intent i = new Intent(MyQTools.getApplication(), HomeTabsActivity.class);
            startIntent(b, i);

        } else if (deepLinkParams.isCompatibilityPath()) {

            sdk.logDeepLink(DeepLinkType.COMPATIBILITY, deepLinkParams.getEncodedPath());
            Bundle b = new Bundle();
            b.putBoolean("key_from_deep_link", true);
            Intent i = new Intent(MyQTools.getApplication(), CompatibilityActivity.class);
            startIntent(b, i);

        } else if (deepLinkParams.isWalmartPromoPath()) {
            // Same pattern as the promo branch above: one random id shared by the event and an
            // intent extra, here under its own extra key and request tag.
            final UUID marketingEmailGroupId = UUID.randomUUID();

            sdk.logDeepLinkWithGroupId(DeepLinkType.WAL_PROMO, walmartPromoPath, marketingEmailGroupId.toString());

            Bundle b = new Bundle();
            b.putBoolean("walmart_promo", true);
            b.putBoolean("is_deep_link", true);

            Intent i = new Intent(MyQTools.getApplication(), SetupDeviceActivity.class);
            i.putExtra("request_tag", "walmart_promo");
            i.putExtra("walmart_group_id", marketingEmailGroupId.toString());
            startIntent(b, i);
        } else if (deepLinkParams.isOpenFreeTrialPath()) {
            // Logs nothing and passes an empty bundle. CLEAR_TOP set here is combined with
            // startIntent's NEW_TASK and CLEAR_TASK.
            Bundle b = new Bundle();
            Intent i = new Intent(MyQTools.getApplication(), HomeTabsActivity.class);
            // Navigate to the top of the stack if it exists
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntent(b, i);
        } else {
            // Unmatched paths are logged as OTHER and return without clearing, so the caller's
            // parameters keep the link.
            sdk.logDeepLink(DeepLinkType.OTHER, deepLinkParams.getEncodedPath());
            return;
        }

        // Reached only by branches that launched an activity.
        deepLinkParams.clear();

    }

    public void openVideoStorage(DeepLinkParams deepLinkParams) {

        sdk.logDeepLink(DeepLinkType.VIDEO_STORAGE, deepLinkParams.getEncodedPath());
        navigateWithFlag(deepLinkParams, "navigate_to_video_storage_page");

    }

    /**
     * Logged under the DISCOVER_MYQ type.
     */
    public void openWhatsNew(DeepLinkParams deepLinkParams) {

        sdk.logDeepLink(DeepLinkType.DISCOVER_MYQ, deepLinkParams.getEncodedPath());
        navigateWithFlag(deepLinkParams, "navigate_to_whats_new_page");

    }

    /**
     * Logs the works-with event, then navigates with its flag.
     */
    public void openWorksWith(DeepLinkParams deepLinkParams) {

        sdk.logDeepLink(DeepLinkType.WORKS_WITH, deepLinkParams.getEncodedPath());
        navigateWithFlag(deepLinkParams, "navigate_to_works_with_page");

    }

}
