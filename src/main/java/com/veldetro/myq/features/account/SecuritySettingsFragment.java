package com.veldetro.myq.features.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.AutoTransition;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseHeaderFragment;
import com.veldetro.myq.common.SessionActivity;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.UserPreferences;
import myq.sdk.common.misc.features.biometrics.BiometricHelper;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

/**
 * This fragment controls all the options of the security setting screen.
 */
public class SecuritySettingsFragment extends BaseHeaderFragment
{
  private CompoundButton          appLoginSwitch;
  private CompoundButton          accountSwitch;
  private CompoundButton          gdoSwitch;
  private CompoundButton          passcodeSwitch;
  private CompoundButton          biometricSwitch;

  private TextView               securityTitle;

  private TextView               biometricDetails;
  private View                   accountRow;
  private View                   gdoRow;

  private UserPreferences       settings;
  private BiometricHelper biometrics;
  private SessionActivity       activity;
  private final AnalyticsApi            analytics2 = ApiRegistry.trackerApi;

  //
  // Private Methods ---------------------------------------------------------------------------------------------------------------------------------
  //

  private void setRowsVisible(boolean visible)
  {
    int             visibility = visible ? View.VISIBLE : View.GONE;
    ViewGroup       container = (ViewGroup)requireView();
    Transition transition = new AutoTransition();

    // Mark the state change, then do the layout update, and show the animation sequence.
    transition.addTarget(accountRow);
    transition.addTarget(gdoRow);
    // beginDelayedTransition must run before the visibility changes so the transition captures the
    // starting layout. Changing visibility first would skip the animation.
    TransitionManager.beginDelayedTransition(container, transition);
    accountRow.setVisibility(visibility);
    gdoRow.setVisibility(visibility);
  }

  //
  // CompoundButton.OnCheckedChangeListener Methods --------------------------------------------------------------------------------------------------
  //

  private void onAppLaunchToggled(
      CompoundButton buttonView,
      boolean isChecked)
  {
    analytics2.logEventWithFlag(
        AnalyticsEvents.AnalyticsCategory.MANAGE_SECURITY,
        AnalyticsEvents.AnalyticsAction.TOGGLE_ON_APP_LAUNCH,
        isChecked);
  }

  private void onAccountViewToggled(
      CompoundButton buttonView,
      boolean isChecked)
  {
    analytics2.logEventWithFlag(
        AnalyticsEvents.AnalyticsCategory.MANAGE_SECURITY,
        AnalyticsEvents.AnalyticsAction.TOGGLE_ON_ACCOUNT_VIEW,
        isChecked);
  }

  private void onOpenDoorToggled(
      CompoundButton buttonView,
      boolean isChecked)
  {
    analytics2.logEventWithFlag(
        AnalyticsEvents.AnalyticsCategory.MANAGE_SECURITY,
        AnalyticsEvents.AnalyticsAction.TOGGLE_ON_OPEN_DOOR,
        isChecked);
  }

  //
  // View.OnClickListener Methods --------------------------------------------------------------------------------------------------------------------
  //

  private void onPasscodeClicked(
      View view)
  {
    // Only allow the pin to be set if the account supports it.
    if(settings.canLoginWithPasscode(ApiRegistry.createAuthApi().isOAuthEnabled()))
    { openPasscodeSetup(); }
  }


  /**
   * With no stored passcode, turning the switch on opens setup instead of enabling anything. With
   * one stored, it enables the passcode and turns biometrics off, keeping the two mutually
   * exclusive.
   */
  private void onPasscodeToggled(
      CompoundButton buttonView,
      boolean isChecked)
  {
    analytics2.logEventWithFlag(
        AnalyticsEvents.AnalyticsCategory.MANAGE_SECURITY,
        AnalyticsEvents.AnalyticsAction.TOGGLE_PASSCODE,
        isChecked);

    if(isChecked)
    {
      // We never want both of these on at the same time, because we never want to have the passcode dialog appear on relaunch only to bring up the fingerprint dialog next.
      if(settings.getPasscode() == null)
      {
        // Nothing is enabled yet, so the refresh below sets the switch back from preferences until
        // a passcode exists.
        openPasscodeSetup();
      }
      else
      {
        settings.setPasscodeEnabled(true);
        settings.setFingerprintEnabled(false);
      }
    }
    else
    { MyQTools.getPreferenceHelper().setPasscodeEnabled(false); }
    // Persist the settings.
    MyQTools.getPreferenceHelper().save();

    // Update the view to show this change.
    refreshSecurityState();
  }

  /**
   * If no biometric can authenticate, the switch is forced off and a dialog explains enrollment.
   * Setting it off calls this handler again with false, which persists the disabled state and
   * refreshes.
   */
  private void onFingerprintToggled(CompoundButton buttonView, boolean isChecked)
  {
    analytics2.logEventWithFlag(
        AnalyticsEvents.AnalyticsCategory.MANAGE_SECURITY,
        AnalyticsEvents.AnalyticsAction.TOGGLE_FINGERPRINT,
        isChecked);
    // If they tried to turn on the feature, make sure they can use it.
    if(isChecked)
    {
      // Must have at least one fingerprint enrolled, or we must prompt to do that.
      if(!biometrics.canAuthenticate())
      {
        MyQTools.getPreferenceHelper().setFingerprintEnabled(false);
        biometricSwitch.setChecked(false);
        activity.getMessageHelper().showPositiveDialogWithFormat(R.string.biometric_enrolled_title, R.string.enroll_biometric, R.string.OK, null);
      }
      else
      {
        // We never want both of these on at the same time, because we never want to have the passcode dialog appear on relaunch only to bring up the fingerprint dialog next.
        settings.setPasscodeEnabled(false);
        settings.setFingerprintEnabled(true);
      }
    }
    else
    { MyQTools.getPreferenceHelper().setFingerprintEnabled(false); }

    // Persist the settings.
    MyQTools.getPreferenceHelper().save();
    // Update the view to show this change.
    refreshSecurityState();
  }

  //
  // Private Methods ---------------------------------------------------------------------------------------------------------------------------------
  //

  /**
   * Save the current settings.
   */
  private void saveSettings()
  {
    // Login flag indexes 0, 1 and 2 map to app launch, account view and door opening. onCreateView
    // reads them back from getLoginFlags in the same order.
    MyQTools.getPreferenceHelper().setLoginFlag(0, appLoginSwitch.isChecked());
    MyQTools.getPreferenceHelper().setLoginFlag(1, accountSwitch.isChecked());
    MyQTools.getPreferenceHelper().setLoginFlag(2, gdoSwitch.isChecked());
    MyQTools.getPreferenceHelper().setFingerprintEnabled(biometricSwitch.isChecked());

    MyQTools.getPreferenceHelper().save();
  }

  /**
   * Allow the user to setup an application passcode.
   **/
  private void openPasscodeSetup()
  {
    // Reopens UserAccountActivity with the "manage_passcode" tag, which its onCreate maps to
    // PasscodeSettingsFragment.
    Intent intent = new Intent(activity, UserAccountActivity.class);

    intent.putExtra("requested_fragment", "manage_passcode");
    startActivity(intent);

    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  /**
   * Set our rows to reflect the current state of the security options.
   **/
  private void refreshSecurityState()
  {
    // Preferences are the source of truth, and the switches are overwritten from them. setChecked
    // calls the attached listeners when the state changes. Refreshing may therefore log toggle
    // analytics and re-enter onPasscodeToggled or onFingerprintToggled, which call back into this
    // method.
    boolean    isPublic;
    String     title;

    // If the fingerprint isn't available, say so.
    if(!biometrics.canAuthenticate())
    {
      // Forced off whenever authentication is unavailable. It is stored only by a later save(),
      // such as saveSettings in onPause.
      MyQTools.getPreferenceHelper().setFingerprintEnabled(false);
      biometricDetails.setText(R.string.biometric_not_enrolled);
      biometricDetails.setVisibility(View.VISIBLE);
    }
    else
    { biometricDetails.setVisibility(View.GONE); }

    // Determine if we are working with a public account or not.
    isPublic = ApiRegistry.createAuthApi().isOAuthEnabled();

    // The switches match whatever the values in preferences says.
    biometricSwitch.setChecked(MyQTools.getPreferenceHelper().canUseFingerprint(isPublic));
    // Passcode takes priority over biometrics for the header text.
    passcodeSwitch.setChecked(settings.canLoginWithPasscode(isPublic));

    // Update the top description for the method in use.
    if(settings.canLoginWithPasscode(isPublic))
    {
      title = getString(R.string.LoginHeader, activity.getString(R.string.PasscodeLoginMethod));
      securityTitle.setText(title);
    }
    else
    {
      if(settings.canUseFingerprint(isPublic))
      {
        title = getString(R.string.LoginHeader, getString(R.string.biometric));
        securityTitle.setText(title);
      }
      else
      { // Default to "email" mode.
        title = activity.getString(R.string.EmailLoginMethod);
        title = getString(R.string.LoginHeader, title);
        securityTitle.setText(title);

        // In email mode the account-view and door flags are cleared. saveSettings writes them out
        // on pause.
        gdoSwitch.setChecked(false);
        accountSwitch.setChecked(false);
      }
    }

    // If a passcode or biometric login is in use, make our rows visible.
    setRowsVisible((settings.canLoginWithPasscode(isPublic)) ||
                   (settings.canUseFingerprint(isPublic)));
  }

  //
  // Overridden BaseFragment Methods -----------------------------------------------------------------------------------------------------------------
  //

  @Override
  protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen()
  { return AnalyticsEvents.AnalyticsScreen.SECURITY; }

  //
  // Overridden Fragment Methods ---------------------------------------------------------------------------------------------------------------------
  //

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View     contentView = super.onCreateView(inflater, container, savedInstanceState);
    View     view;
    TextView title;

    setContentLayout(R.layout.security_settings);
    // The host must be a SessionActivity; any other activity throws ClassCastException here.
    activity = (SessionActivity)getActivity();
    activity.setTitle(R.string.Security);
    biometrics = MyQTools.getBiometricManager();
    settings = MyQTools.getPreferenceHelper();

    securityTitle = contentView.findViewById(R.id.security_title);

    // Configure the login check boxes.
    view = contentView.findViewById(R.id.security_launching_login);
    title = view.findViewById(R.id.item_title);
    title.setText(activity.getString(R.string.AppLogin));
    // Now, hide the details text field, it's custom.
    title = view.findViewById(R.id.item_details);
    title.setVisibility(View.GONE);
    appLoginSwitch = view.findViewById(R.id.switch_button);
    appLoginSwitch.setOnCheckedChangeListener(this::onAppLaunchToggled);

    accountRow = contentView.findViewById(R.id.security_account);
    title = accountRow.findViewById(R.id.item_title);
    title.setText(activity.getString(R.string.AcctLogin));
    accountSwitch = accountRow.findViewById(R.id.switch_button);
    accountSwitch.setOnCheckedChangeListener(this::onAccountViewToggled);

    gdoRow = contentView.findViewById(R.id.security_open_gdo);
    title = gdoRow.findViewById(R.id.item_title);
    title.setText(activity.getString(R.string.GDOLogin));
    gdoSwitch = gdoRow.findViewById(R.id.switch_button);
    gdoSwitch.setOnCheckedChangeListener(this::onOpenDoorToggled);

    // Now passcode stuffs.
    view = contentView.findViewById(R.id.security_passcode);
    view.setOnClickListener(this::onPasscodeClicked);
    title = view.findViewById(R.id.item_title);
    title.setText(activity.getString(R.string.PasscodeTitle));
    passcodeSwitch = view.findViewById(R.id.switch_button);
    passcodeSwitch.setOnCheckedChangeListener(this::onPasscodeToggled);

    // First hide whatever fingerprint stuff we won't be showing based on the state of the device.
    view = contentView.findViewById(R.id.security_biometric);
    title = view.findViewById(R.id.item_title);
    title.setText(getString(R.string.biometric));
    biometricDetails = view.findViewById(R.id.item_details);

    // If this device does not allow for fingerprints, do not even bother showing the feature.
    if(biometrics.isHardwareMissing())
    {
      // Without biometric hardware the whole row is hidden and the flag is forced off. The switch
      // still gets its listener below.
      view.setVisibility(View.GONE);
      MyQTools.getPreferenceHelper().setFingerprintEnabled(false);
    }

    biometricSwitch = view.findViewById(R.id.switch_button);
    biometricSwitch.setOnCheckedChangeListener(this::onFingerprintToggled);

    // Listeners are already attached, so each flag restored as true fires its toggle handler and
    // logs an analytics event. At least three flags are expected.
    boolean[] logins = MyQTools.getPreferenceHelper().getLoginFlags();

    appLoginSwitch.setChecked(logins[0]);
    accountSwitch.setChecked(logins[1]);
    gdoSwitch.setChecked(logins[2]);

    return contentView;
  }

  /**
   * Every pause writes back the switch states, including flags cleared by refreshSecurityState.
   */
  @Override
  public void onPause()
  {
    super.onPause();

    // Save out any changes.
    saveSettings();
  }

  /**
   * Refreshing on resume picks up a passcode created in the setup screen opened from here.
   */
  @Override
  public void onResume()
  {
    super.onResume();

    refreshSecurityState();
  }
}
