/*
 * Reads a lock serial number and submits it with the LOCKITRON type to the hosting
 * SetupLockActivity. Both the Next button and the keyboard's Done action lead to the same
 * submitLockInput call. Each reads the field afresh through readSerialNumber, so what is sent is
 * the field's text at the moment of submission.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class EnterSerialNumberFragment : SetupBaseFragment() {
    /**
     * Assigned in onCreate, which runs before onCreateView, so the listeners set up there can use
     * it.
     */
    private lateinit var mActivity: SetupLockActivity
    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.LOCK_SETUP_ENTER_SERIAL_NUMBER
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = getActivity() as SetupLockActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitleResource(R.string.enter_serial_number)
        val view = inflater.inflate(R.layout.setup_lock_enter_serial_number, container, false)
        view.findViewById<Button>(ViewIds.button_setup_next).setOnClickListener {
            mActivity.submitLockInput(
                    LockType.LOCKITRON,
                    readSerialNumber(view)
            )
        }
        view.findViewById<EditText>(ViewIds.edit_serial_number).setOnEditorActionListener { _, actionId, _ ->
            onEditorSubmit(view, actionId)
        }
        return view
    }

    /**
     * Returning true marks the editor action as handled only for Done; any other action returns
     * false and is left to the default handling.
     */
    private fun onEditorSubmit(view: View, actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            mActivity.submitLockInput(LockType.LOCKITRON, readSerialNumber(view))
            return true
        }
        return false
    }

    /**
     * Upper-cases the raw text without trimming, so "ab12 " is submitted as "AB12 ".
     */
    private fun readSerialNumber(view: View) = view.findViewById<EditText>(ViewIds.edit_serial_number).text.toString().toUpperCase()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
