/*
 * Shows the signed-in user's profile for editing in one of two modes, picked by the fragment's
 * tag: "finish_account_setup" under a LoginActivity host, or "account_edit" under a
 * SessionActivity host. onCreate takes a snapshot of the stored profile and the
 * RegistrationViewModel. onCreateView inflates the layout for the mode, binds the fields, starts
 * observing the country list (and, in edit mode, the timezone labels and the picked timezone),
 * then fills the fields from the snapshot. Each list that loads recomputes whether the save menu
 * item or the continue text is enabled. Saving validates the input, builds a copy of the profile
 * from the trimmed field values, sends it through profileApi and routes the result to
 * onSaveSuccess or onSaveError.
 */
package com.veldetro.myq.features.account;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.adapter.UserListAdapter;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.common.BaseFragment;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.gdpr.GdprConsentViews;
import com.veldetro.myq.features.help.HelpLinks;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.myq.view.ViewUtils;
import com.veldetro.network.framework.model.userservice.Country;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.LogKt;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.adapter.SortedMapAdapter;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.external.api.profile.model.ProfileStatus;

/**
 * View Controller Class for the flow to collect a user's profile information.
 */
public class ProfileInfoFragment extends BaseFragment {
    // Member variables
    private BaseActivity hostActivity;

    // Controls
    private TextView greetingText;
    /**
     * Bound only in finish-setup mode and null in edit mode.
     */
    private TextView continueText;
    private TextView languageText;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText phoneField;
    private EditText zipField;
    /**
     * The email, phone and timezone fields and the timezone progress bar are bound only in edit
     * mode, and stay null in setup mode.
     */
    private EditText emailField;
    private EditText timezoneField;
    private EditText address1Field;
    private EditText address2Field;
    private EditText cityField;
    private EditText stateField;
    private EditText countryField;
    private CheckBox emailOptInCheckBox;
    private CheckBox diagnosticDataCheckBox;
    private ProgressBar timezoneProgressBar;
    private ProgressBar countryProgressBar;
    /**
     * Null until onPrepareOptionsMenu runs, so code outside the menu callbacks checks for null
     * before using it.
     */
    private MenuItem saveMenuItem;

    /**
     * Snapshot read once in onCreate. It supplies the initial field values and every profile value
     * that the form does not edit.
     */
    private UserProfile userProfile;

    /**
     * Holds ApiRegistry.trackerApi and is used only for analytics events and the profile and email
     * change trackers.
     */
    private final AnalyticsApi accountApi = ApiRegistry.trackerApi;

    /**
     * Caches the last enable state so that onPrepareOptionsMenu can apply it to a newly inflated
     * save item.
     */
    private Boolean saveEnabled = false;

    /**
     * The fragment tag. Every mode branch compares against the two literal tag values.
     */
    private String mode;

    private RegistrationViewModel accountViewModel;
    private UserListAdapter countryAdapter;
    /**
     * Created in onCreate for every mode except finish setup. Only edit mode uses it, in
     * onTimezonesLoaded.
     */
    private SortedMapAdapter timezoneAdapter;
    /**
     * Starts as the profile culture and is replaced by the language picker's listener. saveProfile
     * sends it only in edit mode.
     */
    private String languageCode;
    private DialogHelper2 messageHelper;

    /**
     * In GDPR countries, appends the optional-field label to each hint after a tab. Otherwise the
     * layout hints stay as they are. It is called only from the edit branch of updateSaveEnabled.
     */
    private void updateHints() {
        if (userProfile.getGdprCountry()) {
            firstNameField.setHint(getText(R.string.FirstName) + "\t" + getString(R.string.gdpr_optional_fields));
            lastNameField.setHint(getText(R.string.LastName) + "\t" + getString(R.string.gdpr_optional_fields));
            zipField.setHint(getText(R.string.Zip) + "\t" + getString(R.string.gdpr_optional_fields));
            phoneField.setHint(getText(R.string.Phone) + "\t" + getString(R.string.gdpr_optional_fields));
            address1Field.setHint(getText(R.string.AddressLine1) + "\t" + getString(R.string.gdpr_optional_fields));
            address2Field.setHint(getText(R.string.AddressLine2) + "\t" + getString(R.string.gdpr_optional_fields));
            cityField.setHint(getText(R.string.City) + "\t" + getString(R.string.gdpr_optional_fields));
            stateField.setHint(getText(R.string.State) + "\t" + getString(R.string.gdpr_optional_fields));
        }
    }

    @Override
    protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
        // Both modes report the same analytics screen.
        return AnalyticsEvents.AnalyticsScreen.EDIT_PROFILE;
    }

    /* ********************************************************************************************
     * App Lifecycle Events
     * ********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userProfile = ApiRegistry.userApi.getUserProfile();

        // The fragment must be added with a non-null tag. A null tag throws here, and an unknown
        // tag throws later in onCreateView.
        mode = Objects.requireNonNull(getTag());
        if (mode.equals("finish_account_setup")) {
            // The cast requires a LoginActivity host in setup mode. Any other host throws a
            // ClassCastException.
            hostActivity = (LoginActivity) getActivity();
        }
        else {
            timezoneAdapter = new SortedMapAdapter(getActivity(), android.R.layout.simple_list_item_1, new HashMap<>(), true);
            hostActivity = (SessionActivity) getActivity();
        }
        // Throws if the fragment has no activity at this point.
        messageHelper = Objects.requireNonNull(hostActivity).getMessageHelper();

        countryAdapter = new UserListAdapter(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<>());
        languageCode = userProfile.getCulture();

        hostActivity.dismissKeyboard();

        // TimezoneSelectionFragment gets its view model through the same call with its host
        // activity. The timezone it selects there is read here through getTimeZoneLive.
        accountViewModel = AccountSignUpActivity.getSignUpViewModel(hostActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;

        // Any tag other than the two modes reaches the default branch and throws.
        switch (mode) {
            case "finish_account_setup":
                view = inflater.inflate(R.layout.account_finish_setup, container, false);

                hostActivity.setTitle(hostActivity.getString(R.string.dual_account_owner_finish_setup));

                greetingText = view.findViewById(R.id.finishSetupInfo);

                view.findViewById(R.id.tvTermsPretext).setVisibility(View.VISIBLE);
                TextView licenseAgreementTermsOfUse = view.findViewById(R.id.tvLicenseAgreementTermsOfUse);
                licenseAgreementTermsOfUse.setOnClickListener(this::onLicenseAgreementClicked);

                continueText = view.findViewById(R.id.continueAction);
                // Stays disabled until the country list loads and the country field has text (see
                // updateSaveEnabled).
                continueText.setEnabled(false);
                continueText.setOnClickListener(this::onContinueClicked);

                setHomeUpButtonVisible(true);
                break;
            case "account_edit":
                view = inflater.inflate(R.layout.account_edit_info, container, false);

                hostActivity.setTitle(hostActivity.getString(R.string.editProfile));

                emailField = view.findViewById(R.id.account_email);
                phoneField = view.findViewById(R.id.account_mobile_phone);
                timezoneProgressBar = view.findViewById(R.id.timezone_progressbar);
                timezoneField = view.findViewById(R.id.account_timezone);
                timezoneField.setOnClickListener(this::onTimezoneClicked);

                // Edit mode saves from the action bar menu instead of the continue text.
                setHasOptionsMenu(true);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + mode);
        }

        // These fields exist in both layouts.
        firstNameField = view.findViewById(R.id.account_first_name);
        lastNameField = view.findViewById(R.id.account_last_name);
        address1Field = view.findViewById(R.id.account_address1);
        address2Field = view.findViewById(R.id.account_address2);
        cityField = view.findViewById(R.id.account_city);
        stateField = view.findViewById(R.id.account_state);
        zipField = view.findViewById(R.id.account_zip);
        languageText = view.findViewById(R.id.account_language);
        countryProgressBar = view.findViewById(R.id.country_progressbar);

        languageText.setOnClickListener(this::onLanguageClicked);

        emailOptInCheckBox = view.findViewById(R.id.fragment_edit_account_email_checkbox);
        emailOptInCheckBox.setText(getString(R.string.opt_in_text));

        diagnosticDataCheckBox = view.findViewById(R.id.fragment_edit_account_diagnostic_data_checkbox);

        countryField = view.findViewById(R.id.account_country);

        // setFilters replaces the field's whole filter array, so the emoji filter is the only
        // filter left on each of these fields.
        firstNameField.setFilters(new InputFilter[] { MyQUtils.EMOJI_FILTER });
        lastNameField.setFilters(new InputFilter[] { MyQUtils.EMOJI_FILTER });
        address1Field.setFilters(new InputFilter[] { MyQUtils.EMOJI_FILTER });
        address2Field.setFilters(new InputFilter[] { MyQUtils.EMOJI_FILTER });
        cityField.setFilters(new InputFilter[] { MyQUtils.EMOJI_FILTER });
        stateField.setFilters(new InputFilter[] { MyQUtils.EMOJI_FILTER });
        zipField.setFilters(new InputFilter[] { MyQUtils.EMOJI_FILTER });
        countryField.setFilters(new InputFilter[] { MyQUtils.EMOJI_FILTER });

        // LiveData delivers values only once the view lifecycle is started, so the list callbacks
        // run after populateFields. onCountriesLoaded therefore writes the state and country text
        // last.
        observeAccountData();
        populateFields();

        // The listener is attached after populateFields has set the initial checked state, so that
        // programmatic setChecked does not show the restart toast.
        if (mode.equals("account_edit")) {
            // Crashlytics require a restart
            diagnosticDataCheckBox.setOnCheckedChangeListener(this::onCrashlyticsToggled);
        }

        return view;
    }

    /**
     * Custom handle of the show/hide fragment lifecycle events.
     *
     * @param hidden Boolean indicating if the fragment is currently hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment becomes visible again, for example after the language picker, this
        // restores the title and refreshes the label from languageCode, which the picker's
        // listener may have changed.
        if (!hidden) {
            switch (mode) {
                case "finish_account_setup":
                    hostActivity.setTitle(hostActivity.getString(R.string.dual_account_owner_finish_setup));
                    break;
                case "account_edit":
                    hostActivity.setTitle(hostActivity.getString(R.string.editProfile));
                    break;
            }
            languageText.setText(MyQUtils.getLanguageStringRes(languageCode));
        }
    }

    /**
     * Handle the selection of items from the action bar.
     *
     * @param item The menu item identifier
     * @return Returns true if the menu item selection was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            if (mode.equals("account_edit")) {
                // The analytics event is logged only in edit mode, but the save flow below runs in
                // any mode.
                accountApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.MANAGE_ACCOUNT, AnalyticsEvents.AnalyticsAction.SUBMIT_PROFILE_CHANGE);
            }
                // Disabled so the user cannot submit twice. It is re-enabled when validation fails
                // here, or in onSaveError.
                saveMenuItem.setEnabled(false);

            if (validateInputs()) {
                saveProfile();
            }
            else {
                saveMenuItem.setEnabled(true);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Generate the action bar items.
     *
     * @param menu The options generated by the host fragment/activity.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears the host's items so that only the save action shows, then sets the new item from
        // the cached saveEnabled.
        menu.clear();
        hostActivity.getMenuInflater().inflate(R.menu.menu_save, menu);

        saveMenuItem = menu.findItem(R.id.save);
        saveMenuItem.setEnabled(saveEnabled);
    }


    /* ********************************************************************************************
     * ViewModel Events
     * ********************************************************************************************/

    /**
     * Update UI elements to reflect the full country list available for selection.
     *
     * @param countries The list of countries to populate the country selection screen with.
     */
    private void onCountriesLoaded(List<Country> countries) {
        // A null or empty list leaves the adapter and fields alone, but still hides the spinner
        // and recomputes the enable state.
        if (countries != null && !countries.isEmpty()) {
            countryAdapter.resetCountries(countries);
            countryAdapter.notifyDataSetChanged();

            // Writes the stored state code again after the list arrives.
            ViewUtils.setTextIfValid(stateField, userProfile.getStateCode());

            // Looks up the profile's country code in the adapter and reads the name from the same
            // index of the incoming list. For example, if the code sits at index 5, the field
            // shows countries.get(5).getName(). A result of -1 leaves the field unchanged.
            int emptyCountryIndex = countryAdapter.indexOfId(userProfile.getCountryCode());
            if (emptyCountryIndex != -1) {
                countryField.setText(countries.get(emptyCountryIndex).getName());
            }
        }

        countryProgressBar.setVisibility(View.GONE);
        updateSaveEnabled();
    }

    /**
     * Update UI elements to reflect the full timezone list available for selection.
     *
     * @param timeZoneLabels The list of timezones by name to populate the timezone selection screen with.
     */
    private void onTimezonesLoaded(Map<String, String> timeZoneLabels) {
        // Observed only in edit mode. A null map still hides the spinner and recomputes the save
        // state.
        if (timeZoneLabels != null) {
            timezoneAdapter.loadEntries(timeZoneLabels);
            timezoneAdapter.notifyDataSetChanged();

            // Add the current user's timezone value to the field.
            timezoneField.setText(accountViewModel.toTimeZoneLabel(userProfile.getTimeZoneId()));
        }

        timezoneProgressBar.setVisibility(View.GONE);
        updateSaveEnabled();
    }

    /**
     * Handle the timezone label update if the user selects a new timezone from another fragment.
     *
     * @param timezoneLabel The updated timezone label as selected in the selection list screen.
     */
    private void setTimezoneText(String timezoneLabel) {
        // Fed by getTimeZoneLive in edit mode with the label chosen in TimezoneSelectionFragment.
        timezoneField.setText(timezoneLabel);
    }

    /* ********************************************************************************************
     * User Interface Events
     * ********************************************************************************************/
    private void onTimezoneClicked(View timezoneField) {
        openTimezoneSelection();
    }

    private void onLicenseAgreementClicked(View termsOfUseView) {
        accountApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.ONBOARDING, AnalyticsEvents.AnalyticsAction.VIEW_LICENSE_AGREEMENT);
        HelpLinks.openLicenseAndTerms(hostActivity);
    }

    private void onContinueClicked(View continueText) {
        continueSetup();
    }

    private void onLanguageClicked(View ignored) {
        openLanguageSelection();
    }

    private void onCrashlyticsToggled(CompoundButton buttonView, boolean isChecked) {
        // Shows the restart toast only when diagnostics are switched off. Switching them on shows
        // nothing.
        if (!isChecked) {
            messageHelper.showToast(getString(R.string.opt_in_crashlytics_need_to_restart_message));
        }
    }

    /* ********************************************************************************************
     * User Interface Actions
     * ********************************************************************************************/

    private void continueSetup() {
        // Runs only from the continue text, so it is reached only in setup mode, and the cast
        // below relies on the LoginActivity host.
        if (validateInputs()) {
            hostActivity.dismissKeyboard();

            // updateProfile reports through a callback, so finishAndNavigate runs as soon as the
            // request is sent, without waiting for the result.
            saveProfile();
            ((LoginActivity)getActivity()).finishAndNavigate();
        }
    }

    private void openTimezoneSelection() {
        // A new picker is created on each tap. The choice comes back through the view model, not
        // through a listener.
        TimezoneSelectionFragment timezoneSelectionFragment = new TimezoneSelectionFragment();
        hostActivity.showFragment(timezoneSelectionFragment, "timezone_selection");
    }

    private void openLanguageSelection() {
        LanguageSelectionFragment languageSelectionFragment = new LanguageSelectionFragment();
        // Passes the current code and registers updateLanguageText as the picker's listener.
        languageSelectionFragment.setLanguageCode(languageCode);
        languageSelectionFragment.setListener(this::updateLanguageText);
        hostActivity.showFragment(languageSelectionFragment, "language_selection");
    }

    private void updateLanguageText(String language) {
        // Only stores the code. The label is refreshed in onHiddenChanged when this fragment is
        // shown again.
        languageCode = language;
    }

    private void updateSaveEnabled() {
        // Setup mode needs only a country. Edit mode needs both a country and a timezone: with
        // country "Canada" and an empty timezone, saveEnabled is false.
        switch (mode) {
            case "finish_account_setup":
                saveEnabled = !countryField.getText().toString().trim().isEmpty();
                continueText.setEnabled(saveEnabled);

                break;
            case "account_edit":
                saveEnabled = !countryField.getText().toString().trim().isEmpty() &&
                              !timezoneField.getText().toString().trim().isEmpty();

                // The menu may not be prepared yet. In that case onPrepareOptionsMenu applies the
                // cached saveEnabled later.
                if (saveMenuItem != null) {
                    saveMenuItem.setEnabled(saveEnabled);
                }

                // Hints are refreshed each time a list load finishes in edit mode.
                updateHints();
                break;
        }
    }

    private void saveProfile() {
        // Copies the stored timezone. Only edit mode replaces it with the zone picked, converted
        // from the shown label; finish setup sends the stored timezone unchanged.
        TimeZoneInfo oldTimeZoneInfo = userProfile.getTimeZoneObject();
        // The copy keeps the zone id, offset and display name of the stored timezone.
        TimeZoneInfo newTimeZoneInfo = new TimeZoneInfo(oldTimeZoneInfo.getZoneId(), oldTimeZoneInfo.getOffset(), oldTimeZoneInfo.getDisplayName());

        boolean isEditMode = mode.equals("account_edit");
        if (isEditMode) {
            String newTimeZoneId = accountViewModel.convertToTimeZoneId(timezoneField.getText().toString());
            // Keeps the old offset and uses the converted id as both the zone id and the display
            // name.
            newTimeZoneInfo = new TimeZoneInfo(newTimeZoneId, oldTimeZoneInfo.getOffset(), newTimeZoneId);
        }

        // Get updated user profile from the UI
        String mobilePhone = isEditMode ? ViewUtils.getTrimmedText(this.phoneField) : userProfile.getMobilePhone();

        String language = isEditMode ? languageCode : userProfile.getCulture();

        String phone = isEditMode ? ViewUtils.getTrimmedText(this.phoneField) : userProfile.getPrimaryPhone();

        // copy takes its arguments by position. The address copy takes street lines, zip, state,
        // city, country and state name in that order, so reordering the arguments would change
        // which value goes into which field.
        UserProfile updatedProfile = userProfile.copy(
                ViewUtils.getTrimmedText(firstNameField),
                ViewUtils.getTrimmedText(lastNameField),
                mobilePhone,
                language,
                isEditMode ? ViewUtils.getTrimmedText(emailField) : userProfile.getEmail(),
                userProfile.getAnalyticsId(),
                userProfile.getUserId(),
                userProfile.getAddress().copy(ViewUtils.getTrimmedText(address1Field),
                                                                     ViewUtils.getTrimmedText(address2Field),
                                                                     ViewUtils.getTrimmedText(zipField),
                                                                     ViewUtils.getTrimmedText(stateField),
                                                                     ViewUtils.getTrimmedText(cityField),
                                                                     userProfile.getAddress().getCountry().copy(
                                                                             countryAdapter.getIdByName(countryField.getText().toString()),
                                                                             countryField.getText().toString(),
                                                                             userProfile.getAddress().getCountry().isGdprCountry()),
                                                                     userProfile.getAddress().getStateName()),
                newTimeZoneInfo,
                emailOptInCheckBox.isChecked(),
                diagnosticDataCheckBox.isChecked(),
                phone,
                userProfile.isSmsOptedIn(),
                userProfile.isPhoneVerified(),
                userProfile.getCurrentIdentityProvider());

        // submitProfileUpdate receives the result, and through it the profile exactly as it was
        // submitted.
        messageHelper.showLoading();
        ApiRegistry.profileApi.updateProfile(
                updatedProfile,
                result -> submitProfileUpdate(updatedProfile, result));
    }

    private void populateFields() {
        if (mode.equals("finish_account_setup")) {
            // The greeting is formatted with the stored first name, whatever the GDPR case below
            // does to the field.
            String allSetText = String.format(getString(R.string.dual_account_owner_flow_greeting), userProfile.getFirstName());
            ViewUtils.setTextIfValid(greetingText, allSetText);
        }

        // For a GDPR profile whose last name is empty and whose first name equals the default
        // anonymous name string, the first name field is left blank so that the placeholder is not
        // shown as the user's name.
        if (userProfile.getGdprCountry() && userProfile.getLastName().isEmpty() && userProfile.getFirstName().equals(getString(R.string.gdpr_anon_name_default))) {
            ViewUtils.setTextIfValid(firstNameField, "");
        } else {
            ViewUtils.setTextIfValid(firstNameField, userProfile.getFirstName());
        }

        ViewUtils.setTextIfValid(lastNameField, userProfile.getLastName());
        ViewUtils.setTextIfValid(address1Field, userProfile.getStreetName());
        ViewUtils.setTextIfValid(address2Field, userProfile.getStreet2Name());
        ViewUtils.setTextIfValid(cityField, userProfile.getCityName());
        ViewUtils.setTextIfValid(stateField, userProfile.getStateCode());
        ViewUtils.setTextIfValid(zipField, userProfile.getStreetPostalCode());

        // Setup mode checks both boxes by default. Edit mode copies the stored email opt-in, and
        // sets the diagnostic box from isPushOptedIn.
        switch (mode) {
            case "finish_account_setup":
                this.emailOptInCheckBox.setChecked(true);
                this.diagnosticDataCheckBox.setChecked(true);
                break;
            case "account_edit":
                ViewUtils.setTextIfValid(phoneField, userProfile.getMobilePhone());
                ViewUtils.setTextIfValid(emailField, userProfile.getEmail());
                emailOptInCheckBox.setChecked(userProfile.isEmailOptedIn());
                diagnosticDataCheckBox.setChecked(userProfile.isPushOptedIn());
                languageText.setText(MyQUtils.getLanguageStringRes(languageCode));
                break;
        }
    }

    /**
     * The email box picks Salesforce opt-in or opt-out, and both completion callbacks do nothing.
     * Diagnostic collection is synced only when checked. Edit mode leaves the screen, while finish
     * setup already moved on in continueSetup, so the fragment may be detached by now and the toast
     * takes its text from the host.
     */
    private void onSaveSuccess(UserProfile submittedProfile, UserProfile savedProfile) {
        // The static no-op callbacks keep no reference to this fragment.
        if (emailOptInCheckBox.isChecked()) {
            ApiRegistry.salesforceApi.optIn(HomeTabsActivity.class, ProfileInfoFragment::openHomeClearingStack);
        }
        else {
            ApiRegistry.salesforceApi.optOut(HomeTabsActivity.class, ProfileInfoFragment::openHome);
        }

        if (diagnosticDataCheckBox.isChecked()) {
            LogKt.syncCollectionEnabled();
        }

        // Hides the keyboard before edit mode leaves the screen.
        ViewUtils.hideKeyboard(getActivity(), getView());

        if (mode.equals("account_edit")) {
            hostActivity.onBackPressed();
        }

        messageHelper.showContextToast(hostActivity, hostActivity.getString(R.string.GenericSaveMessage));


        // The tracker receives the profile as submitted, not savedProfile from the server.
        accountApi.getUserProfileTracker().onAccountChanged(submittedProfile);
        accountApi.getEmailChangeTracker().trackProfileEdited();
    }

    private void onSaveError(ProfileStatus profileStatus) {
        // Shows the server's status message.
        messageHelper.showToast(profileStatus.getMessage());
        // Only edit mode disabled a control before saving, so only edit mode re-enables one here.
        if (mode.equals("account_edit")) {
            saveMenuItem.setEnabled(true);
        }
    }

    /* ********************************************************************************************
     * Anonymous callback functions
     * ********************************************************************************************/

    private Unit submitProfileUpdate(UserProfile submittedProfile, ApiResult apiResult) {
        // dispatch calls the first callback with the saved UserProfile on success, or the second
        // with a ProfileStatus on failure. The casts select the callback types.
        apiResult.dispatch((ApiResult.ResultCallback<UserProfile>) savedProfile -> onSaveSuccess(submittedProfile, savedProfile),
                (ApiResult.ResultCallback<ProfileStatus>) this::onSaveError);

        // Returns Unit because the callback is passed as a Kotlin function type.
        return Unit.INSTANCE;
    }

    private static void openHomeClearingStack(ApiResult ignored) {
    }

    private static void openHome(ApiResult ignored) {
    }

    /**
     * Update the UI validation state.
     *
     * @return Returns the update UI validation state.
     */
    private boolean validateInputs() {
        // When consent is required, every check is skipped and the method returns true.
        if (!GdprConsentViews.isConsentRequired()) {
            // The checks are ordered: all three fields empty shows Empty_Fields, then any empty
            // name shows EnterName, then a zip that is empty or longer than 50 characters shows
            // EnterZipcode. For example, first "Ana", last "", zip "123" shows EnterName and
            // returns false.
            if (ViewUtils.getTrimmedText(firstNameField).isEmpty() && ViewUtils.getTrimmedText(lastNameField).isEmpty() && ViewUtils.getTrimmedText(zipField).isEmpty()) {
                messageHelper.showToast(getString(R.string.Empty_Fields));
            } else if (ViewUtils.getTrimmedText(firstNameField).isEmpty() || ViewUtils.getTrimmedText(lastNameField).isEmpty()) {
                messageHelper.showToast(getString(R.string.EnterName));
            } else if (ViewUtils.getTrimmedText(zipField).length() == 0 || ViewUtils.getTrimmedText(zipField).length() > 50) {
                messageHelper.showToast(getString(R.string.EnterZipcode));
            } else {
                return true;
            }

            return false;
        }

        return true;
    }

    /* ********************************************************************************************
     * Functional Methods
     * ********************************************************************************************/

    /**
     * Listen for changes in interesting profile information
     */
    private void observeAccountData() {
        // Resets the cached flag so the save action starts disabled until the lists arrive.
        saveEnabled = false;

        accountViewModel.loadCountries();
        accountViewModel.getCountries().observe(getViewLifecycleOwner(), this::onCountriesLoaded);

        if (mode.equals("account_edit")) {
            // Timezones are requested and observed only in edit mode, the only mode that binds the
            // timezone field.
            accountViewModel.loadTimeZones();
            accountViewModel.getTimeZoneLabels().observe(getViewLifecycleOwner(), this::onTimezonesLoaded);
            accountViewModel.getTimeZoneLive().observe(getViewLifecycleOwner(), this::setTimezoneText);
        }
    }
}
