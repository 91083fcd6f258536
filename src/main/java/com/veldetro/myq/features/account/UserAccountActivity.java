package com.veldetro.myq.features.account;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.account.manage_account.ManageAccountFragment;
import com.veldetro.myq.features.account.whats_new.WhatsNewFragment;
import com.veldetro.myq.features.dealer.MyDealerFragment;
import com.veldetro.myq.features.login.PasscodeSettingsFragment;
import com.veldetro.myq.features.setup.SetupPinFragment;
import com.veldetro.utility.helpers.Logger;

import kotlin.Unit;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

/**
 * Activity wrapper for the User Account features.
 * This is essentially a container for fragments with a common action bar.
 */
public class UserAccountActivity extends SessionActivity implements SetupPinFragment.PinSetupListener
{
  /**
   * Only broadcasts sent through LocalBroadcastManager with the action "user invited" reach the
   * invitation receiver.
   */
  private IntentFilter invitationFilter = new IntentFilter("user invited");
  private final AnalyticsApi analytics = ApiRegistry.trackerApi;

  /**
   * Refreshes the account whenever an invitation broadcast arrives. It is registered only between
   * onStart and onStop, so broadcasts sent while the activity is stopped are not received.
   */
  private BroadcastReceiver invitationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(
        Context context,
        Intent intent)
    {
      // We've been notified about a new invitation, so refresh the account details.
      ApiRegistry.accountApi.fetchDeviceList(
          result -> {
            // The result is ignored.
            return Unit.INSTANCE;
          });
    }
  };

  /**
   * Clears the notification that launched this screen. It then either closes the screen for a
   * dismissed notification or, when the network client is not ready, restarts from the splash
   * screen with the same extras so the notification data is carried along.
   */
  private void handleNotificationIntent(boolean cancelActivity)
  {
    // Cancel the notification that launched us.
    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    if(notificationManager != null)
    {
      // With no "Notification_Id" extra, this cancels id -1.
      notificationManager.cancel(getIntent().getIntExtra("Notification_Id", -1));
    }

    if(MyQTools.getNetworkClient().isLoggedIn())
    {
      // A dismissed-notification action closes the activity without an exit animation. Any other
      // action leaves the screen open.
      if("action_notification_dismissed".equals(getIntent().getStringExtra("Notification_Action")))
      {
        finishWithoutAnimation();
      }
    }
    else
    {
      // Otherwise start over from the splash screen.
      relaunchSplash(getIntent().getExtras());
    }
  }

  private boolean isInvitationDetailsRequested()
  { return "invitation_details".equals(getRequestedFragmentTag()); }

  private boolean hasNotificationExtra()
  {
    Bundle args = getIntent().getExtras();
    // Missing extras count as no notification.
    return args != null && args.getBoolean("Notification_Received", false);
  }

  private void showChangePassword()
  { setInitialFragment(new ChangePasswordFragment(), "change_password"); }

  private void openSecuritySettings()
  {
    // Login accounts must authenticate again before the password can be changed.
    if(MyQTools.getPreferenceHelper().isLoginAccount())
    {
      // Request code 1 must match the case in onActivityResult, which shows the password change on
      // RESULT_OK and finishes on RESULT_CANCELED.
      showSecurityLogin(getString(R.string.AccountLogin), 1);
    }
    else
    {
      showChangePassword();
    }
  }

  private void showAccountEdit()
  { setInitialFragment(new ProfileInfoFragment(), "account_edit"); }

  private void showEditPin()
  { setInitialFragment(SetupPinFragment.createEditInstance(true, true), "edit_pin"); }

  private void showInvitationDetails()
  {
    // Setup the screen to show a dark status bar.
    setStatusBarColor(R.color.status_bar_dark);
    // A missing "invitation_id" extra passes null to the fragment.
    String invitationId = getIntent().getStringExtra("invitation_id");
    setInitialFragment(InvitationDetailsFragment.newInstance(invitationId), "invitation_details");
  }

  private String getRequestedFragmentTag()
  { return getIntent().getStringExtra("requested_fragment"); }

  /**
   * Calls the base back handling directly, so the per-tag handling in this class's onBackPressed
   * is skipped.
   */
  public void goBack()
  { super.onBackPressed(); }

  /**
   * Pops the screen through the base handling, bypassing the "edit_pin" case that would hand back
   * to SetupPinFragment.handleBack.
   */
  @Override
  public void onPinSaved()
  { super.onBackPressed(); }

  /**
   * Invitation details override this so we can update the transition animation.
   */
  @Override
  public void finish()
  {
    // Do the default handling first.
    super.finish();

    // If we were showing the invitation details screen, it would have used a dark status bar. so we want
    // to use a different page exit animation so the dashboard does not briefly appear with a light status bar
    // underneath the exiting details screen.
    if(isInvitationDetailsRequested())
    { overridePendingTransition(R.anim.non_move, R.anim.bottom_sheet_slide_out_material); }
  }

  //
  // Overridden Activity Methods ---------------------------------------------------------------------------------------------------------------------
  //

  @Override
  protected void onActivityResult(
      final int requestCode,
      final int resultCode,
      final Intent data)
  {
    // Only request code 1 is handled here. All other codes go to SessionActivity.
    switch(requestCode)
    {
    case 1:
      // Result of the security login.
      switch(resultCode)
      {
      case RESULT_OK:
        showChangePassword();
        break;
      case RESULT_CANCELED:
        finish();
        break;
      default:
        //
        // We should only be receiving results back from the login activity in the form of Activity.RESULT_OK and
        // Activity.RESULT_CANCELED.  Other than that, we should log an error.
        //
        Logger.errorObject(this, "We should only receive success or cancel results from the login activity.");
      }
      break;
    default:
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Depending on the state of the child fragments they may need to intercept the back button.
   **/
  @Override
  public void onBackPressed()
  {
    String tag = getCurrentFragmentTag();

    // The tag decides who handles back. "my_dealer" logs an analytics event, then falls through to
    // the default handling. The default in turn falls into the "enter_tech_id" break, and that tag
    // on its own ignores back entirely.
    switch(tag)
    {
    case "edit_pin":
      // If the current fragment is not a SetupPinFragment, back does nothing under this tag.
      Fragment currentFragment = getCurrentFragment();
      if(currentFragment instanceof SetupPinFragment)
      {
        SetupPinFragment fragment = (SetupPinFragment)currentFragment;
        fragment.handleBack();
      }
      break;
    case "my_dealer":
      analytics.logSimpleEvent(
          AnalyticsEvents.AnalyticsCategory.MY_DEALER,
          AnalyticsEvents.AnalyticsAction.BACK);
    default:
      super.onBackPressed();
    case "enter_tech_id":
      break;
    }
  }

  /**
   * Routing order: the notification-settings flag wins over any requested fragment. A known
   * requested tag shows its fragment and returns early. Otherwise notification extras are handled,
   * then security settings if the application is set, else the activity finishes.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // If this will be a details view, we need a dark status bar.
    if(isInvitationDetailsRequested())
    { setTheme(R.style.AppTheme_DarkStatusBar); }

    // Continue with the normal handling.
    super.onCreate(savedInstanceState);

    if(getSupportActionBar() != null)
    { getSupportActionBar().setDisplayHomeAsUpEnabled(true); }

    Bundle extras = getIntent().getExtras();

    // If we were called to show manage account to configure push notifications, do this first.
    if(extras != null && extras.getBoolean("navigate_to_notification_settings"))
    {
      ManageAccountFragment fragment = new ManageAccountFragment();
      // The whole extras bundle becomes the fragment's arguments.
      fragment.setArguments(extras);

      setInitialFragment(fragment, "manage_account");
      // The flag is cleared once consumed, so later reads of this intent do not route here again.
      getIntent().removeExtra("navigate_to_notification_settings");
    }
    else
    {
      final String tag = getRequestedFragmentTag();

      // Open the fragment that was requested for this activity.
      if(tag != null)
      {
        switch(tag)
        {
        case "invitation_details":
          showInvitationDetails();
          return;
        case "invitations":
          setInitialFragment(new InvitationsFragment(), "invitations");
          return;
        case "manage_passcode":
          setInitialFragment(new PasscodeSettingsFragment(), "manage_passcode");
          return;
        case "account_edit":
          showAccountEdit();
          return;
        case "manage_home":
          setInitialFragment(new ManageHomeFragment(), "manage_home");
          return;
        case "environment_manager":
          setInitialFragment(EnvironmentManagerFragment.create(), "environment_manager");
          return;
        case "edit_pin":
          showEditPin();
          return;
        case "change_password":
          showChangePassword();
          return;
        case "change_email":
          setInitialFragment(new ChangeEmailFragment(), "change_email");
          return;
        case "support":
          setInitialFragment(new SupportFragment(), "support");
          return;
        case "legal_menu":
          setInitialFragment(new LegalFragment(), "legal_menu");
          return;
        case "security":
          setInitialFragment(new SecuritySettingsFragment(), "security");
          return;
        case "dealer_other_programs":
          setInitialFragment(new DealerInstallerFragment(), "dealer_other_programs");
          return;
        case "my_dealer":
          setInitialFragment(new MyDealerFragment(), "my_dealer");
          return;
        case "manage_account":
          setInitialFragment(new ManageAccountFragment(), "manage_account");
          return;
        case "inbox_messages":
          setInitialFragment(new MessagesFragment(), "inbox_messages");
          return;
        case "what_is_new":
          setInitialFragment(new WhatsNewFragment(), "what_is_new");
          return;
        default:
          // An unknown tag is only logged. Control continues to the notification and security
          // checks below, as if no tag had been given.
          Logger.errorMessage("Unexpected state");
        }
      }

      // Now handle notifications if the user wants to show the data.
      if(hasNotificationExtra())
      {
        handleNotificationIntent(false);
      }
      // If the application is set, continue to the password change.
      else if(MyQTools.isApplicationSet())
      { openSecuritySettings(); }
      else
      { finish(); }
    }
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // From here on, the getIntent-based helpers read the new intent. Only notification extras are
    // acted on; the requested-fragment routing in onCreate does not run again.
    setIntent(intent);

    // Handle any notifications for a relaunch.
    if(hasNotificationExtra())
    { handleNotificationIntent(true); }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // Paired with the unregister in onStop, so the receiver is active only while the activity is
    // started.
    LocalBroadcastManager.getInstance(this).registerReceiver(invitationReceiver, invitationFilter);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(invitationReceiver);
  }
}
