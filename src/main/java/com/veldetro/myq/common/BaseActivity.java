/*
 * Provides a shared activity base that hosts fragments in one content container, runs runtime
 * permission, location and Bluetooth-enable prompts, and manages a toolbar with a centered title
 * and subtitle. onCreate applies the theme, inflates getLayoutId(), creates the dialog helper and
 * configures the action bar, and the dialog-based prompts depend on that having run. Permission
 * and Bluetooth flows park a callback in a field and start a system request with a request code.
 * onRequestPermissionsResult or onActivityResult then hands the result back by matching that code.
 * The fragment helpers differ in whether they add a back stack entry and whether they tolerate
 * state loss, which decides what onBackPressed does next.
 */
package com.veldetro.myq.common;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.bluetooth.utils.BluetoothUtils;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.notifications.azure.MyQMessagingService;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.startup.StartupWelcomeActivity;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.myq.ui.theme.ThemeApplier;
import com.veldetro.myq.view.ViewUtils;
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo;
import com.veldetro.utility.helpers.Logger;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.LogKt;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

/**
 * Subclasses customize the activity through getLayoutId() and analyticsScreenName(). The
 * navigation helpers start other activities with string extras, most of them carrying a
 * "requested_fragment" key.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Log message used whenever a fragment transaction throws; the catch blocks treat that as the
     * activity no longer accepting commits.
     */
    private static final String ACTIVITY_DESTROYED = "The current activity has been destroyed.";

    public static final String TAG_CHOOSER = "chooser";

    /**
     * Request codes are kept distinct so results can be routed: 1 for generic permission requests,
     * 17 for the system enable-Bluetooth screen, 18 for the permissions needed before that screen,
     * and 19 for the standalone full Bluetooth permission check.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int REQUEST_ENABLE_BT = 17;
    private static final int REQUEST_ENABLE_BT_FOLLOW_UP = 18;
    private static final int REQUEST_BT_FULL_PERMISSIONS = 19;

    /**
     * Analytics sink read from the registry once per instance and used for screen views, location
     * events and subscription events.
     */
    @NonNull
    private final AnalyticsApi trackerApi = ApiRegistry.trackerApi;
    /**
     * Set only through setSupportActionBar; when it is null, titles go to the action bar's custom
     * view instead.
     */
    @Nullable
    private Toolbar toolbar;
    /**
     * Single slot for the pending result of checkAppPermission. A newer request replaces it, and
     * it is not cleared after being called.
     */
    @Nullable
    private PermissionResultCallback mPermissionCallback;
    /**
     * Non-null while a Bluetooth enable flow is in progress and cleared after delivering a result.
     * requestBluetoothService refuses to start another flow while it is set.
     */
    @Nullable
    private BluetoothEnableCallback mBluetoothEnableCallback;
    /**
     * Assigned in onCreate, so it is null before that even though it is marked non-null.
     */
    @NonNull
    protected DialogHelper2 mMessageHelper;
    /**
     * Pending callback for ensureBluetoothFullGranted, cleared once the permission result is
     * delivered.
     */
    @Nullable
    private PermissionResultCallback mBluetoothFullPermissionsCallback;

    public BaseActivity() {
    }

    /**
     * Replaces whatever is in resId and records the transaction on the back stack under tag, so
     * back restores the previous fragment with the pop animations. commit() can throw once state
     * is saved; that exception is logged rather than rethrown, and the fragment stays unchanged.
     */
    private void changeFragment(final int resId, @NonNull final Fragment fragment, @Nullable final String tag,
                                final int animIn, final int animOut, final int popAnimIn, final int popAnimOut) {
        dismissKeyboard();
        try {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(animIn, animOut, popAnimIn, popAnimOut)
                    .replace(resId, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        } catch (final Exception e) {
            Logger.errorObject(this, ACTIVITY_DESTROYED);
        }
    }

    /**
     * Checks only the GPS provider. If no LocationManager is available, the provider is treated as
     * enabled.
     */
    private boolean isLocationProviderDisabled() {
        //noinspection WrongConstant
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns true and reports PERMISSION_GRANTED only when GPS is on and both coarse and fine
     * permissions are granted. Every other path returns false and either shows an explanatory
     * dialog, asks for permission right away, or does nothing. A disabled GPS provider counts as
     * missing permission, so the user is routed through requestLocationService, which opens
     * location settings after a grant.
     */
    private boolean isLocationServiceEnabled(final boolean alwaysStartPermissionRequest,
                                             final boolean useModal,
                                             final boolean allowFallbackDialog,
                                             @StringRes final int title,
                                             @StringRes final int message,
                                             @StringRes final int modalPositive,
                                             @StringRes final int positiveBtn,
                                             @StringRes final int negativeBtn,
                                             @Nullable final PermissionResultCallback callback) {
        final boolean isLocationProviderDisabled = isLocationProviderDisabled();
        final boolean areLocationPermissionsGranted =
            !isLocationProviderDisabled && checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!areLocationPermissionsGranted) {
            // alwaysStartPermissionRequest forces the dialog path. Otherwise a dialog is shown
            // only when the system says a rationale is warranted for both permissions, for example
            // after one earlier denial.
            boolean shouldShowRequestPermissionRationale = alwaysStartPermissionRequest;

            if (!shouldShowRequestPermissionRationale) {
                shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                    && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // On the modal path, if a dialog is already showing or no rationale applies, control
            // falls through to the direct request below instead of returning here.
            if (useModal) {
                if (!mMessageHelper.isDialogShowing() && shouldShowRequestPermissionRationale) {
                    trackerApi.logStartEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                        AnalyticsEvents.AnalyticsAction.CUSTOM_LOCATION_PERMISSION_MODAL);
                    // The single button leads to the system request, and the callback then
                    // receives that request's outcome.
                    mMessageHelper.showPositiveDialogWithFormat(title, message, modalPositive, (dialog, which) -> requestLocationService(callback));

                    return false;
                }
            } else {
                // Without the fallback dialog, the non-modal path returns without requesting
                // anything. enableLocationService depends on this and issues the request itself.
                if (!allowFallbackDialog) {
                    return false;
                }

                if (!mMessageHelper.isDialogShowing() && shouldShowRequestPermissionRationale) {
                    // One listener reports PERMISSION_DENIED to the caller without any system
                    // request; the other starts the system request.
                    mMessageHelper.showTextDialog(getString(title), getString(message), getString(positiveBtn), getString(negativeBtn),
                        (dialog, which) -> {
                            if (callback != null) {
                                callback.onResult(PackageManager.PERMISSION_DENIED);
                            }
                        },
                        (dialog, which) -> requestLocationService(callback)
                    );

                    return false;
                }
            }

            // Reached when no dialog was shown. For example, with useModal true, no rationale and
            // no open dialog, the system prompt starts directly and the answer arrives later
            // through callback.
            requestLocationService(callback);

            return false;
        } else {
            // Synchronous success: the callback runs before this method returns true.
            if (callback != null) {
                callback.onResult(PackageManager.PERMISSION_GRANTED);
            }
            return true;
        }
    }

    /**
     * Writes text into the view with the given id inside the custom toolbar, or inside the action
     * bar's custom view, which is inflated the first time if needed. Empty or null text hides the
     * view as well as clearing it.
     */
    private void setCenteredToolbarTitle(@IdRes final Integer id,
                                         @Nullable final CharSequence title) {
        View customActionBar = toolbar;
        if (customActionBar == null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar == null) {
                Logger.errorMessage("Expected toolbar or action bar");
                return;
            }
            if (actionBar.getCustomView() == null) {
                setTitleBarCustomView(actionBar);
            }
            customActionBar = actionBar.getCustomView();
        }

        final TextView titleView = customActionBar.findViewById(id);
        if (titleView != null) {
            ViewUtils.setVisible(titleView, !TextUtils.isEmpty(title));
            titleView.setText(title);
        }
    }

    /**
     * Swaps the default action bar title for the centered title layout that
     * setCenteredToolbarTitle looks up by id.
     */
    private void setTitleBarCustomView(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.view_toolbar_title_bar);
    }

    /**
     * Adds the fragment without a back stack entry, so it becomes the root of the container and
     * pressing back on it finishes the activity.
     */
    private void setInitialFragment(final int containerId, @NonNull final Fragment fragment, @Nullable final String tag) {
        try {
            getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
        } catch (final Exception e) {
            LogKt.logException(e);
        }
    }

    /**
     * An empty container marks a root fragment; any later fragment is pushed onto the back stack
     * with no tag.
     */
    public void addFragment(@NonNull final Fragment fragment) {
        if (getCurrentFragment() == null) {
            setInitialFragment(fragment, null);
        } else {
            changeFragment(fragment, null);
        }
    }

    /**
     * Subclasses override this so that onResume logs a screen view; NONE disables the logging.
     */
    @NonNull
    protected AnalyticsEvents.AnalyticsScreen analyticsScreenName() {
        return AnalyticsEvents.AnalyticsScreen.NONE;
    }

    /**
     * Slides the new fragment in from the right and reverses the direction when it is popped.
     */
    public void changeFragment(@NonNull final Fragment fragment, @Nullable final String tag) {
        changeFragment(com.renriza.mobilecorelibrary.R.id.content, fragment, tag,
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Arguments are attached before the transaction starts, since the fragment must get them
     * before it is added.
     */
    protected void changeFragment(@NonNull final Fragment fragment, @NonNull final String tag, @NonNull final Bundle arguments) {
        fragment.setArguments(arguments);
        changeFragment(fragment, tag);
    }

    public void checkAppPermission(@NonNull final String permission, @NonNull final PermissionResultCallback callback) {
        checkAppPermission(new String[] { permission }, callback);
    }

    /**
     * The result comes back through onRequestPermissionsResult under PERMISSION_REQUEST_CODE. A
     * second call before the first result overwrites the stored callback, so only the newer one is
     * called.
     */
    public void checkAppPermission(@NonNull final String[] permissions, @NonNull final PermissionResultCallback callback) {
        mPermissionCallback = callback;

        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * Sets the window to keep the keyboard hidden and to resize for it, then hides the keyboard
     * using the focused view's window token. With no focused view, only the soft input mode
     * changes.
     */
    public void dismissKeyboard() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if ((imm != null) && (getCurrentFocus() != null)) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    /**
     * Passes allowCustomLocationModal false to the five-argument overload. That overload returns
     * false without prompting when location is unavailable, so the request is issued here with no
     * callback. When everything is already granted, nothing is requested.
     */
    public void enableLocationService() {
        if (!isLocationServiceEnabled(false, false, 0, 0, null)) {
            requestLocationService(null);
        }
    }

    /**
     * Answers at once when all Bluetooth permissions are held. Otherwise the result arrives in
     * onRequestPermissionsResult under REQUEST_BT_FULL_PERMISSIONS.
     */
    public void ensureBluetoothFullGranted(@NonNull final PermissionResultCallback callback) {
        if (BluetoothUtils.hasAllPermissions(this)) {
            callback.onResult(PackageManager.PERMISSION_GRANTED);
        } else {
            mBluetoothFullPermissionsCallback = callback;
            BluetoothUtils.requestPermissions(this, REQUEST_BT_FULL_PERMISSIONS);
        }
    }

    @Nullable
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(com.renriza.mobilecorelibrary.R.id.content);
    }

    @NonNull
    public String getCurrentFragmentTag() {
        try {
            // findFragmentById returns null when the container is empty. The resulting
            // NullPointerException is caught and mapped to the same "no-tag" value as an untagged
            // fragment.
            final String tag = getSupportFragmentManager().findFragmentById(com.renriza.mobilecorelibrary.R.id.content).getTag();
            return tag != null ? tag : "no-tag";
        } catch (final NullPointerException e) {
            return "no-tag";
        }
    }

    /**
     * onCreate inflates this layout. Subclasses that override it and still use the fragment
     * helpers need the content container id those helpers target.
     */
    @LayoutRes
    public int getLayoutId() {
        return R.layout.activity_base;
    }

    @NonNull
    public DialogHelper2 getMessageHelper() {
        return mMessageHelper;
    }

    /**
     * Compares tags only: a fragment without a tag never matches, and two instances sharing a tag
     * do match.
     */
    public boolean isCurrentFragment(@NonNull final Fragment fragment) {
        return getCurrentFragmentTag().equals(fragment.getTag());
    }

    /**
     * Non-modal variant. It shows the two-button dialog when allowed; when the dialog is not
     * allowed, it returns false without any request if location is unavailable.
     */
    public boolean isLocationServiceEnabled(final boolean alwaysStartPermissionRequest,
                                            final boolean allowFallbackDialog,
                                            @StringRes final int title,
                                            @StringRes final int message,
                                            @StringRes final int positiveBtn,
                                            @StringRes final int negativeBtn,
                                            @Nullable final PermissionResultCallback callback) {
        return isLocationServiceEnabled(alwaysStartPermissionRequest, false, allowFallbackDialog, title, message, 0, positiveBtn, negativeBtn, callback);
    }

    /**
     * Modal variant with a caller-chosen button. Because the fallback dialog is disabled, useModal
     * false makes it return false without prompting when location is unavailable.
     */
    public boolean isLocationServiceEnabled(final boolean alwaysStartPermissionRequest,
                                            final boolean useModal,
                                            @StringRes final int title,
                                            @StringRes final int message,
                                            @StringRes final int modalBtn,
                                            @Nullable final PermissionResultCallback callback) {
        return isLocationServiceEnabled(alwaysStartPermissionRequest, useModal, false, title, message, modalBtn, 0, 0, callback);
    }

    public boolean isLocationServiceEnabled(final boolean alwaysStartPermissionRequest,
                                            final boolean allowCustomLocationModal,
                                            @StringRes final int title,
                                            @StringRes final int message,
                                            @Nullable final PermissionResultCallback callback) {
        // Same as the previous overload, with the modal button fixed to the Got It string.
        return isLocationServiceEnabled(alwaysStartPermissionRequest, allowCustomLocationModal, false, title, message, R.string.Got_It, 0, 0, callback);
    }

    public boolean isPermissionGranted(@NonNull final String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the web view activity with the URL and a flag asking it to add a token. The new screen
     * slides up from the bottom while this activity stays still.
     */
    public void loadWebViewWithToken(@NonNull final String url) {
        final Intent intent = new Intent(this, WebViewFragmentActivity.class);
        intent.putExtra("web_view_url", url);
        intent.putExtra("should_add_token", true);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Bluetooth enable screen is handled here. Its resultCode, such as RESULT_OK or
        // RESULT_CANCELED, goes to the pending callback, which is then cleared so a new flow can
        // start; other codes reach only super.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (mBluetoothEnableCallback != null) {
                    mBluetoothEnableCallback.onResult(resultCode);
                    mBluetoothEnableCallback = null;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // When the back stack is empty, the activity finishes instead of delegating.
            // Exceptions from either branch are logged and swallowed.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                super.onBackPressed();
                // Runs after the pop so the keyboard is hidden for the fragment now shown.
                dismissKeyboard();
            }
        } catch (final Exception e) {
            Logger.errorMessage(e.getMessage());
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views inflated afterwards pick it up.
        ThemeApplier.applyStyle2(this, R.style.ThemeExtension_MyQ3);
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // Created after the content view is set; the helpers that show dialogs need it to exist.
        mMessageHelper = new DialogHelper2(this);

        // setupActionBar installs the centered title view, and the white status bar also switches
        // to dark status icons.
        setupActionBar();
        setStatusBarColor(R.color.white);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow is routed through onBackPressed, so it pops a fragment or finishes the
            // activity exactly like the back key.
            case android.R.id.home: {
                dismissKeyboard();
                onBackPressed();
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Folds all results into one value. An empty result, as from a cancelled request, gives
        // DENIED; otherwise the value is the first non-granted result, or GRANTED when every entry
        // is granted. For example, [GRANTED, DENIED] gives DENIED.
        int permissionResult = grantResults.length == 0 ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        for (int i = 0; i < permissions.length; ++i) {
            permissionResult = grantResults[i];
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // The generic callback is left in place after it is called.
                if (mPermissionCallback != null) {
                    mPermissionCallback.onResult(permissionResult);
                }
                break;
            }

            // Permissions for the enable flow. On a grant, the system enable screen is launched
            // and its result comes back in onActivityResult; on refusal, the pending callback is
            // told RESULT_CANCELED and cleared.
            case REQUEST_ENABLE_BT_FOLLOW_UP: {
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                } else {
                    if (mBluetoothEnableCallback != null) {
                        mBluetoothEnableCallback.onResult(Activity.RESULT_CANCELED);
                        mBluetoothEnableCallback = null;
                    }
                }
                break;
            }

            case REQUEST_BT_FULL_PERMISSIONS: {
                if (mBluetoothFullPermissionsCallback != null) {
                    mBluetoothFullPermissionsCallback.onResult(permissionResult);
                    mBluetoothFullPermissionsCallback = null;
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears any subtitle left by a previous screen on every resume.
        setSubtitle(null);

        final AnalyticsEvents.AnalyticsScreen screenName = analyticsScreenName();
        if (screenName != AnalyticsEvents.AnalyticsScreen.NONE) {
            trackerApi.logScreenView(this, screenName.getValue(), getClass().getSimpleName());
        }
    }

    /**
     * Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, which also pops the entry named tag; 0
     * pops only the entries above it. Both pops run asynchronously.
     */
    public void popFragment(@NonNull final String tag, final boolean includeThisFragment) {
        if (includeThisFragment) {
            getSupportFragmentManager().popBackStack(tag, 1);
        } else {
            getSupportFragmentManager().popBackStack(tag, 0);
        }
    }

    /**
     * Removes the fragment without touching the back stack. A commit() failure after state is
     * saved is only logged.
     */
    public void removeFragment(@NonNull final Fragment fragment) {
        try {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        } catch (final Exception e) {
            Logger.errorObject(this, e.toString());
        }
    }

    /**
     * Replaces the fragment with animations but adds no back stack entry, so back skips past this
     * change. commitAllowingStateLoss lets it run after state is saved, but the change can be lost
     * when state is restored.
     */
    public void replaceAnimFragment(@NonNull final Fragment fragment, @NonNull final String tag) {
        dismissKeyboard();
        try {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(com.renriza.mobilecorelibrary.R.id.content, fragment, tag)
                    .commitAllowingStateLoss();
        } catch (final Exception e) {
            Logger.errorObject(this, ACTIVITY_DESTROYED);
        }
    }

    protected void replaceAnimFragment(@NonNull final Fragment fragment, @NonNull final String tag, boolean animate) {
        // true replaces without a back stack entry. false goes through changeFragment, which uses
        // the same slide animations but records a back stack entry.
        if (animate) {
            replaceAnimFragment(fragment, tag);
        } else {
            changeFragment(fragment, tag);
        }
    }

    /**
     * Same as replaceAnimFragment without animations: no back stack entry, and state loss is
     * allowed.
     */
    public void replaceFragment(@NonNull final Fragment fragment, @NonNull final String tag) {
        dismissKeyboard();
        try {
            getSupportFragmentManager().beginTransaction().replace(com.renriza.mobilecorelibrary.R.id.content, fragment, tag).commitAllowingStateLoss();
        } catch (final Exception e) {
            Logger.errorObject(this, ACTIVITY_DESTROYED);
        }
    }

    /**
     * Returns true only when the system enable screen was launched right away. It returns false
     * without storing or calling the callback when a flow is already pending, there is no adapter,
     * or Bluetooth is already on. It also returns false, after storing the callback, while
     * permissions are being requested.
     */
    public boolean requestBluetoothService(@NonNull final BluetoothEnableCallback callback) {
        if (mBluetoothEnableCallback == null) {
            final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter != null && !btAdapter.isEnabled()) {
                mBluetoothEnableCallback = callback;

                final Intent requestBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (BluetoothUtils.hasAllPermissions(this)) {
                    startActivityForResult(requestBluetoothIntent, REQUEST_ENABLE_BT);
                    return true;
                }
                // The enable prompt follows once the permissions are granted in onRequestPermissionsResult.
                BluetoothUtils.requestPermissions(this, REQUEST_ENABLE_BT_FOLLOW_UP);
            }
        }

        return false;
    }

    public void requestLocationService(@Nullable final PermissionResultCallback callback) {
        // Defaults the analytics category to device setup.
        requestLocationService(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, callback);
    }

    public void requestLocationService(@Nullable final AnalyticsEvents.AnalyticsCategory analyticsCategory,
                                       @Nullable final PermissionResultCallback callback) {
        // The native-permission analytics events are logged only when a real system prompt is
        // expected.
        final boolean isLocationPermissionMissing =
            checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        if (isLocationPermissionMissing) {
            trackerApi.logStartEvent(analyticsCategory, AnalyticsEvents.AnalyticsAction.NATIVE_LOCATION_PERMISSION_MODAL);
        }
        final boolean shouldLog = isLocationPermissionMissing;

        checkAppPermission(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION },
                permissionResult -> {
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                if (shouldLog) {
                    trackerApi.logSimpleEvent(analyticsCategory, AnalyticsEvents.AnalyticsAction.NATIVE_LOCATION_PERMISSION_ALLOWED);
                }
                // After a grant, a disabled GPS provider sends the user to the system location
                // settings. The callback below still reports GRANTED without waiting for that
                // screen.
                if (isLocationProviderDisabled()) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            } else {
                if (shouldLog) {
                    trackerApi.logSimpleEvent(analyticsCategory, AnalyticsEvents.AnalyticsAction.NATIVE_LOCATION_PERMISSION_DENIED);
                }
            }
            if (callback != null) {
                callback.onResult(permissionResult);
            }
        });
    }

    /**
     * Clears both lines of the centered title.
     */
    public void resetTitles() {
        setSubtitle(null);
        setCustomTitle(null);
    }

    public void setCustomTitle(@StringRes final int resId) {
        setCustomTitle(getString(resId));
    }

    /**
     * Goes to the centered custom title view rather than the action bar's own title, which
     * setupActionBar and setSupportActionBar keep hidden.
     */
    public void setCustomTitle(@Nullable final CharSequence title) {
        setCenteredToolbarTitle(R.id.toolbar_txt_title, title);
    }

    public void setDisplayHomeAsUpEnabled(final boolean showHomeUp) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeUp);
        }
    }

    /**
     * Hides the status and navigation bars; sticky immersive mode lets a swipe reveal them briefly
     * before they hide again. A later setStatusBarColor call replaces these flags with its own
     * value.
     */
    protected void setImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void setInitialFragment(@NonNull final Fragment fragment, @Nullable final String tag) {
        setInitialFragment(com.renriza.mobilecorelibrary.R.id.content, fragment, tag);
    }

    @SuppressWarnings("deprecation")
    protected void setStatusBarColor(@ColorRes final int resId) {
        // White gets the light-status-bar flag so the icons stay visible against it. Any other
        // color resets all system UI flags to 0, which also clears flags from setImmersiveMode.
        if (resId == R.color.white) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, resId));
    }

    public void setSubtitle(@Nullable final CharSequence subtitle) {
        setCenteredToolbarTitle(R.id.toolbar_txt_subtitle, subtitle);
    }

    /**
     * Keeps the toolbar reference only when it actually becomes the action bar, so titles are
     * written into it. The default title is hidden in favor of the centered one.
     */
    @Override
    public void setSupportActionBar(@Nullable final Toolbar toolbar) {
        super.setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            this.toolbar = toolbar;
            actionBar.setDisplayShowTitleEnabled(false);// hide the default title.
        }
    }

    /**
     * Both setTitle overloads go to the centered custom title rather than the activity's own
     * title.
     */
    @Override
    public void setTitle(@StringRes final int resId) {
        setCustomTitle(resId);
    }

    @Override
    public void setTitle(@Nullable final CharSequence title) {
        setCustomTitle(title);
    }

    /**
     * Called from onCreate. Gives the action bar the toolbar background, a back arrow with no home
     * icon or logo, and the centered title view.
     */
    public void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_background)));
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            setTitleBarCustomView(actionBar);
        }
    }

    /**
     * Brand-colored variant with a different back arrow; the title view is left as it is.
     */
    public void setupDefaultActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.brand_color)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_left);
        }
    }

    /**
     * Sets a fully transparent background and yet another back arrow icon.
     */
    public void setupTransparentToolbar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Thin wrapper over ActivityCompat: true means the user denied the permission before without
     * choosing not to be asked again.
     */
    public boolean shouldRequestPermissionRationale(@NonNull final String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    public void showActionBar(final boolean show) {
        if (getSupportActionBar() != null) {
            if (show) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    public void showCameraInfo(@NonNull final Device2 device, @Nullable final TendDeviceInfo deviceInfo,
                               @Nullable final Boolean shouldGoToDeviceslist, final boolean isCoOwner) {
        final String gatewayId = MyQTools.getState().getFirst();
        final Intent intent = new Intent(this, GatewayActivity.class);

        // GDO and Bluetooth cameras send the same extras and differ only in the requested
        // fragment. Other cameras get only the fragment key, the gateway id and the camera id.
        if (device.isHawkeye() || device.isFalcon()) {
            intent.putExtra("requested_fragment", "gdo_camera_info");
            intent.putExtra("camera_device_info", deviceInfo);
            intent.putExtra("active_account_is_co_owner", isCoOwner);
            intent.putExtra("should_go_to_devices_list", shouldGoToDeviceslist);
        } else if (device.isBluetoothCamera()) {
            intent.putExtra("active_account_is_co_owner", isCoOwner);
            intent.putExtra("requested_fragment", "bluetooth_camera_info");
            intent.putExtra("camera_device_info", deviceInfo);
            intent.putExtra("should_go_to_devices_list", shouldGoToDeviceslist);
        } else {
            intent.putExtra("requested_fragment", "camera_info");
        }

        // Added for every camera type: the gateway id read from MyQTools state, and the device
        // serial number as the camera id.
        intent.putExtra("gateway_id", gatewayId);
        intent.putExtra("camera_id", device.getSerialNumber());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void showDeviceScreen() {
        // CLEAR_TOP returns to an existing home activity and finishes the activities above it; the
        // extra asks it for the places tab.
        final Intent intent = new Intent(this, HomeTabsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("requested_fragment", "places");
        startActivity(intent);
    }

    public void showFragment(@NonNull final Fragment fragmentToShow, @NonNull final String tag) {
        dismissKeyboard();
        try {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .hide(getCurrentFragment())
                    .add(com.renriza.mobilecorelibrary.R.id.content, fragmentToShow, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        } catch (final Exception e) {
            Logger.errorObject(this, ACTIVITY_DESTROYED);
        }
    }

    public void showHomeScreen() {
        // Same as showDeviceScreen, but without a requested fragment.
        final Intent intent = new Intent(this, HomeTabsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void showHomeScreenWithExtra(@NonNull final Bundle extras) {
        final Intent intent = new Intent(this, HomeTabsActivity.class);
        // Caller extras go in first, so any requested_fragment among them is overwritten with
        // places.
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("requested_fragment", "places");
        startActivity(intent);
    }

    public void showHomeUpButton(final boolean show) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    public void showPersonDetectionDialog(@NonNull final SubscriptionCallback callback) {
        // The subscribe action calls back only when the subscription website feature is enabled,
        // but the subscription button event is logged either way. The dismiss listener logs its
        // own event.
        mMessageHelper.showFullScreenDefault(
                (dialog, which) -> {
                    if (MyQTools.getFeatures().isCameraSubscriptionWebsiteEnabled()) {
                        callback.onSubscribe();
                    }
                    trackerApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.MOTION_DETECTION,
                            AnalyticsEvents.AnalyticsAction.SUBSCRIPTION_BUTTON);

                    dialog.dismiss();
                }, dialog -> {
                    dialog.dismiss();
                    trackerApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.MOTION_DETECTION,
                            AnalyticsEvents.AnalyticsAction.SUBSCRIPTION_DISMISS);
                });
    }

    public void showSecurityLogin(@NonNull final String username, final int resultId) {
        // Starts login for a result with request code 1. onActivityResult here does not handle
        // that code and leaves it to super and to subclasses.
        final Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("requested_fragment", "fragment_login");
        intent.putExtra("login_reason", username);
        intent.putExtra("login_type", resultId);
        startActivityForResult(intent, 1);
    }

    public void showWelcomeScreen(final boolean shouldCancelAllNotifications) {
        // Optionally clears posted notifications, then returns to the welcome activity and
        // finishes this one so back does not lead here.
        if (shouldCancelAllNotifications) {
            MyQMessagingService.cancelAllNotifications(this);
        }

        final Intent intent = new Intent(this, StartupWelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Receives an activity result code: the enable screen's resultCode, or RESULT_CANCELED when
     * the permissions it needs were refused.
     */
    public interface BluetoothEnableCallback {
        void onResult(final int result);
    }

    /**
     * Receives PERMISSION_GRANTED or PERMISSION_DENIED, combined over every permission requested.
     */
    public interface PermissionResultCallback {
        void onResult(final int result);
    }

    /**
     * Called from showPersonDetectionDialog when the user chooses to subscribe and the website
     * feature is enabled.
     */
    public interface SubscriptionCallback {
        void onSubscribe();
    }
}
