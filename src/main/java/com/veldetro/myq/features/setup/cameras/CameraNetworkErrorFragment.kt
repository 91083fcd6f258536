/*
 * Shows the camera-setup network error screen, which offers two actions: the retry button asks the
 * hosting SetupCameraActivity to restart its device scan, and the LED help text opens a
 * CameraLedInstructionsDialog. The SetupCameraViewModel comes from the activity scope, so the
 * dialog is built from the same camera state (isHawkeyeCamera) that other screens of that activity
 * use. The options menu is replaced by the exit menu, and viewCache is emptied when the view is
 * destroyed.
 */
package com.veldetro.myq.features.setup.cameras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.dialog.CameraLedInstructionsDialog

class CameraNetworkErrorFragment : BaseFragment() {

    private lateinit var viewModel: SetupCameraViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity rather than to this fragment means every fragment of that
        // activity that asks for SetupCameraViewModel gets the same instance.
        viewModel = ViewModelProviders.of(baseActivity).get(SetupCameraViewModel::class.java)
    }

    override fun onCreateView(inflater:LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val layout = inflater.inflate(R.layout.setup_camera_device_network_error, container, false)
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        setCustomTitle(getString(R.string.network_error_title))

        val retryButton = layout.findViewById<Button>(ViewIds.retryButton)
        retryButton.setOnClickListener { view -> onRetryClick(view) }
        val ledHelpText = layout.findViewById<TextView>(ViewIds.ledHelpText)
        ledHelpText.setOnClickListener { view -> onLedHelpClick(view) }
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * The cast requires the host to be a SetupCameraActivity; any other host throws
     * ClassCastException on tap.
     */
    private fun onRetryClick(v:View) {
        (activity as SetupCameraActivity).restartDeviceScan()
    }

    private fun onLedHelpClick(v:View) {
        val ledDialog = CameraLedInstructionsDialog.Launcher.newInstance(viewModel.isHawkeyeCamera())
        // If the fragment is no longer attached, activity is null and the dialog is silently not
        // shown.
        activity?.supportFragmentManager?.let { ledDialog.show(it, "CameraLedDialog") }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first drops items contributed by earlier inflaters, so only the exit menu
        // remains.
        menu.clear()
        inflater.inflate(R.menu.menu_exit, menu)
    }

    /**
     * View cache, cleared when the view is destroyed.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Called from onDestroyView so cached views do not outlive the layout they came from.
     */
    fun clearViewCache() {
        viewCache.clear()
    }
}
