/*
 * Holds the backend host names the SDK talks to and chooses among them by environment. A read-only
 * host list sits beside the Environment2 enum, whose three constants each start with an app id and
 * a host. That host lives in a mutable field on the shared constant, so a change made through one
 * caller is seen by every other. getBaseUrl lets a host stored in AppPreferences replace it,
 * getServerUrl maps external and apiv4 hosts to their api counterparts, and the isDevEnv,
 * isPreprodEnv, isProdEnv and isProdMyQCloudEnv checks classify that mapped host. Most service
 * getters run these checks in turn and return an https URL for the preprod, production or dev
 * tier.
 */
package myq.sdk.common.misc.communication;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.veldetro.utility.helpers.AppPreferences;
import myq.sdk.common.brand.BrandSettings;
import myq.sdk.common.misc.SdkSettings;

/**
 * The interface Cloud endpoints.
 */
public interface CloudEndpoints {

    /**
     * Interface fields are implicitly public static final, and the list is wrapped as
     * unmodifiable, so add or remove calls throw UnsupportedOperationException. The hosts come in
     * pairs, and getServerUrl maps the first of each pair to the second, e.g.
     * "external-oak.portal-one.example" to "api-oak.portal-one.example".
     */
    List<String> serverHosts = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(
            "external.portal-one.example",
            "api.portal-one.example",

            "external-oak.portal-one.example",
            "api-oak.portal-one.example",

            "apiv4.portal-two.example",
            "api.portal-two.example",

            "external-tuc.portal-one.example",
            "api-tuc.portal-one.example",

            "apiv4.portal-three.example",
            "api.portal-three.example",
            "apiv4-east.portal-three.example",
            "api-east.portal-three.example",
            "apiv4-west.portal-three.example",
            "api-west.portal-three.example"
    )));

    /**
     * The enum Environment 2.
     */
    enum Environment2 {
        /**
         * The Development.
         */
        DEVELOPMENT(BrandSettings.appPrivacyUrl, "externaldev.portal-one.example"),
        /**
         * The Preprod.
         */
        PREPROD(BrandSettings.appPrivacyUrl, "external-pp.portal-one.example"),
        /**
         * The Production.
         */
        PRODUCTION(BrandSettings.appTermsUrl, "external.portal-one.example");

        /**
         * Set at construction from a BrandSettings field; getAppId returns it unless the current
         * host is the portal-one production host.
         */
        private final String mAppId;
        /**
         * The current host, without a scheme. It is not final and sits on an enum constant, so
         * every caller shares it. getBaseUrl, updateServerInfo and setBaseUrl overwrite it, and
         * every environment check is derived from it.
         */
        private String mBaseUrl;

        /**
         * Gets version name.
         *
         * @return the version name
         */
        public String getVersionName() {
            // Not tied to the constant: all three environments return the same SdkSettings value.
            return SdkSettings.appName;
        }

        /**
         * An enum constructor runs once per constant when the enum class is initialised, so this
         * host is only a starting point until a stored or updated host replaces it.
         */
        Environment2(String appId, String serverHost) {
            mAppId = appId;
            mBaseUrl = serverHost;
            updateServerInfo(serverHost);
        }

        /**
         * Sets base url.
         *
         * @param baseUrl the base url
         */
        private void setBaseUrl(String baseUrl) {
            // Assigns the host directly, without the AppPreferences check that getBaseUrl makes.
            mBaseUrl = baseUrl;
        }

        /**
         * Format server url string.
         *
         * @param serverHost the server host
         * @return the string
         */
        public String formatServerUrl(String serverHost) {
            return String.format("%s://%s", "https", serverHost);
        }

        /**
         * Gets account and device history server url.
         *
         * @return the account and device history server url
         */
        public String getAccountAndDeviceHistoryServerUrl() {
            String url;
            // Each is-check calls getServerUrl, which calls getBaseUrl and so reads AppPreferences
            // again; a getter with several checks reads preferences several times. Preprod is
            // tested first, then either production family, and any other host, including an
            // unknown stored one, gets the dev host.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "accounthistory-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "accounthistory.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "accounthistory-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets account server url.
         *
         * @return the account server url
         */
        public String getAccountServerUrl() {
            String url;
            // Same tier choice as the history URL: the preprod and dev hosts sit under portal-two,
            // while both production families share the portal-three host.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "accounts-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "accounts.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "accounts-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets alerts v 52 url.
         *
         * @return the alerts v 52 url
         */
        public String getAlertsV52Url() {
            String url;
            // Hosts from either production family, portal-one or portal-three, resolve to the
            // single portal-three alerts host.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "alerts-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "alerts.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "alerts-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets amazon server url.
         *
         * @return the amazon server url
         */
        public String getAmazonServerUrl() {
            String url;
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "az-oauth-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "az-oauth.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "az-oauth-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets app id.
         *
         * @return the app id
         */
        public String getAppId() {
            String appId;
            // Compares the raw field rather than calling getBaseUrl, so a host stored in
            // AppPreferences is seen here only after some other call has copied it into mBaseUrl.
            // Example: after DEVELOPMENT.updateServerInfo("external.portal-one.example"),
            // DEVELOPMENT.getAppId() returns BrandSettings.appTermsUrl instead of its own id.
            if(mBaseUrl.contentEquals("external.portal-one.example")) {
                appId = BrandSettings.appTermsUrl;
            }
            else {
                appId = mAppId;
            }
            return appId;
        }

        /**
         * Gets auth url.
         *
         * @return the auth url
         */
        public String getAuthUrl() {
            String url;
            // Production is tested before preprod here, but no host passes both checks, so the
            // order does not change the result.
            if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "partner-identity.portal-three.example");
            } else if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "partner-identity-pp.portal-two.example");
            } else {
                url = String.format("%s://%s", "https", "partner-identity-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets base url.
         *
         * @return the base url
         */
        public String getBaseUrl() {
            // A non-empty stored value is written into mBaseUrl, not just returned. It therefore
            // replaces any host set through updateServerInfo, and it is what getAppId and
            // getWebBaseUrl read later. TextUtils.isEmpty treats null and "" alike, and in both
            // cases the current host stays.
            String storedUrl = AppPreferences.getBaseUrl();

            if(!TextUtils.isEmpty(storedUrl)) {
                mBaseUrl = storedUrl; // a stored base url takes precedence
            }

            return mBaseUrl;
        }

        /**
         * Gets base url v 5.
         *
         * @return the base url v 5
         */
        public String getBaseUrlV5() {
            // Only the dev, preprod and prod host sets are told apart here. Any other host,
            // including the portal-three ones, yields the dev host.
            if (isDevEnv()) {
                return String.format("%s://%s", "https", "api-dev.portal-one.example");
            }
            if (isPreprodEnv()) {
                return String.format("%s://%s", "https", "api-pp.portal-one.example");
            }
            // The production set also holds the portal-two api host and the oak and tuc hosts, so
            // all of them yield the portal-one api host here.
            if (isProdEnv()) {
                return String.format("%s://%s", "https", "api.portal-one.example");
            }
            return String.format("%s://%s", "https", "api-dev.portal-one.example");
        }

        /**
         * Gets camera url.
         *
         * @return the camera url
         */
        public String getCameraUrl() {
            String url;
            // Usual three-way choice: preprod, then either production family, with dev as the
            // fallback.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "devices-camera-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "devices-camera.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "devices-camera-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets dealer diagnostics server url.
         *
         * @return the dealer diagnostics server url
         */
        public String getDealerDiagnosticsServerUrl() {
            String url;
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "diagnostics-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "diagnostics.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "diagnostics-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets delivery integration server url.
         *
         * @return the delivery integration server url
         */
        public String getDeliveryIntegrationServerUrl() {
            String url;
            // Same pattern as the other service getters, with the delivery-integration host names.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "delivery-integration-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "delivery-integration.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "delivery-integration-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets delivery url.
         *
         * @return the delivery url
         */
        public String getDeliveryUrl() {
            String url;
             // Production is tested first, then preprod; since no host is in both sets, this
             // matches the usual preprod-first order.
             if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "delivery.portal-three.example");
            } else if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "delivery-pp.portal-two.example");
            } else {
                url = String.format("%s://%s", "https", "delivery-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets device url.
         *
         * @return the device url
         */
        public String getDeviceUrl() {
            String url;
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "devices-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "devices.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "devices-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets events v 52 url.
         *
         * @return the events v 52 url
         */
        public String getEventsV52Url() {
            String url;
            // History hosts follow the common split: preprod and dev hosts on portal-two, and
            // production hosts on portal-three.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "history-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "history.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "history-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets gdo server url.
         *
         * @return the gdo server url
         */
        public String getGDOServerUrl() {
            String url;
            // getQlinkUrl returns these same GDO hosts but with a different fallback.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "account-devices-gdo-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "account-devices-gdo.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "account-devices-gdo-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets gateway server url.
         *
         * @return the gateway server url
         */
        public String getGatewayUrl() {
            String url;
            // Unlike most getters, the two production families are kept apart here: portal-one
            // production hosts get the portal-one gateway host, and portal-three hosts get the
            // portal-three one. No host passes both the dev check and the portal-three check, so
            // their order changes nothing, and unmatched hosts get the dev host.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "gateways-pp.portal-two.example");
            } else if (isProdEnv()) {
                url = String.format("%s://%s", "https", "gateways.portal-one.example");
            } else if (isDevEnv()) {
                url = String.format("%s://%s", "https", "gateways-dev.portal-two.example");
            } else if (isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "gateways.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "gateways-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets general server url.
         *
         * @return the general server url
         */
        public String getGeneralServerUrl() {
            String url;
            // Standard preprod, production and dev choice.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "general-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "general.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "general-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets guest access server url.
         *
         * @return the guest access server url
         */
        public String getGuestAccessServerUrl() {
            String url;
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "guestaccess-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "guestaccess.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "guestaccess-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets lamp server url.
         *
         * @return the lamp server url
         */
        public String getLampServerUrl() {
            String url;
            // Same choice as getGDOServerUrl, with the lamp host names.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "account-devices-lamp-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "account-devices-lamp.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "account-devices-lamp-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets lock url.
         *
         * @return the lock url
         */
        public String getLockUrl() {
            String url;
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "devices-locks-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "devices-locks.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "devices-locks-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets my q services url.
         *
         * @return the my q services url
         */
        public String getMyQServicesUrl() {
            String url;
            if (isPreprodEnv()) {
                // These hosts sit under portal-four, and the production choice is the bare domain
                // with no subdomain.
                url = String.format("%s://%s", "https", "premium-pp.portal-four.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "portal-four.example");
            } else {
                url = String.format("%s://%s", "https", "premium-dev.portal-four.example");
            }
            return url;
        }

        /**
         * Gets notification server url.
         *
         * @return the notification server url
         */
        public String getNotificationServerUrl() {
            String url;
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "notifications-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "notifications.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "notifications-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets qlink url.
         *
         * @return the qlink url
         */
        public String getQlinkUrl() {
            String url;
            // Here the fallback is production, not dev. Any host that is neither preprod nor dev,
            // including an unknown stored one such as "custom.example", gets the portal-three GDO
            // host.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "account-devices-gdo-pp.portal-two.example");
            } else if (isDevEnv()) {
                url = String.format("%s://%s", "https", "account-devices-gdo-dev.portal-two.example");
            } else {
                url = String.format("%s://%s", "https", "account-devices-gdo.portal-three.example");
            }
            return url;
        }

        /**
         * Gets schedule v 52 url.
         *
         * @return the schedule v 52 url
         */
        public String getScheduleV52Url() {
            String url;
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "scheduling-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "scheduling.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "scheduling-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets server url.
         *
         * @return the server url
         */
        public String getServerUrl() {
            // Example: "apiv4-east.portal-three.example" yields "api-east.portal-three.example". A
            // host with no case, such as "api.portal-one.example" or a custom stored one, falls
            // through and is returned unchanged. A String switch matches with equals, so case and
            // spacing must match exactly.
            switch (getBaseUrl()) {
                case "apiv4.portal-three.example":
                    return "api.portal-three.example";

                case "apiv4-east.portal-three.example":
                    return "api-east.portal-three.example";

                case "apiv4-west.portal-three.example":
                    return "api-west.portal-three.example";

                case "external-oak.portal-one.example":
                    return "api-oak.portal-one.example";

                case "externaldev.portal-one.example":
                    return "api-dev.portal-one.example";

                case "apiv4-pp.portal-two.example":
                    return "api-pp.portal-two.example";

                case "external-pp.portal-one.example":
                    return "api-pp.portal-one.example";

                case "apiv4.portal-two.example":
                    return "api.portal-two.example";

                case "external-tuc.portal-one.example":
                    return "api-tuc.portal-one.example";

                case "external.portal-one.example":
                    return "api.portal-one.example";

                default:
                    break;
            }

            // Calls getBaseUrl a second time instead of reusing the value switched on, so
            // AppPreferences is read again.
            return getBaseUrl();
        }

        /**
         * Gets subscription url.
         *
         * @return the subscription url
         */
        public String getSubscriptionUrl() {
            String url;
            // Billing hosts use the common three-tier split.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "billing-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "billing.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "billing-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets tend cloud url.
         *
         * @return the tend cloud url
         */
        public String getTendCloudUrl() {
            String url;
            // Dev is tested before production, and portal-three hosts pass none of the dev,
            // preprod or portal-one production checks, so they fall through to the dev vendor
            // host.
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "web.preprod.camera-vendor.example");
            } else if (isDevEnv()) {
                url = String.format("%s://%s", "https", "web.dev.camera-vendor.example");
            } else if (isProdEnv()) {
                url = String.format("%s://%s", "https", "web.us.camera-vendor.example");
            } else {
                url = String.format("%s://%s", "https", "web.dev.camera-vendor.example");
            }
            return url;
        }

        /**
         * Gets tend environment url.
         *
         * @return the tend environment url
         */
        public String getTendEnvironmentUrl() {
            String url;
            if (isPreprodEnv()) {
                // Same choice as getTendCloudUrl, but returns the bare host with no scheme.
                url = "web.preprod.camera-vendor.example";
            } else if (isDevEnv()) {
                url = "web.dev.camera-vendor.example";
            } else if (isProdEnv()) {
                url = "web.us.camera-vendor.example";
            } else {
                url = "web.dev.camera-vendor.example";
            }
            return url;
        }

        /**
         * Gets tend login cloud url.
         *
         * @return the tend login cloud url
         */
        public String getTendLoginCloudUrl() {
            String url;
            // Returns bare hosts without a scheme. Only the portal-one production set gets the
            // legacy host, and the last two branches give the same dev host.
            if (isProdEnv()) {
                url = "server.camera-legacy.example";
            } else if (isPreprodEnv()) {
                url = "server.preprod.camera-vendor.example";
            } else if (isDevEnv()) {
                url = "server.dev.camera-vendor.example";
            } else {
                url = "server.dev.camera-vendor.example";
            }
            return url;
        }

        /**
         * Gets user device pin url.
         *
         * @return the user device pin url
         */
        public String getUserDevicePinUrl() {
            String url;
            // Only isProdEnv is checked, so unlike most getters, portal-three hosts get the dev
            // pins host here.
            if (isProdEnv()) {
                url = String.format("%s://%s", "https", "pins.portal-three.example");
            } else if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "pins-pp.portal-two.example");
            } else {
                url = String.format("%s://%s", "https", "pins-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets user profile server url.
         *
         * @return the user profile server url
         */
        public String getUserProfileServerUrl() {
            String url;
            if (isPreprodEnv()) {
                // Standard three-tier choice for the profile hosts.
                url = String.format("%s://%s", "https", "profiles-pp.portal-two.example");
            } else if (isProdEnv() || isProdMyQCloudEnv()) {
                url = String.format("%s://%s", "https", "profiles.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "profiles-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets vkp service url.
         *
         * @return the vkp service url
         */
        public String getVkpServiceUrl() {
            String url;
            if (isPreprodEnv()) {
                url = String.format("%s://%s", "https", "account-devices-vkp-pp.portal-two.example");
            } else if (isProdEnv()) {
                url = String.format("%s://%s", "https", "account-devices-vkp.portal-three.example");
            } else {
                url = String.format("%s://%s", "https", "account-devices-vkp-dev.portal-two.example");
            }
            return url;
        }

        /**
         * Gets web base url.
         *
         * @return the web base url
         */
        public String getWebBaseUrl() {
            // Reads mBaseUrl directly, without the AppPreferences refresh or the getServerUrl
            // mapping, so its answer depends on whether getBaseUrl has run since the stored host
            // changed. The external and api hosts of each portal-one tier return the same
            // BrandSettings field. Any other host, portal-three hosts included, returns
            // appSupportUrl, the same value as dev.
            switch (mBaseUrl) {
                case "external.portal-one.example":
                    return BrandSettings.appDomain;
                case "external-pp.portal-one.example":
                    return BrandSettings.appCompanyName;
                case "externaldev.portal-one.example":
                    return BrandSettings.appSupportUrl;

                case "api-pp.portal-one.example":
                return BrandSettings.appCompanyName;
                case "api.portal-one.example":
                return BrandSettings.appDomain;
                case "api-dev.portal-one.example":
                return BrandSettings.appSupportUrl;

                default:
                    break;
            }

            return BrandSettings.appSupportUrl;
        }

        /**
         * Is dev environment boolean.
         *
         * @return the boolean
         */
        public boolean isDevEnv() {
            // Tests the host as mapped by getServerUrl, so the base host
            // "externaldev.portal-one.example" passes through its mapping to
            // "api-dev.portal-one.example".
            switch (getServerUrl()) {
                case "api-dev.portal-one.example":
                case "externaldev.portal-one.example":
                case "api-secure-dev.portal-two.example":
                    return true;

                default:
                    break;
            }
            return false;
        }

        /**
         * Is lift master boolean.
         *
         * @return the boolean
         */
        public boolean isLiftMaster() {
            // Exact, case-sensitive comparison with the build flavor in SdkSettings; like the
            // other flavor checks, it ignores the environment's host.
            return SdkSettings.flavor.equals("liftmaster");
        }

        /**
         * Is my q test boolean.
         *
         * @return the boolean
         */
        public boolean isMyQTest() {
            // Same flavor comparison, for "myQTest".
            return SdkSettings.flavor.equals("myQTest");
        }

        /**
         * Is preprod env boolean.
         *
         * @return the boolean
         */
        public boolean isPreprodEnv() {
            // Matches the mapped host, so the base host "external-pp.portal-one.example" counts
            // through its mapping to "api-pp.portal-one.example".
            switch (getServerUrl()) {
                case "api-pp.portal-one.example":
                case "external-pp.portal-one.example":
                case "api-secure-pp.portal-two.example":
                    return true;
                default:
                    break;
            }
            return false;
        }

        /**
         * Is prod env boolean.
         *
         * @return the boolean
         */
        public boolean isProdEnv() {
            // Covers the portal-one production hosts, including the oak and tuc pairs and the
            // portal-two api host. Portal-three hosts are left to isProdMyQCloudEnv, and no host
            // is in both sets.
            switch (getServerUrl()) {
                case "api.portal-one.example":
                case "external.portal-one.example":
                case "api-secure-prod.portal-two.example":
                case "api.portal-two.example":
                case "api-oak.portal-one.example":
                case "api-tuc.portal-one.example":
                    return true;
                default:
                    break;
            }
            return false;
        }

        /**
         * Is prod my q cloud env boolean.
         *
         * @return the boolean
         */
        public boolean isProdMyQCloudEnv() {
            // The portal-three production family; getServerUrl maps the apiv4 base hosts to the
            // api hosts listed first.
            switch (getServerUrl()){
                case "api-west.portal-three.example":
                case "api-east.portal-three.example":
                case "api.portal-three.example":
                case "apiv4-west.portal-three.example":
                case "apiv4-east.portal-three.example":
                case "apiv4.portal-three.example":
                    return true;
                default:
                    break;
            }
            return false;
        }

        /**
         * Is release boolean.
         *
         * @return the boolean
         */
        public boolean isRelease() {
            // Exact comparison with the build type in SdkSettings, independent of the environment.
            return SdkSettings.buildType.equals("release");
        }

        /**
         * Is SBD craftsman boolean.
         *
         * @return the boolean
         */
        public boolean isSBDCraftsman() {
            return SdkSettings.flavor.equals("craftsman");
        }

        /**
         * Update server info.
         *
         * @param baseUrl the base url
         */
        public void  updateServerInfo(String baseUrl) {
            // Public, and it acts on the shared constant, so every caller sees the new host; a
            // non-empty host stored in AppPreferences still overrides it on the next getBaseUrl
            // call.
            mBaseUrl = baseUrl;
        }
    }
}
