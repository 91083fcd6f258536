package com.veldetro.myq.features.account.manage_account

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.account.UserAccountActivity
import com.veldetro.myq.view.setVisibleOrGone
import com.veldetro.utility.helpers.Logger
import com.veldetro.utility.helpers.Logger.LogLevel
import kotlinx.android.synthetic.main.fragment_manage_account.*
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.MyQUtils.areNotificationsEnabled
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import java.io.File
import java.io.FileOutputStream

/**
 * This fragment serves as a menu to drive users to manage either their account or home devices.
 */
class ManageAccountFragment : BaseFragment() {

    /**
     * The hosting user account activity.
     */
    private var activity : UserAccountActivity? = null

    /**
     * Used for tracking notification settings changes via external screens.
     */
    private var notificationsEnabled : Boolean? = null

    /**
     * Analytics API.
     */
    private val api = ApiRegistry.trackerApi

    /**
     * Account settings.
     */
    private val accountSettings = ApiRegistry.accountApi.userProfile

    /**
     * Analytics API used for the click events of this screen.
     */
    private val analyticsApi = api

    /**
     * Inflates the views for the fragment.
     *
     * @param inflater: The layout inflater used to inflate the view.
     * @param container: The container view containing this fragment.
     * @param savedInstanceState: Saved bundle data.
     */
    override fun onCreateView(inflater : LayoutInflater,
                              container : ViewGroup?,
                              savedInstanceState : Bundle?) : View {
        // Throws if the host is not a UserAccountActivity. A null activity passes and leaves every
        // activity?. call below a no-op.
        activity = getActivity() as UserAccountActivity?
        return inflater.inflate(R.layout.fragment_manage_account, container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Report and store the notification setting if it was changed outside the app, then refresh the profile.
     */
    override fun onResume() {
        super.onResume()

        // notificationsEnabled stays null until the notification settings row is clicked, so this
        // check runs only after that visit. It compares the current state with the snapshot taken
        // at the click.
        notificationsEnabled?.let {
            val enabledNow = areNotificationsEnabled(activity?.applicationContext)
            if (enabledNow != it) {
                api.userProfileTracker.onToggle(enabledNow)
                api.emailChangeTracker.trackEmailChangeStarted()
                // Storing the new state means later resumes don't report the same change twice.
                notificationsEnabled = enabledNow
            }
        }

        // The profile is refetched on every resume; the result callback is ignored.
        ApiRegistry.profileApi.getFeatures { }
    }

    /**
     * Sets up the view when it's created.
     *
     * @param view: The view for the fragment.
     * @param savedInstanceState: Saved bundle data.
     */
    override fun onViewCreated(view : View,
                               savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragment = this

        setTitleResource(R.string.manage_account)

        layout_manage_home.setOnClickListener { onManageHomeClicked(fragment, it) }
        layout_edit_info.setOnClickListener { onEditInfoClicked(fragment, it) }
        layout_change_email.setOnClickListener { onChangeEmailClicked(fragment, it) }
        layout_change_password.setOnClickListener { onChangePasswordClicked(fragment, it) }
        layout_notification_settings.setOnClickListener { onNotificationSettingsClicked(fragment, it) }

        // The listeners must already be set, because clickNotificationSettings() relies on the
        // row's listener to act.
        if (arguments?.getBoolean("navigate_to_notification_settings") == true) {
            clickNotificationSettings()
        }

        bindRowVisibility()
    }

    /**
     * Callback for the media scanner connection.
     *
     * @param path: The path of the file scanned by the media scanner.
     * @param uri: The Uri of the file scanned by the media scanner.
     */
    private fun onMediaScanned(path: String?, uri: Uri?) {
        Logger.logMessage(LogLevel.INFO, "Finished scanning $path")
    }

    private fun bindRowVisibility() {
        layout_change_email.setVisibleOrGone(accountSettings.isSmsOptedIn)
        layout_change_password.setVisibleOrGone(accountSettings.isPhoneVerified)
    }

    private fun clickNotificationSettings() {
        // Goes through the same listener as a user tap, so the analytics event and permission
        // check also run.
        layout_notification_settings.callOnClick()
    }

    /**
     * Copies the bundled notification sound to the device's notification media folder.
     */
    private fun createNotificationSound() {
        val state = Environment.getExternalStorageState()

        // The loading dialog is dismissed on every path: at the catch, which returns early, and at
        // the end otherwise.
        activity?.messageHelper?.showLoading()

        // When storage isn't mounted, only a log is written. The saved flag stays false, so
        // onStoragePermissionReady tries again next time.
        if (Environment.MEDIA_MOUNTED != state) {
            Logger.logMessage(LogLevel.ERROR, "Unable to access device's storage to store sound file")
        } else {

            // The path is the first external media directory plus
            // Environment.DIRECTORY_NOTIFICATIONS, e.g. <mediaDir>/Notifications.
            val soundPath = context?.externalMediaDirs?.firstOrNull()?.absolutePath + File.separator + Environment.DIRECTORY_NOTIFICATIONS
            // mkdir() creates only the last level and its result is ignored. An existing folder is
            // fine.
            File(soundPath).mkdir()

            val soundFile = File(soundPath, "myQ Bounce.mp3")

            try {
                FileOutputStream(soundFile).use { output ->
                    // The raw resource is looked up by name at runtime and copied with an 8 * 1024 =
                    // 8192 byte buffer.
                    resources.openRawResource(resources.getIdentifier("myq_bounce", "raw", context?.packageName)).use { it.copyTo(output,8*1024) }
                    output.flush()
                }
            } catch (ex: Exception) {
                soundFile.delete()
                Logger.errorObject(this, Log.getStackTraceString(ex))
                activity?.messageHelper?.dismissAllDialogs()
                return
            }

            // The flag is set only after the copy succeeds, so a failed copy is retried later.
            MyQTools.preferenceHelper.savedNotificationSoundFile = true

            // Scanning registers the file with the media store; the callback only logs.
            scanSoundFile(soundFile.path)
        }
        activity?.messageHelper?.dismissAllDialogs()
    }

    private fun scanSoundFile(path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null)
        { path, uri -> onMediaScanned(path, uri) }
    }

    /**
     * Handles the result of the storage permission request.
     *
     * @param result - If the permission was granted or denied
     */
    private fun onDevicePermissionResult(result: Int) {

        // On grant, the sound is copied without checking the saved flag. On denial, only the event
        // is logged and nothing further happens.
        if (result == PackageManager.PERMISSION_GRANTED) {

            analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.ALLOW_DEVICE_ACCESS)

            createNotificationSound()

            clickEnableNotifications()
        } else {
            analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.DENY_DEVICE_ACCESS)
        }
    }

    private fun onStoragePermissionReady() {
        // The copy is skipped once a previous copy succeeded.
        if (!MyQTools.preferenceHelper.savedNotificationSoundFile) {
            createNotificationSound()
        }

        // This continues whether or not the copy above succeeded.
        clickEnableNotifications()
    }

    private fun clickEnableNotifications() {
        MyQUtils.openNotificationSettings(requireContext())
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.MANAGE_ACCOUNT
    }

    /**
     * Click listener for the manage home button.
     *
     * @param fragment: The manage account fragment.
     * @param view: The view associated with the button click.
     */
    private fun onManageHomeClicked(fragment : ManageAccountFragment, view : View) {
        fragment.activity?.openUserAccount("manage_home")
    }

    /**
     * Click listener for the edit info button.
     *
     * @param fragment: The manage account fragment.
     * @param view: The view associated with the button click.
     */
    private fun onEditInfoClicked(fragment : ManageAccountFragment, view : View) {
        fragment.analyticsApi.logSimpleEvent(AnalyticsCategory.MANAGE_ACCOUNT, AnalyticsAction.EDIT_INFO)
        fragment.activity?.openUserAccount("account_edit")
    }

    /**
     * Click listener for the change email button.
     *
     * @param fragment: The manage account fragment.
     * @param view: The view associated with the button click.
     */
    private fun onChangeEmailClicked(fragment : ManageAccountFragment, view : View) {
        fragment.analyticsApi.logSimpleEvent(AnalyticsCategory.MANAGE_ACCOUNT, AnalyticsAction.CHANGE_EMAIL)
        fragment.activity?.openUserAccount("change_email")
    }

    /**
     * Click listener for the change password button.
     *
     * @param fragment: The manage account fragment.
     * @param view: The view associated with the button click.
     */
    private fun onChangePasswordClicked(fragment : ManageAccountFragment, view : View) {
        fragment.analyticsApi.logSimpleEvent(AnalyticsCategory.MANAGE_ACCOUNT, AnalyticsAction.CHANGE_PASSWORD)
        fragment.activity?.openUserAccount("change_password")
    }

    /**
     * Click listener for the notification settings button.
     *
     * @param fragment: The manage account fragment.
     * @param view: The view associated with the button click.
     */
    private fun onNotificationSettingsClicked(fragment : ManageAccountFragment, view : View) {
        fragment.analyticsApi.logSimpleEvent(AnalyticsCategory.MANAGE_ACCOUNT, AnalyticsAction.NOTIFICATION_SETTINGS)
        // This is the snapshot onResume compares against after the user returns from the settings
        // screens.
        fragment.notificationsEnabled = areNotificationsEnabled(fragment.activity?.applicationContext)
        // Below Android 10 the storage write needs WRITE_EXTERNAL_STORAGE. From Android 10 on, the
        // permission is not requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                !fragment.isPermissionGranted2(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The result arrives later through the callback, not before this method returns.
            fragment.checkAppPermission2(Manifest.permission.WRITE_EXTERNAL_STORAGE) { result -> fragment.onDevicePermissionResult(result) }
        } else {
            fragment.onStoragePermissionReady()
        }
    }

    companion object
}
