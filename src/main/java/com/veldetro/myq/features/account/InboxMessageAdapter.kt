/*
 * Binds inbox messages into list rows and reports taps back to the owner as the row's adapter
 * position. Each bind fills the title, subtitle, description and date texts, marks unread messages
 * with an icon and a bold title and subtitle, and picks the row image. The image is either a
 * built-in drawable, chosen by matching the message's image source against ButtonColor names, or a
 * Glide load of that source when the local-message-provider feature is off and the source is
 * non-empty. Because rows are recycled, each bind sets both the read and the unread styling
 * explicitly.
 */
package com.veldetro.myq.features.account

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.veldetro.ViewIds
import myq.sdk.common.misc.ButtonColor
import myq.sdk.common.misc.InboxMessage
import myq.sdk.common.misc.MyQTools

/**
 * onClickListener receives the tapped row's position rather than the message, so the caller must
 * map it back to an item.
 */
internal class InboxMessageAdapter(private val onClickListener: (Int) -> Unit) : BaseListAdapter<InboxMessage>() {
    /**
     * Every item uses the same row layout, and that layout's resource id doubles as the view type
     * number.
     */
    override fun getItemViewType(position: Int, item: InboxMessage): Int {
        return R.layout.item_inbox_message
    }

    override fun createViewHolder(view: View, viewType: Int): InboxMessageViewHolder {
        return InboxMessageViewHolder(view)
    }

    inner class InboxMessageViewHolder(view: View) : BaseViewHolder<InboxMessage>(view) {

        override fun bind(model: InboxMessage) {
            itemView.findViewById<TextView>(ViewIds.inbox_message_title).text = model.getTitle()
            itemView.findViewById<TextView>(ViewIds.inbox_message_subtitle).text = model.getSubtitle()
            itemView.findViewById<TextView>(ViewIds.inbox_message_description).text = model.getDescription()
            // The description is bold for every message; only the title and subtitle change with
            // read state.
            itemView.findViewById<TextView>(ViewIds.inbox_message_description).setTypeface(null, Typeface.BOLD)
            itemView.findViewById<TextView>(ViewIds.inbox_message_date).text = model.getDate()

            // Show read/unread icon
            // Display message in bold if unread.
            if (!model.isRead()) {
                // Unread: show the icon and make the title and subtitle bold on top of their
                // current typeface.
                itemView.findViewById<ImageView>(ViewIds.inbox_message_unread_icon).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.inbox_message_title)
                    .setTypeface(itemView.findViewById<TextView>(ViewIds.inbox_message_title).typeface, Typeface.BOLD)
                itemView.findViewById<TextView>(ViewIds.inbox_message_subtitle)
                    .setTypeface(itemView.findViewById<TextView>(ViewIds.inbox_message_subtitle).typeface, Typeface.BOLD)
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                itemView.findViewById<ImageView>(ViewIds.inbox_message_unread_icon).visibility = View.INVISIBLE

                // Must reset style, since a reused item might still be bold
                (itemView.findViewById<TextView>(ViewIds.inbox_message_title)).setTypeface(null, Typeface.NORMAL)
                (itemView.findViewById<TextView>(ViewIds.inbox_message_subtitle)).setTypeface(null, Typeface.NORMAL)
            }


            val features = MyQTools.features
            val isNewIconEnabled = features.isLocalMessageProviderEnabled()
            val imageUrl = model.getImageSource()

            // This branch is taken when the feature flag is on or the source is null or empty, and
            // the source is then read as a ButtonColor name. For example, "OILCHAIN" gives the
            // chain drawable, while an empty source or any unmatched value falls back to
            // new_to_myq.
            if(isNewIconEnabled || imageUrl.isNullOrEmpty()){
                val drawableResId = when (imageUrl) {
                    ButtonColor.POWEROUTAGE.name -> R.drawable.power_outage
                    ButtonColor.MARKETING.name -> R.drawable.new_to_myq
                    ButtonColor.OILCHAIN.name -> R.drawable.chain
                    ButtonColor.PHOTOEYE.name -> R.drawable.error
                    else -> R.drawable.new_to_myq
                }
                itemView.findViewById<ImageView>(ViewIds.inbox_message_image).setImageDrawable(itemView.context.getDrawable(drawableResId))
            }
            else {
                // When the flag is off and the source is non-empty, Glide loads the source into
                // the image view and shows new_to_myq until the load finishes.
                Glide.with(itemView.context)
                    .load(model.getImageSource())
                    .apply(
                        RequestOptions().placeholder(itemView.context.getDrawable(R.drawable.new_to_myq))
                    ).into(itemView.findViewById<ImageView>(ViewIds.inbox_message_image))
            }

            itemView.setOnClickListener {
                // adapterPosition is read at click time, not bind time, so it reflects later
                // inserts or removals and is RecyclerView.NO_POSITION (-1) for a row being
                // removed.
                onClickListener(adapterPosition)
            }
        }
    }
}
