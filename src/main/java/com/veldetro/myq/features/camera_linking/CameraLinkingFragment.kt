/*
 * Shows the devices that the device named by deviceId can be linked to, along with its current
 * link status, and turns taps into link or unlink flows. onViewCreated gets a view model scoped to
 * the activity, attaches the adapter, registers observers and calls loadGdoDevice. Each observer
 * starts the next load: a liveGdoDevice emission calls loadCameraFromDevice, a liveCameraDevice
 * emission calls loadDeviceList, and liveDeviceList fills the adapter. The observers and tap
 * handlers share the fields device, cameraDeviceLoaded, selectedPosition and unlinkFailed. Code
 * that reads device relies on the liveGdoDevice emission having arrived first.
 */
package com.veldetro.myq.features.camera_linking

import android.content.DialogInterface

import android.graphics.Typeface
import android.os.Bundle
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.CameraLinkingAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.internal.api.tracker.other.CameraTracker

class CameraLinkingFragment : BaseFragment() {
    //region Members
    private lateinit var deviceId: String
    /**
     * Assigned only in the liveGdoDevice observer. startLinking, the status text, the empty-list
     * message and failure tracking all read it.
     */
    private lateinit var device: Device2
    /**
     * Set to true on the first non-null camera emission and never reset in this class. It decides
     * which branch an empty device list takes.
     */
    private var cameraDeviceLoaded = false
    /**
     * A value of -1 means no row is selected. The adapter callback sets it, the error observer
     * pushes it back into the adapter, and resetSelection restores -1.
     */
    private var selectedPosition = -1
    /**
     * Set by liveUnlinkFailed and cleared by errorMessage. It only changes the status card on the
     * next cameraDevice emission.
     */
    private var unlinkFailed = false
    /**
     * Assigned in onViewCreated by casting the host activity. The code uses it for changeFragment,
     * for its messageHelper toasts and as the view model scope.
     */
    private lateinit var activity: CameraLinkingActivity
    private lateinit var messageHelper: DialogHelper2
    private lateinit var cameraLinkingViewModel: CameraLinkViewModel
    //endregion

    // region Adapter.
    private val adapter: CameraLinkingAdapter by lazy {
        // Created lazily on first access, which happens in onViewCreated after deviceId is
        // assigned. The callback receives the tapped device, whether it is already linked, and its
        // row position.
        CameraLinkingAdapter(deviceId) { gdoDevice, isCameraLinked, position ->
            selectedPosition = position

            // A confirmation dialog appears first if the tapped row is already linked or this
            // device already has a camera. Example: if nothing is linked and liveCameraDevice is
            // null, linking starts without a dialog.
            if (isCameraLinked || cameraLinkingViewModel.liveCameraDevice.value != null) {
                confirmLinking(deviceId, gdoDevice.serialNumber)
            } else {
                startLinking(deviceId, gdoDevice.serialNumber)
            }
        }
    }
    //endregion

    //region LifeCycle
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.activity_camera_linking, container, false)
        // Sets the title and up button during view creation, before onViewCreated runs.
        setTitleResource(R.string.device_linking)
        setHomeUpButtonVisible(true)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the linked-device card and, through the observer
        // chain, the device list whenever this screen comes back to the foreground.
        cameraLinkingViewModel.loadCameraFromDevice()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity = getActivity() as CameraLinkingActivity
        arguments?.let {
            // The key read here is the one newInstance stores. The default applies only when the
            // bundle lacks the key.
            deviceId = it.getString("deviceId", "")
        }

        messageHelper = DialogHelper2(activity)

        // Because the view model is scoped to the activity, any fragment using the same activity
        // scope gets the same instance. The factory with deviceId matters only when the instance
        // is first created.
        cameraLinkingViewModel = ViewModelProviders.of(
            activity,
            CameraLinkViewModelFactory(deviceId)
        ).get(CameraLinkViewModel::class.java)

        // RecyclerView setup
        val rvDeviceLinking =
            requireView().findViewById<RecyclerView>(ViewIds.deviceListView)
        // This first access creates the adapter. Observers are registered next and loadGdoDevice
        // is called last, so the loaded device reaches observers that are already in place.
        rvDeviceLinking.adapter = adapter

        // Observe data
        observeViewModel()

        // Initial load
        cameraLinkingViewModel.loadGdoDevice()
    }
    //endregion

    //region Private Methods
    private fun startLinking(cameraDeviceId: String, gdoDeviceId: String) {
        // Logs the start of linking. The type name is taken from device's serial number, not from
        // either id argument.
        ApiRegistry.cameraTracker().trackCameraEventWithParams(
            CameraTracker.CameraParam.LINKING_INITIATED,
            cameraDeviceId,
            gdoDeviceId,
            CameraDevice.getTypeNameFromSerial(device.serialNumber)
        )

        // The unlink dialog uses the same tag, and the linking type argument tells the two flows
        // apart.
        activity.changeFragment(
            CameraLinkingDeviceFragment.newInstance(
                cameraDeviceId,
                gdoDeviceId,
                CameraLinkingDeviceFragment.LinkingType.LINKING
            ),
            "DEVICE_LINKING_TAG"
        )
    }

    /**
     * Only the unlink-failure observer calls this, so a failed unlink leaves no row selected.
     */
    private fun resetSelection() {
        selectedPosition = -1 // Reset to default value
        adapter.clearSelection() // Clear selection in the adapter
    }

    private fun confirmLinking(cameraDeviceId: String, gdoDeviceId: String) {
        // Only the Link button has a listener; it calls startLinking with the same ids. Cancel
        // passes null, so this code runs nothing on cancel.
        messageHelper.showDialogWithButtons(
            R.string.AreYouSure,
            R.string.camera_linking_confirmation_message,
            R.string.Cancel,
            R.string.Link,
            null,
        DialogInterface.OnClickListener { _, _ -> startLinking(cameraDeviceId, gdoDeviceId) })
    }

    private fun confirmUnlink(cameraDeviceId: String) {
        // The message has "Note:" in bold. Confirming opens the device fragment in UNLINKING mode
        // with an empty second id, because unlinking needs only this device's id.
        messageHelper.showSpannedDialog(
            getString(R.string.AreYouSure),
            MyQUtils.highlightSpan(
                getString(R.string.camera_unlinking_confirmation_message),
                "Note:",
                StyleSpan(Typeface.BOLD)
            ),
            getString(R.string.Cancel),
            getString(R.string.Unlink),
            null
        ) { _, _ ->
            activity.changeFragment(
                CameraLinkingDeviceFragment.newInstance(
                    cameraDeviceId,
                    "",
                    CameraLinkingDeviceFragment.LinkingType.UNLINKING
                ),
                "DEVICE_LINKING_TAG"
            )
        }
    }
    //endregion

    private fun observeViewModel() {
        // The value emitted here is the device itself, despite the lambda name. Its name is bolded
        // inside the explanation text, and device is stored before loading the camera so later
        // observers can read it.
        cameraLinkingViewModel.liveGdoDevice.observe(viewLifecycleOwner) { cameraDevice ->
            requireView().findViewById<TextView>(ViewIds.linkCameraMessage).text =
                MyQUtils.highlightSpan(
                    getString(R.string.why_should_link_camera_message, cameraDevice.name),
                    cameraDevice.name,
                    StyleSpan(Typeface.BOLD)
                )

            device = cameraDevice
            // The linking image is hidden only when this device is itself a camera; otherwise its
            // visibility stays unchanged.
            if (cameraDevice.isCamera) {
                requireView().findViewById<ImageView>(ViewIds.linkingImage).visibility = View.GONE
            }

            cameraLinkingViewModel.loadCameraFromDevice()
        }

        // A non-null value shows the linked-device card. unlinkFailed, set by a previous unlink
        // failure, decides whether the card shows the blue linked text or the red retry style.
        cameraLinkingViewModel.liveCameraDevice.observe(viewLifecycleOwner) { cameraDevice ->
            if (cameraDevice != null) {
                cameraDeviceLoaded = true
                requireView().findViewById<LinearLayout>(ViewIds.linkedDeviceLayout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.linkedDeviceName).text = cameraDevice.name

                if(!unlinkFailed){
                    requireView().findViewById<TextView>(ViewIds.linkStatus).text =
                        getString(R.string.camera_linked_to, device.name)
                    requireView().findViewById<TextView>(ViewIds.linkStatus).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.myq_blue
                        )
                    )
                    requireView().findViewById<RelativeLayout>(ViewIds.linkedDeviceCard).setBackground(
                        context?.getDrawable(R.drawable.rectangle_border_rounded))

                } else{
                    requireView().findViewById<TextView>(ViewIds.linkStatus).text =
                        getString(R.string.camera_unlinking_failed_tap_to_retry)
                    requireView().findViewById<TextView>(ViewIds.linkStatus).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.red
                        )
                    )
                    requireView().findViewById<RelativeLayout>(ViewIds.linkedDeviceCard).setBackground(
                        context?.getDrawable(R.drawable.rectangle_border_rounded_red)
                    )
                }

                // If device is not Registered then allow it to unlink
                if (!cameraDevice.isRegistered) {
                    // A tap listener for unlinking is attached only when the camera is not
                    // registered. The same listener also serves as the retry after a red failure
                    // card.
                    requireView().findViewById<LinearLayout>(ViewIds.linkedDeviceLayout)
                        .setOnClickListener { confirmUnlink(deviceId) }
                }
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.linkedDeviceLayout).visibility = View.GONE
            }

            // This runs after every emission, null or not, so the list always reloads after the
            // card updates.
            cameraLinkingViewModel.loadDeviceList()
        }

        cameraLinkingViewModel.liveDeviceList.observe(viewLifecycleOwner) { devices ->
            if (devices.isEmpty()) {
                // Example: with no camera and no candidate devices, the full no-devices message
                // appears. It names a secure-view GDO when this device is a camera and a garage
                // door otherwise.
                if (!cameraDeviceLoaded) {// Couldn't get Camera Device and GDO List is empty
                    requireView().findViewById<TextView>(ViewIds.noDevicesMessage).text =
                            if(device.isCamera){
                                getString(R.string.no_devices_found_message,
                                    getString(R.string.secure_view_gdo))
                            } else{
                                getString(R.string.no_devices_found_message,
                                    getString(R.string.GarageDoor))
                            }

                    requireView().findViewById<LinearLayout>(ViewIds.deviceListLayout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(ViewIds.noDevicesLayout).visibility = View.VISIBLE
                } else {
                    // With a camera already loaded, an empty list hides only the no-devices and
                    // available-devices sections, so the linked card stays visible.
                    requireView().findViewById<LinearLayout>(ViewIds.noDevicesLayout).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(ViewIds.availableDevicesLayout).visibility =
                        View.GONE
                }


            } else {
                // The list layout is shown again here because an earlier empty emission may have
                // hidden it.
                requireView().findViewById<LinearLayout>(ViewIds.deviceListLayout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.noDevicesLayout).visibility =
                    View.GONE
                adapter.updateItems(devices)
            }
        }

        // Restores the row selection in the adapter, clears unlinkFailed so the next camera
        // emission shows the normal style, logs LINKING_FAILED with the error text, and shows a
        // failure toast.
        cameraLinkingViewModel.liveErrorMessage.observe(viewLifecycleOwner) { errorMessage ->
            adapter.setSelectedPosition(selectedPosition)
            unlinkFailed = false

            ApiRegistry.cameraTracker().trackCameraEventWithParams(
                CameraTracker.CameraParam.LINKING_FAILED,
                device.serialNumber,
                errorMessage,
                CameraDevice.getTypeNameFromSerial(device.serialNumber)
            )

            activity.messageHelper.showStyledToast(
                context,
                getString(R.string.linking_failed), DialogHelper2.ToastStyle.NEGATIVE
            )
        }

        // Only sets the flag; the card turns red on the next liveCameraDevice emission, for
        // example after onResume reloads the camera.
        cameraLinkingViewModel.liveUnlinkFailed.observe(viewLifecycleOwner) {
            resetSelection()
            unlinkFailed = true
            activity.messageHelper.showStyledToast(
                context,
                getString(R.string.unlinking_failed), DialogHelper2.ToastStyle.NEGATIVE
            )
        }
    }

    companion object {
        /**
         * Stores deviceId under the key that onViewCreated reads back.
         */
        fun newInstance(deviceId: String): CameraLinkingFragment {
            return CameraLinkingFragment().apply {
                arguments = Bundle().apply {
                    putString("deviceId", deviceId)
                }
            }
        }
    }
}
