/*
 * Shows master-code instructions with a header picture chosen from the host activity's lockType,
 * and a button that pops this screen off the back stack.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment

/**
 * Shows the instructions for setting the Yale lock master code.
 */
class MasterPinEntryFragment : SetupBaseFragment() {

    private var activity: SetupLockActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cached here so onCreateView can read lockType; a host of another class makes the cast
        // throw.
        activity = getActivity() as SetupLockActivity?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setTitleResource(R.string.set_master_code)
        setActionBarVisible(true)
        // With the up button hidden, the bottom button is the on-screen way back.
        setHomeUpButtonVisible(false)
        val view: View = inflater.inflate(
            R.layout.setup_yale_lock_master_code_instructions,
            container,
            false
        )
        val button = view.findViewById<Button>(ViewIds.lastButton)
        button.setOnClickListener {
            popBackStack()
        }

        // YALE_LEVER gets the lever picture; every other type, and a null activity, gets the
        // default one.
        if (activity?.lockType == LockType.YALE_LEVER) {
            view.findViewById<ImageView>(ViewIds.setMasterCodeHeader).setImageResource(R.drawable.setmastercode_lever)
        } else {
            view.findViewById<ImageView>(ViewIds.setMasterCodeHeader).setImageResource(R.drawable.setmastercode)
        }
        return view
    }

}
