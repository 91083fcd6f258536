/*
 * Shows the final replace-cover step of the lock battery flow. Its text and image are chosen from
 * the device in the activity-scoped LockViewModel. Instead of pushing another screen, the button,
 * relabelled Done, pops the back stack to the entry tagged "lock_settings_what_you_need".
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

class ReplaceCoverFragment : SetupBaseFragment() {
    /**
     * Null without an activity in onCreate, in which case the non-yale text and image are shown.
     */
    private var viewModel: LockViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Same activity-scoped LockViewModel as the earlier steps, so the device chosen at the
            // start of the flow is read here.
            viewModel = ViewModelProviders.of(it).get(LockViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.lock_settings_flow, container, false)
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        setTitleResource(R.string.Change_Batteries)
        // The shared layout's next button is relabelled Done because this is the last step.
        view.findViewById<Button>(ViewIds.button_setup_next).setText(getString(R.string.Done))
        view.findViewById<Button>(ViewIds.button_setup_next).setOnClickListener(this)
        view.findViewById<TextView>(ViewIds.lockSettingsText).setText(getString(tightenTextRes()))
        view.findViewById<ImageView>(ViewIds.lockSettingsImage).setImageResource(coverIconRes())
        return view
    }

    override fun onClick(view: View) {
        if (view.id == R.id.button_setup_next) {
            // Ends the flow by popping back to the entry tagged "lock_settings_what_you_need"
            // instead of adding a screen, unlike the earlier steps.
            popFragment("lock_settings_what_you_need", true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    private fun tightenTextRes(): Int {
        val device = viewModel?.getDevice()
        // Exact, case-sensitive match: "yale" selects the tighten-the-screw text, and a null
        // device or any other value selects the general replaced-batteries text.
        return if (device?.manufacturer == "yale") {
            R.string.tighten_the_screw
        } else {
            R.string.lock_settings_once_you_have_replaced_the_batteries
        }
    }

    private fun coverIconRes(): Int {
        val device = viewModel?.getDevice()
        return if (device?.manufacturer == "yale") {
            // Yale devices only. An ownerId of "deadbolt" gives the deadbolt cover image, and
            // anything else, including null, gives the lever image.
            if ("deadbolt" == device?.ownerId) {
                R.drawable.yale_deadbolt_cover
            } else {
                R.drawable.yale_lever_cover
            }
        } else {
            // Non-yale and missing devices get the generic replace-cover image, which differs from
            // the one RemoveCoverFragment shows.
            R.drawable.change_lock_batteries_replace_cover
        }
    }

    val views: MutableMap<Int, View> = mutableMapOf()

    fun clearViews() {
        // Called from onDestroyView so no views are kept after the view is destroyed.
        views.clear()
    }
}
