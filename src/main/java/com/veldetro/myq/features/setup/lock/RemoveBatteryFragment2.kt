/*
 * Instruction step that tells the user to remove the lock's battery and then its module, with a
 * matching image and text in an instruction layout. Next does not push a new screen. Instead it
 * calls popFragment with the tag of the serial-number entry step.
 */
package com.veldetro.myq.features.setup.lock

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
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class RemoveBatteryFragment2 : SetupBaseFragment() {

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.LOCK_SETUP_REMOVE_BATTERY_THEN_MODULE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setActionBarVisible(true)
        setHomeUpButtonVisible(false)

        setTitleResource(R.string.remove_battery_then_module)

        // The image and text are set in code after inflating, replacing whatever the layout holds
        // in those two views.
        val view = inflater.inflate(R.layout.setup_yale_lock_remove_module_instructions, container, false)
        var imageView = view.findViewById<ImageView>(ViewIds.install_module_image)
        imageView.setImageResource(R.drawable.removemodule)

        var installModuleInstructionsText = view.findViewById<TextView>(ViewIds.install_module_instructions_text)
        installModuleInstructionsText.text = getText(R.string.first_remove_battery)

        view.findViewById<Button>(ViewIds.button_setup_next).setOnClickListener(
                { popFragment("setup_yale_lock_enter_serial_number", false) }
        )

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
