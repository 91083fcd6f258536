/*
 * Pages through gateways with one DevicesGridFragment2 per gateway, each given its gateway id
 * under the key GatewayId. getItem records the fragments it creates, and getFragments returns as
 * many of them as there are current gateways.
 */
package com.veldetro.myq.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.veldetro.myq.features.places.view.DevicesGridFragment2
import myq.sdk.data.model.Device2

class GatewayPagerAdapter(
    fm: FragmentManager,
    private var gatewayDevices: MutableList<Device2>
) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return gatewayDevices.size
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so a
        // changed gateway list never leaves old fragments on screen.
        return POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        val deviceListFragment = DevicesGridFragment2()
        val deviceArguments = Bundle()
        if (gatewayDevices.isNotEmpty()) {
            deviceArguments.putString(
                "GatewayId",
                gatewayDevices[position].id
            )


            deviceListFragment.arguments = deviceArguments

            if (position >= fragments.size) {
                fragments.add(deviceListFragment)
            } else {
                // An existing position is replaced with the fresh fragment, while a position past
                // the end is appended.
                fragments[position] = deviceListFragment
            }
        }


        return deviceListFragment
    }

    fun clearDevices() {
        // This clears the list object received from the constructor or updateGatewayDevices, so
        // the caller holding that list sees it emptied too.
        gatewayDevices.clear()
        notifyDataSetChanged()
    }

    fun getFragments(): List<DevicesGridFragment2> {
        return fragments.take(gatewayDevices.size)
    }

    fun updateGatewayDevices(gatewayDevices: MutableList<Device2>) {
        // Comparing id sets ignores order and duplicates. A reordered list with the same ids
        // therefore keeps the old list and pages.
        val oldGatewayDevices = this.gatewayDevices.map { device -> device.id }.toSet()
        val newGatewayDevices = gatewayDevices.map { device -> device.id }.toSet()

        if (newGatewayDevices != oldGatewayDevices) {
            this.gatewayDevices = gatewayDevices
            notifyDataSetChanged()
        }
    }

    private val fragments = ArrayList<DevicesGridFragment2>()
}
