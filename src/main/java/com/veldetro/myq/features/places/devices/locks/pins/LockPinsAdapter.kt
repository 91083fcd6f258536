/*
 * Shows each pin of a lock as a row with its name and an avatar built from the name's initials,
 * and reports a tap as the row position and its pin. The rows come from the public lockPins field.
 * getItemCount and onBindViewHolder read that field directly, so the owner replaces it and then
 * notifies the adapter.
 */
package com.veldetro.myq.features.places.devices.locks.pins

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.android.liftmaster.myq.initials
import com.veldetro.myq.view.PlaceholderImageView
import com.veldetro.network.framework.model.lockservice.Pin
import myq.sdk.common.misc.MyQUtils

/**
 * adapter listing the pins of a lock
 */
class LockPinsAdapter(
    private val context: Context?,
    private val onClickListener: (Int, Pin) -> Unit,
    var lockPins: List<Pin>
) : RecyclerView.Adapter<LockPinsAdapter.LockPinViewHolder>() {
    /**
     * The inflater is built once from the context given at construction, and onCreateViewHolder
     * reuses it for every row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private fun onItemClick(position: Int, lockPin: Pin, v: View) {
        onClickListener.invoke(position, lockPin)
    }

    override fun onBindViewHolder(holder: LockPinViewHolder, position1: Int) {
        // use the holder's current position, skipping holders no longer in the adapter
        val position = holder.adapterPosition

        // A holder that has been removed reports NO_POSITION (-1), and returning early keeps that
        // value from being used as an index into lockPins.
        if (position == RecyclerView.NO_POSITION) {
            return
        }

        val lockPin = lockPins[position]

        holder.titleView.text = lockPin.name
        // A null name becomes an empty string here, so the initials call always gets a non-null
        // value, while the title shows the name as it is.
        val initials = initials(lockPin.name ?: "")
        holder.avatarView.initials = initials

        // The click handler captures this bind's position and pin, and the next bind of this
        // holder replaces it.
        holder.view.setOnClickListener { v ->
            this@LockPinsAdapter.onItemClick(position, lockPin, v)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LockPinViewHolder {
        val view = inflater.inflate(R.layout.item_lock_pin, parent, false)

        return LockPinViewHolder(view)
    }

    override fun getItemCount(): Int {
        return lockPins.size
    }

    /**
     * a single pin item
     */
    inner class LockPinViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both views are looked up once per holder, so binding does not search the row layout
         * again.
         */
        val titleView: TextView = view.findViewById(R.id.lock_pin_item_txt_title)
        val avatarView: PlaceholderImageView = view.findViewById(R.id.lock_pin_item_placeholder_img_avatar)
    }
}
