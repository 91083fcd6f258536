/*
 * Binds a list of partner cards, each showing a name, description and logo. Partners found in the
 * partner store also get a "new" badge, and possibly a promo line, until the user taps that card.
 * Tapping a card logs analytics, flags store-listed partners for the user in preferences, and
 * opens the detail screen with the partner and a group id. At inflation, card and logo heights are
 * enlarged when the system font scale is not 1.
 */
package com.veldetro.myq.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.partners.PartnerDetailActivity
import com.veldetro.myq.view.ImageLoader
import com.veldetro.network.framework.model.partnerservice.PartnerDetails
import kotlinx.android.synthetic.main.partner_card_constraint_layout.view.partner_card_logo

import java.util.UUID

import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.PartnerServiceRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.delivery.amazonkey.AmazonKeyCommand
import myq.sdk.external.api.AmazonKeyApi
import myq.sdk.external.api.AnalyticsApi

class PartnerAdapter(
    private val activity: SessionActivity?,
    private val mPartnerList: ArrayList<PartnerDetails>,
    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi,
    private val amazonKeyAdsApi: AmazonKeyApi = ApiRegistry.homeApi
) : RecyclerView.Adapter<PartnerAdapter.PartnerViewHolder>() {

    private val settings = MyQTools.preferenceHelper
    private val currentUserId = ApiRegistry.AppSettings.userId
    private val partnerStore = PartnerServiceRegistry()
    /**
     * Generated once per adapter, so every checkout event and detail launch from this list shares
     * the same id.
     */
    private val worksWithGroupID = UUID.randomUUID()

    /**
     * Multiplies the layout height by the font scale and adds initialPadding. For example, height
     * 100 at scale 1.3 with padding 40 becomes 170. With scaleWidth, the width is set to the new
     * height so the view stays square. Nothing changes when the scale is exactly 1 or there is no
     * activity.
     */
    private fun scaleForFontSize(view: View, scaleWidth: Boolean, initialPadding: Int) {
        val fontScale = activity?.resources?.configuration?.fontScale
        if (fontScale != null && fontScale != 1.toFloat()) {
            val params = view.layoutParams
            params.height = initialPadding + (params.height * fontScale).toInt()
            if (scaleWidth) {
                params.width = params.height
            }
        }
    }

    inner class PartnerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cardView: View = itemView.findViewById(R.id.partner_card)
        private val nameText: TextView = itemView.findViewById(R.id.partnerName)
        private val descriptionText: TextView = itemView.findViewById(R.id.partner_card_text)
        private val logoImage: ImageView = itemView.findViewById(R.id.partner_card_logo)
        private val newBannerImage: ImageView = itemView.findViewById(R.id.new_banner)
        private val promoOfferText: TextView = itemView.findViewById(R.id.promoOffer)

        fun bind(partnerInfoThisTile: PartnerDetails) {
            val partnerName = partnerInfoThisTile.partnerName
            // The offer text is chosen only when the name contains the key partner's name string.
            // It is set here but stays hidden unless the flag check below shows it.
            if (partnerName.contains(activity?.getString(R.string.amazon_key_partner_name).toString())) {
                promoOfferText.setText(R.string.amazon_tap_special_offer)
            } else {
                promoOfferText.text = ""
            }
            nameText.text = partnerName
            // Both banners start hidden, so a recycled holder does not keep a previous card's
            // badge. Only store-listed partners can turn them back on.
            newBannerImage.visibility = View.GONE
            promoOfferText.visibility = View.GONE
            if (partnerStore.isPartnerInList(partnerInfoThisTile)) {
                // Flagged partners are stored as one comma-separated string per user. For example,
                // "A,B" marks partners A and B as already seen, which hides their badge and promo
                // line.
                val flagged = settings.getFlaggedPartners(currentUserId).split(",").contains(partnerName)

                val newBannerVisibility =
                    if (flagged) {
                        View.GONE
                    } else View.VISIBLE
                // The promo line shows only for an unflagged partner whose offer text is not
                // empty.
                val promoBannerVisibility = if (!flagged) {
                    if (promoOfferText.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                } else View.GONE
                newBannerImage.visibility = newBannerVisibility
                promoOfferText.visibility = promoBannerVisibility

                // These calls run on every bind of a store-listed card, including rebinds while
                // scrolling.
                trackerApi.logSimpleEvent(
                    AnalyticsCategory.WORKS_WITH_KEYBADGE,
                    AnalyticsAction.WORKS_WITH_KEYBADGE
                )
                amazonKeyAdsApi.updateKey(AmazonKeyCommand.DismissAction.INSTANCE)
            }
            // Loading the logo needs the activity's current fragment. Without one, the logo view
            // is left unchanged.
            val fragment = activity?.getCurrentFragment()
            if (fragment != null) {
                ImageLoader.loadImageFromFragment(fragment, logoImage, partnerInfoThisTile.smallImagePath)
            }
            descriptionText.text = partnerInfoThisTile.cardDescription

            cardView.setOnClickListener {
                trackPartnerSelected(partnerName)
                // Flagging on tap hides the badge and promo line the next time this card is bound.
                if (partnerStore.isPartnerInList(partnerInfoThisTile)) {
                    settings.addFlaggedPartner(ApiRegistry.AppSettings.userId, partnerName)
                }
                val intent = Intent(activity, PartnerDetailActivity::class.java)
                intent.putExtra("thisPartner", partnerInfoThisTile)
                intent.putExtra("worksWithGroupID", worksWithGroupID)
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    /**
     * Partners with no registry config are opened without any analytics event.
     */
    private fun trackPartnerSelected(partnerName: String) {
        val partnerConfig = PartnerServiceRegistry.findPartner(partnerName)
        partnerConfig?.let {
            trackerApi.worksWithTracker.onMessage(it.analyticsItemName.value)
            trackerApi.logCheckoutEvent(
                AnalyticsCategory.WORKS_WITH_MYQ,
                it.analyticsItemName,
                worksWithGroupID.toString()
            )
        }
    }

    override fun onBindViewHolder(holder: PartnerViewHolder, position: Int) {
        holder.bind(mPartnerList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PartnerViewHolder {
        // The view type is the layout resource id returned by getItemViewType, so it can be
        // inflated directly.
        val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        v.initalPaddingForFontScale()
        return PartnerViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mPartnerList.size
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.partner_card_constraint_layout
    }

    /**
     * The card gets 40 px on top of its scaled height. The logo gets no extra padding but is kept
     * square.
     */
    private fun View.initalPaddingForFontScale() {
        val fontPadding = 40
        scaleForFontSize(this, false, fontPadding)
        partner_card_logo.apply {
            scaleForFontSize(this, true, 0)
        }
    }
}
