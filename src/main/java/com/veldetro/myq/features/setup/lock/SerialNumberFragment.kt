/*
 * Collects a lock serial number typed on a hex keyboard into three fields and hands it to the host
 * activity. HexKeyboardController feeds all three fields. Its listener shows the Next button, and
 * clicking any field hides the button again, so Next stays hidden after a field click until the
 * listener fires. Pressing Next reads the three fields, joins them, and passes the result with the
 * activity's lockType to submitLockInput.
 */
package com.veldetro.myq.features.setup.lock

import android.inputmethodservice.KeyboardView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.dialog.HexKeyboardController
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.view.HexEditText
import myq.sdk.data.model.analytics.AnalyticsEvents

class SerialNumberFragment : SetupBaseFragment() {
    val views = mutableMapOf<Int, View>()

    private var keyboardDialog: HexKeyboardController? = null

    /**
     * Assigned in onCreate by a cast that throws unless the host is SetupLockActivity;
     * submitSerialNumber reads it, so it must not be reached before onCreate.
     */
    private lateinit var mActivity: SetupLockActivity

    private var serialField1: HexEditText? = null
    private var serialField2: HexEditText? = null
    private var serialField3: HexEditText? = null

    override fun getAnalyticsScreen() = AnalyticsEvents.AnalyticsScreen.LOCK_SETUP_ENTER_SERIAL_NUMBER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = getActivity() as SetupLockActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setTitleResource(R.string.enter_serial_number)
        val view = inflater.inflate(R.layout.setup_yale_lock_enter_module_serial_number, container, false)

        serialField1 = view.findViewById<HexEditText>(ViewIds.da)
        serialField2 = view.findViewById<HexEditText>(ViewIds.ea)
        serialField3 = view.findViewById<HexEditText>(ViewIds.fa)

        // The controller is tied to this inflated view hierarchy, so a new one is created each
        // time the view is built.
        keyboardDialog = HexKeyboardController(
            activity,
            view,
            view.findViewById<KeyboardView>(R.id.lock_keyboard_setup_device),
            R.xml.hexkeyboard
        )
        // Whenever the controller's listener fires, Next becomes visible; the field click handlers
        // below hide it.
        keyboardDialog?.setListener { showNextButton(view) }

        keyboardDialog?.attachField(view.findViewById<HexEditText>(ViewIds.da))
        keyboardDialog?.attachField(view.findViewById<HexEditText>(ViewIds.ea))
        keyboardDialog?.attachField(view.findViewById<HexEditText>(ViewIds.fa))
        // Touching a field to edit it hides Next until the keyboard listener shows it again.
        view.findViewById<HexEditText>(ViewIds.da).setOnClickListener { v -> hideButtonOnFirstField(view, v) }
        view.findViewById<HexEditText>(ViewIds.ea).setOnClickListener { v -> hideButtonOnSecondField(view, v) }
        view.findViewById<HexEditText>(ViewIds.fa).setOnClickListener { v -> hideButtonOnThirdField(view, v) }
        view.findViewById<Button>(ViewIds.n1).setOnClickListener { v -> submitSerialNumber(this, view, v) }

        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    fun clearViews() {
        views.clear()
    }

    companion object {
        /**
         * Companion helpers hold no fragment state, so each receives the root view, and
         * submitSerialNumber also receives the fragment, as arguments.
         */
        private fun showNextButton(view: View) {
            view.findViewById<Button>(ViewIds.n1).visibility = View.VISIBLE
        }

        private fun hideButtonOnFirstField(view: View, v: View) {
            view.findViewById<Button>(ViewIds.n1).visibility = View.GONE
        }

        private fun hideButtonOnSecondField(view: View, v: View) {
            view.findViewById<Button>(ViewIds.n1).visibility = View.GONE
        }

        private fun hideButtonOnThirdField(view: View, v: View) {
            view.findViewById<Button>(ViewIds.n1).visibility = View.GONE
        }

        /**
         * Reads lockType and the joined serial from the fragment and passes both to the activity;
         * no length or format check happens here.
         */
        private fun submitSerialNumber(fragment: SerialNumberFragment, view: View, v: View) {
            val type = fragment.mActivity.lockType
            val serialNumber = fragment.readSerialNumber(view)
            fragment.mActivity.submitLockInput(type, serialNumber)
        }
    }

    // The serial number is split across three hex input fields.
    private fun readSerialNumber(view: View): String {
        val field1 = view.findViewById<HexEditText>(ViewIds.da).text
        val field2 = view.findViewById<HexEditText>(ViewIds.ea).text
        val field3 = view.findViewById<HexEditText>(ViewIds.fa).text
        // Field texts are joined in field order without separators; for example, 1A2, B3C and 4D5
        // give 1A2B3C4D5, and a blank field adds nothing.
        return "" + field1 + field2 + field3
    }

}
