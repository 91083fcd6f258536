/*
 * Hosts the device setup flow. `onCreate` reads mode flags from intent extras and chooses the
 * first fragment: first by `request_tag`, then by a preselected device category, otherwise a
 * `DeviceSetupFragment`. The fragment tags set here are the same strings that the back and menu
 * handlers later compare against. Back presses are passed on only in certain modes or on certain
 * screens. The exit menu item acts differently for partner setup, the success screens and
 * key-linking screens, and key-linking screens first ask for confirmation in a dialog. The home
 * button lets the key-linking fragments handle navigation themselves before the default handling
 * runs.
 */
package com.veldetro.myq.features.setup

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.amazonkey.SetupKeyLinkingOnTechFlowFragment
import com.veldetro.myq.features.setup.amazonkey.SetupKeyLinkingProFlowFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.PartnerServiceRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.DeviceCategory

class DeviceSetupActivity : SetupBaseActivity() {
    /**
     * Each of these flags is false unless the matching intent extra is set in `onCreate`. Together
     * they decide how back presses and exit behave.
     */
    private var isProDealerSetup = false
    private var isProDealerSetupComplete = false
    private var isProDealerSetupOnTech = false
    private var isAlternateProDealerSetupOnTech = false
    private var isFromMyDealerScreen = false
    private var isPartnerDeviceSetup = false
    private var isSafeHavenSetup = false
    private var isFromDeviceManagementScreen = false
    /**
     * Read once, on first access. It is null when the extra is missing, and then no `request_tag`
     * branch in `onCreate` matches.
     */
    private val requestTag: String? by lazy {
        intent.getStringExtra("request_tag")
    }
    private val analytics = ApiRegistry.trackerApi

    override fun onBackPressed() {
        // With no current fragment tag, the back press is ignored completely.
        val currentTag = getCurrentFragmentTag()

        if (currentTag != null) {
            // Any other combination swallows the back press. For example, with both the on-tech
            // flag and the alternate flag set, on the tag "setup_select_device", every clause is
            // false and nothing happens.
            val isExiting = isProDealerSetup ||
                    (isProDealerSetupOnTech && !isAlternateProDealerSetupOnTech) ||
                    currentTag == "setup_show_other_devices" ||
                    currentTag == "setup_other_device" ||
                    currentTag == "SetupSelectDeviceFromCategoryFragmentTag"
            if (isExiting) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()

        isPartnerDeviceSetup = intent.getBooleanExtra("partner_device_setup", false)
        isProDealerSetup = intent.getBooleanExtra("pro_dealer_setup", false)
        isProDealerSetupComplete = intent.getBooleanExtra("pro_dealer_setup_complete", false)
        isProDealerSetupOnTech = intent.getBooleanExtra("pro_dealer_setup_ontech", false)
        isAlternateProDealerSetupOnTech = intent.getBooleanExtra("alternate_pro_dealer_setup_ontech", false)
        isFromMyDealerScreen = intent.getBooleanExtra("from_my_dealer_screen", false)
        isSafeHavenSetup = intent.getBooleanExtra("is_safe_haven_setup", false)
        isFromDeviceManagementScreen = intent.getBooleanExtra("is_from_device_management_screen", false)
        // `as?` gives null when the extra is missing or of another type, which leads to the
        // default fragment below.
        val preSelectedDeviceCategory = intent.getSerializableExtra("pre_selected_device_category") as? DeviceCategory

        // These three tags return early, so the category and the new flow setting are not
        // considered for them.
        when (requestTag) {
            "setup_amazon_key_linking_pro_flow_ontech" -> {
                setInitialFragment(SetupKeyLinkingOnTechFlowFragment.newInstance(isProDealerSetupComplete), "setup_amazon_key_linking_pro_flow_ontech")
                return
            }
            "setup_show_other_devices" -> {
                setInitialFragment(SelectOtherDevicesFragment(), "setup_show_other_devices")
                return
            }
            "setup_amazon_key_linking_pro_flow" -> {
                setInitialFragment(SetupKeyLinkingProFlowFragment.newInstance(isProDealerSetupComplete), "setup_amazon_key_linking_pro_flow")
                return
            }
        }

        // A preselected category takes priority over the new setup flow check.
        val (fragment, tag) = if (preSelectedDeviceCategory != null) {
            val options = SetupSelectDeviceFragment.Options(
                preSelectedDeviceCategory,
                isProDealerDeviceSetup = isProDealerSetup,
                isProDealerDeviceSetupOnTech = isProDealerSetupOnTech,
                isAlternateProDealerDeviceSetupOnTech = isAlternateProDealerSetupOnTech,
                isSafeHavenSetup = isSafeHavenSetup)
            SetupSelectDeviceFragment.newInstance(options) to "SetupSelectDeviceFromCategoryFragmentTag"
        } else if (ApiRegistry.profileApi.isNewSetupFlowEnabled()) {
            DeviceSetupFragment.newInstance(
                    true,
                    false,
                    isProDealerSetup,
                    isProDealerSetupOnTech,
                    isAlternateProDealerSetupOnTech) to "setup_select_device"
        } else {
            DeviceSetupFragment.newInstance(
                    true,
                    false,
                    isProDealerSetup,
                    isProDealerSetupOnTech,
                    isAlternateProDealerSetupOnTech) to "setup_select_device"
        }

        // The tag given here is what `onBackPressed` and `onOptionsItemSelected` later match on.
        setInitialFragment(fragment, tag)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.exit -> {
                // The branches are tested in order and only the first match runs, so partner setup
                // wins over every tag check.
                when  {
                    // This branch does not return. After showing the home screen, it still reaches
                    // the device screen or `finish` step after this `when`.
                    isPartnerDeviceSetup -> showHomeScreenWithExtra(Bundle().apply {
                        putBoolean("partner_device_setup", true)
                    })
                    // This only logs the close event. Navigation is left to the code after this
                    // `when`.
                    getCurrentFragmentTag() == "setup_select_device" -> {
                        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.CLOSE)
                    }
                    // After navigating here, control also falls through to the device screen or
                    // `finish` step after this `when`.
                    getCurrentFragmentTag() != null && getCurrentFragmentTag() == "device_setup_success_pro_flow_key_download" -> {
                        showDeviceScreen()
                        navigateHomeOrSafetyWarning()
                    }
                    // Only this branch returns early, so on key-linking and key marketing screens
                    // nothing navigates until the dialog listener runs.
                    getCurrentFragmentTag() == "device_setup_success_key_marketing" || getCurrentFragmentTag() == "setup_amazon_key_linking_pro_flow" || getCurrentFragmentTag() == "setup_amazon_key_linking_pro_flow_ontech" -> {
                        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.MYQ_KEY_SETUP_STEPS, AnalyticsEvents.AnalyticsAction.EXIT)
                        analytics.setCampaign(AnalyticsEvents.AnalyticsEvent.MYQ_KEY_LINKING_EVENT_EXIT.value)

                        // Called through the dialog's click listener. It reads the current
                        // fragment tag at click time, not at the time the menu item was tapped.
                        fun onExitDialogConfirmed(dialogInterface: DialogInterface, i: Int) {
                            analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.MYQ_KEY_SETUP_STEPS, AnalyticsEvents.AnalyticsAction.EXIT_SETUP)
                            when {
                                 isProDealerSetupComplete && getCurrentFragmentTag() == "setup_amazon_key_linking_pro_flow" -> {
                                     showDeviceScreen()
                                     navigateHomeOrSafetyWarning()
                                 }
                                 isProDealerSetupComplete && getCurrentFragmentTag() == "setup_amazon_key_linking_pro_flow_ontech" -> {
                                     val intent = Intent(this@DeviceSetupActivity, SetupDeviceActivity::class.java)
                                     intent.putExtra("request_tag", "setup_device_success")
                                     startActivity(intent)
                                 }
                                 // The activity restarts with `CLEAR_TOP` and both on-tech flags
                                 // set to true. This makes the on-tech clause in `onBackPressed`
                                 // false for the new instance.
                                 !isProDealerSetupComplete && getCurrentFragmentTag() == "setup_amazon_key_linking_pro_flow_ontech" -> {
                                     val intent = Intent(this@DeviceSetupActivity, DeviceSetupActivity::class.java).apply {
                                         flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                         putExtra("pro_dealer_setup_ontech", true)
                                         putExtra("alternate_pro_dealer_setup_ontech", true)
                                     }
                                     startActivity(intent)
                                     finish()
                                     overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                                 }
                                 // Apart from the three pro flow cases, the user goes to the
                                 // device screen, unless they came from the dealer or device
                                 // management screen, in which case the activity just finishes.
                                 !isFromMyDealerScreen && !isFromDeviceManagementScreen -> showDeviceScreen()
                                 else -> finish()
                             }
                        }

                        val listener = DialogInterface.OnClickListener(::onExitDialogConfirmed)
                        // All four dialog texts come from the same source, either remote config or
                        // local strings, so the two are never mixed.
                        val remoteConfig = PartnerServiceRegistry.remoteConfig
                        val title: String
                        val message: String
                        val exitText: String
                        val continueText: String
                        if (remoteConfig != null) {
                            title = remoteConfig.keyExitPopUpTitle
                            message = remoteConfig.keyExitPopUpMessage
                            exitText = remoteConfig.keyExitPopUpExit
                            continueText = remoteConfig.keyExitPopUpContinue
                        } else {
                            title = getString(R.string.AreYouSure)
                            message = getString(R.string.exit_keysetup_dialog_message)
                            exitText = getString(R.string.Exit)
                            continueText = getString(R.string.Continue)
                        }

                        showExitConfirmation(
                            title,
                            message,
                            exitText,
                            continueText,
                            listener, AnalyticsEvents.AnalyticsCategory.MYQ_KEY_SETUP_STEPS
                        )
                        // Returning here keeps the device screen or `finish` fallback below from
                        // running before the user answers the dialog.
                        return true
                    }
                }
                // Reached by every exit path except the key-linking dialog.
                if (!isFromMyDealerScreen && !isFromDeviceManagementScreen) {
                    showDeviceScreen()
                } else {
                    finish()
                }
                return true
            }
            // The key-linking fragments can consume the up press. The casts assume the fragment
            // under each tag is of that type. If the fragment does not consume the press, it goes
            // to the base class.
            android.R.id.home -> {
                when {
                    getCurrentFragmentTag() == "setup_amazon_key_linking_pro_flow" -> {
                        val keyLinkProFragment = getCurrentFragment() as SetupKeyLinkingProFlowFragment
                        if (keyLinkProFragment.handleBackPress()) {
                            return true
                        }
                    }
                    getCurrentFragmentTag() == "setup_amazon_key_linking_pro_flow_ontech" -> {
                        val progressFragment = getCurrentFragment() as SetupKeyLinkingOnTechFlowFragment
                        if (progressFragment.goBackInHistory()) {
                            return true
                        }
                    }
                }
            }
        }
        // Other menu items, and any up press not consumed above, are left to the base activity.
        return super.onOptionsItemSelected(item)
    }
}
