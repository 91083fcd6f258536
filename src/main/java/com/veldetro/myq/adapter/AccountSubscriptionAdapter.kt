/*
 * Shows one row per camera subscription with the camera name, its status text and a device-type
 * icon, using the list base class for item diffing and holder creation. An optional RemoteConfig
 * passed in through the setter is read on every bind. Its cached values restyle the name text, and
 * some of its string fields may replace the bundled icon with a remotely loaded image. Setting the
 * config triggers no refresh, so it only reaches rows bound after the call.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.firebase_remote_config.RemoteConfigViewUtils
import com.veldetro.myq.features.subscription.CameraSubscriptionFragment.CameraSubscriptionData
import com.veldetro.myq.view.ImageLoader
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.firebase_remote_config.RemoteConfig

class AccountSubscriptionAdapter : BaseListAdapter<CameraSubscriptionData>() {

    /**
     * Null until the setter runs; while null, every row keeps the default name styling and the
     * bundled icons.
     */
    private var screenModel: RemoteConfig? = null

    /**
     * Every item uses the same layout, so the layout id also serves as the only view type.
     */
    override fun getItemViewType(position: Int, item: CameraSubscriptionData): Int =
        R.layout.item_camera_subscription

    override fun createViewHolder(view: View, viewType: Int) = SubscriptionViewHolder(view)

    /**
     * Only stores the reference and does not notify the adapter, so rows already on screen keep
     * their old look until they are rebound.
     */
    fun setAccountSubscriptionScreenModel(accountSubscriptionScreenModel: RemoteConfig) {
        screenModel = accountSubscriptionScreenModel
    }

    inner class SubscriptionViewHolder(view: View) : BaseViewHolder<CameraSubscriptionData>(view) {

        override fun bind(model: CameraSubscriptionData) {
            itemView.findViewById<TextView>(ViewIds.camera_item_name).text = model.cameraName
            itemView.findViewById<TextView>(ViewIds.camera_item_status).text = model.subscriptionStatus
            bindIcon(model.deviceType)

            // Runs after the name text is set, so the remote text config is applied to the text
            // that was just written.
            screenModel?.cachedValues?.let {
                RemoteConfigViewUtils.applyTextConfig(itemView.findViewById<TextView>(ViewIds.camera_item_name), it, false, null)
            }
        }

        private fun bindIcon(deviceType: DeviceType3?) {
            val screen = screenModel  //temp var variable required for smart cast and null check

            // Each camera type checks its own field and flag. If the field is non-blank and the
            // flag is true, that field's value is passed to the image loader as a URL. Otherwise a
            // bundled drawable is shown. For example, a Bluetooth camera with an appId of "x" and
            // enabled set to false gets the bundled icon.
            when(deviceType) {
                DeviceType3.CAMERA_FALCON,
                DeviceType3.CAMERA_HAWKEYE -> {
                    if (screen != null && screen.apiKey.isNullOrBlank().not() && screen.analyticsEnabled) {
                        screen.apiKey?.let { loadCameraImage(it) }
                    } else {
                        itemView.findViewById<ImageView>(ViewIds.camera_item_icon).setImageResource(R.drawable.icon_gdo_subscription)
                    }
                }
                DeviceType3.CAMERA_BLUETOOTH -> {
                    if (screen != null && screen.appId.isNullOrBlank().not() && screen.enabled) {
                        screen.appId?.let { loadCameraImage(it) }
                    } else {
                        itemView.findViewById<ImageView>(ViewIds.camera_item_icon).setImageResource(R.drawable.icon_sgc_subscription)
                    }
                }
                DeviceType3.CAMERA_VKP -> {
                    if (screen != null && screen.senderId.isNullOrBlank().not() && screen.crashReportingEnabled) {
                        screen.senderId?.let { loadCameraImage(it) }
                    } else {
                        // The drawable is tinted before it is set, so the tint uses the app colour
                        // rather than the asset's own colour.
                        val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.icon_vkp_subscription)
                        drawable?.setTint(ContextCompat.getColor(itemView.context, R.color.myq3_vkp_icon))
                        itemView.findViewById<ImageView>(ViewIds.camera_item_icon).setImageDrawable(drawable) //vkp
                    }
                }
                else -> Unit
            }
        }

        private fun loadCameraImage(url: String) {
            ImageLoader.loadImage(itemView.context, itemView.findViewById(ViewIds.camera_item_icon), url)
        }
    }
}
