package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment

/**
 * Lock setup error: the given title in the action bar and the message on the setup step layout.
 * Its button goes back, like every setup step.
 */
class LockErrorFragment : SetupBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        showStaticStepWithButton(view, 0, 0, R.string.TryAgain)
        view.findViewById<TextView>(R.id.text_setup_message).apply {
            text = requireArguments().getString("message")
            visibility = View.VISIBLE
        }
        setCustomTitle(requireArguments().getString("title"))
        return view
    }

    companion object {
        fun newInstance(title: String, message: String): LockErrorFragment = LockErrorFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("message", message)
            }
        }
    }
}
