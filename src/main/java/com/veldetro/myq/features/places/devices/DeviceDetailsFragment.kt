/*
 * Shows and edits one device's settings inside AddDeviceActivity: its name, schedules, alerts,
 * deletion and a health-report section. A DeviceDetailsViewModel built in onViewCreated holds the
 * name and answers which controls are enabled or visible. The fragment reads those answers once
 * while binding views, then observes three LiveData streams for save results, errors and
 * health-report availability. The health-report row opens a ScreenSequenceDialogFragment with this
 * fragment as its DismissListener, and the dialog's status comes back through invoke. onStart and
 * invoke both ask the view model to refresh the health report, and the result shows or hides the
 * health chip with a transition.
 */
package com.veldetro.myq.features.places.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.communication.common.DeviceRenamer
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.dialog.DeviceRemover
import com.veldetro.myq.features.account.bindTextChanges
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.DismissListener
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.SupportedSequence
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.scheduling.ScheduleListFragment
import com.veldetro.myq.view.KeyboardTextInputEditText
import com.veldetro.myq.view.ViewUtils
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleOrGone
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.DialogHelper2 as MessageHelper
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class DeviceDetailsFragment : BaseFragment(), DismissListener {
    private lateinit var activity: AddDeviceActivity
    /**
     * Assigned in onViewCreated, so any use before that point throws; onStart and every listener
     * run later.
     */
    private lateinit var viewModel: DeviceDetailsViewModel
    private val analyticsApi: AnalyticsApi = ApiRegistry.analyticsApi

    private lateinit var messageHelper: MessageHelper

    /**
     * Must be called after viewModel is assigned. Observers are bound to viewLifecycleOwner, so
     * they stop with the view and are added again for each new view.
     */
    private fun observeViewModel() {
        viewModel.saveSuccess.observe(viewLifecycleOwner, { v: Void? ->
            activity.messageHelper.showContextToast(
                context,
                getString(R.string.GenericSaveMessage)
            )
            // After a successful save, a toast confirms it and the screen is left through the
            // activity's back handling.
            activity.onBackPressed()
        })
        viewModel.errorMessage.observe(viewLifecycleOwner, {
            messageHelper.showToast(it)
        })
        viewModel.healthReport.observe(
            viewLifecycleOwner,
            { healthReportAvailable: Boolean ->
                setHealthReportVisible(healthReportAvailable)
            }
        )
    }

    private fun navigateToSchedules() {
        analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.SCHEDULES)
        showFragment(ScheduleListFragment(), "Schedule")
    }

    private fun showDeviceDialog() {
        val dialog = ScreenSequenceDialogFragment
            .newInstance(SupportedSequence.DeviceHealthEntry, this)

        // selectedDevice is the gateway of the chosen device, and tracking is skipped when that
        // lookup gives null.
        viewModel.selectedDevice?.let { ApiRegistry.analyticsApi.dealerTracker.trackDeviceSelected(it) }
        dialog.show(activity.supportFragmentManager, dialog.tag)
    }

    /**
     * Status 8 leaves the screen. Status 7 refreshes the health report and restores the title, but
     * only while the fragment is at least STARTED, so a result that arrives while it is stopped
     * changes nothing. Any other status is ignored.
     */
    override fun invoke(dialog: ScreenSequenceDialogFragment, status: Int) {
        when (status) {
            8 -> goBack()
            7 -> {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    viewModel.requestHealthReport()
                    showDeviceSettingsTitle()
                }
            }
        }
    }

    private fun showDeviceSettingsTitle() {
        setTitleResource(R.string.device_settings)
    }

    private fun setHealthReportVisible(isVisible: Boolean) {
        // The transition is rooted at the health layout and targets only the chip, so only the
        // chip's appearance or removal is animated.
        TransitionManager.beginDelayedTransition(
            requireView().findViewById<RelativeLayout>(ViewIds.layoutHealthReport),
            AutoTransition().addTarget(requireView().findViewById<Chip>(ViewIds.chipHealthReport))
        )
        requireView().findViewById<Chip>(ViewIds.chipHealthReport).setVisibleOrGone(isVisible)
    }

    private fun goBack() {
        requireActivity().onBackPressed()
    }

    private fun bindHealthSection() {
        // A single availability check shows or hides both the health-report row and the
        // diagnostics-notifications row.
        val healthReportAvailable = viewModel.isHealthReportAvailable()
        requireView().findViewById<RelativeLayout>(ViewIds.layoutHealthReport)
            .apply {
                visibility = if (healthReportAvailable) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                setOnSafeClickListener {
                    showDeviceDialog()
                }
            }
        requireView().findViewById<RelativeLayout>(ViewIds.layoutDiagnosticsNotifications)
            .apply {
                visibility = if (healthReportAvailable) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                setOnClickListener {
                    analyticsApi.logSimpleEvent(
                        AnalyticsCategory.DEVICE_MANAGEMENT,
                        AnalyticsAction.DIAGNOSTICS_NOTIFICATIONS
                    )
                    changeFragment(
                        DiagnosticsNotificationsFragment(),
                        "device_diagnostics_notifications"
                    )
                }
            }
    }

    override fun getAnalyticsScreen(): AnalyticsScreen =
         AnalyticsScreen.DEVICE_MANAGEMENT_DEVICE_DETAILS

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The host must be AddDeviceActivity; any other activity makes this cast throw. The
        // message helper is taken from it for later toasts.
        activity = getActivity() as AddDeviceActivity
        messageHelper = activity.messageHelper
        val view = inflater.inflate(R.layout.fragment_device_settings, container, false)
        setHasOptionsMenu(false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The title is set again on every resume, and invoke also sets it after the health dialog.
     */
    override fun onResume() {
        super.onResume()
        showDeviceSettingsTitle()
    }

    override fun onStart() {
        super.onStart()
        // onStart always follows onViewCreated, so viewModel is ready here. The refresh repeats
        // each time the fragment starts and does nothing when no health report is available.
        viewModel.requestHealthReport()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val deviceRenamer = DeviceRenamer()
        val factory = SelectedDeviceViewModelFactory(
            deviceRenamer,
            ApiRegistry.accountApi,
            MyQTools.state.second
        )
        // Scoping to this fragment keeps the same view model, and the name typed into it, across
        // view recreation. The factory supplies the constructor arguments.
        viewModel = ViewModelProvider(this, factory).get(
            DeviceDetailsViewModel::class.java
        )
        // The field first shows the view model's name; after that, edits flow back through
        // bindTextChanges.
        requireView().findViewById<KeyboardTextInputEditText>(ViewIds.editTxtName)
            .setText(viewModel.deviceName)
        requireView().findViewById<KeyboardTextInputEditText>(ViewIds.editTxtName)
            .bindTextChanges { viewModel.deviceName = it }
        requireView().findViewById<KeyboardTextInputEditText>(ViewIds.editTxtName)
            .isEnabled = viewModel.canEditName()
        // The alerts row is hidden only for devices that support diagnostics notifications;
        // otherwise it keeps the layout's own visibility.
        if (viewModel.supportsDiagnosticsNotifications()) {
            requireView().findViewById<RelativeLayout>(ViewIds.layoutAlerts).visibility = View.GONE
        }
        requireView().findViewById<RelativeLayout>(ViewIds.layoutSchedules)
            .setVisibleOrGone(viewModel.supportsSchedules())
        requireView().findViewById<RelativeLayout>(ViewIds.layoutAlerts).setOnClickListener {
            analyticsApi.logSimpleEvent(
                AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.ALERTS_LIST
            )
            activity.showDeviceAlerts()
        }

        requireView().findViewById<RelativeLayout>(ViewIds.layoutSchedules).setOnClickListener { navigateToSchedules() }

        requireView().findViewById<MaterialButton>(ViewIds.buttonSaveDevice)
            .setOnClickListener {
                activity.dismissKeyboard()
                // A name made only of spaces counts as missing and gets the popup instead of a
                // save.
                if (viewModel.hasDeviceName()) {
                    // The fallback must be stored before saveDevice, which passes it on to the
                    // renamer.
                    viewModel.setCameraFallbackName(getString(R.string.camera))
                    viewModel.saveDevice()
                } else {
                    activity.messageHelper.showInfoPopup(getString(R.string.please_enter_a_name), getString(R.string.error))
                }

            }

        requireView().findViewById<MaterialButton>(ViewIds.buttonDeleteDevice).apply {
            // This visibility is replaced by the canDeleteDevice call below.
            ViewUtils.setVisible(this, viewModel.isReadOnly())
                setOnClickListener {
                    analyticsApi.logSimpleEvent(
                        AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.DELETE_EPD
                    )
                    // goBack is handed to the remover as the action to run on confirmation.
                    DeviceRemover().confirmRemoveDevice(
                        getActivity(),
                        Runnable { goBack() }, -1
                    )
                }

        }
        // This call runs after the block above, so canDeleteDevice decides the delete button's
        // final visibility.
        requireView().findViewById<MaterialButton>(ViewIds.buttonDeleteDevice)
            .setVisibleOrGone(viewModel.canDeleteDevice())
        requireView().findViewById<MaterialButton>(ViewIds.buttonSaveDevice)
            .setVisibleOrGone(viewModel.canSaveDevice())

        bindHealthSection()
        // Observation starts only after every view is bound, so early results find the chip and
        // buttons in place.
        observeViewModel()
    }
}
