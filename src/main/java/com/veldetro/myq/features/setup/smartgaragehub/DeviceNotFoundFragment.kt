/*
 * Shows the setup screen for a hub that was not found, with an exit menu, a reset link and a back
 * button. onCreateView inflates the layout and sets up the action bar and title.
 * onPrepareOptionsMenu fills the menu. Once the view exists, onViewCreated sends the reset link to
 * the first reset step and makes the back button pop the back stack.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.wifi.WiFiSetupViewModel

class DeviceNotFoundFragment : SetupBaseFragment() {
    private lateinit var setupViewModel: WiFiSetupViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = inflater.inflate(R.layout.fragment_setup_hub_not_found, container, false)
        // Assigned only when baseActivity is non-null; as a lateinit property it stays
        // uninitialized otherwise.
        baseActivity?.let { activity -> setupViewModel = SetupDeviceActivity.createSetupViewModel(activity) }

        setActionBarVisible(true)
        setHomeUpButtonVisible(false)
        setHasOptionsMenu(true)

        setTitleResource(R.string.device_not_found_title)

        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Clearing first means the menu holds only the exit menu's items each time it is prepared.
        menu.clear()
        val inflater = MenuInflater(baseActivity)
        inflater.inflate(R.menu.menu_exit, menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView succeeds here because onViewCreated runs only after onCreateView has
        // returned a view.
        requireView().findViewById<TextView>(ViewIds.resetLink).setOnClickListener {
            changeFragment(SmartHubResetFragment(), "sgh_reset_step_1")
        }

        requireView().findViewById<Button>(ViewIds.backButton).setOnClickListener {
            popBackStack()
        }
    }
}
