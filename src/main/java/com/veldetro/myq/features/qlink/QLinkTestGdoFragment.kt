/*
 * Lets the user report whether the test worked. The success button goes to the success screen and
 * the fail button to the failure screen, both through QLinkTestDirections. No state is kept, and
 * the listeners are set once when the view is inflated.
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

class QLinkTestGdoFragment : Fragment() {
    private fun navigateToFail() {
        findNavController().navigate(QLinkTestDirections.toFail())
    }

    private fun navigateToSuccess() {
        findNavController().navigate(QLinkTestDirections.toSuccess())
    }

    /**
     * The clicked view is ignored, and the same holds for onFailClick.
     */
    private fun onSuccessClick(view: View) {
        navigateToSuccess()
    }

    private fun onFailClick(view: View) {
        navigateToFail()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_qlink_test_gdo, container, false)
        // apply returns the inflated view itself, so the listeners are attached before the view is
        // handed back.
        return view.apply {
            findViewById<Button>(ViewIds.success_button).apply{
                setOnClickListener(::onSuccessClick)
            }
            findViewById<Button>(ViewIds.fail_button).apply{
                setOnClickListener(::onFailClick)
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
