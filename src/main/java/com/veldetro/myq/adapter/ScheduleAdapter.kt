/*
 * Lists automation rules as schedule rows that show the notes, a summary of duration and days, and
 * an enable switch. Taps and long presses pass the rule to the caller. A switch toggle updates the
 * rule's isEnabled at once and hands the caller a failure function that restores both the rule and
 * the switch.
 */
package com.veldetro.myq.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.utils.formatDaysOfWeek
import com.google.android.material.switchmaterial.SwitchMaterial
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.AutomationRule

class ScheduleAdapter(
    private val activityContext: Activity,
    private val registerViewToContextMenu: (view: View) -> Unit,
    private val onItemSwitchToggled: (automationRule: AutomationRule, onAutomationToggleFailed: () -> Unit) -> Unit,
    private val onClickListener: ((schedule: AutomationRule) -> Unit),
    private val onLongClickListener: ((schedule: AutomationRule) -> Unit)
) : BaseListAdapter<AutomationRule>() {

    override fun getItemViewType(viewType: Int, obj: AutomationRule): Int {
        return R.layout.item_schedule
    }

    override fun createViewHolder(view: View, viewType: Int): ScheduleViewHolder {
        return ScheduleViewHolder(view)
    }

    inner class ScheduleViewHolder(view: View) : BaseViewHolder<AutomationRule>(view) {

        init {
            // The tag and the context-menu registration happen once per holder, when it is
            // created, not on each bind.
            itemView.tag = "schedule_item"
            registerViewToContextMenu(view)
        }

        override fun bind(model: AutomationRule) {
            itemView.setOnClickListener { onClickListener(model) }
            // Returning false leaves the long press unconsumed, so the registered context menu can
            // still open.
            itemView.setOnLongClickListener { onLongClickListener(model); false }

            // name
            itemView.findViewById<TextView>(ViewIds.scheduleName)?.text = model.notes

            // summary of schedule
            itemView.findViewById<TextView>(ViewIds.scheduleSummary)?.text = buildScheduleSummary(model)

            // schedule enabler
            itemView.findViewById<SwitchMaterial>(ViewIds.scheduleSwitch)?.let {

                // On a recycled holder, this set can fire the listener attached during an earlier
                // bind. The isPressed check below keeps that from being treated as a user toggle.
                it.isChecked = model.isEnabled

                it.setOnCheckedChangeListener { _, isChecked ->

                    // only react to changes made by the user
                    if (it.isPressed) {
                        // The rule is updated before the caller reports any result.
                        model.isEnabled = isChecked
                        // The lambda is the failure path. It puts both the rule and the switch
                        // back to their state before the toggle.
                        onItemSwitchToggled(model) {
                            model.isEnabled = !isChecked
                            it.isChecked = !isChecked
                        }
                    }
                }
            }
        }
    }

    private fun buildScheduleSummary(alert: AutomationRule): String {
        // The duration is formatted from sortOrder and the days from alerts, and the two are
        // joined as "duration, days".
        val duration = MyQUtils.formatDuration(alert.sortOrder)
        val days = activityContext.formatDaysOfWeek(alert.alerts)
        return String.format("%s, %s", duration, days)
    }
}
