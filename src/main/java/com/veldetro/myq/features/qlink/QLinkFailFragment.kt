/*
 * Shows the pairing-failure screen with two exits. The back button moves one step up the
 * navigation graph, while the close button finishes the hosting activity and leaves the QLink flow
 * entirely.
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

/**
 * Fragment displayed when QLink pairing has failed
 */
internal class QLinkFailFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_qlink_fail, container, false)

        view.findViewById<Button>(ViewIds.backButton).apply {
            setOnClickListener {
                navigateBack()
            }
        }

        view.findViewById<Button>(ViewIds.closeButton).apply {
            setOnClickListener {
                activity?.finish()
            }
        }

        return view
    }

    private fun navigateBack() {
        // Moves to the parent destination in the navigation graph rather than finishing the
        // activity.
        findNavController().navigateUp()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
