/*
 * Shows the success screen with two choices: the back button pops one navigation step, and the
 * finish button closes the hosting activity. The buttons are wired when the view is inflated, and
 * the fragment keeps no state.
 */
package com.veldetro.myq.features.qlink

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds

class QLinkSuccessFragment : Fragment() {
    private fun navigateBack() {
        findNavController().navigateUp()
    }

    private fun onBackClick(view: View) {
        navigateBack()
    }

    private fun onFinishClick(view: View) {
        // activity is null while the fragment is detached, and then the tap does nothing.
        activity?.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_qlink_success, container, false)
        // apply returns the inflated view itself after both listeners are set.
        return view.apply {
            findViewById<Button>(ViewIds.back_button).apply{
                setOnClickListener(::onBackClick)
            }
            findViewById<Button>(ViewIds.finish_button).apply{
                setOnClickListener(::onFinishClick)
            }
        }
    }

    /**
     * Adds nothing beyond the superclass behavior.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
