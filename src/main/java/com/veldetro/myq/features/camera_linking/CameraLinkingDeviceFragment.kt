/*
 * Runs one link or unlink request for a camera as soon as its view is created and reports the
 * outcome. newInstance packs the camera id, the gdo device id and the LinkingType into arguments,
 * which onViewCreated reads before getting an activity-scoped CameraLinkViewModel and attaching
 * observers. Only then does it start the request. A success shows a dialog whose action returns
 * RESULT_OK with the linking type and gdo id to the caller and finishes the activity; a dismiss
 * event only pops the back stack.
 */
package com.veldetro.myq.features.camera_linking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.dialog.SuccessDialogFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.internal.api.tracker.other.CameraTracker

class CameraLinkingDeviceFragment : BaseFragment() {
    private lateinit var cameraLinkingViewModel: CameraLinkViewModel
    private lateinit var cameraDeviceId: String
    private lateinit var gdoDeviceId: String
    private lateinit var linkingType: LinkingType
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_camera_linking_device, container, false)
        setActionBarVisible(true)
        setTitleResource(R.string.device_linking)
        setHomeUpButtonVisible(false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //gather extras
        arguments?.let { args ->
            cameraDeviceId = args.getString(CAMERA_DEVICE_ID, "")
            gdoDeviceId = args.getString(GDO_DEVICE_ID, "")
            // A missing or non-enum value makes this cast throw, so the linking type must always
            // be supplied.
            linkingType = args.getSerializable(LINKING_TYPE) as LinkingType
        }

        activity?.let {
            // The view model is scoped to the activity, so fragments of the same activity share
            // it; the factory's camera id only matters when the instance is first created.
            cameraLinkingViewModel = ViewModelProviders.of(
                it,
                CameraLinkViewModelFactory(cameraDeviceId)
            ).get(CameraLinkViewModel::class.java)
        }
        //setup observers
        observeViewModel()
        // Observers are attached just above, before either request is started, so the outcome of
        // the request begun here reaches them.
        if (linkingType == LinkingType.LINKING) {
            cameraLinkingViewModel.linkCamera(gdoDeviceId)
        } else if (linkingType == LinkingType.UNLINKING) {
            // unlinking has a different view
            requireView().findViewById<TextView>(ViewIds.linking_description).text =
                getString(R.string.unlinking_your_device)
            cameraLinkingViewModel.unlinkCamera()
        }
    }


    fun observeViewModel() {
        with(cameraLinkingViewModel) {
            // Observing with viewLifecycleOwner stops delivery once this fragment's view is
            // destroyed.
            liveLinkSucceeded.observe(viewLifecycleOwner) { onLinkingSucceeded(it) }
            // unlinkSucceeded shows the "unlinked" success dialog. dismissEvent only pops the back
            // stack.
            liveUnlinkSucceeded.observe(viewLifecycleOwner) { onUnlinkingSucceeded(it) }
            liveDismissEvent.observe(viewLifecycleOwner) { onDismissRequested(it) }
        }
    }

    /**
     * The Void argument carries nothing; it only matches the event's type.
     */
    private fun onLinkingSucceeded(void: Void?) {
        showSuccessDialog(R.string.device_linked, LinkingType.LINKING)
        // Only linking is tracked; the type name passed is derived from the camera id through
        // CameraDevice.getTypeNameFromSerial.
        ApiRegistry.trackerApi.appTracker.trackCameraEventWithParams(
            CameraTracker.CameraParam.LINKING_SUCCESS,
            cameraDeviceId, gdoDeviceId, CameraDevice.getTypeNameFromSerial(cameraDeviceId)
        )
    }

    private fun onUnlinkingSucceeded(void: Void?) {
        showSuccessDialog(R.string.device_unlinked, LinkingType.UNLINKING)
    }

    private fun onDismissRequested(void: Void?) = popBackStack()

    /**
     * The trailing lambda is given to SuccessDialogFragment; when it runs, the extra named for a
     * gdo name carries gdoDeviceId, the id rather than a display name.
     */
    private fun showSuccessDialog(message: Int, linkingType: LinkingType) {
        val dialog = SuccessDialogFragment(
            titleRes = message
        ) {
            val resultIntent: Intent = Intent()
            resultIntent.putExtra(EXTRA_LINKING_TYPE, linkingType)
            resultIntent.putExtra(EXTRA_LINKED_GDO_NAME, gdoDeviceId)
            // If the fragment is no longer attached, activity is null and no result is set or
            // finish done.
            activity?.let {
                it.setResult(Activity.RESULT_OK, resultIntent)
                it.finish()
            }
        }
        // The dialog goes on the activity's fragment manager, not this fragment's child manager.
        dialog.show(requireActivity().supportFragmentManager, "key_success_screen")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * These argument keys are private, so only newInstance writes them; the two EXTRA_ keys
         * are public for whoever reads the result intent.
         */
        private const val CAMERA_DEVICE_ID = "cameraDeviceId"
        private const val GDO_DEVICE_ID = "gdoDeviceId"
        private const val LINKING_TYPE = "linkingType"
        const val EXTRA_LINKING_TYPE = "extra_linking_type"
        const val EXTRA_LINKED_GDO_NAME = "extra_linked_gdo_name"

        fun newInstance(
            cameraDeviceId: String,
            gdoDeviceId: String,
            linkingType: LinkingType
        ): CameraLinkingDeviceFragment {
            val fragment = CameraLinkingDeviceFragment()
            val args = Bundle()
            args.putString(CAMERA_DEVICE_ID, cameraDeviceId)
            args.putString(GDO_DEVICE_ID, gdoDeviceId)
            args.putSerializable(LINKING_TYPE, linkingType)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Enum values are Serializable, which lets them travel through both the argument bundle and
     * the result intent.
     */
    enum class LinkingType {
        LINKING, UNLINKING
    }

}
