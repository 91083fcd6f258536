/*
 * Builds the account tab: it inflates the layout, shows or hides rows by region, selected account
 * and feature flags, wires each row to navigation on the host activity, and logs analytics for
 * most taps. Navigation goes through homeTabsActivity, which onCreateView sets, so it must run
 * before any click or observer. Two fragment-scoped view models drive the badges, the dealer chip,
 * the loading dialog and the sign-out result, and their observers are registered at the end of
 * onViewCreated. The badge manager is built lazily from the inflated views and is replaced in
 * onDestroyView so that each new view gets its own. onResume and onHiddenChanged both refresh the
 * profile, the devices row and the badges, but only onResume also refreshes video storage, the
 * dealer state and sharing.
 */
package com.veldetro.myq.features.account

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.AutoTransition
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.places.manage_places.ManagePlacesFragment
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.view.PlaceholderImageView
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.myq.view.setVisibleOrGone
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.veldetro.utils.badge.view.implementation.TextViewBadge
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.SdkSettings
import myq.sdk.data.model.UserProfile
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.ClientApi

/**
 * Must be hosted by a HomeTabsActivity, because the cast in onCreateView throws for any other
 * non-null activity.
 */
class UserAccountInfoFragment : BaseFragment() {

    companion object {
        /**
         * Tag for the manage-account screen, passed to openUserAccount; the other rows pass
         * literal tags.
         */
        private const val TAG_MANAGE_ME = "manage_account"
    }

    /**
     * Null until onCreateView runs and whenever the fragment has no activity; every use goes
     * through ?., so a tap or event with no host does nothing.
     */
    private var homeTabsActivity: HomeTabsActivity? = null
    private val analytics: AnalyticsApi = ApiRegistry.analyticsApi
    private val session: AccountApi = ApiRegistry.accountApi

    /**
     * Built lazily for each view because it needs the inflated view, so the first update() must
     * come after onViewCreated or requireView() throws.
     */
    private var badgeManagerLazy = lazy(::createBadgeManager)

    /**
     * Reads through whichever lazy is current, so the first access after a new view is created
     * builds a fresh manager from that view's badges.
     */
    private val badgeManager get() = badgeManagerLazy.value

    /**
     * Wraps the messages, invitations and device-management badge views and hands all three to the
     * provider's badge manager; it calls requireView, so it can only run while a view exists.
     */
    private fun createBadgeManager() = run {
        val messagesBadge = TextViewBadge(requireView().findViewById(ViewIds.notification_badge), 9)
        val inviteBadge = TextViewBadge(requireView().findViewById(ViewIds.invitations_badge), 9)
        val sharingBadge = TextViewBadge(requireView().findViewById(ViewIds.device_management_badge), 9)

        MyQTools.badgeManagerProvider.createBadgeManager(
            messagesBadge, inviteBadge, sharingBadge
        )
    }

    /**
     * Null when the host is not a SessionActivity, which makes messageHelper null and turns its
     * loading and info-popup calls into no-ops.
     */
    private val hostActivity: SessionActivity? get() = homeTabsActivity as? SessionActivity

    private val messageHelper get() = hostActivity?.messageHelper

    /**
     * SIGN_OUT is logged when the dialog opens, before the user chooses, so a confirmed sign-out
     * logs both SIGN_OUT and CONFIRM_SIGN_OUT.
     */
    private fun showSignOutDialog() {
        analytics.logSimpleEvent(AnalyticsCategory.ACCOUNT_HOME, AnalyticsAction.SIGN_OUT)
        homeTabsActivity?.messageHelper?.showDialogWithButtons(
            R.string.RemoveDeviceDialogTitle,
            R.string.ConfirmLogout,
            R.string.Cancel,
            R.string.OK,
            { _, _ -> onSignOutCancelled() },
            { _, _ -> onSignOutConfirmed() }
        )
    }

    private fun onSignOutCancelled() {
        homeTabsActivity?.messageHelper?.resetHelper()
    }

    /**
     * Only starts the sign-out; the loading observer shows the progress dialog and signedOutEvent
     * later leads to showWelcomeScreen.
     */
    private fun onSignOutConfirmed() {
        analytics.logSimpleEvent(AnalyticsCategory.ACCOUNT_HOME, AnalyticsAction.CONFIRM_SIGN_OUT)
        manageViewModel.signOut()
    }

    /**
     * Scoped to this fragment, so both view models outlive a destroyed view and are reused when
     * the view is recreated.
     */
    private val accountViewModel by viewModels<InboxMessagesViewModel>()
    private val manageViewModel by viewModels<DeviceAttachedViewModel>()

    /**
     * Bound to viewLifecycleOwner, so the observers are dropped with each view and added again on
     * the next onViewCreated; the callbacks use requireView, which holds because LiveData only
     * delivers while that lifecycle is active.
     */
    private fun observeViewModels() {
        accountViewModel.dataChangedEvent.observe(viewLifecycleOwner, ::refreshBadgesOnUpdate)
        accountViewModel.getMyDealerBadgeVisibleLive().observe(viewLifecycleOwner, ::setDealerBadgeVisible)
        accountViewModel.sharingEnabled.observe(viewLifecycleOwner, ::updateDealerChip)
        manageViewModel.signedOutEvent.observe(viewLifecycleOwner, ::showWelcomeScreen)
        manageViewModel.loading.observe(viewLifecycleOwner, ::onLoadingChanged)
    }

    /**
     * The event payload is ignored; any data change triggers a full badge update.
     */
    private fun refreshBadgesOnUpdate(void: Void?) = badgeManager.update()

    private fun setDealerBadgeVisible(visible: Boolean) =
        requireView().findViewById<TextView>(ViewIds.my_dealer_badge).setVisibleIfTrue(visible)

    private fun showWelcomeScreen(event: Unit) =
        homeTabsActivity?.showWelcomeScreen(true)

    /**
     * Logs 1 only when the badge is exactly VISIBLE; INVISIBLE and GONE both log 0.
     */
    private fun trackMessageCenter(badge: View) {
        analytics.logEventWithBundle(
            AnalyticsCategory.ACCOUNT_HOME,
            AnalyticsAction.MESSAGE_CENTER,
            bundleOf(AnalyticsParam.VALUE.value to if (badge.visibility == View.VISIBLE) 1 else 0)
        )
    }

    private fun onManageAccountClicked(empty: View) {
        analytics.logSimpleEvent(AnalyticsCategory.ACCOUNT_HOME, AnalyticsAction.MANAGE_ACCOUNT)
        homeTabsActivity?.openUserAccount(TAG_MANAGE_ME)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onVideoStorageClicked(empty: View) {
        // Marks the subscription badge as seen for this account before the event is logged, yet
        // the count below reads the badge view as it is still drawn, so it records whether the
        // badge was showing at the tap. The next updateVideoStorageVisibility then hides it.
        MyQTools.preferenceHelper.addSubscriptionBadgeDisplayed(session.accountId)

        val visibleCount = if (requireView().findViewById<TextView>(ViewIds.video_storage_badge).isVisible) 1 else 0
        analytics.logEventWithCount(
            AnalyticsCategory.ACCOUNT_HOME, AnalyticsAction.VIDEO_STORAGE_CELL, visibleCount
        )
        homeTabsActivity?.openCameraSubscription("fragment_account_management")
    }

    /**
     * A null device token becomes an empty string, so the dialog and the email still open, with an
     * empty value.
     */
    private fun showSendEmailDialog(empty: View) {
        // Send Email
        val managerDeviceID = MyQTools.remoteConfigManager
            .deviceToken ?: ""

        homeTabsActivity?.messageHelper?.showTextDialog(
            "Send to Email",
            managerDeviceID,
            getString(R.string.Cancel),
            getString(R.string.Send),
            { dialog, _ -> dismissDialog(dialog) },
            { _, _ -> sendDeviceTokenEmail(managerDeviceID) }
        )
    }

    /**
     * Builds a mailto URI that carries the subject and the token as body and offers it through a
     * chooser so the user picks the mail app.
     */
    private fun sendDeviceTokenEmail(deviceToken: String) {
        Intent(Intent.ACTION_SENDTO).apply {
            type = "message/rfc822"
            data = Uri.parse(
                String.format(
                    "mailto:%s?subject=%s&body=%s",
                    " ",
                    "Remote Config instance DeviceID",
                    deviceToken
                )
            )
            // Inside apply, this is the intent being built, and startActivity is the fragment's
            // own.
            startActivity(Intent.createChooser(this, ""))
        }
    }

    private fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun openManageDevices(row: View) {
        // Shows a new ManagePlacesFragment on every tap.
        homeTabsActivity?.showFragment(ManagePlacesFragment(), "manage_devices")
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onInvitationsClicked(row: View) {
        homeTabsActivity?.openUserAccount("invitations")
    }

    /**
     * Fills the provider message with the profile's current identity provider value and shows it
     * as an info popup.
     */
    private fun onProviderInfoClicked(profile: UserProfile, row: View) {
        messageHelper?.showInfoPopup(
            getString(R.string.provider_information_message).format(profile.currentIdentityProvider.value),
            getString(R.string.account_settings)
        )
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSecurityClicked(view: View) {
        analytics.logSimpleEvent(AnalyticsCategory.ACCOUNT_HOME, AnalyticsAction.SECURITY)
        homeTabsActivity?.openUserAccount("security")
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onMyDealerClicked(view: View) {
        accountViewModel.enableDealerPreference()
        analytics.logSimpleEvent(AnalyticsCategory.ACCOUNT_HOME, AnalyticsAction.MY_DEALER)
        homeTabsActivity?.openUserAccount("my_dealer")
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onPrivacyLegalClicked(v: View) {
        analytics.logSimpleEvent(AnalyticsCategory.ACCOUNT_HOME, AnalyticsAction.PRIVACY_LEGAL)
        homeTabsActivity?.openUserAccount("legal_menu")
    }

    private fun onMessagesClicked() {
        trackMessageCenter(requireView().findViewById<TextView>(ViewIds.notification_badge))
        homeTabsActivity?.openUserAccount("inbox_messages")
    }

    private fun onSupportClicked() {
        analytics.logSimpleEvent(AnalyticsCategory.ACCOUNT_HOME, AnalyticsAction.SUPPORT)
        homeTabsActivity?.openUserAccount("support")
    }

    private fun onSignOutClicked() = showSignOutDialog()

    @Suppress("UNUSED_PARAMETER")
    private fun onEnvironmentManagerClicked(view: View) {
        homeTabsActivity?.openUserAccount("environment_manager")
    }

    /**
     * The transition targets only the chip and starts on the dealer layout before the visibility
     * change, so that change is animated; setting visibility first would skip the animation.
     */
    private fun updateDealerChip(visible: Boolean) {
        val dealerChipTransition: Transition = AutoTransition().apply {
            addTarget(requireView().findViewById<Chip>(ViewIds.chip_my_dealer))
        }
        TransitionManager.beginDelayedTransition(
            requireView().findViewById<RelativeLayout>(ViewIds.layout_my_dealer),
            dealerChipTransition
        )
        requireView().findViewById<Chip>(ViewIds.chip_my_dealer).setVisibleOrGone(visible)
    }

    /**
     * False calls dismissAllDialogs, which closes every dialog the helper holds, not only the
     * loading one.
     */
    private fun onLoadingChanged(result: Boolean) {
        if (result)
            messageHelper?.showLoading()
        else
            messageHelper?.dismissAllDialogs()
    }

    override fun getAnalyticsScreen(): AnalyticsScreen = AnalyticsScreen.ACCOUNT_HOME

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        homeTabsActivity = activity as HomeTabsActivity?
        return inflater.inflate(R.layout.fragment_user_account_info, container, false)
    }

    /**
     * Swaps in a new lazy so the next view does not reuse a manager bound to the destroyed views,
     * then refreshes the home tabs and hides them, undoing onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        badgeManagerLazy = lazy(::createBadgeManager)
        refreshHomeTabs()
        setHomeTabsVisible(false)
    }

    /**
     * Refreshes the screen whenever the fragment is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Unlike onResume, this does not refresh video storage, the dealer badge or sharing state.
        if (!hidden) {
            setTitleResource(R.string.AccountTabBarLabel)
            updateProfile()
            updateDevicesRow()
            badgeManager.update()
        }
    }

    override fun onResume() {
        super.onResume()
        setTitleResource(R.string.AccountTabBarLabel)
        updateProfile()
        updateDevicesRow()
        // Re-reads the seen flag so the badge hides after a return from the subscription screen.
        updateVideoStorageVisibility()
        badgeManager.update()
        refreshAccountState()
        // The result reaches the chip through the sharingEnabled observer and updateDealerChip.
        accountViewModel.refreshSharingEnabled()
    }

    /**
     * Executed right after onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshHomeTabs()
        // Paired with setHomeTabsVisible(false) in onDestroyView.
        setHomeTabsVisible(true)

        requireView().findViewById<RelativeLayout>(ViewIds.layout_manage_account).setOnClickListener(::onManageAccountClicked)

        // video storage is only offered to US and Canadian users
        if (MyQUtils.isUSAorCANUser()) {
            // Same registry object as session, read through its ClientApi type.
            val clientApi: ClientApi = ApiRegistry.accountApi
            // Unless the user's own home is selected or they are a co-owner, the row keeps its
            // layout visibility and gets no click listener.
            if (clientApi.isProfileAccountSelected || clientApi.isCoOwner) {
                requireView().findViewById<RelativeLayout>(ViewIds.layout_video_storage).isVisible = true
                updateVideoStorageVisibility()
                requireView().findViewById<RelativeLayout>(ViewIds.layout_video_storage).setOnClickListener(::onVideoStorageClicked)
            }
        }

        requireView().findViewById<RelativeLayout>(ViewIds.layout_security).setOnClickListener(::onSecurityClicked)

        // The dealer row appears only when the user's own home is selected and the health report
        // can be shared; the badge is synced before the row becomes tappable.
        if (session.isProfileAccountSelected && accountViewModel.canShareHealthReport()) {
            requireView().findViewById<RelativeLayout>(ViewIds.layout_my_dealer).isVisible = true
            // Syncs the dealer badge once here; onResume syncs it again on every resume.
            refreshAccountState()
            requireView().findViewById<RelativeLayout>(ViewIds.layout_my_dealer).setOnClickListener(::onMyDealerClicked)
        }

        requireView().findViewById<RelativeLayout>(ViewIds.layout_privacy_legal).setOnClickListener(::onPrivacyLegalClicked)

        // When messaging is off, the button and badge are hidden and get no listener, but the
        // badge manager still holds that badge view.
        if (MyQTools.features.isMessagingCenterEnabled().not()) {
            requireView().findViewById<MaterialButton>(ViewIds.user_account_info_btn_messages).isVisible = false
            requireView().findViewById<TextView>(ViewIds.notification_badge).isVisible = false
        } else {
            requireView().findViewById<MaterialButton>(ViewIds.user_account_info_btn_messages).setOnSafeClickListener { onMessagesClicked() }
        }

        requireView().findViewById<MaterialButton>(ViewIds.user_account_info_btn_support).setOnSafeClickListener { onSupportClicked() }

        requireView().findViewById<MaterialButton>(ViewIds.user_account_info_btn_sign_out)
            .setOnSafeClickListener { onSignOutClicked() }

        // One flag gates both the environment manager row and the send-device-id row.
        if (!MyQTools.features.isEnvironmentManagerDisabled()) {
            requireView().findViewById<RelativeLayout>(ViewIds.layout_environment_manager).isVisible = true
            requireView().findViewById<RelativeLayout>(ViewIds.layout_environment_manager).setOnClickListener(::onEnvironmentManagerClicked)

            // Send DeviceID to Email Menu item
            requireView().findViewById<RelativeLayout>(ViewIds.layout_send_device_id).isVisible = true
            requireView().findViewById<TextView>(ViewIds.text_send_device_id).text = "Remote Config instance DeviceID"
            requireView().findViewById<RelativeLayout>(ViewIds.layout_send_device_id).setOnClickListener(::showSendEmailDialog)
        }

        // Invitations are shown unconditionally, whatever the account or flags.
        requireView().findViewById<RelativeLayout>(ViewIds.layout_invitations).isVisible = true
        requireView().findViewById<RelativeLayout>(ViewIds.layout_invitations).setOnClickListener(::onInvitationsClicked)

        // app version row
        requireView().findViewById<TextView>(ViewIds.user_account_info_app_version).text =
            "myQ app version %s".format(SdkSettings.environment.versionName)

        // The profile is read once; the listener keeps this snapshot, so the popup shows the
        // provider from view creation even if the profile changes later.
        val profile = session.userProfile
        if (profile.currentIdentityProvider != UserProfile.IdentityProvider.MYQ) {
            requireView().findViewById<TextView>(ViewIds.text_profile_email).setOnClickListener {
                onProviderInfoClicked(profile, it)
            }
        }

        observeViewModels()
    }

    /**
     * Runs on every resume and unhide, so name and initials track the latest profile once it is
     * initialized.
     */
    private fun updateProfile() {
        // Until the profile is initialized, the previous initials, name and email stay on screen.
        if (session.isProfileInitialized) {
            val profile = session.userProfile
            requireView().findViewById<PlaceholderImageView>(ViewIds.image_profile_initials)
                .initials = MyQUtils.getUserInitials(profile)
            requireView().findViewById<TextView>(ViewIds.text_profile_name).text =
                MyQUtils.getDisplayName(homeTabsActivity, profile)
            updateProfileName(profile)
        }
    }

    /**
     * Needs both the user's own home selected and a host activity, since the click opens a screen
     * through that host.
     */
    private fun updateDevicesRow() {
        // This only ever shows the row and never hides it, so once the user's own home is selected
        // the row stays for the life of this view.
        if (session.isProfileAccountSelected && homeTabsActivity != null) {
            requireView().findViewById<RelativeLayout>(ViewIds.layout_device_management).also {
                it.visibility = View.VISIBLE
                it.setOnClickListener(::openManageDevices)
            }
        }
    }

    /**
     * Sets the email and colours it by provider; only the branch for the provider checked here
     * clears the compound drawables, and the other branch leaves whatever drawables the layout
     * set.
     */
    private fun updateProfileName(profile: UserProfile) {
        requireView().findViewById<TextView>(ViewIds.text_profile_email).text =
            profile.email
        if (profile.currentIdentityProvider == UserProfile.IdentityProvider.MYQ) {
            // Skipped when detached, so the colour stays unchanged while the email text still
            // updates.
            context?.let {
                requireView().findViewById<TextView>(ViewIds.text_profile_email).setTextColor(
                    ContextCompat.getColor(it, R.color.black)
                )
            }
            requireView().findViewById<TextView>(ViewIds.text_profile_email).setCompoundDrawablesWithIntrinsicBounds(
                0, 0, 0, 0
            )
        } else {
            context?.let {
                requireView().findViewById<TextView>(ViewIds.text_profile_email).setTextColor(
                    ContextCompat.getColor(it, R.color.myq_blue)
                )
            }
        }
    }

    /**
     * Asks the view model to sync the dealer badge; the result arrives through the dealer-badge
     * observer.
     */
    private fun refreshAccountState() =
        accountViewModel.syncMyDealerBadge()

    private fun updateVideoStorageVisibility() {
        // True once onVideoStorageClicked has stored the flag for this account, which turns the
        // badge GONE from then on; otherwise it is VISIBLE.
        val hidden = MyQTools.preferenceHelper.isAccountSubscriptionBadgeDisplayed(session.accountId)
        requireView().findViewById<TextView>(ViewIds.video_storage_badge).visibility =
            if (hidden) View.GONE else View.VISIBLE
    }
}
