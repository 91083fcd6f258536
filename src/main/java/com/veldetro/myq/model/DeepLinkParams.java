/*
 * Parses a deep-link Uri and answers questions about it. parseUri copies five query parameters,
 * the host, the encoded path and the Uri itself into fields. The is...Path predicates are
 * case-sensitive substring tests on encodedPath, except isOpenFreeTrialPath, which ignores case.
 * They all return false before any parse. The has... checks need both named values to be
 * non-empty.
 */
package com.veldetro.myq.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class DeepLinkParams {
    private boolean initialized = false;
    private String email;
    private String myqRegCode;
    private String invitationId;
    private String from;
    private String confirmationCode;
    private String host;
    private String encodedPath;
    private Uri uri;


    public boolean isDeviceSetupPath() {
        // A substring match, so a path such as "/partners/deviceSetup/step" also matches.
        return encodedPath != null && encodedPath.contains("/partners/deviceSetup");
    }

    public boolean isWalmartPromoPath() {
        return encodedPath != null && encodedPath.contains("/partners/walmart/promo");
    }

    public boolean hasEmailAndRegCode() {
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(myqRegCode);
    }

    public boolean isOpenFreeTrialPath() {
        // The only predicate that ignores case: "/Partners/OPENFREETRIAL" matches.
        return encodedPath != null && encodedPath.toLowerCase(Locale.getDefault()).contains("/partners/openFreeTrial".toLowerCase(Locale.getDefault()));
    }

    public boolean isVidStoragePath() {
        return encodedPath != null && encodedPath.contains("/vidStorage");
    }

    public boolean isWhatsNewPath() {
        return encodedPath != null && encodedPath.contains("/whatsNew");
    }

    public boolean isWorksWithPath() {
        return encodedPath != null && encodedPath.contains("/worksWith");
    }

    public void parseUri(Uri uri) {
        // Opaque Uris such as mailto: are skipped, since Uri.getQueryParameter throws on them.
        // Skipped or null input leaves the earlier values in place.
        if (uri != null && uri.isHierarchical()) {
            // Each missing parameter gives null. Keys are case-sensitive, so "myqRegCode" would
            // not be found.
            email = uri.getQueryParameter("email");
            myqRegCode = uri.getQueryParameter("myqregcode");
            invitationId = uri.getQueryParameter("invitationId");
            from = uri.getQueryParameter("from");
            confirmationCode = uri.getQueryParameter("confirmationCode");
            host = uri.getHost();
            encodedPath = uri.getEncodedPath();
            this.uri = uri;
        }
    }

    /**
     * Sets the strings to empty rather than null, which still makes every path predicate return
     * false. host and uri keep their last values, so getUri still returns the last parsed Uri.
     */
    public void clear() {
        email = "";
        myqRegCode = "";
        invitationId = "";
        from = "";
        confirmationCode = "";
        encodedPath = "";
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public Uri getUri() {
        return uri;
    }

    public String getEmail() {
        return email;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public String getEncodedPath() {
        return encodedPath;
    }

    /**
     * A link that asks the signed-in account to do something names where it comes from ("from")
     * and carries the account's email.
     */
    public boolean hasPendingAction() {
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(from);
    }

    public boolean isAccountLinking() {
        return "account_linking".equals(from);
    }

    public boolean isEmailChange() {
        return "change_email".equals(from);
    }

    /**
     * The email the link names, the new sign-in name for an email change.
     */
    public String getUsername() {
        // Same field as getEmail.
        return email;
    }

    /**
     * The code the link carries, which confirms the change with the new sign-in name.
     */
    public String getPassword() {
        return confirmationCode;
    }

    public boolean isAddNotificationPath() {
        return encodedPath != null && encodedPath.contains("/addNotification");
    }

    public boolean isAddSchedulePath() {
        return encodedPath != null && encodedPath.contains("/addSchedule");
    }

    public boolean isAddUserPath() {
        return encodedPath != null && encodedPath.contains("/addUser");
    }

    public boolean isAmazonPartnerPath() {
        return encodedPath != null && encodedPath.contains("/partners/amazon");
    }

    public boolean isChubProvPath() {
        return encodedPath != null && encodedPath.contains("/chubprov");
    }

    public boolean hasEmailAndConfirmation() {
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(confirmationCode);
    }

    public boolean isDealerLearnMorePath() {
        return encodedPath != null && encodedPath.contains("/dealerLearnMore");
    }

    public boolean isNavigateToGuestsPath() {
        return encodedPath != null && encodedPath.contains("/navigateToGuests");
    }

    public boolean isHeprocamPath() {
        return encodedPath != null && encodedPath.contains("/heprocam");
    }

    public boolean isVidHistoryPath() {
        return encodedPath != null && encodedPath.contains("/vidhistorymo");
    }

    public boolean isHomePath() {
        // Broad match: any path containing "/home", such as "/homeScreen", returns true.
        return encodedPath != null && encodedPath.contains("/home");
    }

    public boolean hasEmailAndInvitation() {
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(invitationId);
    }

    public boolean isMyDealerPath() {
        return encodedPath != null && encodedPath.contains("/myDealer");
    }

    public boolean isNotificationSettingsPath() {
        return encodedPath != null && encodedPath.contains("/navigateToNotificationSettings");
    }

    public boolean isPartnersPath() {
        // True for every path that the specific /partners/ predicates also match, such as
        // "/partners/promo".
        return encodedPath != null && encodedPath.contains("/partners/");
    }

    public boolean isPromoPath() {
        // Does not match "/partners/walmart/promo", which does not contain this substring.
        return encodedPath != null && encodedPath.contains("/partners/promo");
    }

    public boolean isCompatibilityPath() {
        return encodedPath != null && encodedPath.contains("/partners/compatibility");
    }

    public boolean isOpenDeviceByIdPath() {
        return encodedPath != null && encodedPath.contains("/partners/openDeviceByID");
    }

    public boolean isOpenLiveStreamByIdPath() {
        return encodedPath != null && encodedPath.contains("/partners/openLiveStreamByID");
    }

    public boolean isDeviceSettingsPath() {
        return encodedPath != null && encodedPath.contains("/partners/deviceSettings");
    }
}
