/*
 * Shows remote-config pop-ups as banner rows, all of which use one banner layout. Each bind logs
 * an analytics start event. Only when the pop-up carries exactly three text items does bind style
 * the texts, load the images, colour the background and wire the dismiss button. The row click is
 * wired in every case. Both callbacks take no argument, so the host gets no indication of which
 * banner was tapped or dismissed.
 */
package com.veldetro.myq.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.features.firebase_remote_config.RemoteConfigViewUtils.applyTextConfig
import com.veldetro.myq.view.ImageLoader.loadImage
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.firebase_remote_config.RemoteConfigPopUp
import myq.sdk.external.api.AnalyticsApi

class EventBannerAdapter(private val clickListener: () -> Unit, val onDismissListener: () -> Unit) : BaseListAdapter<RemoteConfigPopUp>() {

    /**
     * There is a single view type, so every position uses the same layout whatever the pop-up
     * holds.
     */
    override fun getItemViewType(position: Int, obj: RemoteConfigPopUp): Int = R.layout.list_item_key_banner

    override fun createViewHolder(view: View, viewType: Int) : BannerViewHolder {
        return BannerViewHolder(view)
    }

    inner class BannerViewHolder(private val view: View) : BaseListAdapter.BaseViewHolder<RemoteConfigPopUp>(view) {
        private val titleText: TextView = view.findViewById(R.id.banner_key_text_title)
        private val infoText: TextView = view.findViewById(R.id.banner_key_text_info)
        private val continueText: TextView = view.findViewById(R.id.banner_key_text_continue)
        private val keyImage: ImageView = view.findViewById(R.id.image_key_image)
        private val typeLayout: RelativeLayout = view.findViewById(R.id.layout_setup_device_type)
        private val dismissButton: ImageView = view.findViewById(R.id.remote_button_dismiss)

        /**
         * Each holder fetches its own analytics API from the registry when it is created.
         */
        private val api: AnalyticsApi = ApiRegistry.analyticsApi

        private fun setupDismissButton() {
            dismissButton.setOnClickListener {
                onDismissListener.invoke()
            }
        }

        override fun bind(model: RemoteConfigPopUp) {
            // This runs on every bind, so a banner that is bound again, for example after
            // recycling, logs another start event.
            api.logStartEvent(AnalyticsEvents.AnalyticsCategory.KEY_BANNER_V1, AnalyticsEvents.AnalyticsAction.KEY_BANNER_V1)

            // Title, info and continue texts
            if (model.items.size == 3) {
                // Items are read by position: index 0 is the title, 1 the info and 2 the continue
                // text. Any other count skips this whole block, which leaves a recycled view's
                // earlier texts, images and listeners in place.
                applyTextConfig(titleText, model.items[0], false, null)
                applyTextConfig(infoText, model.items[1], false, null)
                applyTextConfig(continueText, model.items[2], false, null)
                // The key image is made visible and loaded only for dismissible pop-ups, with
                // model.title as the image source. Otherwise its visibility is left as it was.
                if (model.dismissible) {
                    keyImage.visibility = View.VISIBLE
                    with(keyImage) {
                        model.title?.let { loadImage(context, keyImage, it) }
                    }
                }
                // actionText must be a string Color.parseColor accepts, such as "#FF0000" for red.
                // Any other string makes parseColor throw IllegalArgumentException out of bind.
                typeLayout.setBackgroundColor(Color.parseColor(model.actionText))
                with(dismissButton) {
                    // model.message is the image source for the dismiss button's icon.
                    model.message?.let { loadImage(context, dismissButton, it) }
                }

                // The dismiss click is wired only on this three-item path.
                setupDismissButton()
            }

            // The row click is set for any item count and does not depend on the dismiss wiring.
            itemView.setOnClickListener {
                clickListener.invoke()
            }
        }
    }
}
