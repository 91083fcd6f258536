/*
 * Shows a home's devices as swipeable pages in a ViewPager with a dot indicator, and keeps them in
 * step with the device list the view model publishes. onViewCreated starts listening, asks for
 * devices, wires the pager and observers, and each list the view model emits is stored in devices
 * and handed to showDevices. showDevices chooses between a spinner, an empty state and the pager,
 * and rebuilds the pages only when the set of gallery device ids changes. After a rebuild it
 * clamps the current page, selects a default device and then applies any pending device id.
 * Pausing or hiding stops listening and clears deviceIds, so the next list always rebuilds the
 * pager.
 */
package com.veldetro.myq.features.places.view

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.DeviceGalleryAdapter
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.features.multiuser.MultiUserBaseFragment
import com.veldetro.myq.features.places.PlacesViewModel
import com.veldetro.myq.view.PageIndicator
import com.veldetro.myq.view.ViewUtils
import myq.sdk.ApiRegistry
import myq.sdk.common.DoorState
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import no.nordicsemi.android.support.v18.scanner.ScanResult

class DevicesGalleryFragment : MultiUserBaseFragment(), BluetoothDeviceManager.DeviceStateListener {

  /**
   * Marks the fragment as having an options menu; its view selector item is handled in
   * onOptionsItemSelected.
   */
  init {
    setHasOptionsMenu(true)
    setMenuVisibility(true)
  }

  private lateinit var viewModel: PlacesViewModel
  private lateinit var pagerAdapter: DeviceGalleryAdapter
  private lateinit var dotProgress: PageIndicator

  /**
   * Index of the selected page, set by the page listener and clamped below pagerAdapter.count in
   * showDevices.
   */
  private var currentPage = 0
  /**
   * Last list emitted by the view model; selectDevice and onDeviceStateChanged read it.
   */
  private lateinit var devices: ArrayList<Device2>
  /**
   * Device to jump to after the next rebuild; applyPendingDevice resets it to an empty string, so
   * it is applied once.
   */
  private var pendingDeviceId: String? = null

  /**
   * Becomes true 650 ms after onViewCreated and false after each use, so the selector opens at
   * most once per view creation.
   */
  private var isViewSelectorReady = false

  /**
   * Ids of the pages now built; showDevices compares updates against it to skip rebuilds, and
   * clearing it forces the next update to rebuild.
   */
  private val deviceIds: MutableList<String> = ArrayList()

  private val analytics25 = ApiRegistry.trackerApi

  companion object

  private val viewModelFactory = ViewModelFactory()

  /**
   * Builds PlacesViewModel with no arguments; asking for any other class throws
   * IllegalArgumentException.
   */
  class ViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      if (modelClass.isAssignableFrom(PlacesViewModel::class.java)) {
        @Suppress("UNCHECKED_CAST")
        return PlacesViewModel() as T
      }
      throw IllegalArgumentException("Unknown ViewModel class")
    }
  }

  override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen = AnalyticsEvents.AnalyticsScreen.DEVICES_HOME


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewModel = ViewModelProvider(this, viewModelFactory)[PlacesViewModel::class.java]
    val deviceArrayList: ArrayList<Device2> = ArrayList()
    // The adapter starts empty and is filled by showDevices.
    pagerAdapter = DeviceGalleryAdapter(childFragmentManager, deviceArrayList)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    val view = super.onCreateView(inflater, container, savedInstanceState)
    addBannerLayout(R.layout.devices_gallery_view)
    requireTabsActivity().invalidateOptionsMenu()
    return view
  }

  override fun onDestroy() {
    // Each gallery page fragment is removed through the tabs activity before the fragment is
    // destroyed.
    if (pagerAdapter.count > 0) {
      for (frag in pagerAdapter.galleryViewFragments) {
        requireTabsActivity().removeFragment(frag)
      }
    }
    super.onDestroy()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    // Hiding clears deviceIds as well, so when the fragment is shown again the first update
    // rebuilds the pages.
    if (hidden) {
      viewModel.stopListening()
      deviceIds.clear()
    } else {
      viewModel.startListening()
      updateFabVisibility()
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // If the item is not the selector or the delay has not passed, false is returned and the
    // selection is left to other handlers.
    if (item.itemId == R.id.dashboard_menu_item_view_selector && isViewSelectorReady) {
      // Log that the user selected the view selector option in the menu
      analytics25.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_LIST, AnalyticsEvents.AnalyticsAction.VIEW_SELECTOR)

      requireTabsActivity().showViewSelector()
      isViewSelectorReady = false
      return true
    }
    return false
  }

  override fun onPause() {
    super.onPause()
    // Listening is only started and stopped here while visible; when hidden, onHiddenChanged
    // handles it.
    if (isVisible) viewModel.stopListening()
    deviceIds.clear()
  }

  override fun onResume() {
    super.onResume()
    clearTitles()
    if (isVisible) viewModel.startListening()
  }

  override fun setDevicesLoading(isDevicesLoading: Boolean) = setProgressVisible(isDevicesLoading)

  override fun onViewCreated(
    view: View, savedInstanceState: Bundle?,
  ) {
    super.onViewCreated(view, savedInstanceState)

    // Listening starts before the load request.
    viewModel.startListening()
    viewModel.loadDevices()

    val homeActivity = requireTabsActivity()

    // The indicator starts with the adapter's current count, which is zero the first time;
    // showDevices updates it later.
    dotProgress = PageIndicator(
      homeActivity, requireView().findViewById(
        R.id.dots_linear_layout
      ), pagerAdapter.count
    )

    Handler().postDelayed({ isViewSelectorReady = true }, 650)
    requireView().findViewById<ImageView>(R.id.button_converter).setOnClickListener { onEmptyPlaceClicked() }
    requireView().findViewById<ImageView>(R.id.button_purchase_now).setOnClickListener {
      HelpLinks.openMyQSite(requireTabsActivity())
      onEmptyPlaceClicked()
    }

    requireView().findViewById<ViewPager>(R.id.view_pager).run {
      this.adapter = pagerAdapter
      addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageSelected(position: Int) {
          // Positions past the adapter's count are ignored, so currentPage and the dots stay in
          // range.
          if (position < pagerAdapter.count) {
            currentPage = position
            dotProgress.selectDot(position)
          }
        }
      })
    }

    updateFabVisibility()

    observeViewModels()
  }

  private fun onEmptyPlaceClicked() {
    (requireView().findViewById<View>(R.id.link_support_button)).visibility = View.GONE
    MyQTools.preferenceHelper.dismissLinkSupport()
  }

  /**
   * A null or empty id does nothing. On a match the id is stored as the last selected device,
   * which selectDefaultDevice reads; on no match an error dialog is shown. In both cases the id is
   * then cleared.
   */
  private fun applyPendingDevice() {
    pendingDeviceId?.let {
      if (it.isNotEmpty()) {
        if (selectDevice(it)) MyQTools.state.second = it
        else {
          val builder = AlertDialog.Builder(activity)
          builder.setTitle(getString(R.string.error))
          builder.setMessage(getString(R.string.make_sure_you_are_logged_with_amazon_same_account))
          builder.setPositiveButton(R.string.OK) { dialog, _ -> dialog.dismiss() }
          builder.show()
        }
        pendingDeviceId = ""
      }
    }
  }

  /**
   * Linear scan of devices; returns true on a match even when there is no view to move the pager.
   */
  private fun selectDevice(theDeviceID: String?): Boolean {
    val deviceTotal = devices.size
    for (i in 0 until deviceTotal) {
      val device: Device2 = devices[i]
      // The id is compared against each device's id, and the first match wins. A null id never
      // matches.
      if (theDeviceID != null && theDeviceID.contentEquals(device.deviceId)) {
        if (this.view?.findViewById<View>(R.id.view_pager) != null) {
          this.requireView().findViewById<ViewPager>(R.id.view_pager)
            .setCurrentItem(i, true)
        }
        return true
      }
    }
    return false
  }

  fun setPendingDeviceId(deviceID: String) {
    this.pendingDeviceId = deviceID
  }

  /**
   * Three outcomes: a spinner while places are missing, an empty state for an empty loaded list,
   * or the pager for a non-empty one.
   */
  private fun showDevices(devicesListUpdate: ArrayList<Device2>) {
    // Without places, devices are dropped and the spinner stays up until places arrive, unless the
    // home's loaded list holds no devices at all (its empty state, or its pending invitations).
    if (viewModel.hasPlaces() || (devicesListUpdate.isEmpty() && ApiRegistry.getDeviceApi().isLoaded())) {
      inProgress.value = false
      if (devicesListUpdate.isEmpty()) {
        ViewUtils.showView(view, R.id.empty_devices_container)
        ViewUtils.hideView(view, R.id.text_gateway_name)
        deviceIds.clear()
        pagerAdapter.clearDevices()
        dotProgress.resetPageCount(devicesListUpdate.size)
        setCurrentView(view)
      } else {
        ViewUtils.hideView(view, R.id.place_progressBar)
        ViewUtils.hideView(view, R.id.empty_devices_container)
        ViewUtils.showView(view, R.id.devices_container)
        updateMenuItemEnabled(true)

        // Ids of the known devices that are also in this update
        val uniqueDeviceIds =
          ApiRegistry.getDeviceApi().nonGatewayDevicesForGalleryView.intersect(devicesListUpdate).map { it.deviceId }.toList()

        // Ordered list equality: with gallery devices [A, B] and an update [B, A, G], the
        // intersection keeps the gallery order, giving [A, B], so if deviceIds already holds [A,
        // B] nothing is rebuilt.
        if (deviceIds != uniqueDeviceIds) {
          deviceIds.clear()
          deviceIds.addAll(uniqueDeviceIds)
          pagerAdapter.setDevices(devicesListUpdate)
          pagerAdapter.notifyDataSetChanged()
          dotProgress.updatePageCount(pagerAdapter.count)
          requireView().findViewById<ViewPager>(R.id.view_pager)
            .offscreenPageLimit = pagerAdapter.count
          // The update is non-empty here, so the count is at least one; with currentPage 3 and two
          // pages, the page becomes 1.
          if (currentPage >= pagerAdapter.count) currentPage = pagerAdapter.count - 1
          // The default device is selected first so that a pending device, applied next, takes
          // precedence; a selection moves the pager, and the page listener updates currentPage.
          selectDefaultDevice()
          applyPendingDevice()
          dotProgress.selectDot(currentPage)
          showFabOnly(view)
        }
      }
    } else {
      // Dropping the pages and ids means the list that arrives once places exist rebuilds the
      // gallery.
      pagerAdapter.clearDevices()
      deviceIds.clear()
      inProgress.value = true
      ViewUtils.showView(view, R.id.place_progressBar)
      requireView().findViewById<LinearLayout>(R.id.dots_linear_layout).visibility = View.GONE
    }
  }

  override fun onDeviceStateChanged(
    deviceSerialNumber: String?,
    newDoorState: DoorState,
    bluetoothState: String?,
    device: ScanResult?,
  ) {
    // Any Bluetooth state change re-runs showDevices with the stored list; unless the ids differ,
    // only the visibility of the containers is refreshed.
    showDevices(devices)
  }

  override fun getMenuResId(): Int = R.menu.menu_gridview

  override fun getToggleMenuItem(): MenuItem = optionsMenu.findItem(R.id.dashboard_menu_item_view_selector)

  /**
   * Shows or hides the same progress bar that showDevices uses.
   */
  protected open fun setProgressVisible(visible: Boolean) {
    if (visible) ViewUtils.showView(view, R.id.place_progressBar)
    else ViewUtils.hideView(view, R.id.place_progressBar)
  }

  private fun observeViewModels() {
    viewModel.getCompletionEvent().observe(
      viewLifecycleOwner
    ) {
      // Each completion event triggers a fresh device load, whose result arrives through the
      // observer below.
      updateFabVisibility()
      viewModel.loadDevices()
    }

    viewModel.getDevices().observe(viewLifecycleOwner) {
      // Null emissions are ignored, so devices keeps the last non-null list.
      it?.let {
        devices = it
        showDevices(it)
      }
    }
  }

  /**
   * When notification info is active, its message is used as the device id; otherwise the last
   * selected device is used.
   */
  private fun selectDefaultDevice() {
    val notificationDeviceId = MyQTools.notificationInfo
    val lastSelectedDeviceId = MyQTools.state.second
    selectDevice(
      if (notificationDeviceId.isActive) notificationDeviceId.message else lastSelectedDeviceId
    )
  }
}
