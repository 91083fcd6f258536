/*
 * Shows one firmware banner row per device and passes that device to the supplied click callback
 * when the row is tapped.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.TextView

import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import myq.sdk.data.model.Device2

class BottomBannerAdapter2(private val clickListener: (Device2) -> Unit) :
    BaseListAdapter<Device2>() {

    override fun getItemViewType(viewType: Int, model: Device2): Int {
        return R.layout.list_item_bottom_banner
    }

    override fun createViewHolder(view: View, viewType: Int): BottomBannerViewHolder {
        return BottomBannerViewHolder(view)
    }

    inner class BottomBannerViewHolder(view: View) : BaseViewHolder<Device2>(view) {
        private val bannerText: TextView =
            itemView.findViewById(R.id.bottom_banner_text)

        override fun bind(model: Device2) {
            // If either update flag is set, the row shows the "required" message. Only when both
            // are false does it read as complete.
            val bottomBanner =
                if (model.isUpdatePendingOrTimedOut || model.isUpdateRequested) {
                    R.string.firmware_update_required_message
                } else {
                    R.string.firmware_update_complete_message
                }
            bannerText.setText(bottomBanner)

            itemView.setOnClickListener {
                clickListener.invoke(model)
            }
        }
    }
}
