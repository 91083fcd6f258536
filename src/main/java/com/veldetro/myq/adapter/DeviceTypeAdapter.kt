/*
 * Renders each camera device as a list row: it reuses or inflates the row layout, shows the device
 * name with "MyQ" rewritten as "myQ", and picks a left icon from the device type string next to a
 * fixed right chevron.
 */
package com.veldetro.myq.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.model.CameraDevice

class DeviceTypeAdapter(
    context: Context,
    private val resource: Int,
    private val textViewResourceId: Int,
    objects: MutableList<CameraDevice?>
) : ArrayAdapter<CameraDevice?>(context, resource, textViewResourceId, objects) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        // A recycled convertView is reused as is, so the row layout must contain
        // textViewResourceId.
        val view = convertView ?: inflater.inflate(resource, parent, false)

        val camera = getItem(position)

        val textView = view.findViewById<View>(textViewResourceId) as TextView

        // 0 means no left drawable for setCompoundDrawablesWithIntrinsicBounds, which is what a
        // null item or an unmatched type gets.
        var resourceId = 0
        if (camera != null) {
            textView.text = camera.name?.replace("MyQ", "myQ")

        // Matching is exact and case-sensitive: "Chub" or "chub " matches no branch, so resourceId
        // stays 0.
        when (camera.deviceType) {
            "vkpgateway" -> resourceId = R.drawable.video_keypad_icon
            "chub" -> resourceId = R.drawable.chub_small
            "bluetooth device" -> resourceId = R.drawable.ic_bluetooth
            "falcon wgdo" -> resourceId = R.drawable.gdo_with_camera
            "phoenix wgdo" -> resourceId = R.drawable.gdo_wifi_ceiling
            "phoenix wrjo" -> resourceId = R.drawable.rjo_wall
            }
        }

        // The right chevron is set on every row, even one with no left icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, R.drawable.chevron_right, 0)
        return view
    }

    companion object
}
