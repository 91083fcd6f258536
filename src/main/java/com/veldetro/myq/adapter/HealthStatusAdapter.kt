/*
 * Shows a single offline health-status row: it inflates one error view holder and binds it with
 * the caller's click callback.
 */
package com.veldetro.myq.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R

class HealthStatusAdapter(private val clickListener: () -> Unit) :
    RecyclerView.Adapter<FaultCodeViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaultCodeViewHolder {
        val context = parent.context
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_holder_health_status_error, parent, false)
        return FaultCodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: FaultCodeViewHolder, position: Int) {
        // The holder is always bound in its offline form, whatever the position.
        holder.bindOffline(clickListener)
    }

    override fun getItemCount(): Int {
        // Exactly one row, so the error card is the list's only content.
        return 1
    }
}
