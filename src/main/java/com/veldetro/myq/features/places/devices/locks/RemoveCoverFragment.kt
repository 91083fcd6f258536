/*
 * Shows the cover-removal step of the lock battery flow. The screen fills the shared lock settings
 * layout with text and an image chosen from the device in the activity-scoped LockViewModel. The
 * next button moves on to ChangeBatteriesFragment.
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

class RemoveCoverFragment : SetupBaseFragment() {
    /**
     * Null without an activity in onCreate, in which case both pickers return the non-yale
     * resources.
     */
    private var viewModel: LockViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Shares the LockViewModel instance with the other steps in the same activity, so it
            // sees the device they set.
            viewModel = ViewModelProviders.of(it).get(LockViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.lock_settings_flow, container, false)
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        setTitleResource(R.string.remove_cover)
        view.findViewById<Button>(ViewIds.button_setup_next).setOnClickListener(this)
        view.findViewById<ImageView>(ViewIds.lockSettingsImage).setImageResource(coverIconRes())
        view.findViewById<TextView>(ViewIds.lockSettingsText).setText(getString(coverTextRes()))
        return view
    }

    override fun onClick(view: View) {
        if (view.id == R.id.button_setup_next) {
            // Pushes the battery step under its own back stack tag rather than replacing the flow.
            changeFragment(ChangeBatteriesFragment(), "lock_settings_change_batteries")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    private fun coverTextRes(): Int {
        val device = viewModel?.getDevice()
        // Exact, case-sensitive match: "yale" selects the screw text, and a null device or any
        // other manufacturer selects the slide-off text.
        return if (device?.manufacturer == "yale") {
            R.string.unscrew_the_screw
        } else {
            R.string.slide_the_cover_off_your_lock
        }
    }

    private fun coverIconRes(): Int {
        val device = viewModel?.getDevice()
        return if (device?.manufacturer == "yale") {
            // Yale devices only. An ownerId of "deadbolt" gives the deadbolt cover image, and any
            // other value, including null, gives the lever image.
            if ("deadbolt" == device?.ownerId) {
                R.drawable.yale_deadbolt_cover
            } else {
                R.drawable.yale_lever_cover
            }
        } else {
            // Used for every non-yale manufacturer and for a missing device.
            R.drawable.remove_lock_cap
        }
    }

    val views: MutableMap<Int, View> = mutableMapOf()

    fun clearViews() {
        // Run from onDestroyView so the map holds no views after the view is gone.
        views.clear()
    }
}
