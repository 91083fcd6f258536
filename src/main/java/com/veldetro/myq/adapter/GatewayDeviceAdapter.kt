/*
 * Renders gateway devices as rows that show the name, a status icon and a setup hint. Taps, long
 * presses, error taps and progress taps go to separate callbacks from the constructor. Each holder
 * registers its row for a context menu when created, and bind resets every visible state because
 * rows are recycled. A gateway for which isArrayentDevice is true shows either an error icon or a
 * progress spinner. Any other gateway shows neither and may show the setup hint, with the
 * completion check delegated to isDeviceSetupCompleted.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.EthernetGateway
import myq.sdk.data.model.devices.property.DeviceProperties

class GatewayDeviceAdapter(
    private val onClickListener: (Int) -> Unit,
    private val registerViewToContextMenu: (View) -> Unit,
    private val onLongClickListener: (Int) -> Unit,
    private val onErrorClickListener:(String)-> Unit,
    private val onProgressClickListener: (Unit)-> Unit,
    private val isDeviceSetupCompleted: (String) -> Boolean
) :
    BaseListAdapter<Device2>() {

    override fun getItemViewType(position: Int, obj: Device2): Int {
        return R.layout.item_manage_places_gateway_device
    }

    override fun createViewHolder(view: View, viewType: Int): GatewayDeviceViewHolder {
        return GatewayDeviceViewHolder(view)
    }

    inner class GatewayDeviceViewHolder(view: View) : BaseViewHolder<Device2>(view) {
        /**
         * Runs once per holder, so the tag and the context menu registration stay with the view
         * across all later binds.
         */
        init {
            // Tag the container and register it for the context menu:
            view.tag = "change_gw_name"
            registerViewToContextMenu(view)
        }

        override fun bind(model: Device2) {
            itemView.run {
                findViewById<TextView>(ViewIds.gateway_device_name).text = model.getDisplayName(context)
                // adapterPosition is read when the tap happens, not at bind time, so it gives the
                // row's current place in the list.
                setOnClickListener { onClickListener(adapterPosition) }
                setOnLongClickListener {
                    onLongClickListener(adapterPosition)
                    // Returning false leaves the long press unconsumed, so the context menu
                    // registered in init can still open after the callback runs.
                    false
                }

                // Every item must be an EthernetGateway, because any other Device2 makes this cast
                // throw.
                val gatewayDevice = (model as EthernetGateway)
                // If device is arrayent get error or progressBar
                if (gatewayDevice.isArrayentDevice()) {
                    val errorIcon = findViewById<ImageView>(ViewIds.gateway_error_icon)

                    // Each branch sets both the error icon and the spinner, so a recycled row
                    // never keeps the state of its previous device.
                    if (gatewayDevice.isBootloaderAbandoned()) {
                        errorIcon.visibility = View.VISIBLE
                        errorIcon.setImageResource(R.drawable.error_icon)
                        findViewById<ProgressBar>(ViewIds.gateway_progress).visibility = View.GONE

                        errorIcon.setOnClickListener {
                            onErrorClickListener(gatewayDevice.serialNumber)
                        }
                    } else {
                        errorIcon.visibility = View.GONE
                        val progressIcon = findViewById<ProgressBar>(ViewIds.gateway_progress)
                        progressIcon.visibility = View.VISIBLE
                        progressIcon.setOnClickListener { onProgressClickListener(Unit) }
                    }
                } else {
                    findViewById<ImageView>(ViewIds.gateway_error_icon).visibility = View.GONE
                    findViewById<ProgressBar>(ViewIds.gateway_progress).visibility = View.GONE
                }

                val notSetupView = findViewById<TextView>(ViewIds.gateway_setup_hint)
                // The hint is visible only when both checks fail: isArrayentDevice is false and
                // isDeviceSetupCompleted returns false for this device id. If either one is true,
                // the hint stays hidden.
                notSetupView.setVisibleIfTrue(
                    (!gatewayDevice.isArrayentDevice()) && (!isDeviceSetupCompleted(gatewayDevice.deviceId))
                )
                notSetupView.apply {
                    setHintTextColor(
                        ContextCompat.getColor(context, R.color.brand_accent)
                    )
                    // The hint text is set even when the view is hidden. A VKP gateway gets a
                    // generic prompt, and otherwise the message names the device description.
                    hint = when (DeviceProperties.isGatewayVkp(gatewayDevice)) {
                        true -> {
                            context.getString(R.string.select_to_complete_setup)
                        }

                        false -> {
                            context.getString(
                                R.string.complete_device_setup,
                                gatewayDevice.getDescription(context)
                            )
                        }
                    }
                }
            }
        }

    }
}
