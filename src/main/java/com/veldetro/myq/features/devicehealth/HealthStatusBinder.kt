/*
 * Fills a health-status screen from two devices, a parent and a child, plus optional keypad and
 * remote counts and a report date. Each of the three public entry points first configures the
 * shared recycler, then calls bindDevice. bindDevice fans the data out to one private binder per
 * tile. Each binder looks up its own view in containerView and sets text, a top icon and
 * visibility. Most tiles fall back to an "unknown" text and icon when the device reports offline
 * or a value is null. The two report variants then call bindFlowDividers, which must run last
 * because it depends on which tiles ended up visible.
 */
package com.veldetro.myq.features.devicehealth

import android.content.Context
import android.content.res.Resources
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.helper.widget.Flow
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.DeviceListAdapter
import com.veldetro.myq.adapter.HealthStatusAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.view.BottomSpacingDecoration
import com.veldetro.myq.view.setCompoundDrawablesWithIntrinsicBounds
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.myq.view.setVisibleOrGone
import com.veldetro.network.framework.model.deviceservice.Device2
import com.veldetro.network.framework.model.deviceservice.FaultCode
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.utils.formatUtcNow
import java.text.SimpleDateFormat
import java.util.Locale

class HealthStatusBinder(val containerView: View) {

    private val context = containerView.context
    private val resources = containerView.resources

    /**
     * Chosen once, when the binder is built, so the output looks like "Mar 4, 2024 • 14:05" or
     * "Mar 4, 2024 • 2:05 PM". A later change to the system 24-hour setting only takes effect in a
     * new binder.
     */
    private val dateFormat: SimpleDateFormat = if (DateFormat.is24HourFormat(context)) {
        SimpleDateFormat("MMM d, yyyy • HH:mm", Locale.getDefault())
    } else {
        SimpleDateFormat("MMM d, yyyy • h:mm a", Locale.getDefault())
    }

    private fun bindDevice(
        parentDevice: Device2?,
        childDevice: Device2?,
        keypadCount: Int?,
        transmitterCount: Int?,
        reportDate: String? = null,
        offlineClick: () -> Unit = {},
        @LayoutRes layoutResId: Int,
        errorClick: ((FaultCode) -> Unit) = {}
    ) {
        // If either device is missing, nothing is bound and the views keep whatever they showed
        // before.
        if (childDevice == null || parentDevice == null) return

        // bindModel receives the parent device, so brand, model and serial come from the parent,
        // while most other tiles read the child.
        bindModel(parentDevice)
        bindReportDate(reportDate)
        bindBatteryHealth(childDevice)
        bindWifiStatus(parentDevice)
        bindBatteryCycles(childDevice)
        bindSensorAlignment(childDevice)
        bindKeypads(childDevice, keypadCount)
        bindRemotes(childDevice, transmitterCount)
        bindDeviceList(childDevice, layoutResId, offlineClick, errorClick)
    }

    private fun bindBatteryHealth(childDevice: Device2) {
        val childDeviceState = childDevice.state
        var batteryHealth =
            BatteryHealth.fromId(childDeviceState?.batteryBackupState)
        // NONE is never forced to UNKNOWN, so it stays hidden below. The override applies only
        // when isOnline is exactly false; a null state keeps the reported value.
        if (batteryHealth != BatteryHealth.NONE) {
            // If the device is offline, force to "unknown", otherwise the reported value
            if (childDeviceState?.isOnline == false) batteryHealth = BatteryHealth.UNKNOWN
        }

        val batteryHealthTextView = containerView.findViewById<TextView>(ViewIds.health_status_txt_battery)
        batteryHealthTextView.setText(batteryHealth.stringRes)
        batteryHealthTextView.setCompoundDrawablesWithIntrinsicBounds(top = batteryHealth.drawableRes)

        // The no battery state isn't shown
        batteryHealthTextView.setVisibleIfTrue(batteryHealth != BatteryHealth.NONE)
    }

    private fun bindBatteryCycles(childDevice: Device2) {
        val childDeviceState = childDevice.state
        val childDeviceIsOnline = childDeviceState?.isOnline ?: false
        val cycleCount = childDeviceState?.absoluteCycleCount

        val batteryCycleText: String
        val batteryCycleIcon: Int

        // Both conditions are required: an online device with no cycle count, or a count from an
        // offline or state-less device, shows Unknown. For example, online with 120 formats the
        // cycles string with 120.
        if (childDeviceIsOnline && cycleCount != null) {
            batteryCycleText = context.getString(R.string.health_status_cycles, cycleCount)
            batteryCycleIcon = R.drawable.ic_cycles
        } else {
            batteryCycleText = context.getString(R.string.Unknown)
            batteryCycleIcon = R.drawable.ic_cycles_unknown
        }

        val batteryCyclesTextView = containerView.findViewById<TextView>(ViewIds.health_status_txt_cycles)
        batteryCyclesTextView.text = batteryCycleText
        batteryCyclesTextView.setCompoundDrawablesWithIntrinsicBounds(top = batteryCycleIcon)
    }

    /**
     * The timestamp is parsed as ISO and reformatted with dateFormat. A null date hides the view
     * rather than leaving stale text.
     */
    private fun bindReportDate(date: String?) {
        date?.let {
            val dateForReport = MyQUtils.parseIsoTimestamp(date)
            containerView.findViewById<TextView>(ViewIds.health_status_txt_reportDate).text = dateFormat.format(dateForReport)
        }
        containerView.findViewById<View>(ViewIds.health_status_txt_reportDate).setVisibleIfTrue(date != null)
    }

    private fun bindDeviceList(
        childDevice: Device2,
        layoutResId: Int,
        offlineClick: () -> Unit,
        errorClick: (FaultCode) -> Unit
    ) {
        // An isOnline of false or null both take the offline branch. The active fault codes
        // default to an empty list when absent.
        val adapter = if (childDevice.state?.isOnline == true) {
            // Show the active fault codes
            DeviceListAdapter(childDevice.state?.activeFaultCodes ?: listOf(), layoutResId, errorClick)
        } else {
            // Show offline state
            HealthStatusAdapter(offlineClick)
        }
        val deviceList = containerView.findViewById<RecyclerView>(ViewIds.health_status_recycler).apply { this.adapter = adapter }
        // The list is hidden when its adapter has no items, for example an online device with no
        // active fault codes.
        deviceList.setVisibleOrGone(adapter.itemCount > 0)
    }

    private fun bindModel(childDevice: Device2) {
        val childDeviceState = childDevice.state
        // A null state or null model number counts as empty. That hides the model label, the model
        // value and the divider together, while the brand and serial stay shown.
        val modelNumberIsEmpty = (childDeviceState?.modelNumber ?: "").isEmpty()

        containerView.findViewById<TextView>(ViewIds.health_status_txt_modelLabel).setVisibleOrGone(!modelNumberIsEmpty)
        containerView.findViewById<TextView>(ViewIds.health_status_txt_model).setVisibleOrGone(!modelNumberIsEmpty)
        containerView.findViewById<View>(ViewIds.health_status_view_modelSerialDivider).setVisibleOrGone(!modelNumberIsEmpty)

        containerView.findViewById<TextView>(ViewIds.health_status_txt_brand).text = childDeviceState?.brandName
        containerView.findViewById<TextView>(ViewIds.health_status_txt_model).text = childDeviceState?.modelNumber
        containerView.findViewById<TextView>(ViewIds.health_status_txt_serial).text = childDevice.serialNumber
    }

    private fun bindKeypads(childDevice: Device2, keypadCount: Int?) {
        val childDeviceState = childDevice.state
        val childDeviceIsOnline = (childDeviceState?.isOnline ?: false)

        val keypadsCountText =
            if (childDeviceIsOnline && keypadCount != null)
                // The count both selects the plural form and fills the placeholder, so 1 and 3 can
                // produce differently worded strings.
                resources.getQuantityString(R.plurals.health_status_keypads_count, keypadCount, keypadCount)
            else
                context.getString(R.string.Unknown)

        val keypadsIcon =
            if (childDeviceIsOnline && keypadCount != null) R.drawable.ic_keypad
            else R.drawable.ic_keypads_unknown

        val keypadsCountTextView = containerView.findViewById<TextView>(ViewIds.health_status_txt_keypads)
        keypadsCountTextView.text = keypadsCountText
        keypadsCountTextView.setCompoundDrawablesWithIntrinsicBounds(top = keypadsIcon)
    }

    private fun bindRemotes(childDevice: Device2, transmitterCount: Int?) {
        val childDeviceState = childDevice.state
        val childDeviceIsOnline = (childDeviceState?.isOnline ?: false)

        val remotesCountText =
            if (childDeviceIsOnline && transmitterCount != null)
                resources.getQuantityString(R.plurals.health_status_remotes_count, transmitterCount, transmitterCount)
            else
                context.getString(R.string.Unknown)

        // The icon uses the same condition as the text, so the known icon never appears beside
        // "Unknown".
        val remotesIcon =
            if (childDeviceIsOnline && transmitterCount != null) R.drawable.ic_remotes
            else R.drawable.ic_remotes_unknown

        val remotesCountTextView = containerView.findViewById<TextView>(ViewIds.health_status_txt_remotes)
        remotesCountTextView.text = remotesCountText
        remotesCountTextView.setCompoundDrawablesWithIntrinsicBounds(top = remotesIcon)
    }

    private fun bindSensorAlignment(childDevice: Device2) {
        val childDeviceState = childDevice.state
        val childDeviceIsOnline = (childDeviceState?.isOnline ?: false)
        val unattendedCloseAllowed = childDeviceState?.isUnattendedCloseAllowed

        val sensorText: Int
        val sensorIcon: Int

        // There are three outcomes. Online and allowed means aligned, online and not allowed means
        // misaligned, and anything else shows Unknown. This includes an online device whose flag
        // is null.
        if (childDeviceIsOnline && unattendedCloseAllowed == true) {
            sensorText = R.string.health_status_aligned_sensors
            sensorIcon = R.drawable.ic_checkbox_outlined
        } else if (childDeviceIsOnline && unattendedCloseAllowed == false) {
            sensorText = R.string.health_status_misaligned_sensors
            sensorIcon = R.drawable.ic_misaligned_sensors
        } else {
            sensorText = R.string.Unknown
            sensorIcon = R.drawable.ic_checkbox_outline_grey
        }

        val sensorsAlignedOrUnknownTextView = containerView.findViewById<TextView>(ViewIds.health_status_txt_sensors)
        sensorsAlignedOrUnknownTextView.setText(sensorText)
        sensorsAlignedOrUnknownTextView.setCompoundDrawablesWithIntrinsicBounds(top = sensorIcon)
    }

    private fun bindWifiStatus(parentDevice: Device2) {
        val parentDeviceState = parentDevice.state

        // The Wi-Fi tile uses the parent's online flag, not the child's.
        val wifiStatus =
            if (parentDeviceState?.isOnline == true) {
                WifiStatus.fromId(parentDeviceState.wifiSignalStrength)
            } else {
                WifiStatus.UNKNOWN
            }

        val wifiSignalTextView = containerView.findViewById<TextView>(ViewIds.health_status_txt_wifi)
        wifiSignalTextView.setText(wifiStatus.stringRes)
        wifiSignalTextView.setCompoundDrawablesWithIntrinsicBounds(top = wifiStatus.drawableRes)
    }

    private fun setupRecyclerView(shouldAddDecoration:Boolean) {
        val recyclerView = containerView.findViewById<RecyclerView>(ViewIds.health_status_recycler)
        // The count check keeps repeated binds from stacking decorations. Passing false adds none
        // but does not remove one added earlier. The layout manager is replaced on every call.
        if (recyclerView.itemDecorationCount == 0 && shouldAddDecoration) {
            val margin = resources.getDimensionPixelOffset(R.dimen.margin_16dp)
            recyclerView.addItemDecoration(BottomSpacingDecoration(margin))
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Adds the background to the visible views in the Flow
     */
    private fun bindFlowDividers() {
        val flow = containerView.findViewById<Flow>(ViewIds.health_status_flow_view)

        // Positions count only visible views in the Flow's reference order, so hiding a tile
        // shifts the backgrounds of those after it. Views at index 3 or beyond 4 keep their
        // existing background.
        flow.referencedIds
            .map { containerView.findViewById<View>(it) }
            .filter { it.isVisible }
            .forEachIndexed { index, view ->
                when (index) {
                    // Bottom line
                    0, 2 -> view.setBackgroundResource(R.drawable.health_report_bottom_line)
                    // Left and right line, with bottom
                    1 -> view.setBackgroundResource(R.drawable.health_report_bottom_left_right_line)
                    // Middle line
                    4 -> view.setBackgroundResource(R.drawable.health_report_left_right_line)
                }
            }
    }

    fun bindHealthStatus(healthStatus: DeviceHealthStatus,
                         errorClick: ((FaultCode) -> Unit),
                         offlineClick: () -> Unit) {
        // This variant passes no report date, so the date view is hidden. It uses the status error
        // row layout with both click handlers and skips the Flow dividers.
        setupRecyclerView(true)
        bindDevice(healthStatus.parentDevice,
            healthStatus.childDevice,
            keypadCount = healthStatus.transmitter?.keypadCount,
            transmitterCount = healthStatus.transmitter?.transmitterCount,
            offlineClick = offlineClick,
            layoutResId = R.layout.view_holder_health_status_error,
            errorClick = errorClick)
    }

    fun bindHealthReport(healthStatus: DeviceHealthStatus) {
        setupRecyclerView(false)
        val transmitter = healthStatus.transmitter
        val healthReport = healthStatus.healthReport
        // The report's gateway stands in as the parent and its endpoint device as the child. No
        // click handlers are passed, so the defaults do nothing.
        bindDevice(
            healthReport?.gateway,
            healthReport?.endpointDevice,
            keypadCount = transmitter?.keypadCount,
            transmitterCount = transmitter?.transmitterCount,
            reportDate = healthReport?.createdDate,
            layoutResId = R.layout.view_holder_health_report_error)
        bindFlowDividers()
    }

    fun bindCurrentHealthReport(healthStatus: DeviceHealthStatus) {
        setupRecyclerView(false)
        bindDevice(healthStatus.parentDevice,
            healthStatus.childDevice,
            keypadCount = healthStatus.transmitter?.keypadCount,
            transmitterCount = healthStatus.transmitter?.transmitterCount,
            reportDate = formatUtcNow("yyyy-MM-dd'T'HH:mm:ss"),
            layoutResId = R.layout.view_holder_health_report_error)
        bindFlowDividers()
    }

}
