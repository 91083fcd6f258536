/*
 * Hosts the partner detail flow for one works-with group. onCreate reads the group id and partner
 * from the intent; for Amazon Key and Walmart InHome it asks the view model for a status, and any
 * other partner goes straight to PartnerDetailFragment. Observed LiveData then drives the screen:
 * loading toggles a blocking dialog, an Amazon or Walmart status picks the fragment and tag to
 * show, and an error shows a dialog that closes the activity. The fragment tags set here are the
 * keys onBackPressed and onOptionsItemSelected match on, so a renamed tag changes their analytics
 * and navigation.
 */
package com.veldetro.myq.features.partners

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.account.whats_new.InHomeAlreadyUserActivity
import com.veldetro.myq.features.setup.SetupBaseActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyInfoFragment
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyNoDevicesFragment
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyPromoFragment
import com.veldetro.myq.features.setup.walmartinhome.WalmartInHomeFragment
import com.veldetro.myq.features.setup.walmartinhome.WalmartIneligibleFragment
import com.veldetro.myq.features.setup.walmartinhome.WalmartNoDevicesFragment
import com.veldetro.network.framework.model.partnerservice.PartnerDetails as PartnerVO
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.common.misc.helpers.PartnerServiceRegistry
import myq.sdk.data.model.PromoEligibility
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam
import myq.sdk.data.model.delivery.amazonkey.AmazonKeyStatus
import myq.sdk.external.api.AnalyticsApi
import java.util.UUID

class PartnerDetailActivity : SetupBaseActivity() {

    companion object {
        /**
         * Fragment tag for the setup step. On this tag the exit menu item opens the confirmation
         * with the setup-steps category.
         */
        const val PAGE_FRAGMENT_SETUP = "setup_amazon_key_linking"
    }

    /**
     * Set in onCreate only when the intent has extras. It is passed on to the promo and ineligible
     * fragments and to the already-user activity.
     */
    private lateinit var worksWithGroupID: UUID
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    private val viewModel by viewModels<PartnerDetailViewModel>()

    private fun observeViewModel() {
        viewModel.isLoading.observe(this, ::handleLoading)
        viewModel.amazonKey.observe(this, ::showAmazonKeyScreen)
        viewModel.walmartLink.observe(this, ::showWalmartScreen)
        viewModel.errorMessage.observe(this, ::showErrorDialog)
    }

    private fun handleLoading(isLoading: Boolean) {
        if (isLoading) {
            messageHelper.showBlockingLoading()
        } else {
            messageHelper.dismissAllDialogs()
        }
    }

    private fun showErrorDialog(message: String) =
        DialogHelper.getInstance().showErrorWithListener(this, message, DialogInterface.OnClickListener(::onErrorDismissed))

    /**
     * Closing the error dialog finishes the activity, whichever button was pressed.
     */
    private fun onErrorDismissed(dialog: DialogInterface, which: Int) {
        finish()
    }

    private fun showExitConfirmation(category: AnalyticsCategory, toDeviceScreen: Boolean) {
        // EXIT and the campaign are logged as soon as the dialog is shown, before the user
        // chooses; EXIT_SETUP is logged only on confirmation.
        analytics.logSimpleEvent(category, AnalyticsAction.EXIT)
        analytics.setCampaign(AnalyticsParam.MYQ_KEY_LINKING_EVENT_EXIT.value)

        val listener = DialogInterface.OnClickListener { dialog, which ->
            onExitConfirmed(category, toDeviceScreen, dialog, which)
        }

        val config = PartnerServiceRegistry.remoteConfig

        val title: String
        val message: String
        val positive: String
        val negative: String

        // Texts come from the remote config when one is present, otherwise from string resources.
        if (config != null) {
            title = config.keyExitPopUpTitle
            message = config.keyExitPopUpMessage
            positive = config.keyExitPopUpExit
            negative = config.keyExitPopUpContinue
        } else {
            title = getString(R.string.AreYouSure)
            message = getString(R.string.exit_keysetup_dialog_message)
            positive = getString(R.string.Exit)
            negative = getString(R.string.Continue)
        }

        // This calls the six-argument overload that takes the texts and listener, not this method
        // again.
        showExitConfirmation(title, message, positive, negative, listener, category)
    }

    private fun onExitConfirmed(category: AnalyticsCategory, toDeviceScreen: Boolean, dialog: DialogInterface, which: Int) {
        analytics.logSimpleEvent(category, AnalyticsAction.EXIT_SETUP)

        // Both callers in this class pass true, so confirming leads to the device screen.
        if (toDeviceScreen) {
            showDeviceScreen()
        } else {
            super.onBackPressed()
        }
    }

    private fun showAmazonKeyScreen(status: AmazonKeyStatus) {
        val fragment: BaseFragment
        val tag: String

        // This when is a statement that must assign fragment and tag on every path, so a new
        // AmazonKeyStatus value needs its own branch here. For example, Eligible shows the promo
        // fragment with tag works_with_myq_promo, which makes the exit menu item open the
        // promo-exit confirmation.
        when (status) {
            AmazonKeyStatus.Eligible -> {
                fragment = AmazonKeyPromoFragment.newInstance(worksWithGroupID, false)
                tag = "works_with_myq_promo"
            }
            AmazonKeyStatus.NotEligible -> {
                fragment = AmazonKeyInfoFragment()
                tag = "amazon_key_ineligible"
            }
            AmazonKeyStatus.Linked -> {
                fragment = PartnerDetailFragment()
                tag = "account_linking"
            }
            AmazonKeyStatus.NoDevices -> {
                fragment = AmazonKeyNoDevicesFragment()
                tag = "works_with_myq"
            }
        }

        replaceFragment(fragment, tag)
    }

    private fun showWalmartScreen(promo: PromoEligibility) {
        val fragment: SetupBaseFragment
        val tag: String

        when (promo) {
            PromoEligibility.Promo -> {
                fragment = WalmartInHomeFragment.newInstance(worksWithGroupID)
                tag = "works_with_myq_inhome_promo"
            }
            PromoEligibility.Active -> {
                // Active users get no fragment. The activity finishes, InHomeAlreadyUserActivity
                // opens with the group id and a slide transition, and the return skips
                // replaceFragment.
                finish()

                val intent = Intent(this, InHomeAlreadyUserActivity::class.java)
                intent.putExtra("group_id", worksWithGroupID)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

                return
            }
            PromoEligibility.IneligibleZipCode -> {
                fragment = WalmartIneligibleFragment.create(worksWithGroupID)
                tag = "ineligible_zip_code_details"
            }
            PromoEligibility.NoDevice -> {
                fragment = WalmartNoDevicesFragment()
                tag = "inhome_no_devices"
            }
        }

        replaceFragment(fragment, tag)
    }

    override fun onBackPressed() {
        val currentFragmentTag = getCurrentFragmentTag()
        if (currentFragmentTag != null) {
            // The three Walmart tags log BACK and then take the default back. update_zip_code
            // instead returns to the ineligible-zip fragment and consumes the press. Other tags,
            // and no fragment at all, get the default back with no event.
            when (currentFragmentTag) {
                "works_with_myq_inhome_promo" -> analytics.logSimpleEvent(AnalyticsCategory.WAL_PROMO_V2, AnalyticsAction.BACK)
                "inhome_no_devices" -> analytics.logSimpleEvent(AnalyticsCategory.WAL_NO_DEVICES_V1, AnalyticsAction.BACK)
                "ineligible_zip_code_details" -> {
                    analytics.logSimpleEvent(AnalyticsCategory.WAL_INELIGIBLE_DELIVERY_V1, AnalyticsAction.BACK)
                }
                "update_zip_code" -> {
                    replaceFragment(WalmartIneligibleFragment.create(worksWithGroupID), "ineligible_zip_code_details")
                    return
                }
            }
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDisplayHomeAsUpEnabled(false)

        // Without extras no screen is chosen and no observer is registered.
        val extras = intent.extras
        extras?.let {
            worksWithGroupID = it.getSerializable("worksWithGroupID") as UUID
            val partner = it.getSerializable("thisPartner") as PartnerVO

            // Matching is on the exact partner name strings.
            when (partner.partnerName) {
                "Amazon Key" -> viewModel.requestAmazonScreen()
                "Walmart InHome" -> viewModel.requestWalmartScreen()
                else -> replaceFragment(PartnerDetailFragment(), "account_linking")
            }

            observeViewModel()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val currentFragmentTag = getCurrentFragmentTag()

        // Only the exit item on one of three tags is handled here; other items and tags go to the
        // base class.
        if (item.itemId == R.id.exit && currentFragmentTag != null) {
            when (currentFragmentTag) {
                PAGE_FRAGMENT_SETUP -> {
                    showExitConfirmation(AnalyticsCategory.MYQ_KEY_SETUP_STEPS, true)
                    return true
                }
                "works_with_myq_promo" -> {
                    showExitConfirmation(AnalyticsCategory.PROMO_SCREEN_EXIT, true)
                    return true
                }
                "works_with_myq_inhome_promo" -> {
                    // The Walmart promo exit logs EXIT and goes home at once, with no confirmation
                    // dialog.
                    analytics.logSimpleEvent(AnalyticsCategory.WAL_PROMO_V2, AnalyticsAction.EXIT)
                    showHomeScreen()
                    return true
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
