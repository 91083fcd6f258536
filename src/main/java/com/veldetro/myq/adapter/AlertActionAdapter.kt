/*
 * Shows a list of alert actions, one row each, in a single row layout. Tapping a row hands that
 * action to the constructor's callback, and each row's icon is shown or hidden from the action's
 * enabled flag.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.alerts.AlertAction
import com.veldetro.myq.view.setVisibleIfTrue

class AlertActionAdapter(private val onClickListener: (AlertAction) -> Unit) :
    BaseListAdapter<AlertAction>() {

    override fun getItemViewType(position: Int, obj: AlertAction): Int {
        // Every item returns the same layout id as its view type, so all rows share one type and
        // viewType can be ignored in createViewHolder.
        return R.layout.item_alert_notification_action
    }

    override fun createViewHolder(view: View, viewType: Int): AlertActionViewHolder {
        return AlertActionViewHolder(view)
    }

    inner class AlertActionViewHolder(view: View) : BaseViewHolder<AlertAction>(view) {
        override fun bind(model: AlertAction) {
            itemView.setOnClickListener { onClickListener(model) }
            itemView.findViewById<TextView>(ViewIds.item_alert_notification_action_text).setText(model.code)
            val selectionIndicatorView = itemView.findViewById<ImageView>(ViewIds.item_alert_notification_action_icon)
            selectionIndicatorView.setVisibleIfTrue(model.enabled)
        }
    }
}
