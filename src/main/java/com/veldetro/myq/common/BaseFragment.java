/*
 * Base class for screens that forwards navigation, title, action bar, permission and analytics
 * calls to the hosting BaseActivity. Most navigation helpers check that the fragment is attached
 * and do nothing otherwise, while the permission and content-resolver helpers use the activity
 * directly and so need an attached fragment. Titles live in two fields: onAttach clears them, the
 * setters store and push them, and onCreateAnimation pushes them again each time the fragment
 * enters, so a fragment coming back from the back stack restores its own titles. onResume logs a
 * screen view unless the subclass reports NONE.
 */
package com.veldetro.myq.common;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veldetro.myq.main.HomeTabsActivity;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

public abstract class BaseFragment extends Fragment {

    /**
     * Null means the fragment leaves that part of the activity's title alone, because applyTitles
     * skips null values.
     */
    private String customTitle;
    private String customSubtitle;

    private final AnalyticsApi analytics = ApiRegistry.analyticsApi;

    public BaseFragment() {
    }

    public BaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Pushes only the non-null stored values, so setting a title alone keeps the activity's
     * current subtitle. While detached it does nothing, and the values stay stored for
     * onCreateAnimation to apply when the fragment enters.
     */
    private void applyTitles() {
        BaseActivity activity = getBaseActivity();
        if (activity == null) return;

        if (customTitle != null) {
            activity.setCustomTitle(customTitle);
        }
        if (customSubtitle != null) {
            activity.setSubtitle(customSubtitle);
        }
    }

    /**
     * Runs from onAttach before super.onAttach. If getBaseActivity returns null at that point,
     * only the fields are cleared and the activity's titles are not reset.
     */
    private void clearTitles() {
        customTitle = null;
        customSubtitle = null;
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.resetTitles();
        }
    }

    protected void showFragment2(Fragment f, String tag) {
        if (null != getBaseActivity()) {
            getBaseActivity().showFragment(f, tag);
        }
    }

    /**
     * Subclasses override this to name their screen. NONE suppresses the screen-view log in
     * onResume.
     */
    protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
        return AnalyticsEvents.AnalyticsScreen.NONE;
    }

    protected void changeFragment2(Fragment fragment, String tag) {
        if (null != getBaseActivity()) {
            getBaseActivity().changeFragment(fragment, tag);
        }
    }

    /**
     * Needs an attached fragment, because getBaseActivity is used here without a null check. If
     * read-storage access is missing, it logs a start event and asks the activity for it, and
     * handlePermissionResult receives the outcome. If access is already granted, it goes straight
     * to MyQUtils.openNotificationSettings.
     */
    protected void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            analytics.logStartEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.ACCESS_DEVICE_PERMISSION);
            getBaseActivity().checkAppPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode -> handlePermissionResult(requestCode)
            );
        } else {
            MyQUtils.openNotificationSettings(getBaseActivity());
        }
    }

    /**
     * The cast assumes every host activity extends BaseActivity, and any other host throws
     * ClassCastException. Returns null when detached.
     */
    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public ContentResolver getContentResolver2() {
        return getBaseActivity().getContentResolver();
    }

    public PackageManager getPackageManager() {
        return requireContext().getPackageManager();
    }

    public boolean isPermissionGranted2(String permission) {
        return getBaseActivity().isPermissionGranted(permission);
    }

    protected void popBackStack() {
        if (null != getBaseActivity()) {
            getBaseActivity().getSupportFragmentManager().popBackStack();
        }
    }

    protected void popFragment2(String tag, boolean inclusive) {
        if (null != getBaseActivity()) {
            getBaseActivity().popFragment(tag, inclusive);
        }
    }

    /**
     * instanceof is false for null, so this does nothing when detached or when hosted by any
     * activity other than HomeTabsActivity.
     */
    public void refreshHomeTabs() {
        if (getBaseActivity() instanceof HomeTabsActivity) {
            ((HomeTabsActivity) getBaseActivity()).updateActionBar();
        }
    }

    /**
     * FragmentManager.popBackStack only queues the pop, so the top entry is removed asynchronously
     * rather than before changeFragment2 runs.
     */
    protected void clearAndChangeFragment(Fragment f, String tag) {
        popBackStack();
        changeFragment2(f, tag);
    }

    protected void replaceAnimFragment2(Fragment f, String tag) {
        if (null != getBaseActivity()) {
            getBaseActivity().replaceAnimFragment(f, tag);
        }
    }

    protected void replaceFragment2(Fragment f, String tag) {
        if (null != getBaseActivity()) {
            getBaseActivity().replaceFragment(f, tag);
        }
    }

    // The fragments call the navigation helpers above under these names as well.
    protected void showFragment(Fragment f, String tag) {
        showFragment2(f, tag);
    }

    protected void changeFragment(Fragment fragment, String tag) {
        changeFragment2(fragment, tag);
    }

    protected void popFragment(String tag, boolean inclusive) {
        popFragment2(tag, inclusive);
    }

    /**
     * Despite the name, this goes to the activity's popFragment with the tag and inclusive flag,
     * not to FragmentManager directly.
     */
    protected void popBackStack(String tag, boolean inclusive) {
        popFragment2(tag, inclusive);
    }

    protected void replaceAnimFragment(Fragment f, String tag) {
        replaceAnimFragment2(f, tag);
    }

    protected void replaceFragment(Fragment f, String tag) {
        replaceFragment2(f, tag);
    }

    /**
     * Takes a single permission, unlike the array form used in checkStoragePermission. Throws if
     * the fragment is detached.
     */
    public void checkAppPermission2(String permission, BaseActivity.PermissionResultCallback callback) {
        getBaseActivity().checkAppPermission(permission, callback);
    }

    /**
     * Throws IllegalStateException when detached, whereas getBaseActivity returns null.
     */
    protected BaseActivity requireBaseActivity() {
        return (BaseActivity) requireActivity();
    }

    /**
     * getString needs an attached fragment and throws otherwise.
     */
    protected void setTitleResource(int titleResId) {
        customTitle = getString(titleResId);
        applyTitles();
    }

    protected void setCustomTitle(String title) {
        customTitle = title;
        applyTitles();
    }

    protected void setSubtitle(String subtitle) {
        customSubtitle = subtitle;
        applyTitles();
    }

    protected void setActionBarVisible(boolean visible) {
        if (null != getBaseActivity()) {
            getBaseActivity().showActionBar(visible);
        }
    }

    protected void setHomeUpButtonVisible(boolean visible) {
        if (null != getBaseActivity()) {
            getBaseActivity().showHomeUpButton(visible);
        }
    }

    public void setHomeTabsVisible(boolean homeTabsVisible) {
        if (getBaseActivity() instanceof HomeTabsActivity) {
            ((HomeTabsActivity) getBaseActivity()).setBottomNavVisible(homeTabsVisible);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Clear titles for every fragment, they will set their own as needed
        clearTitles();
        super.onAttach(context);
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // enter is false for the outgoing fragment's exit animation, so only the entering fragment
        // reapplies its titles and the fragment shown last owns the bar.
        if (enter) {
            // Re-apply titles when the fragment enters
            applyTitles();
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Receives the result code from BaseActivity's callback. Only PERMISSION_GRANTED counts as
     * allowed, and any other value is logged as a denial.
     */
    private void handlePermissionResult(int permissionGranted) {
        if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
            analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.ALLOW_DEVICE_ACCESS);
            MyQUtils.openNotificationSettings(getBaseActivity());
        } else {
            analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.DENY_DEVICE_ACCESS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes the screen's getValue together with the concrete subclass's simple name to
        // logScreenView.
        AnalyticsEvents.AnalyticsScreen fragmentName = getAnalyticsScreen();
        if (fragmentName != AnalyticsEvents.AnalyticsScreen.NONE) {
            analytics.logScreenView(getActivity(), fragmentName.getValue(), this.getClass().getSimpleName());
        }
    }
}
