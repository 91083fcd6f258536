/*
 * Shows the battery-swap step of the lock battery flow. The screen inflates the shared lock
 * settings layout and chooses its instruction text and image from the device held in the
 * activity-scoped LockViewModel. The next button moves on to ReplaceCoverFragment.
 */
package com.veldetro.myq.features.places.devices.locks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment

class ChangeBatteriesFragment : SetupBaseFragment() {
    /**
     * Stays null if the fragment has no activity in onCreate. In that case getDevice is never
     * reached, and both resource pickers fall through to the non-yale resources.
     */
    private var viewModel: LockViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Scoped to the activity, so this fragment gets the same LockViewModel instance as the
            // other steps hosted in that activity, including any device set earlier with
            // setDevice.
            viewModel = ViewModelProviders.of(it).get(LockViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.lock_settings_flow, container, false)
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        setTitleResource(R.string.Change_Batteries)

        view.findViewById<Button>(ViewIds.button_setup_next).setOnClickListener(this)
        view.findViewById<TextView>(ViewIds.lockSettingsText).setText(getString(batteryTextRes()))
        view.findViewById<ImageView>(ViewIds.lockSettingsImage).setImageResource(batteryIconRes())
        return view
    }

    override fun onClick(view: View) {
        if (view.id == R.id.button_setup_next) {
            // The step is added rather than popped, and the tag names this entry on the back
            // stack.
            changeFragment(ReplaceCoverFragment(), "lock_settings_replace_cover")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    private fun batteryTextRes(): Int {
        val device = viewModel?.getDevice()
        // The match is exact and case-sensitive: manufacturer "yale" selects the pattern text,
        // while a null device or any other value selects the ribbon text.
        return if (device?.manufacturer == "yale") {
            R.string.follow_the_pattern_to_replace_batteries
        } else {
            R.string.pull_ribbon_to_eject_batteries
        }
    }

    private fun batteryIconRes(): Int {
        val device = viewModel?.getDevice()
        return if (device?.manufacturer == "yale") {
            // This check is reached only for yale devices. An ownerId of "deadbolt" gives the
            // deadbolt image, and any other ownerId, including null, gives the lever image.
            if ("deadbolt" == device?.ownerId) {
                R.drawable.yale_deadbolt_change_batteries
            } else {
                R.drawable.yale_lever_change_batteries
            }
        } else {
            R.drawable.change_batteries
        }
    }

    val views: MutableMap<Int, View> = mutableMapOf()

    fun clearViews() {
        // Called from onDestroyView, so the map keeps no views past the life of the view
        // hierarchy.
        views.clear()
    }
}
