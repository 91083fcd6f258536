/*
 * Binds each DeviceInfo2 alert to a row showing its name, a schedule summary, a snooze bell and an
 * on/off switch, and reports taps, long presses and switch toggles back through the constructor
 * lambdas. Each view holder registers its row for a context menu once, when it is created.
 * Listeners are set again on every bind because rows are recycled. Snooze state comes from
 * UserPreferences, keyed by account id and device id, and a snoozed row is dimmed.
 * buildAlertSummary builds the schedule text.
 */
package com.veldetro.myq.adapter

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.utils.formatDaysOfWeek
import com.google.android.material.switchmaterial.SwitchMaterial
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.UserPreferences
import myq.sdk.data.model.DeviceInfo2
import myq.sdk.data.model.property.alert.isFullDay
import myq.sdk.data.model.property.alert.toAlertList

class AlertNotificationAdapter(
    private val activityContext: Activity,
    private val registerViewToContextMenu: (View) -> Unit,
    private var updateAlertNotificationCallback: (DeviceInfo2) -> Unit,
    private val onClickListener: (DeviceInfo2) -> Unit,
    private val onLongClickListener: (DeviceInfo2) -> Unit,
    private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper
) : BaseListAdapter<DeviceInfo2>() {

    /**
     * Every item uses one layout, so that layout's resource id also serves as the only view type.
     */
    override fun getItemViewType(position: Int, obj: DeviceInfo2): Int {
        return R.layout.item_device_alert_notification
    }

    override fun createViewHolder(view: View, viewType: Int): AlertNotificationViewHolder {
        return AlertNotificationViewHolder(view)
    }

    inner class AlertNotificationViewHolder(
        view: View
    ) : BaseListAdapter.BaseViewHolder<DeviceInfo2>(view) {

        init {
            itemView.tag = "lock_device"
            val registrar = registerViewToContextMenu
            registrar.invoke(view)
        }

        override fun bind(model: DeviceInfo2) {
            itemView.setOnClickListener { onClickListener.invoke(model) }
            itemView.setOnLongClickListener {
                onLongClickListener.invoke(model)
                // Returning false leaves the long press unconsumed, so the context menu registered
                // in init can still open after the callback runs.
                false
            }
            val deviceName: TextView? = itemView.findViewById(ViewIds.alert_name_text) as TextView?
            val dateText: TextView? = itemView.findViewById(ViewIds.alert_schedule_text) as TextView?
            val snoozeIcon: ImageView = itemView.findViewById(ViewIds.snooze_bell_icon) as ImageView
            val duration: Long = 7200000L // 2 hours
            // A paused alert counts as active for the snooze lookup.
            val isActive = model.isActive || model.isPaused
            val snoozed = preferenceHelper.isMotionSnoozed(
                ApiRegistry.AppSettings.accountId,
                model.deviceId2,
                duration,
                isActive
            )
            snoozeIcon.visibility = (if (snoozed) View.VISIBLE else View.GONE)
            // Snoozed alerts are shown dimmed
            val disabled = snoozeIcon.visibility == View.VISIBLE
            // Both branches set alpha because a recycled row may still carry the dimmed value from
            // another alert.
            if (disabled) {
                deviceName?.alpha = 0.35f
                dateText?.alpha = 0.35f
            } else {
                deviceName?.alpha = 1.0f
                dateText?.alpha = 1.0f
            }
            deviceName?.text = model.name
            dateText?.text = this@AlertNotificationAdapter.buildAlertSummary(model)
            val sw: SwitchMaterial? = itemView.findViewById(ViewIds.alert_enabled_switch) as SwitchMaterial?
            sw?.isChecked = model.isVisible
            sw?.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                if (buttonView.isPressed) {
                    model.isVisible = isChecked
                    updateAlertNotificationCallback.invoke(model)
                }
            }
        }
    }

    private fun buildAlertSummary(model: DeviceInfo2): String {
        // A full-day alert gets no time prefix; otherwise the start and end seconds become
        // "<start> - <end>, " ahead of the formatted day list.
        val timeRange = if (!model.isFullDay) {
            val startCal = MyQUtils.calendarFromSeconds(model.startTime)
            val endCal = MyQUtils.calendarFromSeconds(model.endTime)
            String.format(
                "%s - %s, ",
                MyQUtils.formatTime12h(startCal),
                MyQUtils.formatTime12h(endCal)
            )
        } else {
            ""
        }
        return timeRange + activityContext.formatDaysOfWeek(model.toAlertList())
    }

    companion object
}
