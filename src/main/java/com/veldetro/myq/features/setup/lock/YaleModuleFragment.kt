/*
 * Shows instructions for inserting a module into the lock and forwards the printed serial number
 * to the calibration step. newInstance stores the number in the arguments, onCreateView copies it
 * into serialNumber, and the next button passes it to CalibrateModuleFragment.newInstance while
 * moving to that screen. A feature flag swaps the help text when auto discovery is enabled.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

/**
 * Fragment - Prompts the user to insert the MyQ Module into the Yale Lock.
 */
class YaleModuleFragment : SetupBaseFragment() {

    override fun getAnalyticsScreen() = AnalyticsScreen.LOCK_SETUP_INSERT_MYQ_MODULE

    private var activity: SetupLockActivity? = null
    /**
     * Stays empty if the argument is missing or null, and that empty value is then passed on to
     * calibration.
     */
    private var serialNumber = ""

    companion object {
        fun newInstance(printedSerialNumber: String): YaleModuleFragment {
            val fragment = YaleModuleFragment()
            val bundle = Bundle()
            bundle.putString("printedSerialNumber", printedSerialNumber)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity() as SetupLockActivity?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            it.getString("printedSerialNumber")?.let { number ->
                serialNumber = number
                Logger.debugMessage("User's printed serial number=" + serialNumber)
            }
        }
        setTitleResource(R.string.insert_module_title)
        val view: View = inflater.inflate(
            R.layout.setup_yale_lock_insert_module_instructions,
            container,
            false
        )
        // When the flag is off, the layout's own needHelp text is kept.
        if (MyQTools.features.isYaleLockAutoDiscoveryEnabled()) {
            val text = view.findViewById<TextView>(ViewIds.needHelp)
                    text.text = getString(R.string.ensure_module_inserted_and_powered_on)
        }
        val button = view.findViewById<Button>(ViewIds.nextButton)
        button.setOnClickListener {
            // serialNumber is read when the button is clicked, so it holds the value copied from
            // the arguments in onCreateView.
            changeFragment(
                CalibrateModuleFragment.newInstance(serialNumber),
                "setup_calibrate_lock_module"
            )
        }
        return view
    }

}
