package com.veldetro.myq.features.account.whats_new

import android.os.Bundle
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.ActivityInHomeAlreadyUserBinding
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.help.HelpLinks
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import java.util.UUID

/**
 * The activity shown to an existing in-home user, with links to shop and to manage preferences.
 */
class InHomeAlreadyUserActivity : SessionActivity() {

    /**
     * The promo group id for tracking related actions.
     */
    private lateinit var promoGroupID: String

    /**
     * View binding object for conveniently getting references to views.
     */
    private lateinit var binding: ActivityInHomeAlreadyUserBinding

    /**
     * Convenience reference to the API object
     */
    private val api = ApiRegistry.trackerApi

    /**
     * Handles the creation of the activity.
     *
     * @param savedInstanceState The saved instance bundle from the previous activity life.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be assigned before bindClickListeners() runs, since it reads binding.
        binding = ActivityInHomeAlreadyUserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without the extra, a random id still groups this screen's events together, but they
        // won't match the launching screen's events.
        promoGroupID = intent.extras?.getString(EXTRA_PROMO_GROUP_ID) ?: UUID.randomUUID().toString()

        showHomeUpButton(true)
        setTitle(R.string.in_home_already_user_title)
        // This runs on every onCreate, so recreating the activity logs the view event again.
        api.logViewItemEvent(AnalyticsCategory.WAL_CONNECTED,
            AnalyticsAction.WAL_CONNECTED,
            promoGroupID,
            null)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        // Both rows log a checkout event with the same promoGroupID before opening their link.
        binding.shopWalmartButton.setOnClickListener {
            api.logCheckoutEvent(AnalyticsCategory.WAL_CONNECTED,
                AnalyticsAction.SHOP_WALMART,
                promoGroupID)

            HelpLinks.openActionUrl(this, "ShopWalmartInHomeURL")
        }

        binding.managePreferencesText.setOnClickListener {
            api.logCheckoutEvent(AnalyticsCategory.WAL_CONNECTED,
                AnalyticsAction.MANAGE_MY_PREFERENCES,
                promoGroupID)
            HelpLinks.openActionUrl(this, "LearnMoreWalmartInHomeURL")
        }
    }

    companion object {

        /**
         * The promo group id, used to match related actions together.
         */
        const val EXTRA_PROMO_GROUP_ID = "group_id"
    }
}
