/*
 * Feeds a RecyclerView of up to three device rows shown over landscape video. Each row has an
 * icon, a short name, a status ring and an action button that a tap reveals. The constructor loads
 * the device list, which is either every device or only the one whose serial matches deviceId, and
 * registers a listener that reloads it and rebinds. Binding asks the SDK for a DeviceCardPresenter
 * per device and uses its polling and unsupported flags to pick the icon, the progress bar and
 * whether the button may appear. Callers trigger rebinds through the orientation and toggle
 * methods, and through scheduleRefresh, which repeats every second until cancelRefresh.
 */
package com.veldetro.myq.features.live_stream

import android.app.Activity
import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.places.view.DeviceCardPresenter
import com.veldetro.utility.helpers.Logger
import com.ixvemex.android.view.SmartImageView
import java.util.Locale
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.device_data.DeviceRepository
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi

class GdoDevicesAdapter(private val deviceId: String?, private val deviceType: DeviceType3) :
    RecyclerView.Adapter<GdoDevicesAdapter.DeviceViewHolder>() {

  private val analytics: AnalyticsApi = ApiRegistry.analyticsApi
  private val sdk: DeviceApi = ApiRegistry.getDeviceApi()
  /**
   * Created without a Looper argument, so it posts to the looper of the thread that builds the
   * adapter, and refreshTask runs there.
   */
  private val uiHandler = Handler()
  /**
   * Calls scheduleRefresh, which posts this same runnable again, so once started it repeats every
   * 1000 ms until cancelRefresh removes it.
   */
  private val refreshTask = Runnable { refreshOnTick(this) }
  /**
   * Holds every device only until init runs the listener, which applies the deviceId filter.
   */
  private var devices: List<Device2> = sdk.getAllDevices()
  /**
   * Set in onCreateViewHolder, so it is null until the first holder exists; binding casts it to
   * Activity for the presenter and drawables.
   */
  private var context: Context? = null
  /**
   * Set by markPending and consumed by the next bind of a row whose action button is showing,
   * which collapses that row back to its icon.
   */
  private var pendingRefresh = false
  private var lastHolder: DeviceViewHolder? = null

  init {
    val listener = object : DeviceRepository.DeviceListener {
      override fun onDevicesChanged() {
        // With a deviceId, the list holds the one matching device or is empty when the serial is
        // not found.
        if (deviceId == null) {
          devices = sdk.getAllDevices()
        } else {
          devices = mutableListOf<Device2>().apply {
            sdk.findDeviceBySerial(deviceId)
                ?.also(this::add)
          }
        }
        notifyDataSetChanged()
      }
    }
    // Runs once here so the filtered list is in place before the listener is registered and the
    // device manager reloads.
    listener.onDevicesChanged()
    sdk.updateDeviceData(listener)
    MyQTools.deviceManager.reloadDevices()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
    context = parent.context

    val v = LayoutInflater.from(parent.context).inflate(R.layout.landscape_video_gdo, parent, false)
    return DeviceViewHolder(v).also { lastHolder = it }
  }

  /**
   * Shows at most three rows, so five devices give three.
   */
  override fun getItemCount(): Int = if (devices.size > 3) 3 else devices.size

  // The video screen redraws the row for the new orientation, and a tap on the video hides or
  // shows it
  private var controlsHidden = false

  fun enterLandscape() = notifyDataSetChanged()

  fun enterPortrait() = notifyDataSetChanged()

  fun toggleControls() {
    controlsHidden = !controlsHidden
    notifyDataSetChanged()
  }

  override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
    val device = devices[position]
    // INVISIBLE rather than GONE keeps the row's space while controls are hidden.
    holder.itemView.visibility = if (controlsHidden) View.INVISIBLE else View.VISIBLE
    val handler = sdk.openDeviceScreen(device, context as Activity?) as DeviceCardPresenter

    // An offline device drops back to its plain type icon instead of the mode-specific one.
    var imageId = device.getTypeResIdForMode(handler.isPolling)
    // main icon
    if (!device.isOnline) {
      imageId = device.typeResId
    }

    // When a vgdo's state is unknown, the icon and name keep whatever this
    // holder showed before.
    if (DeviceProperties.isVgdo(device) && device.isStateUnknown) {
      // no ui changes
    } else {
      Logger.verboseObject(this,
          "updating device : ${device.name} landscape is state unknown :${device.isStateUnknown}," +
              " imageID : $imageId Device state: ${device.state2}")

      holder.icon.setImageResourceId(R.drawable.gdo_unknown)
      holder.icon.setImageResourceId(imageId)

      holder.nameView.setText(abbreviate(device.name ?: ""))
    }

    val nameField = holder.mainLayout.findViewById<TextView>(ViewIds.deviceTypeLabel)
    nameField.setText(context?.getString(device.defaultNameRes))

    val ring = (context?.getDrawable(R.drawable.device_ring) as LayerDrawable)
    val innerDrawable =
        if (DeviceProperties.isDoorDevice(device) && device.isOnline) {
          context?.getDrawable(R.drawable.circle_open_state)
        } else {
          context?.getDrawable(R.drawable.circle_white)
        }

    holder.mainLayout.setOnClickListener {
      onTapDevice(handler, holder, it)
    }

    // Only a row whose button is open consumes the flag; if no such row binds, the flag stays set.
    if (holder.actionLayout.visibility == View.VISIBLE && pendingRefresh) {
      showIdleState(holder)
      pendingRefresh = false
    }

    holder.actionLayout.setOnClickListener {
      onActionClick(holder, handler, it)
    }

    ring.setDrawableByLayerId(R.id.inner_ring, innerDrawable)

    // Checks run in order, so a monitor-only device gets monitor_ring even when offline, and an
    // online but control-blocked device gets error_ring.
    val outerDrawable =
        when {
          device.isMonitorOnlyMode -> R.drawable.monitor_ring
          device.isStateUnknown -> R.drawable.unknown_ring
          device.isOnline && !device.isControlBlocked -> R.drawable.normal_ring
          else -> R.drawable.error_ring
        }

    ring.setDrawableByLayerId(R.id.outer_ring, (context as Activity).getDrawable(outerDrawable))

    holder.ring.background = ring

    if (handler.isPolling) {
      holder.progressBar.visibility = View.VISIBLE
    } else {
      holder.progressBar.visibility = View.INVISIBLE
    }
  }

  private fun showIdleState(holder: DeviceViewHolder) {
    holder.actionLayout.visibility = View.GONE
    holder.icon.visibility = View.VISIBLE
    holder.ring.visibility = View.VISIBLE
  }

  /**
   * Rebinds every row, then reveals this row's action button unless its presenter is polling or
   * unsupported.
   */
  private fun onTapDevice(handler: DeviceCardPresenter, holder: DeviceViewHolder, view: View) {
    notifyDataSetChanged()
    showOpenButton(handler, holder.actionLayout, holder.icon, holder.ring)
  }

  /**
   * Logs the event, collapses the button back to the icon and ring, and asks the presenter to
   * refresh.
   */
  private fun onActionClick(holder: DeviceViewHolder, deviceHandler: DeviceCardPresenter, view: View) {
    logControlsAnalytics()

    showIdleState(holder)
    deviceHandler.refreshOnResume()
  }

  /**
   * Builds a two-letter badge. For example, "  Main   garage " becomes "Main garage" and then
   * "MG", "Shed" becomes "SH", "a" becomes "A", and an empty name stays empty. Trimming and
   * collapsing first ensure every split part is non-empty, so the substring calls have characters
   * to read.
   */
  private fun abbreviate(name: String): String {
    // trim and collapse multiple spaces
    var result = name.trim().replace("\\s+".toRegex(), " ")
    if (result.length > 1) {
      val parts = result.split(" ".toRegex()).toTypedArray()
      if (parts.size >= 2) {
        result = parts[0].substring(0, 1) + parts[1].substring(0, 1)
      } else {
        result = parts[0].substring(0, 2)
      }
    }
    return result.toUpperCase(Locale.getDefault())
  }

  /**
   * Returns true when the button was shown; hiding the icon and ring with INVISIBLE keeps the
   * row's size.
   */
  private fun showOpenButton(
      handler: DeviceCardPresenter,
      acionLayout: View,
      main: SmartImageView,
      ring: SmartImageView): Boolean {
    // The open button is never shown while the device is polling or unsupported.
    if (!(handler.isPolling || handler.isUnsupported)) {
      // show the open button
      acionLayout.visibility = View.VISIBLE
      main.visibility = View.INVISIBLE
      ring.visibility = View.INVISIBLE
      return true
    }
    return false
  }

  private fun logControlsAnalytics() {
    // Camera devices of the CAMERA_TEND type are not logged.
    if (deviceType != DeviceType3.CAMERA_TEND) {
      analytics.logSelectContentEvent(
          AnalyticsEvents.AnalyticsCategory.DEVICE_CONTROLS,
          AnalyticsEvents.AnalyticsAction.GARAGE_DOOR_OPENER,
          null,
          CameraDevice.getTypeNameFromType(deviceType),
          null)
    }
  }

  fun markPending() {
    pendingRefresh = true
  }

  /**
   * Rebinds now and queues refreshTask for 1000 ms later, which calls this method again.
   */
  fun scheduleRefresh() {
    notifyDataSetChanged()
    uiHandler.postDelayed(refreshTask, 1000)
  }

  fun cancelRefresh() {
    uiHandler.removeCallbacks(refreshTask)
  }

  private fun refreshOnTick(adapter: GdoDevicesAdapter) {
    adapter.scheduleRefresh()
  }

  /**
   * Looks up its child views once when the row is created, so binding does not search for them
   * again.
   */
  inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: SmartImageView = itemView.findViewById(R.id.device_icon_a)
    val nameView: TextView = itemView.findViewById(R.id.device_name)
    val ring: SmartImageView = itemView.findViewById(R.id.device_ring)
    val actionLayout: View = itemView.findViewById(R.id.device_action_layout)
    val mainLayout: View = itemView.findViewById(R.id.main_layout)
    val progressBar: ProgressBar = itemView.findViewById(R.id.device_view_progress_indicator)
  }
}
