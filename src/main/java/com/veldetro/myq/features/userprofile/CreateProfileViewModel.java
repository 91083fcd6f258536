package com.veldetro.myq.features.userprofile;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.veldetro.api.requests.ConsentRequests;
import com.veldetro.api.requests.ProfileRequests;
import com.veldetro.api.result.CameraInfo;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeviceCapabilities;
import com.veldetro.myq.base.LiveEvent;
import com.veldetro.myq.model.AddressOption;
import com.veldetro.myq.model.Profile;

import java.util.List;

/**
 * Holds the profile built during account creation and publishes validation and lookup outcomes as
 * one-shot events. Failures of both saveProfile and lookupAddresses are reported on lookupDone,
 * with the text in errorMessage.
 */
public class CreateProfileViewModel extends ViewModel {
    private final LiveEvent<Boolean> nameValid;
    private final LiveEvent<Boolean> detailsValid;
    private final LiveEvent<Boolean> extraValid;
    private final LiveEvent<Boolean> lookupDone;
    private String errorMessage;
    private Profile profile;

    /**
     * Constructor.
     */
    public CreateProfileViewModel() {
        super();
        nameValid = new LiveEvent<>();
        detailsValid = new LiveEvent<>();
        extraValid = new LiveEvent<>();
        lookupDone = new LiveEvent<>();
        profile = new Profile();
    }

    /**
     * Parse profile fields from a comma-delimited list.
     *
     * @param value A comma-delimited list of fields
     */
    private void applyParsedFields(final String value) {
        // Fields are taken by position. Fields past the fourth are ignored, and missing ones leave
        // the earlier profile value. Example: "Ann, Lee, Main Springfield, 12345" sets first
        // "Ann", last "Lee", street "Main", city "Springfield", zip "12345".
        final String[] fields = value.trim().split(",");
        for (int i = 0; i < fields.length; i++) {
            final String field = fields[i].trim();
            switch (i) {
                case 0:
                    profile.setFirstName(field);
                    break;
                case 1:
                    profile.setLastName(field);
                    break;
                case 2:
                    // The third field is split on single spaces and only the first two words are
                    // used. So "12 Main St" sets street "12" and city "Main".
                    final String[] subValues = field.split(" ");
                    if (subValues.length > 0 && subValues[0] != null) {
                        profile.setStreet(subValues[0]);
                    }
                    if (subValues.length > 1 && subValues[1] != null) {
                        profile.setCity(subValues[1]);
                    }
                    break;
                case 3:
                    profile.setZip(field);
                    break;
            }
        }
    }

    /**
     * Execute API call to look up the addresses matching the profile.
     */
    public void lookupAddresses() {
        final ProfileRequests.Callback callback = new ProfileRequests.Callback() {
            @Override
            public void onLookup(final boolean success, final String message,
                    final List<AddressOption> addresses) {
                // Addresses are saved to the session even when the list is null. A null list fires
                // no lookupDone event.
                if (success) {
                    AppServices.session().saveAddresses(addresses);
                    if (addresses == null) {
                        return;
                    }
                    lookupDone.a(true);
                } else {
                    errorMessage = message;
                    lookupDone.a(false);
                }
            }
        };
        AppServices.api().profileRequests().lookupAddresses(profile, callback);
    }

    /**
     * Execute API call to save the profile to the API server.
     */
    public void saveProfile() {
        // Time zone and locale are read from the device at submit time and overwrite any earlier
        // values.
        profile.setTimeZone(DeviceCapabilities.getTimeZone());
        profile.setLocale(DeviceCapabilities.getLocale());
        final ConsentRequests request = AppServices.api().consentRequests();
        request.submitProfile(profile, new ConsentRequests.ProfileCallback() {
            @Override
            public void onProfileResult(final CameraInfo result, final Profile response) {
                // On success the server's copy replaces the local profile, so the following lookup
                // uses what the server returned.
                if (result.isSuccess()) {
                    profile = response;
                    AppServices.session().saveProfile(response);
                } else {
                    // A failed submit only ends the flow when the session has no saved profile.
                    // Otherwise the saved profile is used and the lookup still runs.
                    if (AppServices.session().getProfile() == null) {
                        errorMessage = result.getMessage();
                        lookupDone.a(false);
                        return;
                    } else {
                        profile = AppServices.session().getProfile();
                    }
                }
                lookupAddresses();
            }
        });
    }

    /**
     * Parse out profile fields from a single field value.
     *
     * @param value A comma-delimited list of profile values
     */
    public void setFieldsFromText(final String value) {
        // Null or empty input reports invalid and leaves the profile unchanged.
        if (TextUtils.isEmpty(value)) {
            detailsValid.a(false);
        } else {
            applyParsedFields(value);
            detailsValid.a(true);
        }
    }

    /**
     * Save and validate email and password fields
     *
     * @param email    The email address from the text field
     * @param password The password from the text field
     */
    public void setName(final String email, final String password) {
        // Email and password are stored even when invalid. Neither may be null, since isEmpty is
        // called on both.
        profile.setEmail(email);
        profile.setPassword(password);
        if (email.isEmpty() || password.isEmpty()) {
            nameValid.a(false);
        } else {
            nameValid.a(true);
        }
    }

    /**
     * Save and validate address fields
     *
     * @param first  The first name from the text field
     * @param second An optional second value from the text field
     * @param street The street from the text field
     * @param city   The city from the text field
     */
    public void setAddressFields(final String first, final String second, final String street,
            final String city) {
        // Nothing is stored unless first, street and city are all non-empty. second may be empty.
        if (first.isEmpty() || street.isEmpty() || city.isEmpty()) {
            detailsValid.a(false);
        } else {
            profile.setFirstName(first);
            profile.setSecondaryField(second);
            profile.setStreet(street);
            profile.setCity(city);
            detailsValid.a(true);
        }
    }

    /**
     * Set and validate field 3 if present
     *
     * @param value The value for field 3
     */
    public void setExtraField(final String value) {
        if (value.isEmpty()) {
            extraValid.a(false);
        } else {
            // The extra field is stored as the city, replacing any city set before.
            profile.setCity(value);
            extraValid.a(true);
        }
    }

    /**
     * Get the account creation name field validation outcome.
     *
     * @return True if the input is valid.
     */
    public LiveEvent<Boolean> getNameValid() {
        return nameValid;
    }

    /**
     * Get the account details field validation outcome.
     *
     * @return True if the input is valid.
     */
    public LiveEvent<Boolean> getDetailsValid() {
        return detailsValid;
    }

    /**
     * Get the match-address API outcome.
     *
     * @return True if the API server accepts the address.
     */
    public LiveEvent<Boolean> getLookupDone() {
        return lookupDone;
    }

    /**
     * Get whether the optional third field is valid.
     *
     * @return True if the field 3 input validates successfully.
     */
    public LiveEvent<Boolean> getExtraValid() {
        return extraValid;
    }

    /**
     * Retrieve an error message from an unsuccessful API function.
     *
     * @return The error message from saveProfile() or lookupAddresses()
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
