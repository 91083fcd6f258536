/*
 * Shows a setup screen that lists five illustrated steps and a next button. onCreateView inflates
 * the layout, sets up the action bar, makes this fragment the button's click listener and forces
 * every step view to be visible. A click on the next button passes the what-you-need tag and true
 * to popFragment2.
 */
package com.veldetro.myq.features.places.devices.locks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment

class LockFirmwareSorryFragment : SetupBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root: View = inflater.inflate(
            R.layout.fragment_lock_settings_firmware_sorry,
            container,
            false
        )

        // The up button is hidden, so the next button is the on-screen way to leave this screen.
        setActionBarVisible(true)
        setHomeUpButtonVisible(false)
        setTitleResource(R.string.Sorry)

        // Passing this works because SetupBaseFragment implements View.OnClickListener, and clicks
        // arrive in onClick below.
        root.findViewById<Button>(ViewIds.btn_next)
            .setOnClickListener(this)

        showAllViews(root)

        return root
    }

    override fun onClick(v: View) {
        // Only a view with id btn_next triggers the pop. Clicks from any other view are
        // ignored.
        if (v.id == R.id.btn_next) {
            popFragment2(
                "lock_settings_firmware_what_you_need", true
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Sets the image and text views of steps 1 through 5 to VISIBLE, whatever visibility the
     * layout gives them. Each id must exist in the inflated layout, because a missing view makes
     * findViewById return null and the visibility write then throws a NullPointerException.
     */
    private fun showAllViews(root: View) {
        root.findViewById<ImageView>(ViewIds.iv_step_1)
            .visibility = View.VISIBLE
        root.findViewById<TextView>(ViewIds.tv_step_1)
            .visibility = View.VISIBLE

        root.findViewById<ImageView>(ViewIds.iv_step_2)
            .visibility = View.VISIBLE
        root.findViewById<TextView>(ViewIds.tv_step_2)
            .visibility = View.VISIBLE

        root.findViewById<ImageView>(ViewIds.iv_step_3)
            .visibility = View.VISIBLE
        root.findViewById<TextView>(ViewIds.tv_step_3)
            .visibility = View.VISIBLE

        root.findViewById<ImageView>(ViewIds.iv_step_4)
            .visibility = View.VISIBLE
        root.findViewById<TextView>(ViewIds.tv_step_4)
            .visibility = View.VISIBLE

        root.findViewById<ImageView>(ViewIds.iv_step_5)
            .visibility = View.VISIBLE
        root.findViewById<TextView>(ViewIds.tv_step_5)
            .visibility = View.VISIBLE
    }
}
