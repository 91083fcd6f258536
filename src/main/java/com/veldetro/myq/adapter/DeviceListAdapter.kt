/*
 * Shows a fixed list of FaultCode items, inflating the row layout chosen by the caller, and has
 * FaultCodeViewHolder bind each fault code together with the shared click callback.
 */
package com.veldetro.myq.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.network.framework.model.deviceservice.FaultCode

class DeviceListAdapter(
    private val items: List<FaultCode>,
    private val layoutResId: Int,
    private val clickListener: (FaultCode) -> Unit
) :
    RecyclerView.Adapter<FaultCodeViewHolder>() {

    override fun onBindViewHolder(holder: FaultCodeViewHolder, position: Int) {
        // The same clickListener goes to every row along with that row's fault code.
        holder.bindFaultCode(items[position], clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaultCodeViewHolder {
        // attachToRoot is false so the RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(layoutResId, parent, false)

        return FaultCodeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
