/*
 * Shows a fixed setup step telling the user to close the camera, with an image and a Try Again
 * button, and pops back to the previous back-stack entry on click. It also hides the up button.
 */
package com.veldetro.myq.features.setup.cameras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment

class CameraCloseFragment : SetupBaseFragment() {

    companion object Factory

    private lateinit var viewModel: SetupCameraViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is scoped to the activity, so it returns the same SetupCameraViewModel instance
        // that the other camera setup fragments in that activity receive.
        viewModel = ViewModelProviders.of(baseActivity).get(SetupCameraViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        setTitleResource(R.string.close_camera_title)
        setHomeUpButtonVisible(false)
        showStaticStepWithButton(
            rootView,
            R.string.close_camera_message,
            R.drawable.gdo_close_camera,
            R.string.TryAgain
        )

        return rootView
    }

    override fun onClick(v: View?) = popBackStack()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
