/*
 * Base activity for signed-in screens; it records the user's last active time and sends the user
 * to login when authentication no longer holds. While the activity is resumed, a handler task
 * writes the current time to preferences every 30 seconds, and onPause stops that task and writes
 * the time once more. onStart compares the stored time with now and rechecks authentication after
 * more than five minutes away or whenever the user is signed out. The rest builds intents that
 * open account, device setup, subscription, promo and web screens, plus a listener hook that runs
 * after a login result comes back under request code 1.
 */
package com.veldetro.myq.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.features.history.EventHistoryFragment;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.splashscreen.SplashActivity;
import com.veldetro.myq.features.subscription.CameraSubscriptionActivity;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.utility.helpers.Logger;

import java.util.UUID;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.UserPreferences;
import myq.sdk.data.model.StatusInfo;
import myq.sdk.data.model.devices.DeviceCategory;

public abstract class SessionActivity extends BaseActivity {
    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Held until a RESULT_OK for request code 1 arrives, then run once and cleared. A failed
     * result leaves it in place for the next successful one.
     */
    private LoginResultListener pendingResultListener;
    /**
     * Assigned in onCreate, and the later lifecycle methods that use it rely on onCreate having
     * run first.
     */
    private UserPreferences session;
    protected boolean partnerDeviceSetup;

    /**
     * Reposts itself, so once started it keeps writing the timestamp every getSessionTimeoutMs
     * until it is removed in onPause or onDestroy.
     */
    private final Runnable sessionCheckTask = new Runnable() {
        @Override
        public void run() {
            session.setLastActive(System.currentTimeMillis());
            handler.postDelayed(this, getSessionTimeoutMs());
        }
    };

    /**
     * Reloads preferences first so the flags it reads are current. Because && binds tighter than
     * ||, login is forced when this was a login launch and the user is not signed in, or whenever
     * the auth API reports not authenticated, whatever the launch flag says.
     */
    private void checkSessionExpired() {
        session.load();
        if (session.isLoginLaunch() && !ApiRegistry.createAuthApi().isSignedIn() || !ApiRegistry.createAuthApi().isAuthenticated()) {
            redirectToLogin();
        }
    }

    /**
     * CLEAR_TOP removes the activities above an existing DeviceSetupActivity in the task instead
     * of stacking another one on top of them.
     */
    private Intent createDeviceSetupIntent(boolean launchFromDeviceManagement) {
        Intent setupIntent = new Intent(SessionActivity.this, DeviceSetupActivity.class);
        setupIntent.putExtra("partner_device_setup", partnerDeviceSetup);
        setupIntent.putExtra("is_from_device_management_screen", launchFromDeviceManagement);
        setupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return setupIntent;
    }

    private Intent createUserAccountIntent(String fragmentTag) {
        Intent userAccountIntent = new Intent(SessionActivity.this, UserAccountActivity.class);
        userAccountIntent.putExtra("requested_fragment", fragmentTag);
        // Only the invitation screens add SINGLE_TOP with CLEAR_TOP, so an existing
        // UserAccountActivity is reused and gets the intent through onNewIntent. Every other tag
        // starts a new instance.
        if (isInvitationRequest(fragmentTag)) {
            userAccountIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return userAccountIntent;
    }

    /**
     * A null or empty tag returns false before equals is reached.
     */
    private boolean isInvitationRequest(String fragmentTag) {
        return !TextUtils.isEmpty(fragmentTag) &&
                (fragmentTag.equals("invitation_details") ||
                        fragmentTag.equals("invitations"));
    }

    /**
     * 30 * 1000 = 30000 ms, which is the period of the timestamp refresh.
     */
    private long getSessionTimeoutMs() {
        return 30 * 1000;
    }

    /**
     * Removing the task first keeps only one pending copy, so repeated onResume calls don't start
     * parallel refresh loops.
     */
    private void scheduleSessionCheck() {
        handler.removeCallbacks(sessionCheckTask);
        handler.postDelayed(sessionCheckTask, getSessionTimeoutMs());
    }

    /**
     * Clears the stored token before launching, so the login screen starts without the old
     * credentials. CLEAR_TOP with NEW_TASK drops the activities above an existing login screen in
     * its task. This activity itself is not finished here.
     */
    private void redirectToLogin() {
        MyQTools.getNetworkClient().clearSecurityToken();
        Intent intent = new Intent(SessionActivity.this, LoginActivity.class);
        intent.putExtra("requested_fragment", "fragment_login");
        intent.putExtra("required_login", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Every finish plays the slide-back transition, and finishWithoutAnimation avoids it by
     * calling the superclass directly.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    protected void finishWithoutAnimation() {
        super.finish();
    }

    /**
     * Only a HomeTabsActivity acts on an active status. It copies the message into the shared
     * state, resets the status so it is handled once, and shows the home tab.
     */
    protected void restoreHomeTabs() {
        StatusInfo statusInfo = MyQTools.getNotificationInfo();
        if (statusInfo.isActive()) {
            if (statusInfo.isActive()) {
                if (this instanceof HomeTabsActivity) {
                    MyQTools.getState().setSecond(statusInfo.getMessage());
                    statusInfo.reset();
                    ((HomeTabsActivity) this).showHomeTab();
                }
            }
        }
    }

    //Bring up the user account view
    public void openUserAccount(String fragmentTag) {
        startActivity(createUserAccountIntent(fragmentTag));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //Show the device setup view
    public void openDeviceSetup(boolean launchFromDeviceManagement) {
        startActivity(createDeviceSetupIntent(launchFromDeviceManagement));
    }

    /**
     * Builds the same intent as openDeviceSetup and adds the preselected category.
     */
    public void openDeviceSetupForCategory(DeviceCategory category, boolean launchFromDeviceManagement) {
        Intent intent = createDeviceSetupIntent(launchFromDeviceManagement);
        intent.putExtra("pre_selected_device_category", category);
        startActivity(intent);
    }

    //Show the other devices in device setup
    public void openOtherDevicesSetup(boolean launchFromDeviceManagement) {
        Intent setupIntent = createDeviceSetupIntent(launchFromDeviceManagement);
        setupIntent.putExtra("request_tag", "setup_show_other_devices");
        startActivity(setupIntent);
    }

    /**
     * Skips the replacement when an EventHistoryFragment is already current, so repeated calls
     * don't rebuild the history screen.
     */
    protected void replaceFragmentIfNeeded(String tag) {
        Fragment fragment = getCurrentFragment();
        if (!(fragment instanceof EventHistoryFragment)) {
            replaceFragment(new EventHistoryFragment(), tag);
        }
    }

    //Show invitation details view
    public void openInvitationDetails(String invitationId) {
        // Uses the invitation_details tag, so the reuse flags from createUserAccountIntent apply
        // to this launch.
        Intent intent = createUserAccountIntent("invitation_details");
        intent.putExtra("invitation_id", invitationId);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_sheet_slide_in_material, R.anim.non_move);
    }

    public interface LoginResultListener {
        void onResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the login result, and every other code goes to BaseActivity.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (pendingResultListener != null) {
                        pendingResultListener.onResult();
                        pendingResultListener = null;
                    }
                } else {
                    Logger.errorObject(this, "Got invalid result from login");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the listener before launching so it is ready when onActivityResult fires. A second
     * call before any result replaces the first listener, and since only code 1 is handled, other
     * request codes never run it.
     */
    public void showSecurityLoginForResult(LoginResultListener listener, String fragmentTag, int requestCode) {
        pendingResultListener = listener;
        showSecurityLogin(fragmentTag, requestCode);
    }

    public void openBannerPromo(String adGroupId) {
        Intent intent = new Intent(SessionActivity.this, SetupDeviceActivity.class);
        intent.putExtra("request_tag", "banner_promo");
        intent.putExtra("amazon_banner_ad_group_id", adGroupId);
        intent.putExtra("amazon_banner_ad", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = MyQTools.getPreferenceHelper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getMessageHelper() != null) {
            getMessageHelper().dismissAllDialogs();
        }
        // Removes the refresh task so the handler keeps no reference to the destroyed activity.
        handler.removeCallbacks(sessionCheckTask);
    }

    /**
     * Copies the given extras to the splash intent, then finishes this activity with the slide
     * animation from finish.
     */
    protected void relaunchSplash(Bundle bundle) {
        Logger.verboseObject(this, "Security token is not available. Relaunch App.");
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    public void openCameraSubscription(String fragmentTag) {
        Intent cameraSubscriptionIntent = new Intent(SessionActivity.this, CameraSubscriptionActivity.class);
        cameraSubscriptionIntent.putExtra("requested_fragment", fragmentTag);
        startActivity(cameraSubscriptionIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openWebView(String url) {
        Intent webIntent = new Intent(SessionActivity.this, WebViewFragmentActivity.class);
        webIntent.putExtra("web_view_url", url);
        startActivity(webIntent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
    }

    public void openInHomePromo(UUID groupId) {
        Intent promoIntent = new  Intent(SessionActivity.this, SetupDeviceActivity.class);
        promoIntent.putExtra("request_tag", "tag_in_home_promo_screen");
        // toString gives the standard hyphenated UUID form, and a null groupId throws here.
        promoIntent.putExtra("walmart_group_id", groupId.toString());
        startActivity(promoIntent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(sessionCheckTask);
        // Records the exact pause time, which onStart later uses to measure the time away.
        session.setLastActive(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleSessionCheck();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-check the session after five minutes away or when signed out
        long lastActive = session.getLastActive();
        long elapsed = System.currentTimeMillis() - lastActive;
        if ((lastActive != 0 && elapsed > 300000L) ||
                !ApiRegistry.createAuthApi().isSignedIn()) {
            // The timestamp is reset before the check, so the next onStart measures from now even
            // if this one redirects to login.
            session.setLastActive(System.currentTimeMillis());
            checkSessionExpired();
        }
    }
}
