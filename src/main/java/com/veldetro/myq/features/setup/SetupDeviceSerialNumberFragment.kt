/*
 * Screen where the user types a gateway serial number on an on-screen hex keyboard spread over
 * three SerialNumberEdit fields. onViewCreated wires the keyboard to those fields and subscribes
 * to HubSetupViewModel events. When the keyboard listener's onDone fires, the fields are joined,
 * prefixed, and submitted with the device type taken from the fragment arguments. The view model
 * then answers through events that show popups or progress, navigate to the connected or reset
 * screens, or, on success, register the gateway. Views are looked up through a per-fragment cache
 * that is emptied in onDestroyView.
 */
package com.veldetro.myq.features.setup

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.view.HexKeyboardView
import com.veldetro.myq.view.SerialNumberEdit
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.devices.EthernetGateway
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubConnectedFragment
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubResetFragment

class SetupDeviceSerialNumberFragment :
    BaseFragment(),
    HexKeyboardView.KeyListener {

    /**
     * Lazy, so the fragment-scoped view model is fetched only on first use, once the fragment is
     * attached.
     */
    private val viewModel: HubSetupViewModel by lazy {
        ViewModelProviders.of(this)[HubSetupViewModel::class.java]
    }

    // Views already looked up, keyed by id; cleared when the view is destroyed.
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.SMARTHUB_SETUP_ENTER_SERIAL_MANUALLY
    }

    /**
     * Must run while the view exists: a null lookup fails the non-null casts below.
     */
    override fun onDone() {
        // Gateway serial numbers carry a "GW" prefix in front of the entered digits.
        val serialNumber = StringBuilder("GW")
        val callInstructionsEdit2 =
            findCachedViewById(ViewIds.serialNumberFirst) as SerialNumberEdit
        val callInstructionsEdit3 =
            findCachedViewById(ViewIds.serialNumberSecond) as SerialNumberEdit
        val callInstructionsEdit4 =
            findCachedViewById(ViewIds.serialNumberThird) as SerialNumberEdit
        // The leading "" turns the three text values into one String. For example, fields "12",
        // "34" and "56" give "123456", and serialNumber becomes "GW123456". Both forms are passed
        // to submitSerial.
        val enteredSerial = "" + callInstructionsEdit2.text + callInstructionsEdit3.text + callInstructionsEdit4.text
        serialNumber.append(enteredSerial)
        // The device flow is set before submitSerial. A missing "device_type" argument leaves the
        // flow untouched.
        arguments?.getString("device_type")?.let {
            viewModel.setDeviceFlow(it)
        }
        viewModel.submitSerial(serialNumber, enteredSerial)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.setup_device_serial_number, container, false)
        setActionBarVisible(true)
        setCustomTitle(getString(R.string.serial_number))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache here stops a recreated view from being handed views from the
        // destroyed hierarchy.
        clearFindViewByIdCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val keyboardView = findCachedViewById(ViewIds.hexKeyboard) as HexKeyboardView
        keyboardView.attach(activity, R.xml.hexkeyboard)
        // The fields are added in the same order that onDone reads them back into the serial.
        keyboardView.addEditField(findCachedViewById(ViewIds.serialNumberFirst) as SerialNumberEdit)
        keyboardView.addEditField(findCachedViewById(ViewIds.serialNumberSecond) as SerialNumberEdit)
        keyboardView.addEditField(findCachedViewById(ViewIds.serialNumberThird) as SerialNumberEdit)
        keyboardView.setHexKeyListener(this)
        (findCachedViewById(ViewIds.serialNumberFirst) as SerialNumberEdit).requestFocus()

        // Observers use viewLifecycleOwner, so they are dropped with the view and registered again
        // on the next onViewCreated.
        observeViewModel()
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    /**
     * Returns null when there is no view or the id is absent. Nulls are not cached, so a later
     * call looks the id up again.
     */
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache
        var view = cache[id]
        if (view == null) {
            view = getView()?.findViewById(id) ?: return null
            cache[id] = view
        }
        return view
    }

    /**
     * Throws IllegalStateException when the fragment is detached or its activity is not a
     * BaseActivity.
     */
    private fun requireTabsActivity(): BaseActivity {
        return activity as? BaseActivity
            ?: throw IllegalStateException("requireTabsActivity must be called only while fragment is attached.")
    }

    private fun observeViewModel() {
        // Each view model event maps to one handler. Handlers taking Void? ignore their value.
        viewModel.serialTooShortEvent.observe(viewLifecycleOwner) { showInvalidSerialSize(it) }
        viewModel.unsupportedEvent.observe(viewLifecycleOwner) { showSerialMismatch(it) }
        viewModel.connectingEvent.observe(viewLifecycleOwner) { showRegisterProgress(it) }
        viewModel.progressEvent.observe(viewLifecycleOwner) { hideMessage(it) }
        viewModel.errorMessages.observe(viewLifecycleOwner) { onHubAddResult(it) }
        viewModel.hubFailedEvent.observe(viewLifecycleOwner) { openSmartGarageHubReset(it) }
        viewModel.successEvent.observe(viewLifecycleOwner) { onNextClicked(it) }
        viewModel.deviceFoundEvent.observe(viewLifecycleOwner) { onAddedToWifi(it) }
    }

    private fun showInvalidSerialSize(newValue: Void?) {
        requireTabsActivity().messageHelper.showInfoPopup(
            getString(R.string.InvalidSizeSerialMessage),
            getString(R.string.InvalidSerialNumberTitle)
        )
    }

    private fun showSerialMismatch(newValue: Void?) {
        requireTabsActivity().messageHelper.showInfoPopup(
            getString(R.string.Serial_Number_Mismatch_Msg),
            getString(R.string.Serial_Number_Mismatch_Title)
        )
    }

    private fun showRegisterProgress(newValue: Void?) {
        requireTabsActivity().messageHelper
            .showMessageResCancelable(R.string.Blank, R.string.RegisterGatewayProgressTitle, false)
    }

    private fun hideMessage(newValue: Void?) {
        requireTabsActivity().messageHelper.dismissAllDialogs()
    }

    /**
     * Expects a non-null gateway. Its isMandatoryUpdateRequired flag is passed along with the view
     * model's gateway id and readiness.
     */
    private fun onAddedToWifi(gateway: EthernetGateway?) {
        changeFragment2(
            SmartHubConnectedFragment.newInstance(
                viewModel.getGatewayId(),
                viewModel.isGatewayReady(), gateway!!.isMandatoryUpdateRequired
            ), "setup_added_to_wifi"
        )
    }

    /**
     * The success event does not navigate. It only starts registerGateway when
     * checkNetworkAndPrompt returns true.
     */
    private fun onNextClicked(newValue: Void?) {
        if (NetworkHelper.getInstance()
                .checkNetworkAndPrompt(requireTabsActivity(), true)
        ) {
            viewModel.registerGateway()
        }
    }

    private fun openSmartGarageHubReset(newValue: Void?) {
        changeFragment2(SmartHubResetFragment(), "sgh_reset_device")
    }

    private fun onHubAddResult(map: Map<String, Any?>?) {
        // The map must be non-null. A missing or null "error_msg" gives "", which falls back to
        // HubAddFailedTitle.
        var message = map!!["error_msg"]?.toString() ?: ""
        if (message.isEmpty()) {
            message = getString(R.string.HubAddFailedTitle)
        }
        // Only a Boolean true redirects. A value such as the string "true" shows the plain info
        // popup instead.
        val shouldRedirect = map["should_redirect_to_show_devices"] == true
        if (shouldRedirect) {
            baseActivity!!.messageHelper
                .showDialogWithListener(message) { di, i -> onShowDevicesConfirmed(di, i) }
        } else {
            requireTabsActivity().messageHelper.showInfoPopup(message, null)
        }
    }

    /**
     * The dialog and button index are ignored. The activity must be a SetupBaseActivity for the
     * cast to succeed.
     */
    private fun onShowDevicesConfirmed(di: DialogInterface, i: Int) {
        (activity as SetupBaseActivity).openProDealerSetup()
    }

    companion object {
        @JvmStatic
        fun newInstance(deviceType: String): SetupDeviceSerialNumberFragment {
            val fragment: SetupDeviceSerialNumberFragment = SetupDeviceSerialNumberFragment()
            val args: Bundle = Bundle()
            // Stored under the same "device_type" key that onDone reads to set the device flow.
            args.putString("device_type", deviceType)
            fragment.setArguments(args)
            return fragment
        }
    }
}
