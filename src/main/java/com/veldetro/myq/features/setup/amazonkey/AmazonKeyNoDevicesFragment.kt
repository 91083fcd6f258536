/*
 * Shows a screen for when key setup finds no devices. While the view is built it sets the title
 * and makes the menu and up button visible, the options menu is replaced by the exit menu, and the
 * single button sends the hosting activity to its device screen.
 */
package com.veldetro.myq.features.setup.amazonkey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment

class AmazonKeyNoDevicesFragment : SetupBaseFragment() {

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first drops any items that the base class or the activity added, so only the
        // exit menu remains.
        menu.clear()
        inflater.inflate(R.menu.menu_exit, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView: View = inflater.inflate(R.layout.fragment_setup_key_no_devices, container, false)

        setTitleResource(R.string.amazon_key)
        setMenuVisibility(true)
        setHomeUpButtonVisible(true)
        setHasOptionsMenu(true)

        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // baseActivity is nullable; when it is null the safe call makes the tap do nothing.
        view.findViewById<Button>(R.id.button_go_to_home_screen).setOnClickListener {
            baseActivity?.showDeviceScreen()
        }
    }

}
