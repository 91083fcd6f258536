/*
 * A ViewPager adapter that creates one DevicesGridFragment page per device, passes that device's
 * serialNumber under "deviceSerial", and records each page it creates in galleryViewFragments.
 * Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged makes the pager
 * rebuild all pages. setDevices must run before the first getItem with a non-empty list, because
 * galleryViewFragments is lateinit.
 */
package com.veldetro.myq.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.veldetro.myq.features.places.view.DevicesGridFragment
import myq.sdk.data.model.Device2

@Suppress("DEPRECATION")
class DeviceGalleryAdapter(fm: FragmentManager, devicesList: MutableList<Device2>) : FragmentStatePagerAdapter(fm) {

    lateinit var galleryViewFragments: MutableList<DevicesGridFragment>
    private var devices: MutableList<Device2> = devicesList

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun getItem(i: Int): Fragment {
        val deviceGalleryFragment = DevicesGridFragment()
        val arguments = Bundle()

        if (!devices.isEmpty()) {

            arguments.putString("deviceSerial", devices[i].serialNumber)
            deviceGalleryFragment.arguments = arguments

            // A position past the end of the list is appended and a known position is overwritten,
            // so a page that is rebuilt replaces its older fragment.
            if (i >= galleryViewFragments.size) {
                galleryViewFragments.add(deviceGalleryFragment)
            } else {
                galleryViewFragments[i] = deviceGalleryFragment
            }
        }
        return deviceGalleryFragment
    }

    /**
     * Replaces the list and clears the page record, but does not notify the pager.
     */
    fun setDevices(devicesList: MutableList<Device2>) {
        this.devices = devicesList
        galleryViewFragments = ArrayList()
    }

    /**
     * Empties the list in place, which is the same list object that was passed to the constructor
     * or to setDevices.
     */
    fun clearDevices() {
        this.devices.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return devices.size
    }
}
