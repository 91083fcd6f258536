package com.veldetro.myq.features.setup.bhub

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds

/**
 * locksList is kept as locks and also backs the superclass, so a clicked position indexes the same
 * entry shown.
 */
class LockAdapter(context: Context, locksList: ArrayList<LockInfo>) : ArrayAdapter<LockInfo>(context, 0, locksList) {

    private val locks: ArrayList<LockInfo>

    init {
        this.locks = locksList
    }

    /**
     * Returns the generic multiple brand lock icon representation
     *
     * @return the drawable resource integer for the icon image
     */
    @DrawableRes
    private fun defaultLockIcon(): Int {
        return R.drawable.multibrand_locks
    }


    /**
     * Map the lock type (company) and model to the correct icon representation
     *
     * @param type - The manufacturer of the lock
     * @param model - The model of the lock
     * @return Drawable resource int of the corresponding icon
     */
    @DrawableRes
    private fun lockIconFor(type: String?, model: String?): Int {
        // Matching is exact and case-sensitive. A Yale lock whose model is anything other than
        // "deadbolt", including null, gets the lever icon.
        if (type == "yale") {
            return if ("deadbolt" == model) R.drawable.lock_yale_bolt else R.drawable.lock_yale_lever
        } else if (type == "lockitron") {
            return R.drawable.lock_lockitron
        }

        // A null type, or any unlisted type, uses the generic multi-brand icon.
        return defaultLockIcon()
    }

    /**
     * Inflates a `View` tree containing all information about a particular
     * item at a specified [position] in the list.
     *
     * @param position the position within the list of the item whose data we want
     * @param convertView the old view to reuse, if possible. Note: You should check
     * that this view is non-null and of an appropriate type before
     * using. If it is not possible to convert this view to display
     * the correct data, this method can create a new view.
     * @return A `View` which houses all the data about the
     * specified item.
     */
    @NonNull
    override fun getView(position: Int, convertView: View?, @NonNull parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.device_list_item, parent, false)!!
        }
        val lockInfo = locks[position]

        view.findViewById<ImageView>(ViewIds.imageDeviceIcon)?.setImageResource(lockIconFor(lockInfo.type, lockInfo.model))
        // A null name leaves the row's text empty.
        view.findViewById<TextView>(ViewIds.textItemName)?.text = lockInfo.name

        return view
    }
}
