/*
 * Collects the fields for a new account, validates them through the registration view model and
 * submits the registration. onCreate gets the view model through the host activity and
 * onCreateView wires the views. observeViewModel then subscribes to events that fill in the
 * country and time zone, move on to email verification, go back, open login or report errors. The
 * accept button and the options menu item both submit through validateAndSubmit, which builds a
 * UserRegistration from the fields and the stored language, partner and GDPR state. The selected
 * country sets isGdprRequired, which switches the hints, the button text, the consent views and
 * whether the options menu is shown.
 */
package com.veldetro.myq.features.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppState;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.common.BaseFragment;
import com.veldetro.myq.features.gdpr.GdprConsentViews;
import com.veldetro.myq.features.gdpr.RequiresConsentFragment;
import com.veldetro.myq.features.help.HelpLinks;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.helpers.PartnerErrorKt;
import com.veldetro.myq.helpers.PasswordRequirements;
import com.veldetro.myq.model.DeepLinkParams;
import com.veldetro.myq.view.RoundedButton;
import com.veldetro.network.framework.model.userservice.Country;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.helpers.DialogHelper;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.data.model.UserRegistration;
import myq.sdk.data.model.UserRegistration.Address;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen;
import myq.sdk.data.model.data_configs.UserCreationConfigs;
import myq.sdk.external.api.AnalyticsApi;

import static myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.SUBMIT_INFO;
import static myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.TOGGLE_DIAGNOSTIC_DATA_AGREEMENT;
import static myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.VIEW_LICENSE_AGREEMENT;
import static myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam.VALUE;
import static myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.ONBOARDING_SIGN_IN;

public class SignUpFragment extends BaseFragment
{
	private BaseActivity hostActivity;
	private EditText firstNameField;
	private EditText lastNameField;
    private EditText passwordField;
    private EditText confirmPasswordField;
	private EditText emailField;
	private EditText zipField;

	/**
	 * Starts as the device language from MyQUtils and changes when the language picker reports a
	 * choice.
	 */
	private String languageCode;
	/**
	 * partnerId and partnerToken are filled only when the launch link carried an email and
	 * invitation; otherwise they stay null and are passed as they are to registration.
	 */
	private String partnerId;
	private String partnerToken;
	private GdprConsentViews gdprView;
	/**
	 * Set from the selected country's EEA flag in updateAccountInfo; false until a country
	 * arrives.
	 */
	private boolean isGdprRequired = false;
	private CheckBox diagnosticCheckBox;
	private TextView languageView;
	private EditText countryField;
	private EditText timezoneField;
	private RegistrationViewModel viewModel;
	/**
	 * Created in onCreate. It shows the loading message during registration and is dismissed by
	 * the success, cancel and error observers.
	 */
	private DialogHelper2 progressDialog;
	/**
	 * Null until onPrepareOptionsMenu runs, which is why enableSignUpMenu checks it.
	 */
	private Menu optionsMenu;
	private TextInputLayout emailLayout;
	private TextInputLayout passwordLayout;
	private TextInputLayout confirmPasswordLayout;
	private TextInputLayout firstNameLayout;
	private TextInputLayout lastNameLayout;
	private TextInputLayout zipLayout;
	private RoundedButton acceptButton;
	private final AnalyticsApi analytics = ApiRegistry.trackerApi;

	private void submitSignUp()
	{
		analytics.logSimpleEvent(AnalyticsCategory.ONBOARDING, SUBMIT_INFO);
		// The button stays disabled while a request is in flight; handleSignUpResult turns it back
		// on when registration reports an error.
		acceptButton.setEnabled(false);
		boolean success = validateAndSubmit();
		// After a validation failure or missing consent nothing is sent, so the button comes back
		// at once for another try.
		acceptButton.setEnabled(success);

	}

	/**
	 * Re-enables the menu item that onOptionsItemSelected disabled during submission; does nothing
	 * before the menu has been prepared.
	 */
	private void enableSignUpMenu()
	{
		if (optionsMenu != null)
		{
			final MenuItem item = optionsMenu.findItem(R.id.sign_up);
			item.setEnabled(true);
		}
	}

	private void updateHints()
	{
		emailLayout.setHint(getText(R.string.HintEmail));
		passwordLayout.setHint(getText(R.string.HintPassword));
		confirmPasswordLayout.setHint(getText(R.string.VerifyPassword));
		// For EEA countries the name and zip hints get a tab and the optional label appended, and
		// the button shows the consent wording instead of the plain sign-up text.
		if (isGdprRequired)
		{
			firstNameLayout.setHint(getText(R.string.FirstName) + "\t" + getString(R.string.gdpr_optional_fields));
			lastNameLayout.setHint(getText(R.string.LastName) + "\t" + getString(R.string.gdpr_optional_fields));
			zipLayout.setHint(getText(R.string.Zip) + "\t" + getString(R.string.gdpr_optional_fields));
			acceptButton.setText(R.string.gdpr_signup_button_accept);
		}
		else
		{
			firstNameLayout.setHint(getText(R.string.FirstName));
			lastNameLayout.setHint(getText(R.string.LastName));
			zipLayout.setHint(getText(R.string.Zip));
			acceptButton.setText(R.string.SignUp);
		}
	}

    private void observeViewModel()
    {
	    // Loads are started before observing. The LiveData observers are bound to the view
	    // lifecycle, so they stop when the view is destroyed.
	    viewModel.loadCountries();
	    viewModel.loadTimeZones();

		viewModel.getTimeZoneLive().observe(getViewLifecycleOwner(), this::setTimezone);
		viewModel.getCountryLive().observe(getViewLifecycleOwner(), this::updateAccountInfo);
        viewModel.getNextStepEvent().observe(getViewLifecycleOwner(), this::onSignUpSuccess);
	    viewModel.getHomeEvent().observe(getViewLifecycleOwner(), this::onSignUpCancelled);
		viewModel.getLoginEmail().observe(getViewLifecycleOwner(), this::navigateToLogin);
        viewModel.getEmailError().observe(getViewLifecycleOwner(), this::showErrorToast);
        viewModel.getRegistrationError().observe(getViewLifecycleOwner(), this::handleSignUpResult);
		viewModel.getValidationMessage().observe(getViewLifecycleOwner(), this::showToastResource);
    }

	private void navigateToLogin(String email)
	{
		Intent intent = new Intent(hostActivity, LoginActivity.class);
		intent.putExtra("Email", email);
		startActivity(intent);
	}

	private void showErrorToast(String errorMessage)
	{
		DialogHelper.getInstance().showErrorMessage(hostActivity, errorMessage);
	}

	private void handleSignUpResult(Map<String, String> envData)
	{
		// Closes the progress dialog and restores the button and the menu item before deciding how
		// to report the error.
		progressDialog.dismissAllDialogs();
		acceptButton.setEnabled(true);
		enableSignUpMenu();
		// This local shadows the partnerId field: it is the owning partner named in the error, not
		// the invitation id.
		String partnerId = envData.get("owning_partner");
		String errMsg = envData.get("ErrorMessage");
		String returnCode = envData.get("ReturnCode");
        // A present ReturnCode keeps only its text from index 4 on, so "ABCD123" becomes "123"; a
        // missing one becomes empty.
        returnCode = returnCode != null ? returnCode.substring(4) : "";
        if(!TextUtils.isEmpty(errMsg)) {
            // A partner-owned account error opens the dialog offering a password reset, and any
            // other message is shown as a toast; with no ErrorMessage nothing is shown.
            if (PartnerErrorKt.isPartnerErrorCode(returnCode, partnerId)) {
                showDualAccountOwnerDialog(partnerId);
            } else {
                progressDialog.showToast(errMsg);
            }
        }
	}

	private void showToastResource(Integer toastId)
	{
		if (toastId != null)
		{
			DialogHelper.getInstance().showErrorMessage(hostActivity, getString(toastId));
		}
	}

	private void setTimezone(String timezoneId)
	{
		// A null zone id is treated as a failed load and shows the host's no-network error; the
		// cast requires the host to be an AccountSignUpActivity.
		if (timezoneId != null)
		{
			this.timezoneField.setText(timezoneId);
		}
		else
		{
			if(getActivity() != null)
			{
				((AccountSignUpActivity)getActivity()).showNoNetworkError();
			}
		}
	}

	private void updateAccountInfo(Country currentSelectedCountry)
	{
		if (currentSelectedCountry != null) {
			String countryName = currentSelectedCountry.getName();
			countryField.setText(countryName);
			// EEA countries hide the options menu and show the consent containers, which leaves
			// the accept button as the way to submit. The diagnostic box is pre-checked only when
			// the view model reports a USA country.
			isGdprRequired = currentSelectedCountry.isEEACountry();
			setMenuVisibility(!isGdprRequired);
			gdprView.setContainersVisible(isGdprRequired);
			diagnosticCheckBox.setChecked(viewModel.isUsa(currentSelectedCountry));
			updateHints();
		}
	}

	private void onSignUpSuccess(Void ignore)
	{
		progressDialog.dismissAllDialogs();
		showVerifyEmail();
	}

	private void onSignUpCancelled(Void ignore)
	{
		progressDialog.dismissAllDialogs();
		hostActivity.onBackPressed();
	}

	private void onAcceptClicked(View view)
	{
		submitSignUp();
	}


	private void onDiagnosticToggled(CompoundButton buttonView, boolean isChecked)
	{
		Bundle params = new Bundle();
		// The new state is logged as 1 or 0. This also fires when updateAccountInfo changes the
		// box for a new country, not only on taps.
		params.putInt(VALUE.getValue(), isChecked ? 1 : 0);
		analytics.logEventWithBundle(AnalyticsCategory.ONBOARDING, TOGGLE_DIAGNOSTIC_DATA_AGREEMENT, params);
	}

	private void onLicenseClicked(View view)
	{
		analytics.logSimpleEvent(AnalyticsCategory.ONBOARDING, VIEW_LICENSE_AGREEMENT);
		HelpLinks.openLicenseAndTerms(hostActivity);
	}

	private void onLanguageClicked(View view)
	{
		showLanguageSelection();
	}

	private void onCountryClicked(View view)
	{
		showCountrySelection();
	}

	private void onTimezoneClicked(View view)
	{
		showTimezoneSelection();
	}

	private static void dismissDialog(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	private void onResetPasswordConfirmed(DialogInterface dialog, int which)
	{
		// Sends the trimmed email currently in the field; any follow-up arrives through the
		// observers set in observeViewModel.
		final String email = emailField.getText().toString().trim();
		viewModel.checkEmail(email);
	}

	private void setLanguage(String language)
	{
		// Only stores the code. onHiddenChanged refreshes the label from it when this fragment is
		// shown again, and validateAndSubmit sends it.
		languageCode = language;
	}

	private void showCountrySelection()
	{
		CountrySelectFragment countrySelectFragment = new CountrySelectFragment();
		// This listener only refreshes the hints; the country field itself is updated by the
		// country observer.
		countrySelectFragment.setListener(this::updateHints);
		hostActivity.showFragment(countrySelectFragment,"country_selection");
	}

	private void showDualAccountOwnerDialog(final String owningPartner)
	{
		// The owning partner replaces every %s in the message. The negative button only dismisses,
		// and the positive one starts the email check.
		String message = getString(R.string.dual_account_owner_reset_password_message).replace("%s", owningPartner);
		progressDialog.showTextDialog(getString(R.string.GenericErrorTitle), message,
				getString(R.string.Cancel),
				getString(R.string.ResetPasswordButtonTitle),
				SignUpFragment::dismissDialog, this::onResetPasswordConfirmed);
	}

	private void showLanguageSelection()
    {
		LanguageSelectionFragment languageSelectionFragment = new LanguageSelectionFragment();
	    // The picker receives the current code so it can pre-check the matching button.
	    languageSelectionFragment.setLanguageCode(languageCode);
	    languageSelectionFragment.setListener(this::setLanguage);
	    hostActivity.showFragment(languageSelectionFragment,"language_selection");
    }

	private void showTimezoneSelection()
	{
		TimezoneSelectionFragment timezoneSelectionFragment = new TimezoneSelectionFragment();
		hostActivity.showFragment(timezoneSelectionFragment,"timezone_selection");
	}

	private void showVerifyEmail()
	{
		VerifyEmailFragment verifyFragment = new VerifyEmailFragment();
		changeFragment2(verifyFragment, "verify_email");
	}

	// Returns true when the sign-up controls should be enabled again (nothing was submitted)
	private boolean validateAndSubmit()
	{
		String password = passwordField.getText().toString().trim();
		String confirmPassword = confirmPasswordField.getText().toString().trim();
		final String tzText = timezoneField.getText().toString();
		// The field holds the displayed zone text, which the view model converts to the zone id
		// sent in the request.
		final String tzId = viewModel.convertToTimeZoneId(tzText);
		// viewModel.getSelectedCountry() must be non-null here, because its code is read directly
		// into the address.
		final UserRegistration requestObject = new UserRegistration(
								firstNameField.getText().toString().trim(),
								lastNameField.getText().toString().trim(),
								emailField.getText().toString().trim(),
								password, confirmPassword,
								new Address(zipField.getText().toString().trim(),
								new Address.Country(viewModel.getSelectedCountry().getCode(),isGdprRequired)),
								languageCode,
								!isGdprRequired,
								diagnosticCheckBox.isChecked(),
								false,
								tzId,
								partnerId, new UserCreationConfigs());

		boolean validationOk = viewModel.validateUser(requestObject);
		if(validationOk)
		{
			// Consent is checked only after the fields pass validation. Without consent the
			// consent screen is shown and true is returned, so the controls come back.
			if (isGdprRequired && !gdprView.isConsentChecked())
			{
				hostActivity.showFragment(new RequiresConsentFragment(), "GDPRRequiresConsentSignupFragment");
				return true;
			}

			// The loading dialog stays up until the success, cancel or error observer dismisses
			// it.
			progressDialog.showMessageRes(0, R.string.loading);
			viewModel.register(requestObject, partnerToken);
			return false;
		}

		return true;
	}


    @Override
	protected AnalyticsScreen getAnalyticsScreen()
    {
    	return ONBOARDING_SIGN_IN;
    }


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		hostActivity = (BaseActivity) getActivity();
		// Starting from the device language means the label and the request have a value even if
		// the picker is never opened.
		languageCode = MyQUtils.getLanguageCode();
		progressDialog = new DialogHelper2(hostActivity);
		viewModel = AccountSignUpActivity.getSignUpViewModel(hostActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.account_signup, container, false); 

		this.setHomeUpButtonVisible(true);
		hostActivity.setTitle(hostActivity.getString(R.string.SignUp));

		DeepLinkParams appLauncherInfo = AppState.getAppLaunchInfo();

		// Invitation data from the launch link is copied into the partner fields and then cleared
		// from the shared app state, so it is used only once.
		if(appLauncherInfo.hasEmailAndInvitation())
		{
			this.partnerId = appLauncherInfo.getInvitationId();
			this.partnerToken = appLauncherInfo.getEmail();
			appLauncherInfo.clear();
		}

		firstNameField = view.findViewById(R.id.fragment_account_create_firstname_edittext);
		lastNameField = view.findViewById(R.id.fragment_account_create_lastname_edittext);
        passwordField = view.findViewById(R.id.fragment_account_create_password_edittext);
        confirmPasswordField = view.findViewById(R.id.fragment_account_create_confirm_password_edittext);
        emailField = view.findViewById(R.id.fragment_account_create_email_edittext);
        zipField = view.findViewById(R.id.fragment_account_create_zip_edittext);
        TextView licenseTermsView = view.findViewById(R.id.tvLicenseAgreementTermsOfUse);

		firstNameLayout = view.findViewById(R.id.input_layout_account_create_firstname);
		lastNameLayout = view.findViewById(R.id.input_layout_account_create_lastname);
		passwordLayout = view.findViewById(R.id.input_layout_account_create_password);
		confirmPasswordLayout = view.findViewById(R.id.input_layout_account_create_confirm_password);
		emailLayout = view.findViewById(R.id.input_layout_account_create_email);
		zipLayout = view.findViewById(R.id.input_layout_account_create_zip);
		ScrollView scrollview = view.findViewById(R.id.scrollview_account_create);

		LinearLayout passwordGuideContainer = view.findViewById(R.id.fragment_account_create_passwordguide);

		// The instance is not kept; it is built only for what it does to the guide container, the
		// scroll view and the password field.
		new PasswordRequirements(getContext(), passwordGuideContainer, scrollview, passwordField);

		acceptButton = view.findViewById(R.id.button_accept_signup);
		acceptButton.applyBrandedBackground(true);
		acceptButton.setOnClickListener(this::onAcceptClicked);
		LinearLayout privacyTextContainer = view.findViewById(R.id.layoutPrivacyContainer);
		LinearLayout gdprContainer = view.findViewById(R.id.layout_gdpr_view);
		gdprView = new GdprConsentViews(hostActivity, gdprContainer, privacyTextContainer);
		gdprView.setupForPath(1);

		String[] bulletList = getResources().getStringArray(R.array.gdpr_consent_info_bullet_list_new);
		gdprView.addBulletItems(view, inflater, bulletList);

		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());

		diagnosticCheckBox = view.findViewById(R.id.account_signup_diagnostic_data_checkbox);
		diagnosticCheckBox.setOnCheckedChangeListener(this::onDiagnosticToggled);

		view.findViewById(R.id.tvTermsPretext).setVisibility(View.VISIBLE);
		licenseTermsView.setOnClickListener(this::onLicenseClicked);
		languageView = view.findViewById(R.id.account_language);
		languageView.setText(MyQUtils.getLanguageStringRes(languageCode));
		languageView.setOnClickListener(this::onLanguageClicked);
		countryField = view.findViewById(R.id.account_country);
		countryField.setOnClickListener(this::onCountryClicked);
		timezoneField = view.findViewById(R.id.account_timezone);
		// Starts as the device zone id; setTimezone overwrites it when the view model's zone
		// arrives.
		timezoneField.setText(MyQUtils.getTimeZoneId());
		timezoneField.setOnClickListener(this::onTimezoneClicked);
		// Ensure menu remains hidden; we'll show it as appropriate based on country
		this.setMenuVisibility(false);
		// Observing starts after every view is bound, because the observers write to countryField,
		// timezoneField, the checkbox and the consent views.
		observeViewModel();
		this.setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// On return from a picker the title, language label and hints are rebuilt, picking up a
		// new languageCode or country.
		if (!hidden)
		{
			hostActivity.setTitle(getString(R.string.SignUp));
			languageView.setText(MyQUtils.getLanguageStringRes(languageCode));
			updateHints();
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.sign_up)
        {
            analytics.logSimpleEvent(AnalyticsCategory.ONBOARDING, SUBMIT_INFO);
            // The item mirrors the accept button: it is disabled during submission and re-enabled
            // at once only if nothing was sent. Otherwise enableSignUpMenu restores it after an
            // error.
            item.setEnabled(false);
			boolean success = validateAndSubmit();
            if (success)
            {
                item.setEnabled(true);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and re-inflated on every prepare, and the new Menu is kept for
        // enableSignUpMenu.
        menu.clear();
        this.hostActivity.getMenuInflater().inflate(R.menu.menu_sign_up, menu);
        optionsMenu = menu;
    }
}
