package com.veldetro.myq.features.login;

import android.content.Context;

import com.veldetro.android.liftmaster.myq.R;

import java.util.ArrayList;

import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.communication.ApiCommunicator;
import myq.sdk.common.misc.features.analytics.tealium.TealiumCdpTracker;
import myq.sdk.data.model.UserProfile;
import myq.sdk.external.api.AccountApi;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.external.api.UserServiceApi;
import myq.sdk.external.api.model.ApiResult;

/**
 * Class for fetching data needed to determine Amazon Key eligibility.
 */
public class AmazonKeyEligibility {

    private final Context context;
    private final ApiCommunicator communicator;
    private final AccountApi apiClient;
    private final AnalyticsApi keyApi;
    private final TealiumCdpTracker featureToggles;
    private final UserServiceApi zipCodeChecker;

    AmazonKeyEligibility(Context context, ApiCommunicator communicator, AccountApi apiClient,
                         AnalyticsApi keyApi, TealiumCdpTracker featureToggles,
                         UserServiceApi zipCodeChecker) {
        this.context = context;
        this.communicator = communicator;
        this.apiClient = apiClient;
        this.keyApi = keyApi;
        this.featureToggles = featureToggles;
        this.zipCodeChecker = zipCodeChecker;
    }

    /**
     * Pushes the account data needed for Amazon Key eligibility to the shared model.
     */
    void applyAccountSettings() {
        // Read once. The asynchronous callback below saves this same profile's id.
        UserProfile account = apiClient.getUserProfile();

        keyApi.getUserProfileTracker().onAccountChanged(account);
        keyApi.getUserProfileTracker().onDeviceFound(apiClient.getConfig());
        keyApi.getUserProfileTracker().onToggle(MyQUtils.areNotificationsEnabled(context));

        // With the "amazon_key_eligible" flag set the profile is stored right away; otherwise
        // the eligibility is looked up first.
        if (featureToggles.hasKey("amazon_key_eligible")) {
            // On this path the eligibility is never reported (onPowerChanged).
            keyApi.setUserId(account.getUserId());
        } else {
            fetchEligibility(new EligibilityCallback() {
                @Override
                public void onResult(boolean eligible) {
                    keyApi.getUserProfileTracker().onPowerChanged(eligible);
                    // Saved only after eligibility arrives.
                    keyApi.setUserId(account.getUserId());
                }
            });
        }
    }

    /**
     * Requests the zip code data and determines the eligibility from it.
     */
    private void fetchEligibility(final EligibilityCallback callback) {
        // The requester's first two values arrive as accountZip and amazonZip in onZipsLoaded,
        // which does not use them.
        communicator.getDeliveryService().fetchDeliveryList(
                (accountApiRequester, amazonAzRequester, zips) ->
                        onZipsLoaded(callback, accountApiRequester, amazonAzRequester, zips));
    }

    /**
     * Checks whether the account zip is among the eligible zips.
     */
    private void matchesZip(final EligibilityCallback callback, ApiResult result) {
        boolean eligible = false;
        if (result instanceof ApiResult.Success) {
            String zip = (String) ((ApiResult.Success) result).getData();
            // Null data reports not eligible.
            if (zip == null) {
                callback.onResult(false);
                return;
            }
            String accountZip = apiClient.getUserProfile().getStreetPostalCode();

            // Only account zips of exactly 5 characters are checked. Any other length stays not
            // eligible.
            if (accountZip.length() == 5)  {
                // This is a plain substring test on the returned string: an account zip of 12345
                // matches data such as "0612345".
                eligible = zip.contains(accountZip);
            }
        }

        // Any result other than Success also reports not eligible.
        callback.onResult(eligible);
    }

    /**
     * Handles the list of zip codes returned by the request.
     */
    private void onZipsLoaded(final EligibilityCallback callback, String accountZip,
                              String amazonZip, ArrayList zips) {

        // A non-empty list means the account is not eligible.
        if (zips != null && !zips.isEmpty()) {
            callback.onResult(false);
            return;
        }

        // Otherwise check the account zip against the eligible zips.
        zipCodeChecker.getServiceToken(context.getString(R.string
                .key_by_amazon_eligible_zips), "liftmaster", result ->
                        matchesZip(callback, result));
    }

    /**
     * Callback interface for passing the key eligibility flag to listeners.
     */
    interface EligibilityCallback {
        void onResult(boolean eligible);
    }
}
