/*
 * A RecyclerView holder whose whole row is a single TextView, filled either with a fault code's
 * description and code or with an offline message; both modes show a negative icon and forward
 * taps to the given lambda.
 */
package com.veldetro.myq.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.view.setCompoundDrawablesWithIntrinsicBounds
import com.veldetro.network.framework.model.deviceservice.FaultCode

class FaultCodeViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * The item view must itself be a TextView, or this cast throws when the holder is built.
     */
    private val titleView: TextView = itemView as TextView

    fun bindFaultCode(
        faultCode: FaultCode,
        clickListener: (FaultCode) -> Unit
    ) {
        // A null description or code becomes an empty string, so the format string still gets both
        // arguments.
        titleView.text = itemView.getContext().getString(
            R.string.health_status_fault_code,
            faultCode.description ?: "",
            faultCode.code ?: ""
        )
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toast_negative)
        titleView.setOnClickListener { clickListener.invoke(faultCode) }
    }

    fun bindOffline(clickListener: () -> Unit) {
        // Unlike the fault-code row, the offline row also shows a right-hand chevron.
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toast_negative, right = R.drawable.icon_chevron_right)
        titleView.setText(R.string.Offline)
        titleView.setOnClickListener { clickListener.invoke() }
    }
}
