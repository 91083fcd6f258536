/*
 * Runs the device-management tab, which fills four RecyclerViews: locks, cameras and gateway
 * devices from ManagePlacesViewModel LiveData, plus access-point names that WifiSetupController
 * delivers through onScanResults. Each adapter gets small inner Function objects. These record the
 * tapped index in the view model, open screens, or pass back serials and setup state. Long-pressed
 * rows register this fragment for context menus. The row tag picks the edit or delete route, and
 * hub and lock removals go through DeviceRemover with a callback that refetches the lists. Camera
 * removal and camera info run through CameraSettingsViewModel events. Both view models are created
 * in onViewCreated before any observer or click listener uses them, and views come from a cache
 * that onDestroyView clears.
 */
package com.veldetro.myq.features.places.manage_places

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.CameraDeviceAdapter
import com.veldetro.myq.adapter.GatewayDeviceAdapter
import com.veldetro.myq.adapter.LockDeviceAdapter
import com.veldetro.myq.adapter.PlacesDiscoveredAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.common.TabsFragment
import com.veldetro.myq.dialog.DeviceRemover
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.places.GatewayActivity
import com.veldetro.myq.features.places.devices.CameraSettingsViewModel
import com.veldetro.myq.features.places.devices.DeviceIdViewModelFactory
import com.veldetro.myq.features.places.devices.camera_firmware_update.CameraFirmwareUpdateActivity
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.wifi.WifiSetupController
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.view.ViewUtils
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.myq.view.setVisibleUnless
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo
import com.veldetro.network.framework.model.tendservices.TendSession
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.helpers.DeviceStatusManager
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.Device2
import myq.sdk.data.model.RequestState
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.property.DeviceProperties

class ManagePlacesFragment : TabsFragment(),
    SwipeRefreshLayout.OnRefreshListener,
    WifiSetupController.ProvisioningListener {

    /**
     * Lazy fields live as long as the fragment, so a recreated view is given the same adapter
     * instance again; tapping a scanned access point passes its SSID to connectToWifi with false.
     */
    private val deviceAdapterLazy by lazy { PlacesDiscoveredAdapter(WifiSsidHandler()) }
    /**
     * Backs the lock-devices list with gatewayDevices entries filtered to LockDevice; a row tap
     * opens device details by device id, and ReorderHandler records the index through
     * selectGatewayDevice.
     */
    private val gatewayAdapterLazy by lazy {
        LockDeviceAdapter(DeviceDetailsHandler(), ItemContextMenuBinder(), ReorderHandler())
    }
    /**
     * Backs the camera list with vkpDevices after nulls are dropped; row taps go to
     * DeviceSelectHandler and index callbacks to selectVkpDevice.
     */
    private val cameraAdapterLazy by lazy {
        CameraDeviceAdapter(DeviceSelectHandler(), ItemContextMenuBinder(), HubIndexHandler())
    }
    /**
     * Backs the gateway-devices list with placeDevices; besides hub taps it asks for the
     * update-hardware dialog by serial, the progress popup, and whether a serial has finished
     * setup.
     */
    private val sensorAdapterLazy by lazy {
        GatewayDeviceAdapter(HubSelectHandler(), ItemContextMenuBinder(), PlaceIndexHandler(), SerialNumberHandler(), ProgressDismissHandler(), DeviceEligibilityCheck())
    }

    /**
     * Tag string of the row whose context menu was created last; onContextItemSelected reads it,
     * so a menu item handled before any onCreateContextMenu would throw on this lateinit.
     */
    private lateinit var currentSelectedViewType: String
    /**
     * Both pending fields are filled together while a VKP camera is woken up and are consumed
     * together by showPendingCameraInfo.
     */
    private var pendingCameraInfo: Device2? = null
    private var pendingTendCameraInfo: TendDeviceInfo? = null

    private lateinit var cameraSettingsViewModel: CameraSettingsViewModel
    private lateinit var managePlacesViewModel: ManagePlacesViewModel
    private val analytics = ApiRegistry.trackerApi
    /**
     * Maps a view id to its view for the current layout; emptied by clearViewCache so views from a
     * destroyed layout are not handed out again.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun getAnalyticsScreen() = AnalyticsEvents.AnalyticsScreen.DEVICE_MANAGEMENT_HOME

    // Looks up a view of the fragment's layout once and keeps it until the view is destroyed
    fun findCachedViewById(id: Int): View? {
        // A hit returns without searching the view tree again.
        viewCache[id]?.let { return it }
        // Without a fragment view nothing is stored, so a later call after the view exists still
        // finds and caches it.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    /**
     * The requested type is not checked here; a mismatched id and type fails where the result is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T = findCachedViewById(id) as T

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manage_places, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.manage_places, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.new_device) {
            analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.ADD_DEVICE_ICON)
            requireTabsActivity().openDeviceSetup(true)
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Home tabs are refreshed while the cached views are still held; the cache is emptied
        // last.
        refreshHomeTabs()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The camera view model has no chosen camera yet; DeviceSelectHandler assigns deviceId
        // before loadDeviceInfo runs.
        cameraSettingsViewModel = ViewModelProviders.of(this, DeviceIdViewModelFactory("")).get(CameraSettingsViewModel::class.java)
        val baseActivity = activity as MyQBaseFragmentActivity
        // The WifiSetupController gets this fragment as its ProvisioningListener, so scan results,
        // network-available and abort callbacks come back here. ViewModelProviders keeps an
        // existing view model for this owner, so the factory is only used when none exists yet.
        managePlacesViewModel = ViewModelProviders.of(this, ManagePlacesViewModelFactory(WifiSetupController(requireTabsActivity(), this))).get(ManagePlacesViewModel::class.java)
        managePlacesViewModel.startProvisioning()

        setHasOptionsMenu(true)
        requireTabsActivity().showTabs()
        setHomeTabsVisible(true)

        findViewCached<TextView>(ViewIds.text_manage_places_hubs_header).text = getString(R.string.Hubs)
        findViewCached<TextView>(ViewIds.text_manage_places_add_device).setOnClickListener { onAddDeviceClicked(it) }
        findViewCached<TextView>(ViewIds.text_manage_places_enable_location).setOnClickListener { onLocationButtonClicked(it) }

        // Pull-to-refresh is handled by this fragment's onRefresh.
        findViewCached<SwipeRefreshLayout>(ViewIds.swipe_refresh_manage_places).setOnRefreshListener(this)
        findViewCached<RecyclerView>(ViewIds.recycler_manage_places_discovered_devices).adapter = deviceAdapterLazy
        findViewCached<RecyclerView>(ViewIds.recycler_manage_places_lock_devices).adapter = gatewayAdapterLazy
        findViewCached<RecyclerView>(ViewIds.recycler_manage_places_camera_devices).adapter = cameraAdapterLazy
        findViewCached<RecyclerView>(ViewIds.recycler_manage_places_gateway_devices).adapter = sensorAdapterLazy

        // Observers are bound to viewLifecycleOwner, so they stop with the view, which is the same
        // lifetime as the view cache.
        observeViewModels()
    }

    override fun onResume() {
        super.onResume()
        setTitleResource(R.string.Device_Management)
        // Devices are refetched on every resume, including returns from device, setup and update
        // screens.
        refreshPlaces()
    }

    override fun onStart() {
        super.onStart()
        // When location is off, isLocationAvailable has already switched the discovered section to
        // the enable-location placeholder.
        if (isLocationAvailable()) {
            managePlacesViewModel.cancelProvisioning()
        }
    }

    override fun onAbort() { }

    override fun onScanResults(myQAPList: List<String>) {
        // Results are dropped while the fragment is hidden; with location off the placeholder
        // shown by isLocationAvailable stays.
        if (!isVisible) return
        if (!isLocationAvailable()) return
        findViewCached<TextView>(ViewIds.text_manage_places_discovered_devices_header).visibility = View.VISIBLE
        findViewCached<View>(ViewIds.divider_manage_places_discovered_devices).visibility = View.VISIBLE
        deviceAdapterLazy.updateItems(myQAPList)
        // For example, an empty list hides the recycler and shows the placeholder and its text,
        // while ["a", "b"] shows the recycler and hides both; the enable-location button is hidden
        // in either case.
        val hasDevices = myQAPList.isNotEmpty()
        findViewCached<RecyclerView>(ViewIds.recycler_manage_places_discovered_devices).setVisibleIfTrue(hasDevices)
        findViewCached<LinearLayout>(ViewIds.layout_manage_places_discovered_devices_placeholder).setVisibleUnless(hasDevices)
        findViewCached<TextView>(ViewIds.layout_manage_places_discovered_devices_placeholder_text).setVisibleUnless(hasDevices)
        findViewCached<TextView>(ViewIds.text_manage_places_enable_location).visibility = View.GONE
    }

    override fun onNetworkAvailable() {
        // The progress message can be cancelled by the user, and nothing is shown when
        // baseActivity or its messageHelper is null.
        baseActivity?.messageHelper?.showMessageCancelable(
            getString(R.string.WiFiProvisioningTitle),
            getString(R.string.connecting_to_device), true
        )
    }

    override fun onRefresh() {
        // A pull always refetches devices, but provisioning is cancelled only when location
        // services are on.
        managePlacesViewModel.fetchDevices()
        if (isLocationAvailable()) {
            managePlacesViewModel.cancelProvisioning()
        }
    }

    private fun onAddDeviceClicked(view: View) {
        managePlacesViewModel.triggerReset()
    }

    private fun onLocationButtonClicked(view: View) {
        requestLocationPermission()
    }

    /**
     * The check also has a side effect: on false it shows the no-devices placeholder, so every
     * caller getting false has already updated the discovered section. The cast throws if the
     * fragment has no activity of that type.
     */
    private fun isLocationAvailable(): Boolean {
        val baseActivity = activity as MyQBaseActivity
        if (baseActivity.isLocationServiceEnabled(false, false, 0, 0, null)) {
            return true
        } else {
            showNoDevicesPlaceholder()
            return false
        }
    }

    /**
     * Locks on the fragment instance, so callbacks from dialogs and observers cannot run this body
     * at the same time.
     */
    @Synchronized
    private fun refreshPlaces() {
        // Does nothing without the fragment's views, so callbacks arriving then do not touch them.
        if (view == null) return

        // Lock header and divider are hidden before fetching; onGatewayDevicesChanged shows them
        // again only when the fetched list has at least one lock.
        hideDiscoveredPlaceholder()
        ViewUtils.showView(this.view, R.id.text_manage_places_gateway_devices_header)
        managePlacesViewModel.fetchDevices()
    }

    /**
     * The callback may run after the fragment has left its activity, so it does nothing then. Lock
     * removals pass null, so only a VKP gateway starts the gateway reset, which
     * is launched before the list refreshes.
     */
    private fun createRefreshCallback(device: Device2?): () -> Unit {
        return {
            if (activity != null) {
                if (device != null && DeviceProperties.isGatewayVkp(device)) launchGatewayReset()
                refreshPlaces()
            }
        }
    }

    /**
     * Every branch returns false. Edit opens device details for "lock_device" rows and otherwise
     * passes the tag to openEditScreen; for example, a "gdo_camera_info" row never reaches edit
     * because its Edit item is hidden.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.context_menu_edit -> {
                if (currentSelectedViewType == "lock_device") {
                    DeviceTypes.openDeviceDetails(baseActivity, managePlacesViewModel.selectedDeviceId)
                } else {
                    requireTabsActivity().openEditScreen(currentSelectedViewType)
                }
                return false
            }
            R.id.context_menu_delete -> {
                // Camera and lock rows take their own removal dialogs; any other tag is treated as
                // a hub removal.
                if (currentSelectedViewType == "bluetooth_camera_info" || currentSelectedViewType == "gdo_camera_info") {
                    showRemoveCameraDialog()
                    return false
                } else if (currentSelectedViewType == "lock_device") {
                    showLockDeviceMenu()
                    return false
                }
                // The hub is looked up by the selected gateway id; if it is not found, the
                // callback gets null and skips the gateway reset.
                val device = ApiRegistry.getDeviceApi().findDeviceBySerial(managePlacesViewModel.selectedGatewayId)
                DeviceRemover().confirmRemoveHub(requireTabsActivity(), createRefreshCallback(device))
                return false
            }
            else -> return false
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, view, menuInfo)
        // The tag must be a String or the cast throws; it is stored before the early returns, so
        // it changes even when no menu is shown.
        currentSelectedViewType = view.tag as String
        if (currentSelectedViewType == "camera_info") return
        val device = ApiRegistry.getDeviceApi().findDeviceBySerial(managePlacesViewModel.selectedDeviceId)
        // Falcon devices and plain "camera_info" rows get an empty context menu.
        if (device != null && device.isFalcon) return
        requireTabsActivity().menuInflater.inflate(R.menu.context_edit_delete, menu)
        // Bluetooth and garage-door camera rows keep only Delete.
        if (currentSelectedViewType == "bluetooth_camera_info" || currentSelectedViewType == "gdo_camera_info") {
            menu.findItem(R.id.context_menu_edit).isVisible = false
        }
    }

    private fun observeViewModels() {
        cameraSettingsViewModel.apply {
            getLoadingEvent().observe(viewLifecycleOwner, ::showPleaseWait)
            getTendCredentials().observe(viewLifecycleOwner, ::dismissTendProgress)
            // The apply receiver is passed along, so the handlers act on this camera view model.
            getDeviceInfoLiveData().observe(viewLifecycleOwner) { camera -> handleDeviceInfo(this, camera) }
            getSettingsSavedEvent().observe(viewLifecycleOwner) { onSettingsSaved(this, it) }
            getMotionOffEvent().observe(viewLifecycleOwner, ::onRemoveDeviceFailed)
            getPollSucceededEvent().observe(viewLifecycleOwner, ::onPollSucceeded)
        }

        managePlacesViewModel.apply {
            loadingState.observe(viewLifecycleOwner, ::updateRefreshing)
            refreshEvents.observe(viewLifecycleOwner) { onRefreshRequested(this) }
            // Only LockDevice entries reach the lock adapter; other gateway entries are dropped.
            gatewayDevices.observe(viewLifecycleOwner) { onGatewayDevicesChanged(it.filterIsInstance<LockDevice>()) }
            placeDevices.observe(viewLifecycleOwner) { onPlaceDevicesChanged(it) }
            vkpDevices.observe(viewLifecycleOwner) { onCameraDevicesChanged(it) }
            resetEvents.observe(viewLifecycleOwner, ::onResetRequested)
            serialNumbers.observe(viewLifecycleOwner) { openSetupDevice(it) }
            vkpSetupEvents.observe(viewLifecycleOwner, ::showDeviceOfflineError)
            vkpSerialEvents.observe(viewLifecycleOwner, ::showGenericError)
            vkpResumeEvents.observe(viewLifecycleOwner, ::showPendingCameraInfo)
            errorMessages.observe(viewLifecycleOwner, ::showWakeupRetryDialog)
        }
    }

    private fun showPleaseWait(show: Boolean?) {
        // Shows the please-wait progress for each loading event, whatever the Boolean holds.
        requireTabsActivity().messageHelper.showProgressRes(activity, 0, R.string.please_wait)
    }

    private fun dismissTendProgress(tendSession: TendSession?) {
        // Any credentials emission closes every open dialog, including the please-wait progress.
        requireTabsActivity().messageHelper.dismissAllDialogs()
    }

    /**
     * Updating wins over offline. For example, status with isUpgradeInProgress true and isOnline
     * false shows the firmware-updating message, while isOnline false alone shows the offline
     * message. Otherwise a critical device gets the update prompt, a VKP camera is stashed and
     * woken up, and any other camera opens its info screen at once.
     */
    private fun handleDeviceInfo(
        cameraSettingsViewModel: CameraSettingsViewModel,
        tendDeviceInfo: TendDeviceInfo?
    ) {
        val sdk = ApiRegistry.getDeviceApi()
        val deviceId = managePlacesViewModel.selectedDeviceId
        val camera = sdk.findDeviceBySerial(deviceId)

        // Null info or null status counts as neither updating nor offline, so the no-dialog path
        // runs.
        val isUpdating = tendDeviceInfo?.status?.let { it.isUpgradeInProgress } ?: false
        val isOffline = tendDeviceInfo?.status?.let { !it.isOnline } ?: false

        val showDialog = isOffline || isUpdating

        val message: String
        val title: String
        if (isUpdating) {
            // The non-null assertion holds because isUpdating can only be true when tendDeviceInfo
            // and its status exist.
            message = String.format(getString(R.string.fw_updating_message), tendDeviceInfo!!.hardwareInfo.firmwareVersion)
            title = getString(R.string.fw_updating_title)
        } else if (showDialog) {
            message = getString(R.string.camera_offline_message)
            title = getString(R.string.camera_offline_title)
        } else {
            if (DeviceStatusManager.isCritical(deviceId)) {
                showCriticalUpdateDialog(deviceId)
            } else {
                if (camera != null && camera.isCameraVkp) {
                    requireTabsActivity().messageHelper.showLoading()
                    pendingCameraInfo = camera
                    pendingTendCameraInfo = tendDeviceInfo
                    // The info screen opens later, when vkpResumeEvents fires
                    // showPendingCameraInfo with the stashed pair.
                    managePlacesViewModel.wakeUpVKP(cameraSettingsViewModel.deviceId)
                } else {
                    requireTabsActivity().showCameraInfo(camera, tendDeviceInfo, false, true)
                    requireTabsActivity().messageHelper.dismissAllDialogs()
                }
            }
            // Every no-dialog path returns here, so showMessageDialog is reached only for updating
            // or offline.
            return
        }
        showMessageDialog(message, title)
    }

    private fun showCriticalUpdateDialog(deviceId: String) {
        // Not Now has no listener; Update opens the firmware update screen for this device id.
        requireTabsActivity().messageHelper.showDialogWithButtons(
            R.string.fw_critical_update_available_title,
            R.string.fw_critical_update_available_message,
            R.string.NotNow,
            R.string.update,
            null,
            { dialogInterface, which -> openFirmwareUpdate(deviceId, dialogInterface, which) }
        )
    }

    private fun openFirmwareUpdate(deviceId: String, dialogInterface: DialogInterface, which: Int) {
        val intent = Intent(activity, CameraFirmwareUpdateActivity::class.java)
        // The target activity reads the device under the "deviceId" key.
        intent.putExtra("deviceId", deviceId)
        activity?.startActivity(intent)
    }

    private fun onSettingsSaved(cameraSettingsViewModel: CameraSettingsViewModel, any: Void?) {
        cameraSettingsViewModel.updateSettingsStatus(true)
    }

    /**
     * A motion-off event is reported as a failed removal: dialogs close and a toast is shown.
     */
    private fun onRemoveDeviceFailed(any: Void?) {
        requireTabsActivity().messageHelper.dismissAllDialogs()
        requireTabsActivity().messageHelper.showToastRes(R.string.remove_device_fail)
    }

    private fun onPollSucceeded(any: Void?) {
        // A successful poll finishes camera removal: the progress closes, the selected device is
        // deleted and the lists are refetched.
        requireTabsActivity().messageHelper.dismissAllDialogs()

        managePlacesViewModel.deleteDevice()
        refreshPlaces()
    }

    private fun updateRefreshing(isLoading: Boolean?) {
        // A null loading value leaves the spinner unchanged.
        isLoading?.let { findViewCached<SwipeRefreshLayout>(ViewIds.swipe_refresh_manage_places).isRefreshing = it }
    }

    private fun onRefreshRequested(vm: ManagePlacesViewModel) {
        vm.refreshDevices()
    }

    private fun onGatewayDevicesChanged(items: List<LockDevice>?) {
        items?.let {
            gatewayAdapterLazy.updateItems(it)
            if (it.isNotEmpty()) {
                findViewCached<TextView>(ViewIds.text_manage_places_lock_devices_header).visibility = View.VISIBLE
                findViewCached<View>(ViewIds.divider_manage_places_lock_devices).visibility = View.VISIBLE
            }
        }
    }

    private fun onPlaceDevicesChanged(items: List<Device2>?) {
        // A null list leaves the adapter's current items in place.
        items?.let { sensorAdapterLazy.updateItems(it) }
    }

    private fun onCameraDevicesChanged(items: List<Device2?>) {
        cameraAdapterLazy.updateItems(items.filterNotNull())
        // Visibility uses the unfiltered count, so a list of only nulls empties the adapter but
        // still shows the header and divider.
        val visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        findViewCached<TextView>(ViewIds.text_manage_places_camera_devices_header).visibility = visibility
        findViewCached<View>(ViewIds.divider_manage_places_camera_devices).visibility = visibility
    }

    private fun onResetRequested(any: Void?) {
        // Logged as a support action before the user account screen opens on "support".
        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.SUPPORT)
        requireTabsActivity().openUserAccount("support")
    }

    private fun showFirmwareUpdatingDialog(deviceName: String?) {
        val helper = DialogHelper2(activity)
        val title = getString(R.string.fw_updating_title)
        var message = getString(R.string.fw_updating_message)
        // The same format string takes the device name here and the firmware version in
        // handleDeviceInfo.
        message = String.format(message, deviceName)
        helper.showTextPositive(title, message, R.string.Close, null)
    }

    private fun showRemoveCameraDialog() {
        val activity = activity as MyQBaseFragmentActivity
        activity.messageHelper.showCancelableDialog(
            getString(R.string.RemoveGatewayConfirmTitle),
            getString(R.string.remove_camera_confirmation_dialog),
            R.string.Cancel,
            R.string.Delete,
            { dialogInterface, i -> },
            { dialogInterface, i -> confirmCameraRemoval(dialogInterface, i) },
            false
        )
    }

    private fun confirmCameraRemoval(dialogInterface: DialogInterface, i: Int) {
        // The spinner stays on until the removal flow ends; the result arrives through the
        // poll-succeeded or motion-off events observed above.
        findViewCached<SwipeRefreshLayout>(ViewIds.swipe_refresh_manage_places).isRefreshing = true
        cameraSettingsViewModel.loadDevice(managePlacesViewModel.selectedDeviceId, true)
    }

    private fun showLockDeviceMenu() {
        val lockDevice = managePlacesViewModel.selectedGateway
        // The manufacturer must match "yale" exactly; any other value or no selected gateway takes
        // the plain lock confirmation. Both pass null, so no gateway reset follows.
        if (lockDevice?.manufacturer == "yale") {
            DeviceRemover().confirmRemoveLockAndModule(requireTabsActivity(), createRefreshCallback(null))
        } else {
            DeviceRemover().confirmRemoveLock(requireTabsActivity(), createRefreshCallback(null))
        }
    }

    private fun hideDiscoveredPlaceholder() {
        findViewCached<TextView>(ViewIds.text_manage_places_lock_devices_header).visibility = View.GONE
        findViewCached<View>(ViewIds.divider_manage_places_lock_devices).visibility = View.GONE
    }

    private fun showArrayentProgress() {
        requireTabsActivity().messageHelper.showInfoPopup(
            getString(R.string.ArrayentProgressMessage),
            getString(R.string.ArrayentProgressTitle)
        )
    }

    private fun showNoDevicesPlaceholder() {
        // The inverse of the visible-results state in onScanResults: the list and placeholder text
        // are hidden, and the placeholder layout and enable-location button are shown.
        findViewCached<RecyclerView>(ViewIds.recycler_manage_places_discovered_devices).visibility = View.GONE
        findViewCached<TextView>(ViewIds.layout_manage_places_discovered_devices_placeholder_text).visibility = View.GONE
        findViewCached<LinearLayout>(ViewIds.layout_manage_places_discovered_devices_placeholder).visibility = View.VISIBLE
        findViewCached<TextView>(ViewIds.text_manage_places_enable_location).visibility = View.VISIBLE
    }

    private fun showUpdateHardwareDialog(deviceSerial: String) {
        // Cancel has no listener; Continue opens the update page for this serial.
        requireTabsActivity().messageHelper.showMessageDialog(
            R.string.Update_Hardware_Title,
            R.string.Update_Hardware_Message,
            R.string.Cancel,
            R.string.Continue,
            null,
            { dialogInterface, which -> openDeviceUpdate(deviceSerial, dialogInterface, which) }
        )
    }

    private fun openDeviceUpdate(deviceSerial: String, dialogInterface: DialogInterface, which: Int) {
        HelpLinks.openUpdateDevicePage(requireTabsActivity(), deviceSerial)
    }

    private fun launchGatewayReset() {
        val activity = requireActivity()
        val intent = Intent(activity, GatewayActivity::class.java)
        // GatewayActivity opens the screen named by the "requested_fragment" extra.
        intent.putExtra("requested_fragment", "vkp_hard_reset_on_delete")
        startActivity(intent)
        // The slide animation is set right after startActivity so it applies to this transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * For example, with the VKP alpha-2 feature off any completed hub opens hub info. With it on,
     * PENDING or REQUESTED opens "setup_firmware_update", TIMEOUT opens
     * "setup_firmware_update_error", NOT_REQUIRED opens hub info, and any other state does
     * nothing.
     */
    private fun onHubSelected(index: Int) {
        val device = managePlacesViewModel.getPlaceDevice(index)
        val deviceId = device.deviceId
        // A VKP gateway whose setup is not completed only gets the VKP setup prompt and no further
        // navigation.
        if (DeviceProperties.isGatewayVkp(device)) {
            val isSetupCompleted = managePlacesViewModel.isDeviceSetupCompleted(deviceId)
            if (!isSetupCompleted) {
                managePlacesViewModel.navigateToResumeVkpProvisioningIfNeeded()
                return
            }
        }

        if (!MyQTools.features.isVkpAlpha2Enabled()) {
            selectHubAndShowInfo(index)
            return
        }

        val status = managePlacesViewModel.getDeviceRequirement(deviceId)
        val activity: HomeTabsActivity
        val nextScreen: String
        when (status) {
            RequestState.PENDING, RequestState.REQUESTED -> { activity = requireTabsActivity(); nextScreen = "setup_firmware_update" }
            RequestState.TIMEOUT -> { activity = requireTabsActivity(); nextScreen = "setup_firmware_update_error" }
            RequestState.NOT_REQUIRED -> { selectHubAndShowInfo(index); return }
            else -> return
        }
        activity.openDeviceScreen(deviceId, nextScreen)
    }

    private fun selectHubAndShowInfo(index: Int) {
        // The selection is recorded before hub info opens for the same index.
        managePlacesViewModel.selectPlaceDevice(index)
        requireTabsActivity().showHubInfo(managePlacesViewModel.getPlaceDevice(index).deviceId)
    }

    private fun showMessageDialog(message: String, title: String) {
        // Close dismisses every dialog, not only this one.
        requireTabsActivity().messageHelper.showTextPositive(title, message, R.string.Close
        ) { dialogInterface, which -> dismissMessageDialog(dialogInterface, which) }
    }

    private fun dismissMessageDialog(dialogInterface: DialogInterface, which: Int) {
        requireTabsActivity().messageHelper.dismissAllDialogs()
    }

    private fun showDeviceOfflineError(any: Unit?) {
        val message = getString(R.string.device_offline_generic_message)
        val title = getString(R.string.error)
        requireTabsActivity().messageHelper.showInfoPopup(message, title)
    }

    private fun showGenericError(any: String?) {
        val message = getString(R.string.an_error_has_occurred)
        val title = getString(R.string.error)
        requireTabsActivity().messageHelper.showInfoPopup(message, title)
    }

    private fun showWakeupRetryDialog(errorCode: String?) {
        // The error code is placed into the retry message.
        val formatted = getString(R.string.vkp_wakeup_try_again_dialog_message, errorCode)
        val title = getString(R.string.vkp_wakeup_try_again_dialog_title)
        showMessageDialog(formatted, title)
    }

    private fun openSetupDevice(deviceId: String) {
        val context = requireContext()
        // The setup screen is told whether a VKP gateway already exists.
        val hasVkp = managePlacesViewModel.hasGatewayVkp()
        SetupDeviceActivity.start(context, hasVkp, deviceId)
    }

    private fun showPendingCameraInfo(any: Unit?) {
        val camera = pendingCameraInfo
        val info = pendingTendCameraInfo
        // Nothing happens unless both halves were stashed; after showing the info they are
        // cleared, so a repeat event does nothing.
        if (camera != null && info != null) {
            requireTabsActivity().showCameraInfo(camera, info, false, true)
            pendingCameraInfo = null
            pendingTendCameraInfo = null
            requireTabsActivity().messageHelper.dismissAllDialogs()
        }
    }

    private fun requestLocationPermission() {
        // Coarse and fine location are requested together; the single result code goes to
        // onPermissionResult.
        requireTabsActivity().checkAppPermission(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) { onPermissionResult(it) }
    }

    private fun onPermissionResult(permissionResult: Int) {
        // A denial changes nothing, so the enable-location placeholder stays.
        val permissionGranted = permissionResult == PackageManager.PERMISSION_GRANTED
        if (permissionGranted) {
            managePlacesViewModel.cancelProvisioning()
            val locationManager = requireTabsActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // With the permission granted but the GPS provider off, the system location settings
            // open.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        }
    }

    /**
     * Adapter callbacks are inner Function classes so they can reach the fragment's view models
     * and dialogs.
     */
    inner class WifiSsidHandler : Function1<String, Unit> {
        override fun invoke(ssid: String) {
            managePlacesViewModel.connectToWifi(ssid, false)
        }
    }

    inner class HubSelectHandler : Function1<Int, Unit> {
        override fun invoke(index: Int) {
            analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.SELECT_HUB)
            onHubSelected(index)
        }
    }

    inner class ReorderHandler : Function1<Int, Unit> {
        override fun invoke(index: Int) {
            managePlacesViewModel.selectGatewayDevice(index)
        }
    }

    inner class ItemContextMenuBinder : Function1<View, Unit> {
        override fun invoke(view: View) {
            // Registers the fragment on each row, so onCreateContextMenu receives the row view and
            // its tag.
            view.setOnCreateContextMenuListener(this@ManagePlacesFragment)
        }
    }

    inner class PlaceIndexHandler : Function1<Int, Unit> {
        override fun invoke(index: Int) = setSelectedIndex(index)
    }

    inner class SerialNumberHandler : Function1<String, Unit> {
        override fun invoke(deviceSerial: String) {
            showUpdateHardwareDialog(deviceSerial)
        }
    }

    inner class ProgressDismissHandler : Function1<Unit, Unit> {
        override fun invoke(any: Unit) = showArrayentProgress()
    }

    /**
     * The adapter gets back whatever isDeviceSetupCompleted returns for the serial.
     */
    inner class DeviceEligibilityCheck : Function1<String, Boolean> {
        /**
         * Lets the adapter ask, per serial, whether that device has finished setup.
         */
        override fun invoke(deviceSerial: String) = managePlacesViewModel.isDeviceSetupCompleted(deviceSerial)
    }

    inner class DeviceDetailsHandler : Function1<Device2, Unit> {
        override fun invoke(device: Device2) = DeviceTypes.openDeviceDetails(baseActivity, device.deviceId)
    }

    private fun setSelectedIndex(index: Int) {
        managePlacesViewModel.selectPlaceDevice(index)
    }

    inner class HubIndexHandler : Function1<Int, Unit> {
        override fun invoke(index: Int) {
            managePlacesViewModel.selectVkpDevice(index)
        }
    }

    inner class DeviceSelectHandler : Function2<Device2, Int, Unit> {
        override fun invoke(device: Device2, index: Int) {
            // Only a non-Tend camera loads its camera settings; otherwise camera
            // info opens at once without device info.
            if (DeviceProperties.isCameraOther(device)) {
                // The id is assigned before any load, and is also set when the muted path shows
                // only the updating dialog.
                cameraSettingsViewModel.deviceId = device.deviceId
                val status = DeviceStatusManager.getDeviceStatus(device.deviceId)
                // A muted camera shows the updating dialog and records no selection.
                if (status.isMuted) {
                    showFirmwareUpdatingDialog(device.name ?: "")
                } else {
                    managePlacesViewModel.selectVkpDevice(index)
                    // The loaded info comes back through getDeviceInfoLiveData into
                    // handleDeviceInfo.
                    cameraSettingsViewModel.loadDeviceInfo(true)
                }
            } else {
                managePlacesViewModel.selectVkpDevice(index)
                requireTabsActivity().showCameraInfo(device, null, false, true)
            }
        }
    }
}
