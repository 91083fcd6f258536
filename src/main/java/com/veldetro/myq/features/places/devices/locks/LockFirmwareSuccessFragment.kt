/*
 * Shows the final success screen of a lock firmware update. newInstance stores whether the lock is
 * remote in the arguments, and onCreate reads that flag back. onCreateView uses the flag to choose
 * the description, then wires the button_setup_next click to popFragment2 with the what-you-need
 * tag.
 */
package com.veldetro.myq.features.places.devices.locks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment

class LockFirmwareSuccessFragment : SetupBaseFragment() {

    private var isRemoteLock: Boolean = false

    companion object {
        /**
         * Keeping the flag in arguments rather than in a constructor parameter lets it survive
         * when the framework recreates the fragment through its no-argument constructor.
         */
        fun newInstance(isRemote: Boolean): LockFirmwareSuccessFragment {
            return LockFirmwareSuccessFragment().apply {
                arguments = bundleOf(
                    "is_remote_lock" to isRemote
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments and a missing key both give false, so a fragment built without
        // newInstance shows the fw_successfully_updated text.
        isRemoteLock = arguments?.getBoolean("is_remote_lock", false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view comes from SetupBaseFragment and may be null, so the button lookup below uses
        // safe calls, and a null view leaves the click unwired.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        setActionBarVisible(true)
        setHomeUpButtonVisible(false)

        val descArg =
            if (isRemoteLock) R.string.fw_update_completion_message
            else R.string.fw_successfully_updated

        showContent(
            view,
            descArg,
            R.drawable.check,
            R.string.Finish
        )

        setCustomTitle(getString(R.string.success_message))

        view?.findViewById<Button?>(ViewIds.button_setup_next)?.setOnClickListener(this)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_setup_next -> popFragment2("lock_settings_firmware_what_you_need", true)
        }
    }
}
