/*
 * Shows the module calibration steps for the lock type being set up, then moves the user on. The
 * serial number goes into the argument bundle in newInstance and is read back in onCreateView.
 * When Continue is tapped, it is handed to SelectDiscoveredLockFragment. onCreate captures the
 * parent SetupLockActivity. bindInstructions then reads that activity's lockType to pick the
 * wording of the three steps, and both button handlers ask the same activity to change fragments.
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
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

/**
 * Shows the module calibration instructions for the selected lock type.
 */
class CalibrateModuleFragment : SetupBaseFragment() {
    /**
     * Set in onCreate. If it is null, both click handlers do nothing, because they call it with ?.
     */
    private var activity: SetupLockActivity? = null
    /**
     * Stays empty unless the bundle holds a "printedSerialNumber" string. A missing bundle or key
     * leaves it empty, and the empty value is still forwarded on Continue.
     */
    private var printedSerial: String = ""
    /**
     * Emptied by clearViews each time the fragment's view is destroyed.
     */
    val views: MutableMap<Int, View> = mutableMapOf()

    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.LOCK_SETUP_INSERT_CALIBRATE_MODULE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get the parent activity
        activity = getActivity() as SetupLockActivity?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // get printed serial
        val args = getArguments()
        // A missing bundle or a null value leaves any serial read earlier in place.
        if (args != null) {
            val param1 = args.getString("printedSerialNumber")
            if (param1 != null) {
                printedSerial = param1
                Logger.debugMessage("User's printed serial number=$printedSerial")
            }
        }
        setTitleResource(R.string.calibrate_module_title)
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(
            R.layout.setup_lock_calibrate_module_instructions,
            container,
            false
        )

        // populate and add listeners
        bindInstructions(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    fun clearViews() {
        views.clear()
    }

    private fun bindInstructions(view: View) {
        // Customize the instructions based on the lock type
        val type = activity?.lockType
        // Only YALE_DEADBOLT gets the back-arrow wording. Every other type falls to the
        // gear-button and checkmark wording, including a null type when no activity was captured.
        if (type == LockType.YALE_DEADBOLT) {
            (view.findViewById<TextView>(ViewIds.masterPinStepText)).setText(getText(R.string.enter_the_master_pin))
            (view.findViewById<TextView>(ViewIds.pressSevenStepText)).setText(getText(R.string.then_press_7))
            (view.findViewById<TextView>(ViewIds.confirmStepText)).setText(getText(R.string.now_press_the_back_arrow_twice))
        } else {
            (view.findViewById<TextView>(ViewIds.masterPinStepText)).setText(getText(R.string.enter_the_master_pin_gear_button))
            (view.findViewById<TextView>(ViewIds.pressSevenStepText)).setText(getText(R.string.then_press_7_gear_button))
            (view.findViewById<TextView>(ViewIds.confirmStepText)).setText(getText(R.string.now_press_the_checkmark_button))
        }
        // Setup the Continue to Pin button
        val continueButton = view.findViewById<Button>(ViewIds.continueButton)
        continueButton.setOnClickListener { onContinueToPin(it) }

        // Setup the Done Installing Module text link
        val doneLink = view.findViewById<TextView>(ViewIds.doneInstallingLink)
        doneLink.setOnClickListener { onDoneInstalling(it) }
    }

    private fun onContinueToPin(view: View?) {
        // Passes the serial read from the arguments, so the selection screen gets the same value
        // this screen received.
        val fragment = SelectDiscoveredLockFragment.newInstance(printedSerial)
        activity?.changeFragment(fragment, getTag())
    }

    private fun onDoneInstalling(view: View?) {
        // Goes straight to master PIN entry and does not pass the serial along.
        activity?.changeFragment(MasterPinEntryFragment(), getTag())
    }

    companion object  {
        /**
         * Stores the serial under the key that onCreateView reads. A fragment built without this
         * factory runs with an empty serial.
         */
        fun newInstance(printedSerialNumber: String): CalibrateModuleFragment {
            val fragment = CalibrateModuleFragment()
            val args = Bundle()
            args.putString("printedSerialNumber", printedSerialNumber)
            fragment.setArguments(args)
            return fragment
        }
    }
}
