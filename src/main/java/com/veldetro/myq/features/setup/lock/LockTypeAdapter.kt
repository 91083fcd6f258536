/*
 * Adapts a list of SelectionOption values into rows of device_list_item, each showing the option's
 * value as text next to one shared lock icon. The icon is chosen once, at construction, from the
 * lock type, so every row uses the same image.
 */
package com.veldetro.myq.features.setup.lock

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.model.SelectionOption

/**
 * Adapter for the list of lock types
 */
class LockTypeAdapter(
    private val context: Context,
    t: LockType?,
    private var lockItems: List<SelectionOption>
) :
    ArrayAdapter<SelectionOption?>(context, 0, lockItems) {
    private var iconId: Int

    init {
        // Resolved once here; getView only reuses the stored id.
        iconId = lockIconFor(t)
    }

    /**
     * YALE_DEADBOLT and YALE_LEVER get their own drawables, while every other value, including
     * null, falls back to the lockitron icon.
     */
    private fun lockIconFor(t: LockType?): Int {
        return when (t) {
            LockType.YALE_DEADBOLT -> R.drawable.lock_yale_bolt
            LockType.YALE_LEVER -> R.drawable.lock_yale_lever
            else -> R.drawable.lock_lockitron
        }
    }

    /**
     * Recycled rows are reused as they are, and a layout is inflated only when convertView is
     * null.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        val item = lockItems[position]

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false)
        }

        // The !! holds because convertView was inflated above when it was null.
        val iconView = convertView!!.findViewById<ImageView>(ViewIds.deviceIcon)
        iconView?.setImageResource(iconId)

        val textView = convertView.findViewById<TextView>(ViewIds.deviceName)
        textView?.text = item.getValue()

        return convertView
    }
}
