/*
 * Runs the screen where a lock is paired to a hub gateway and reports the result. onCreateView
 * reads the lock broadcast id and serial from the arguments, looks up the lock and the gateway,
 * binds the views and only then touches the lazily built view model. onStart starts pairing and
 * onStop stops polling, so each return to the foreground starts a new pairing attempt. The view
 * model's success, failure and finalizing signals drive the UI. Success either moves to a Phoenix
 * success fragment or shows a Next button that opens BhubInstallHubFragment. Failure hands off to
 * the host activity.
 */
package com.veldetro.myq.features.setup.bhub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker
import myq.sdk.internal.api.tracker.other.LockTracker

class BhubLockPairingFragment : SetupBaseFragment() {

    private lateinit var nextButton: Button
    private lateinit var progressSpinner: ProgressBar
    private lateinit var successImage: ImageView
    private lateinit var lockImage: ImageView
    private lateinit var mainMessage: TextView
    private lateinit var parentActivity: AddDeviceActivity
    private var lockDevice: LockDevice? = null
    private var lockId: String = ""
    private var lockSerialNumber: String = ""
    private var gateway: Device2? = null
    private val analyticsTracker = ApiRegistry.trackerApi.deviceAnalyticsTracker
    private val apiClient = ApiRegistry.trackerApi

    /**
     * The factory captures lockId and lockSerialNumber on first access, so the view model must not
     * be touched before onCreateView has read the arguments; the first access is observeViewModel.
     */
    private val viewModel: BhubLockPairingViewModel by lazy {
        ViewModelProviders.of(this, BhubLockPairingViewModelFactory(lockId, lockSerialNumber, MyQTools.state.first)).get(BhubLockPairingViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentActivity = activity as AddDeviceActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Arguments are read on every view creation rather than once, so lockDevice and gateway
        // are looked up again after the view is recreated.
        arguments?.let {
            lockId = it.getString(ARG_LOCK_ID, "")
            lockSerialNumber = it.getString(ARG_LOCK_SERIAL_NUMBER, "")
            // When the broadcast id does not resolve to a LockDevice, lockDevice is null.
            lockDevice = Device2.findByBroadcastId(lockId) as? LockDevice
            // MyQTools.state.first serves as the selected gateway id here and in the view model;
            // if no device matches, the pairing message falls back to the generic hub string.
            gateway = Device2.findById(MyQTools.state.first)
        }
        val mainView = inflater.inflate(R.layout.setup_bhub_lock_pairing, container, false)
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        bindViews(mainView)

        observeViewModel()
        showPairing()

        // The chub check wins over the Phoenix check; when neither holds, the logo from the layout
        // stays as it is.
        when {
            DeviceTypes.isChubGateway -> mainView.findViewById<ImageView>(ViewIds.setupLockHubLogo).setImageDrawable(context?.getDrawable(R.drawable.chub))
            viewModel.isPhoenixWgdo() -> mainView.findViewById<ImageView>(ViewIds.setupLockHubLogo).setImageDrawable(context?.getDrawable(R.drawable.pair_phoenix))
        }
        return mainView
    }

    @DrawableRes
    private fun getLockDrawableRes(): Int {
        // A null lockDevice or a brand other than "yale" gives the Lockitron image; for yale, an
        // ownerId of "deadbolt" picks the bolt image and any other value picks the lever image.
        return when (lockDevice?.manufacturer) {
            "yale" -> {
                if ("deadbolt" == lockDevice?.ownerId) {
                    R.drawable.lock_yale_bolt_medium
                } else {
                    R.drawable.lock_yale_lever_medium_center_aligned
                }
            }

            else -> R.drawable.lock_lockitron_medium
        }
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner ties these observers to the view, so a recreated view
        // registers fresh ones without leaving stale ones behind.
        viewModel.successSignal.observe(viewLifecycleOwner) { showPairingSuccess() }
        viewModel.failureSignal.observe(viewLifecycleOwner) { showPairingFailure() }
        viewModel.finalizingSignal.observe(viewLifecycleOwner) {
            apiClient.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.FINALIZING_CONNECTION)
            setMainMessage(getString(R.string.finalizing_connection))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        apiClient.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.PAIRING)
        // This runs on every start; together with stopPolling in onStop, the pollers never run
        // while the fragment is stopped.
        viewModel.startPairing()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stopPolling()
    }

    private fun bindViews(v: View) {
        nextButton = v.findViewById(ViewIds.nextButton)
        nextButton.setOnClickListener(this)
        progressSpinner = v.findViewById(ViewIds.setupProgressSpinner)
        successImage = v.findViewById(ViewIds.successImage)
        lockImage = v.findViewById(ViewIds.setupLockLockImage)
        mainMessage = v.findViewById(ViewIds.setupMainMessage)
    }

    private fun showPairingSuccess() {
        apiClient.logScreenView(
            parentActivity,
            AnalyticsScreen.LOCK_SETUP_PAIRED.toString(),
            BhubLockPairingFragment::class.java.simpleName
        )
        trackPairingResult(true)
        progressSpinner.visibility = View.GONE
        // Phoenix gateways leave this screen for a dedicated success fragment. Other gateways stay
        // here and switch to the paired state, where the now visible Next button leads to onClick.
        if (viewModel.isPhoenixWgdo()) {
            replaceFragment2(
                BhubPairingSuccessFragment(),
                "phoenix_wdgo_lock_pairing_success"
            )
        } else {
            setCustomTitle(getString(R.string.paired))
            mainMessage.visibility = View.INVISIBLE
            nextButton.visibility = View.VISIBLE
            successImage.visibility = View.VISIBLE
        }
    }

    private fun showPairing() {
        setCustomTitle(getString(R.string.pairing))
        // For example, a gateway named "Garage" fills the format placeholder with "Garage"; a
        // missing gateway uses the hub string.
        mainMessage.text = String.format(getString(R.string.pairing_your_lock_to), gateway?.name ?: getString(R.string.hub))
        nextButton.visibility = View.INVISIBLE
        progressSpinner.visibility = View.VISIBLE
        successImage.visibility = View.GONE
        lockImage.setImageResource(getLockDrawableRes())
    }

    private fun showPairingFailure() {
        trackPairingResult(false)
        // The manufacturer may be null when the lock was not found; the failure text differs only
        // for Phoenix gateways.
        parentActivity.onLockPairingFailed(
            lockDevice?.manufacturer,
            MyQTools.state.first,
            getString(if (viewModel.isPhoenixWgdo()) R.string.looks_like_we_could_not_pair_lock_to_phoenix_wgdo else R.string.looks_like_we_could_not_pair_lock)
        )
    }

    private fun trackPairingResult(success: Boolean) {
        // The label prefers chub over Phoenix, and falls back to the bhub label when neither
        // applies.
        val label =
            if (DeviceTypes.isChubGateway)
                LockTracker.LockType.CHUB.value
            else
                if (viewModel.isPhoenixWgdo())
                    LockTracker.LockType.PHOENIX_WGDO.value
                else LockTracker.LockType.BHUB.value

        if (success) {
            val tracker = apiClient.lockSetupTracker
            tracker.trackLockPairedToHub(
                lockDevice?.manufacturer,
                lockDevice?.ownerId,
                label,
                lockSerialNumber,
                MyQTools.state.first
            )
            // The device-level analytics event needs a resolved LockDevice, while the lock setup
            // tracker call below still runs with null brand and model.
            lockDevice?.also {
                analyticsTracker.trackDeviceUpdated(
                    DeviceAnalyticsTracker.DeviceAnalyticsDto(
                        it.deviceType,
                        serialNumber = lockSerialNumber,
                        brandName = it.brandName,
                        modelNumber = it.modelNumber
                    )
                )
            }
        } else {
            // Same split as the success branch: the device error event is sent only when the lock
            // was found, and the unable-to-pair event is always sent.
            lockDevice?.also {
                analyticsTracker.trackDeviceError(
                    DeviceAnalyticsTracker.DeviceErrorAnalyticsDto(
                        it.deviceType,
                        error = LockTracker.LockError.UNABLE_TO_PAIR_LOCK.value
                    )
                )
            }
            val tracker = apiClient.lockSetupTracker
            tracker.trackUnableToPairLock(
                lockDevice?.manufacturer,
                lockDevice?.ownerId,
                label,
                lockSerialNumber,
                MyQTools.state.first
            )
        }
    }

    private fun setMainMessage(message: String) {
        mainMessage.text = message
    }

    override fun getAnalyticsScreen() = AnalyticsScreen.LOCK_SETUP_PAIRING

    /**
     * Forwards the manufacturer as the lock type and the ownerId as the lock model, which are the
     * values BhubInstallHubFragment compares with "yale" and "deadbolt".
     */
    override fun onClick(v: View?) {
        replaceFragment2(
            BhubInstallHubFragment.newInstance(lockDevice?.manufacturer, lockDevice?.ownerId),
            "bhub_lock_pairing_success"
        )
    }

    companion object {
        private const val ARG_LOCK_ID = "lock_id"
        private const val ARG_LOCK_SERIAL_NUMBER = "lock_serial_number"

        @JvmStatic
        fun newInstance(lockId: String, lockSerialNumber: String) = BhubLockPairingFragment().apply {
            arguments = Bundle(2).apply {
                putString(ARG_LOCK_ID, lockId)
                putString(ARG_LOCK_SERIAL_NUMBER, lockSerialNumber)
            }
        }
    }
}
