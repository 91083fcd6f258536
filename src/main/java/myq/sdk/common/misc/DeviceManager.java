package myq.sdk.common.misc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.veldetro.network.ApiVersion;
import com.veldetro.utility.helpers.Logger;
import myq.sdk.common.misc.communication.ApiCommunicator;
import myq.sdk.common.misc.communication.method.ResponseHandlers;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.common.misc.utils.feature.FeatureFlags;
import myq.sdk.common.misc.view.LiveStreamView;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.communication.Communication;
import myq.sdk.data.model.device_data.DeviceRepository;
import myq.sdk.data.model.devices.DoorDevice;
import myq.sdk.data.model.devices.EthernetGateway;
import myq.sdk.data.model.devices.property.DeviceProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Controls devices' state. Serves network calls of devices in selected account. Provides sorted lists
 * of devices for a selected account
 */
public class DeviceManager implements ResponseHandlers.ResponseCallback, DeviceHandler{


    /**
     * The primary device live stream view
     */
    private LiveStreamView primaryView;

    /**
     * The secondary device live stream view
     */
    private LiveStreamView secondaryView;

    /**
     * The selected device ID
     */
    private String selectedDeviceId = "";

    /**
     * The time (ms since epoch) for the last device refresh
     */
    private long lastUpdateTime = 0L;

    /**
     * Indicates that the device list has been loaded
     */
    private boolean listLoaded = false;

    /**
     * Handler to use for delayed operation
     */
    private final Handler handler = new Handler();

    /**
     * Increasing counter of network calls to update device list which returned stale result
     */
    private int staleStateCount = 0;

    /**
     * Indicates whether the live stream views may be released
     */
    private boolean clearViewsEnabled = true;

    /**
     * The application context
     */
    private final Context context;

    /**
     * Account manager
     */
    private final AccountManager account;

    /**
     * Implementation of the Communication API
     */
    private final ApiCommunicator communicationClient;

    /**
     * Feature flags
     */
    private final FeatureFlags featureFlags;

    /**
     * State cache for controllable devices
     */
    private final DeviceRepository deviceDataStore;

    /**
     * Device handler created by the factory
     */
    private final DeviceHandler<?> deviceHandler;

    /**
     * our sort order algorithms
     */
    private final GatewayNameComparator gatewayComparator;
    private final SortPriorityComparator sortPriorityComparator;
    private final NameComparator nameComparator;
    private final DoorOpenerComparator doorOpenerComparator;

    /**
     * Map of device ids to visibility state, default is visible
     */
    private final Map<String, Boolean> deviceVisibility = new HashMap<>();

    /**
     * List of notify listeners to notify in case of error
     */
    private final CopyOnWriteArraySet<ErrorListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Paths of saved camera frames (snapshots) that are current enough to show
     */
    private final Set<String> cachedFrames = java.util.Collections.synchronizedSet(new HashSet<>());

    /**
     * Must be constructed on a thread with a Looper, because the no-arg Handler field binds to it
     * and refreshTask runs there.
     */
    public DeviceManager(Context context, AccountManager account,
                         ApiCommunicator communicationClient,
                         FeatureFlags featureFlags, DeviceRepository deviceDataStore,
                         DeviceHandler.DeviceHandlerFactory<?> deviceHandlerFactory) {
        this.context = context;
        this.account = account;
        this.communicationClient = communicationClient;
        this.featureFlags = featureFlags;
        this.deviceDataStore = deviceDataStore;
        // The factory is called once, and every handler call in this class goes to this single
        // instance.
        this.deviceHandler = deviceHandlerFactory.createHandler(account);

        // Each comparator keeps the context so it can resolve display names while comparing.
        this.gatewayComparator = new GatewayNameComparator(context);
        this.sortPriorityComparator = new SortPriorityComparator();
        this.nameComparator = new NameComparator(context);
        this.doorOpenerComparator = new DoorOpenerComparator(context);
    }

    /**
     * Sorts the input list in place by sort priority and name
     *
     * @param devices The input device list
     * @return The sorted list
     */
    private List<Device2> sortByPriority(List<Device2> devices) {
        // Reorders the caller's list and returns that same list, so the list passed in is changed.
        Collections.sort(devices, sortPriorityComparator);
        return devices;
    }

    /**
     * Merges a new device list into the state cache
     *
     * @param gatewayId  The gateway ID used by the device list
     * @param newDevices The new device list
     * @return The merged device list
     */
    private List<Device2> filterDevicesByGateway(String gatewayId, ArrayList<Device2> newDevices) {
        return deviceDataStore.mergeDevices(gatewayId, newDevices);
    }

    /**
     * Provides child devices for all gateways, leaving out cameras other than Tend and garage
     * doors (the door lists hold them)
     *
     * @return The filtered child device list
     */
    private List<Device2> getVisibleChildDevices() {
        List<Device2> gatewayList = getGatewayDevices();
        List<Device2> filteredChildren = new ArrayList<>();
        List<Device2> tempList;
        // With no gateways the result is an empty list.
        if (!gatewayList.isEmpty()) {
            for (Device2 gateway : gatewayList) {
                // Each gateway's children stay together, in the gateway order given by
                // getGatewayDevices.
                tempList = sortByPriority(getChildDevices(gateway.getDeviceId()));
                Iterator<Device2> iterator = tempList.iterator();
                while(iterator.hasNext()) {
                    Device2 child = iterator.next();
                    if (DeviceProperties.isCameraOther(child) || child.isDoorDevice()) {
                        // Removing through the iterator avoids ConcurrentModificationException.
                        // This shrinks the list that getChildDevices returned.
                        iterator.remove();
                    }
                }
                if (!tempList.isEmpty()) {
                    filteredChildren.addAll(tempList);
                }
            }
        }
        return filteredChildren;
    }

    /**
     * Work with a response from the Get Devices call
     *
     * @param apiResult The API result model
     * @param devices   The device list, only set for success: true
     * @return The filtered list
     */
    private List<Device2> handleDeviceListResponse(Communication.ApiResult apiResult,
                                                   ArrayList<Device2> devices) {
        List<Device2> filteredDevices = null;
        // A null list means the call failed. In that case only the error code is examined.
        if (devices != null) {
            for (Device2 device : devices) {
                if (device != null) {
                    Logger.debugObject(this, device.toString());
                }
            }
            // A device list without a gateway ID is handled as a failure, so nothing is merged and
            // null is returned.
            if (apiResult.isEmptyError() && apiResult.getTag() != null) {
                // Success resets the staleness clock and the stale counter. refreshIfStale
                // measures its 30 second window from lastUpdateTime.
                listLoaded = true;
                filteredDevices = filterDevicesByGateway(apiResult.getTag(), devices);
                lastUpdateTime = System.currentTimeMillis();
                staleStateCount = 0;
            } else {
                // This runs before the counter update, so listLoaded can drop even while online.
                refreshIfStale();

                // The stale counter grows only while offline. An online failure leaves it
                // unchanged.
                if (!NetworkHelper.getInstance().isConnected()) {
                    staleStateCount++;
                }

                Logger.infoMessage("StaleState All-Dev:" + staleStateCount);
            }
            // Runs for any non-null list, whether or not the call succeeded.
            deviceHandler.refreshState();
        } else if (apiResult.getErrorCode().equals("404.401")) {
            // Fall back to the profile account and refresh
            account.setSelectedAccountId(account.getProfileAccountId());
            // scheduleRefresh also resets lastUpdateTime and restarts polling, so the next fetch
            // uses the profile account.
            scheduleRefresh();
            // Listeners hear the error after the account switch. The copy-on-write set lets
            // listeners be added or removed during this loop.
            for (ErrorListener listener : listeners) {
                listener.onError(apiResult.getErrorMessage());
            }
        }
        // Null unless the call succeeded and returned a gateway ID.
        return filteredDevices;
    }

    /**
     * Finds the device linked to a door device by its serial
     *
     * @param device The door device
     * @return The linked device or null if none is found
     */
    private Device2 findLinkedDevice(Device2 device) {
        // Devices other than DoorDevice have no linked device. The linked device is the one whose
        // ID equals this serial.
        if (!(device instanceof DoorDevice)) {
            return null;
        }
        String serial = ((DoorDevice) device).getDeviceSerial();
        if (serial != null && findDevice(serial) != null) {
            return findDevice(serial);
        }
        return null;
    }

    /**
     * Collects opener devices, each preceded by its linked device
     *
     * @return The linked device and opener pairs
     */
    private List<Device2> collectLinkedDevicePairs() {
        // Entries come in pairs with the linked device first. Openers without a linked device are
        // left out, so the size is always even.
        List<Device2> results = new ArrayList<>();
        List<Device2> devices = getOpenerDevices();
        for(Device2 device: devices) {
            Device2 linked = findLinkedDevice(device);
            if (linked != null) {
                results.add(linked);
                results.add(device);
            }
        }
        return results;
    }

    /**
     * Collects root devices, each preceded by its linked device, where the linked device is not disabled
     *
     * @return The linked device and root device pairs
     */
    private List<Device2> collectUnlinkedPairs() {
        List<Device2> results = new ArrayList<>();
        List<Device2> devices = getRootDevices();
        for(Device2 device: devices) {
            Device2 linked = findLinkedDevice(device);
            // Pairs whose linked device is not available are left out.
            if (linked != null && linked.isAvailable()) {
                results.add(linked);
                results.add(device);
            }
        }
        return results;
    }

    /**
     * Collects plain devices, each preceded by its linked device
     *
     * @return The linked device and plain device pairs
     */
    private List<Device2> collectLinkedChildPairs() {
        // Same pairing as for openers, applied to the plain devices.
        List<Device2> results = new ArrayList<>();
        List<Device2> devices = getPlainDevices();
        for(Device2 device: devices) {
            Device2 linked = findLinkedDevice(device);
            if (linked != null) {
                results.add(linked);
                results.add(device);
            }
        }
        return results;
    }

    /**
     * Keeps the state cache fresh. Marks the list as not loaded if the current state was
     * obtained more than 30 seconds ago, then refreshes the cached devices
     */
    private void refreshIfStale() {
        // 30000 ms is 30 seconds. With the last success at 1000 ms and the time now 31001 ms,
        // listLoaded is cleared. The repository refresh below runs either way.
        if (!featureFlags.isAdvancedPollingEnabled() && System.currentTimeMillis() - lastUpdateTime > 30000L) {
            listLoaded = false;
            Logger.debugObject(this, "Get Device List failed");
        }
        deviceDataStore.refreshDevices();
    }

    /**
     * Recursively calls for a device, decorates until name is unique
     *
     * @param deviceId   network API device ID
     * @param name  The requested name
     * @param list  A filtered device list for comparing names
     * @param seed  The current iterator count
     * @return The unique name
     */
    private String makeUniqueName(String deviceId, String name, List<Device2> list, int seed) {
        // Seed 1 adds nothing, and seed n appends " n". If other devices hold "Garage" and "Garage
        // 2", the result is "Garage 3".
        String newname = name + (seed == 1 ? "" : String.format(" %s", seed));
        for (Device2 d: list) {
            // The device being named is skipped, so keeping its current name is not a clash.
            if (!deviceId.equals(d.getDeviceId())) {
                if (newname.equals(d.getName())) {
                    // Each clash restarts the scan with the next seed. The recursion depth equals
                    // the number of suffixes already taken.
                    return makeUniqueName(deviceId, name, list, seed + 1);
                }
            }
        }
        return newname;
    }

    /**
     * Checks if there are duplicate names
     *
     * @param list  A filtered device list for comparing names
     * @return True if two different devices share a name
     */
    private boolean hasDuplicateNames (List<Device2> list) {
        for (Device2 d: list) {
            for (Device2 e: list) {
                // Entries are compared by device ID, so an entry never matches itself. Names must
                // match exactly, case included. The cost grows with the square of the list size.
                if (!d.getDeviceId().equals(e.getDeviceId())) {
                    if (d.getName() != null && d.getName().equals(e.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles device list responses and dispatches the API result to the callback
     *
     * @param callback  The caller's callback
     * @param apiResult The API result model
     * @param devices   The device list, only set for success: true
     */
    private void dispatchResponse(DeviceListCallback callback, Communication.ApiResult apiResult,
                                  ArrayList<Device2> devices) {
        // The callback gets the raw list, not the merged one.
        handleDeviceListResponse(apiResult, devices);
        if (callback != null) {
            callback.onDevicesLoaded(apiResult, devices);
        }
    }


    /**
     * Handles device list responses with a specific selected gateway and dispatches the API result
     * to the callback
     *
     * @param callback  The caller's callback
     * @param apiResult The API result model
     * @param devices   The device list, only set for success: true
     */
    private void dispatchResponseWithDevices(DeviceListCallback callback, Communication.ApiResult apiResult,
                                             ArrayList<Device2> devices) {
        // The callback gets the merged list, which is null on any failure.
        List<Device2> filteredDevices = handleDeviceListResponse(apiResult, devices);
        if (callback != null) {
            callback.onDevicesLoaded(apiResult, filteredDevices);
        }
    }

    /**
     * The child devices of all gateways
     *
     * @return The sorted child device list
     */
    private List<Device2> getAllChildDevices() {
        List<Device2> gatewayList = getGatewayDevices();
        List<Device2> childList = new ArrayList<>();
        if (!gatewayList.isEmpty()) {
            for (Device2 gateway : gatewayList) {
                childList.addAll(sortByPriority(getChildDevices(gateway.getDeviceId())));
            }
        }
        return childList;
    }

    /**
     * Provides an ordered list of child devices for the gateway
     *
     * @param networkId The network API device ID of the gateway
     * @return The list of child devices
     */
    public List<Device2> getChildDevices(String networkId) {
        // Sorted by type priority, then by name.
        return sortByPriority(deviceDataStore.getGatewayChildren(networkId));
    }

    /**
     * Resets the local cache of device state
     */
    public void resetDevices() {
        // Clears the repository cache before the handler state.
        deviceDataStore.resetDevices();
        deviceHandler.resetState();
    }

    /**
     * The NON_GATEWAY devices that are neither Tend cameras nor lock devices without a unique id
     *
     * @return The filtered device list
     */
    public List<Device2> getControllableDevices() {
        List<Device2> nonGatewayList = getNonGatewayDevices();
        List<Device2> filteredList = new ArrayList<>();
        for (Device2 device : nonGatewayList) {
            // A device counts as controllable only when both checks are false.
            if (!DeviceProperties.isCameraTend(device) && !DeviceProperties.isLockNotBlocked(device)) {
                filteredList.add(device);
            }
        }
        return filteredList;
    }

    /**
     * Removes the specified device from the list and reloads the devices
     *
     * @param deviceId network API device ID
     */
    public void removeDevice(String deviceId) {
        deviceDataStore.removeDevice(deviceId);
        // Deletes from the local cache at once, then fetches the selected account's list with no
        // callback.
        reloadDevices();
    }

    /**
     * Gets a viable device list, filters controllable devices.  Same as getControllableDevices,
     * but accesses all device lists ignoring gateway affiliation
     *
     * @return The filtered device list
     */
    public List<Device2> getControllableAllDevices() {
        List<Device2> deviceList = getAllSortedDevices();
        List<Device2> filteredList = new ArrayList<>();
        for (Device2 device : deviceList) {
            if (!DeviceProperties.isCameraTend(device) && !DeviceProperties.isLockNotBlocked(device)) {
                filteredList.add(device);
            }
        }
        return filteredList;
    }

    /**
     * Stops observing changes in devices
     *
     * @param listener The observer to unlink
     */
    public void setDataObserver(DeviceRepository.DeviceListener listener) {
        deviceDataStore.removeListener(listener);
    }

    /**
     * Provides the local devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getLocalDevices() {
        List<Device2> unsorted = deviceDataStore.getSmartDevices();
        // Sorts the list the repository returns in place, and callers receive that same list.
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }

    public void setDeviceVisibility(String deviceId, Boolean visible) {
        // A null value is later read as visible, the same as having no entry.
        deviceVisibility.put(deviceId, visible);
    }

    /**
     * Provides the gateway devices
     *
     * @return The sorted gateway list
     */
    public List<Device2> getGatewayDevices() {
        List<Device2> sorted = deviceDataStore.getBridgedDevices();
        // Gateway order: vkpgateway type first, then gateways whose first door is a tilt sensor,
        // then by name.
        Collections.sort(sorted, gatewayComparator);
        return sorted;
    }

    /**
     * Updates the selected device in the model
     *
     * @param selectedDeviceId The network API device ID to set
     */
    public void setSelectedDeviceId(String selectedDeviceId) {
        this.selectedDeviceId = selectedDeviceId;
    }

    /**
     * The ungrouped devices that are not in monitor-only mode
     *
     * @return The filtered device list
     */
    public List<Device2> getVisibleDevices() {
        List<Device2> deviceList = getUngroupedDevices();
        List<Device2> filteredList = new ArrayList<>();
        for (Device2 device : deviceList) {
            if (!device.isMonitorOnlyMode()) {
                filteredList.add(device);
            }
        }
        return filteredList;
    }

    /**
     * Indicates if device manager can clear resources
     *
     * @param clear True if resources can be cleared
     */
    public void setClearViewsEnabled(boolean clear) {
        clearViewsEnabled = clear;
    }

    /**
     * Provides the ungrouped devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getUngroupedDevices() {
        List<Device2> unsorted = deviceDataStore.getSwitchDevices();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }

    /**
     * Sets the primary device live stream view
     *
     * @param name The view to set
     */
    public void setPrimaryView(LiveStreamView name) {
        primaryView = name;
    }

    /**
     * Provides the NON_GATEWAY devices that are WGDOs and are online
     *
     * @return The sorted opener device list
     */
    public List<Device2> getOpenerDevices() {
        List<Device2> nonGatewayList = getNonGatewayDevices();
        List<Device2> filteredList = new ArrayList<>();
        for (Device2 device : nonGatewayList) {
            if (DeviceProperties.isWgdo(device) && device.isOnline()) {
                filteredList.add(device);
            }
        }
        Collections.sort(filteredList, doorOpenerComparator);
        return filteredList;
    }

    /**
     * Sets the secondary device live stream view
     *
     * @param name The view to set
     */
    public void setSecondaryView(LiveStreamView name) {
        secondaryView = name;
    }

    /**
     * Provides the sensor devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getSensorDevices() {
        List<Device2> unsorted = deviceDataStore.getEnabledCommDevices();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }

    /**
     * Provides the camera devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getCameraDevices() {
        List<Device2> unsorted = deviceDataStore.getHubDevices();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }


    /**
     * Arms the stale state guard, which repeats every 10 seconds unless polling is disabled
     */
    public void scheduleRefresh() {
        // Resetting the clock first keeps refreshIfStale from clearing listLoaded on the task's
        // first run.
        lastUpdateTime = System.currentTimeMillis();

        if(!MyQTools.getFeatures().isAdvancedPollingEnabled()){
            // Removing before posting keeps a single chain of the self-reposting task, so calling
            // this twice does not double the polling rate.
            handler.removeCallbacks(this.refreshTask);
            // Posted with no delay, so the first fetch happens on the next pass of the Looper.
            handler.post(this.refreshTask);
        }

        // With no non-gateway devices cached, the list counts as not loaded.
        if (getNonGatewayDevices().isEmpty()) {
            listLoaded = false;
        }
    }

    /**
     * The selected account's devices
     *
     * @return The devices ordered by sort priority and name
     */
    public List<Device2> getAllDevices() {
        return sortByPriority(getAccountDevices());
    }

    /**
     * Combines the extra, local, sensor and orphan device lists
     *
     * @return The combined device list
     */
    private List<Device2> getStandaloneDevices() {
        // The first list is extended in place. A device found in several lists appears more than
        // once.
        List<Device2> extraDevices = getExtraDevices();
        extraDevices.addAll(getLocalDevices());
        extraDevices.addAll(getSensorDevices());
        extraDevices.addAll(getOrphanDevices());

        return extraDevices;
    }

    /**
     * Removes the refresh task
     */
    public void cancelScheduledRefresh() {
        // Ends the polling chain until scheduleRefresh is called again.
        handler.removeCallbacks(this.refreshTask);
    }

    /**
     * Collects all child devices of the gateways
     *
     * @param getSecondary Indicates if the secondary devices are appended to the list
     * @return The list of devices
     */
    public List<Device2> getGatewayChildDevices(boolean getSecondary) {
        List<Device2> gateWayList = getGatewayDevices();
        List<Device2> childList = new ArrayList<>();
        List<Device2> deviceList;

        if (!gateWayList.isEmpty()) {
            for (Device2 gate : gateWayList) {
                List<Device2> unsorted = getChildDevices(gate.getDeviceId());
                deviceList = sortByPriority(unsorted);
                childList.addAll(deviceList);
            }

        }
        // Secondary devices are appended after all gateway children, sorted by priority as a
        // separate block; a device already listed (a gateway's child, or one in several secondary
        // lists) is not added again.
        if (getSecondary) {
            List<Device2> sortedList = sortByPriority(getAllSecondaryDevices());
            for (Device2 device : sortedList) {
                if (!childList.contains(device)) {
                    childList.add(device);
                }
            }
        }

        return childList;
    }

    /**
     * Releases view resources
     */
    public void clearViews() {
        // When disabled, the views are kept and nothing is released.
        if (clearViewsEnabled) {
            if (primaryView != null) {
                primaryView.release();
                // Nulling after release makes a second call a no-op for that view.
                setPrimaryView(null);
            }
            if (secondaryView != null) {
                secondaryView.release();
                setSecondaryView(null);
            }
        }
    }

    /**
     * The NON_GATEWAY devices: gateway children, secondary devices and sub devices
     *
     * @return The combined device list
     */
    public List<Device2> getNonGatewayDevices() {
        List<Device2> childList = getAllChildDevices();
        // Secondary devices already include the wifi devices, and sub devices are appended last.
        // Overlaps are not removed.
        childList.addAll(sortByPriority(getAllSecondaryDevices()));
        childList.addAll(getSubDevices());
        return childList;
    }

    /**
     * Adds a listener
     *
     * @param listener The listener to fire
     */
    public void addListener(ErrorListener listener) {
        listeners.add(listener);
    }

    /**
     * Consolidates all device lists
     *
     * @return The combined device list
     */
    public List<Device2> getAllDeviceListsA() {
        // The lists are concatenated in this order without removing devices that appear in more
        // than one list.
        List<Device2> deviceList = getPlainDevices();
        deviceList.addAll(getKeypadDevices());
        deviceList.addAll(getBridgeDevices());
        deviceList.addAll(getFavoriteDevices());
        deviceList.addAll(getHubDevices());
        deviceList.addAll(getThermostatDevices());
        deviceList.addAll(getRemoteDevices());
        deviceList.addAll(getWifiDevices());
        deviceList.addAll(getLightDevices());
        deviceList.addAll(getUnlinkedGdos());
        deviceList.addAll(getVisibleChildDevices());
        deviceList.addAll(getSubDevices());
        return deviceList;
    }

    /**
     * Consolidates all device lists, with linked devices placed in front of their partners
     *
     * @return The combined device list
     */
    public List<Device2> getAllDeviceListsB() {
        // Each linked device comes directly before its partner. A linked device shared by several
        // partners is repeated.
        List<Device2> deviceList = collectLinkedChildPairs();
        deviceList.addAll(getKeypadDevices());
        deviceList.addAll(collectLinkedDevicePairs());
        deviceList.addAll(getHubDevices());
        deviceList.addAll(collectUnlinkedPairs());
        deviceList.addAll(getThermostatDevices());
        deviceList.addAll(getRemoteDevices());
        deviceList.addAll(getWifiDevices());
        deviceList.addAll(getLightDevices());
        deviceList.addAll(getUnlinkedGdos());
        deviceList.addAll(getVisibleChildDevices());
        deviceList.addAll(getSubDevices());
        return deviceList;
    }

    /**
     * Removes a listener
     *
     * @param listener The listener to remove
     */
    public void removeListener(ErrorListener listener) {
        listeners.remove(listener);
    }

    /**
     * Provides the root devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getRootDevices() {
        List<Device2> sorted = deviceDataStore.getNonLocalDevices();
        Collections.sort(sorted, nameComparator);
        return sorted;
    }

    /**
     * Provides the bridge devices
     *
     * @return The devices sorted with the door opener order
     */
    public List<Device2> getBridgeDevices() {
        List<Device2> unsorted = deviceDataStore.getMisfitDevices();
        Collections.sort(unsorted, doorOpenerComparator);
        return unsorted;
    }

    /**
     * Provides the plain devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getPlainDevices() {
        List<Device2> unsorted = deviceDataStore.getLinkedDevices();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }

    /**
     * Provides the priority devices
     *
     * @return The devices sorted with the door opener order
     */
    public List<Device2> getPriorityDevices() {
        List<Device2> unsorted = deviceDataStore.getLinkedCommDevices();
        Collections.sort(unsorted, doorOpenerComparator);
        return unsorted;
    }

    /**
     * Provides the special devices
     *
     * @return The devices sorted with the door opener order
     */
    public List<Device2> getSpecialDevices() {
        List<Device2> unsorted = deviceDataStore.getUnlinkedDevices();
        Collections.sort(unsorted, doorOpenerComparator);
        return unsorted;
    }

    /**
     * Finds the device specified by ID and provides its name
     *
     * @param id The network API device ID
     * @return The resolved device name or an empty string if no device matches the ID
     */
    public String getDeviceName(String id) {
        Device2 device = findDevice(id);
        return device != null ? device.getDisplayName(context) : "";
    }

    /**
     * Work with a response from the Get Devices call
     *
     * @param apiResult The API result model
     * @param devices   The device list, only set for success: true
     */
    @Override
    public void onResult(Communication.ApiResult apiResult, ArrayList<Device2> devices) {
        // The merged list is discarded here. Only the cache and state updates take effect.
        handleDeviceListResponse(apiResult, devices);
    }

    /**
     * Gets the primary device live stream view
     *
     * @return The view
     */
    public LiveStreamView getPrimaryView() {
        return primaryView;
    }

    /**
     * Gets the secondary device live stream view
     *
     * @return The view
     */
    public LiveStreamView getSecondaryView() {
        return secondaryView;
    }

    /**
     * Resets the device handler state
     */
    @Override
    public void resetState() {
        deviceHandler.resetState();
    }

    /**
     * Provides the wifi devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getWifiDevices() {
        List<Device2> unsorted = deviceDataStore.getAutomationDevices();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }

    /**
     * Provides the handler for a device
     *
     * @return The handler created by the device handler
     */
    @Override
    public Object getDeviceHandler(Device2 device, Activity activity) {
        // Returns Object because the type argument of deviceHandler is a wildcard.
        return deviceHandler.getDeviceHandler(device,activity);
    }

    public List<Device2> getHubDevices() {
        List<Device2> unsorted = deviceDataStore.getLockDevices();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }

    @Override
    public void refreshState() {
        deviceHandler.refreshState();
    }
    /**
     * Provides the light devices
     *
     * @return The devices sorted with the door opener order
     */
    public List<Device2> getLightDevices() {
        List<Device2> unsorted = deviceDataStore.getUnlinkedOwnedDevices();
        Collections.sort(unsorted, doorOpenerComparator);
        return unsorted;
    }

    /**
     * Provides the door devices without a built-in camera whose camera serial matches no device
     *
     * @return The devices sorted with the door opener order
     */
    public List<Device2> getUnlinkedGdos() {
        List<Device2> unsorted = deviceDataStore.getUnboundDevices();
        Collections.sort(unsorted, doorOpenerComparator);
        return unsorted;
    }

    /**
     * Provides the thermostat devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getThermostatDevices() {
        List<Device2> unsorted = deviceDataStore.getUnboundCommDevices();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }

    /**
     * Provides the sub devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getSubDevices() {
        List<Device2> unsorted = deviceDataStore.getNamelessDevices();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }

    /**
     * Adds the specified device member to the specified family
     *
     * @param family        The family to add the member to
     * @param newMemberName The name of the device to add
     */
    public void addDeviceToGroup(Device2 family, String newMemberName) {
        // Members are stored as one comma-separated string.
        String devices = family.getValue("devices", null);
        if (devices != null) {
            // The set drops duplicate names, and the rebuilt string follows hash order, not the
            // stored order. For example, "a,b" plus "b" keeps two members.
            Set<String> members = new HashSet<>(Arrays.asList(devices.split(",")));
            members.add(newMemberName);
            StringBuilder deviceList = new StringBuilder();
            for (String device : members) {
                deviceList.append(device).append(",");
            }
            // Drops the trailing comma. The set holds at least the new member, so the length is at
            // least 1 here.
            newMemberName = deviceList.substring(0, deviceList.length() - 1);
        }
        // With no existing list, the new name alone is stored.
        family.putTimestamped("devices", newMemberName);
    }

    /**
     * Provides the remote devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getRemoteDevices() {
        List<Device2> unsorted = deviceDataStore.getDisabledUnboundDevices();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }

    /**
     * Causes the specified observer to be notified of changes to devices
     *
     * @param listener The registered observer
     */
    public void addDataObserver(DeviceRepository.DeviceListener listener) {
        deviceDataStore.addListener(listener);
    }

    /**
     * Provides the keypad devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getKeypadDevices() {
        List<Device2> unsorted = deviceDataStore.getOpenableDevices();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }

    /**
     * Provides the extra devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getExtraDevices() {
        List<Device2> unsorted = deviceDataStore.getOpenDevices();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }

    /**
     * Clears the device visibility map
     */
    public void clearDeviceVisibility() {
        deviceVisibility.clear();
    }

    /**
     * Checks if the repository holds any accessory devices
     *
     * @return True if there are devices
     */
    public boolean hasAnyDevices() {
        // Only accessory devices are counted.
        return !deviceDataStore.getAccessoryDevices().isEmpty();
    }

    /**
     * Checks if a device of the selected account is not a gateway
     *
     * @return True if a device of the selected account is not a gateway
     */
    public boolean hasActiveAccountOpener() {
        Account account = this.account.getSelectedAccount();
        // Returns false when there is no selected account.
        if (account != null) {
            String accountId = account.getId();
            // All devices are scanned, not only openers. The first device of this account that is
            // not a gateway returns true.
            List<Device2> openerList = getAllSortedDevices();
            for (Device2 opener : openerList) {
                if (opener.getAccountId().equals(accountId) &&
                        !DeviceProperties.isGateway(opener)) {
                    return true;
                }
            }
        }
        return false;
    }

    public enum DeviceGroup {
        NON_GATEWAY,
        GATEWAY,
        AGGREGATE
    }

    /**
     * Creates a unique name from a given string by appending an incremental count otherwise
     *
     * @param id   ID of the device being named, skipped when comparing
     * @param name The requested name
     * @param view One of the DeviceGroups, NON_GATEWAY, GATEWAY, AGGREGATE
     * @return A unique name
     */
    public String makeUniqueNameInGroup(String id, String name, DeviceGroup view) {
        List<Device2> list;
        // AGGREGATE, like any value other than the two above, checks against every device.
        switch (view) {
            case NON_GATEWAY:
                list = getNonGatewayDevices();
                break;
            case GATEWAY:
                list = getGatewayDevices();
                break;
            default:
                list = getAllSortedDevices();
                break;
        }
        // Starts at seed 1, so a free name comes back unchanged.
        return makeUniqueName(id, name, list, 1);
    }

    /**
     * Provides an ordered list of all devices
     *
     * @return All devices ordered by sort priority and name
     */
    public List<Device2> getAllSortedDevices() {
        List<Device2> unsorted = deviceDataStore.getAllDevices();
        return sortByPriority(unsorted);
    }

    /**
     * Checks for duplicate gateway device names
     *
     * @return True if gateway names are not unique
     */
    public boolean hasDuplicateGatewayNames() {
        return hasDuplicateNames(getGatewayDevices());
    }

    /**
     * Provides the hidden devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getHiddenDevices() {
        List<Device2> unsorted = deviceDataStore.getRemoteControllers();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }

    /**
     * Checks for duplicate device names
     *
     * @return True if names are not unique
     */
    public boolean hasDuplicateDeviceNames() {
        return hasDuplicateNames(getNonGatewayDevices());
    }

    /**
     * Provides the orphan devices
     *
     * @return The devices sorted by display name
     */
    public List<Device2> getOrphanDevices() {
        List<Device2> unsorted = deviceDataStore.getCommDevices();
        Collections.sort(unsorted, nameComparator);
        return unsorted;
    }


    /**
     * Testing to see if the device is a MyQ WIFI opener
     * @param apiDevice The device to check
     * @return true if it is a MyQ WIFI Opener
     */
    public Boolean isWifiGarageOpener (Device2 apiDevice) {
        // The check reads the parent device's state, not the state of apiDevice itself.
        Device2 openerDevice = findDevice(apiDevice.getGatewayId());
        if (openerDevice != null) {
            com.veldetro.network.framework.model.deviceservice.DeviceAttributes deviceAttributes = openerDevice.getState();
            if (deviceAttributes != null) {
                String brandName = deviceAttributes.getBrandName();
                Boolean realBrand = false;
                if (brandName != null) {
                    // The brand must equal one of four names, ignoring case. A null brand fails.
                    realBrand = (brandName.equalsIgnoreCase("Veldetro") || brandName.equalsIgnoreCase("LiftMaster") || brandName.equalsIgnoreCase("MyQ") || brandName.equalsIgnoreCase("myQ Generic"));
                }
                Boolean isapidevice = apiDevice.getDeviceType().equals("wifigaragedooropener");
                // The unattended-open permission marks an in-garage delivery ("ad") user.
                Boolean isAdUser = deviceAttributes.isUnattendedOpenAllowed();
                // A missing ad user flag counts as false.
                if (isAdUser == null) {
                    isAdUser = false;
                }
                // All four conditions must hold, including that the current user owns the account.
                return (isapidevice && realBrand && isAdUser && account.isAccountOwner());
            }
        }
        return false;
    }

    /**
     * searches device list to find the device with the given device Id
     *
     * @param deviceId the ID of the device
     * @return a Model Device object, or null if the device is not found
     */
    public Device2 findDeviceById(String deviceId) {
        return deviceDataStore.findByName(deviceId);
    }

    /**
     * Indicates if the list is loaded for the UI
     *
     * @return True if device list is set locally
     */
    public boolean isListLoaded() {
        return listLoaded;
    }

    public boolean isDeviceVisible(String deviceId) {
        // An absent or null entry means visible.
        return deviceVisibility.get(deviceId) != null ? deviceVisibility.get(deviceId) : true;
    }

    /**
     * Reports the tilt sensor flag of the first door device under the gateway
     */
    public boolean isLinkedToGateway(EthernetGateway gateway){
        // Only the first DoorDevice among the children decides, and later door devices are not
        // checked. No door device gives false.
        List<Device2> childDevices = getChildDevices(gateway.getId());
        for(Device2 child: childDevices){
            if(child instanceof DoorDevice){
                boolean isTiltSensor = ((DoorDevice) child).isTiltSensorType();
                return isTiltSensor;
            }
        }
        return false;
    }

    /**
     * Combines all devices with the wifi devices
     *
     * @return The combined device list
     */
    public List<Device2> getAllSecondaryDevices() {
        List<Device2> secondaryDevices = getStandaloneDevices();
        // Wifi devices are appended in place to the combined list.
        secondaryDevices.addAll(getWifiDevices());

        return secondaryDevices;
    }

    /**
     * Get the selected device id for displaying/control (for live stream devices)
     *
     * @return the selected device ID
     */
    public String getSelectedDeviceId() {
        return selectedDeviceId;
    }

    /**
     * Find device by individual broadcast id
     *
     * @param name the device broadcast id
     * @return device model or null if non-existent
     */
    public Device2 findDeviceByName(String name) {
        return deviceDataStore.findByBroadcastId(name);
    }

    /**
     * Provides the favorite devices
     *
     * @return The devices sorted with the door opener order
     */
    public List<Device2> getFavoriteDevices() {
        List<Device2> unsorted = deviceDataStore.getLinkedDisabledDevices();
        Collections.sort(unsorted, doorOpenerComparator);
        return unsorted;
    }

    /**
     * Finds the device specified by ID
     *
     * @param id network API device ID
     * @return The device model instance from by the ID or null if not found
     */
    public Device2 findDevice(String id) {
        return deviceDataStore.findDeviceById(id);
    }

    /**
     * Orders gateways: vkp gateways first, then gateways whose door device is a tilt sensor,
     * then by display name
     */
    private class GatewayNameComparator implements Comparator<Device2> {

        private final Context context;

        public GatewayNameComparator(Context context) {
            this.context = context;
        }

        @Override
        public int compare(Device2 d1, Device2 d2) {
            // Upper-casing with the default locale makes the order ignore case, but the order then
            // depends on the device locale.
            String name1 = d1.getDisplayName(context).toUpperCase(Locale.getDefault());
            String name2 = d2.getDisplayName(context).toUpperCase(Locale.getDefault());
            if(d1 instanceof EthernetGateway && d2 instanceof EthernetGateway) {
                EthernetGateway gateway1 = (EthernetGateway) d1;
                EthernetGateway gateway2 = (EthernetGateway) d2;
                // The arguments are swapped so that true sorts first, putting vkpgateway devices
                // before other types.
                int difference = Boolean.compare(gateway2.getDeviceType().equals("vkpgateway"), gateway1.getDeviceType().equals("vkpgateway"));
                if (difference != 0) return difference;
                // isLinkedToGateway queries the repository on every comparison. It needs the outer
                // instance, so this comparator cannot be static.
                int pdiff = Boolean.compare(isLinkedToGateway(gateway2), isLinkedToGateway(gateway1));
                if (pdiff != 0) return pdiff;
                return name1.compareTo(name2);
            }
            // Mixed device types are compared by name only.
            return name1.compareTo(name2);
        }
    }

    /**
     * Orders devices by the sort priority of their type, then by name
     */
    private static class SortPriorityComparator implements Comparator<Device2> {

        public SortPriorityComparator() {
        }

        private int compareNames(Device2 d1, Device2 d2) {
            // A null name counts as an empty string, which sorts first among equal priorities.
            String name1 = (d1.getName() != null ? d1.getName() : "").toUpperCase(Locale.getDefault());
            String name2 = (d2.getName() != null ? d2.getName(): "").toUpperCase(Locale.getDefault());
            return name1.compareTo(name2);
        }

        @Override
        public int compare(Device2 d1, Device2 d2) {
            // Lower priority values sort first. The subtraction keeps the correct sign only while
            // the difference fits in an int.
            int difference = d1.getDeviceType2().getSortPriority() - d2.getDeviceType2().getSortPriority();
            return (difference == 0) ? compareNames(d1,d2) : difference;
        }
    }

    /**
     * Orders devices by display name
     */
    private static class NameComparator implements Comparator<Device2> {

        private final Context context;

        public NameComparator(Context context) {
            this.context = context;
        }

        @Override
        public int compare(Device2 d1, Device2 d2) {
            String name1 = (d1.getDisplayName(context)).toUpperCase(Locale.getDefault());
            String name2 = (d2.getDisplayName(context)).toUpperCase(Locale.getDefault());
            return name1.compareTo(name2);
        }
    }

    /**
     * Orders door devices by their built-in camera and Falcon pairing, then all devices by display name
     */
    private static class DoorOpenerComparator implements Comparator<Device2> {

        private final Context context;

        public DoorOpenerComparator(Context context) {
            this.context = context;
        }

        @Override
        public int compare(Device2 d1, Device2 d2) {
            String name1 = (d1.getDisplayName(context).toUpperCase(Locale.getDefault()));
            String name2 = (d2.getDisplayName(context).toUpperCase(Locale.getDefault()));
            if(d1 instanceof DoorDevice && d2 instanceof DoorDevice){
                DoorDevice d11 = (DoorDevice) d1;
                DoorDevice d21 = (DoorDevice) d2;
                // Swapped arguments put doors with a built-in camera first, then doors paired with a
                // Falcon camera. Any pair that is not two DoorDevices is compared by name only.
                int pdiff = Boolean.compare(d21.isRegistered(), d11.isRegistered());
                if(pdiff != 0) return pdiff;
                pdiff = Boolean.compare(d21.isTiltSensorType(), d11.isTiltSensorType());
                if(pdiff != 0) return pdiff;
            }
            return name1.compareTo(name2);
        }
    }

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Fetches only while polling is enabled.
            if(!MyQTools.getFeatures().isAdvancedPollingEnabled()){
                refreshAndNotify(null);
            }
            // The staleness check runs even when polling is disabled.
            refreshIfStale();
            if(!MyQTools.getFeatures().isAdvancedPollingEnabled()){
                // Reposts itself every 10000 ms, which is 10 seconds. With polling disabled, the
                // chain ends after this run.
                handler.postDelayed(this, 10000L);
            }
        }
    };

    public interface DeviceListCallback {
        void onDevicesLoaded(Communication.ApiResult apiResult, List<Device2> devices);
    }


    /**
     * Force a device list refresh - response results trigger caller callback for display
     *
     * @param callback Notified when the list is refreshed
     */
    public void refreshDevices(DeviceListCallback callback) {
        // The callback receives the raw list, even on failure.
        communicationClient.fetchDevices(account.getSelectedAccountId(),
                ApiVersion.v6_0,
                (apiResult, devices) -> dispatchResponse(callback, apiResult, devices));
    }

    /**
     * Find device by UUID
     *
     * @param uuid the device UUID
     * @return a Model Device object, or null if the device is not found
     */
    public Device2 findDeviceByUuid(String uuid) {
        return deviceDataStore.findBySerialNumber(uuid);
    }

    /**
     * Refresh Device List for Specific Gateway
     *
     * @param gatewayId the Gateway Id
     * @param callback  Notified when the list is refreshed
     */
    public void refreshDevicesFor(String gatewayId, DeviceListCallback callback) {
        // gatewayId is sent as the fetch ID. The callback receives the merged list, or null on
        // failure.
        communicationClient.fetchDevices(gatewayId, ApiVersion.v6_0,
                (apiResult, devices) -> dispatchResponseWithDevices(callback, apiResult, devices));
    }

    /**
     * Returns a String Description of a device
     *
     * @param deviceId Device Id
     * @return Human readable device description
     */
    public String getDeviceDescription(String deviceId, Context context) {
        try {
            // An unknown ID makes findDevice return null, and the resulting NullPointerException
            // is caught below.
            return findDevice(deviceId).getDisplayName(context);
        } catch (NullPointerException ex) {
            LogKt.log(Log.ERROR, deviceId != null ? deviceId : "", ex.getMessage());
            Logger.debugObject(this, "Invalid device id: " + deviceId);
            // Fallback text, such as "Device:abc" for ID abc. A null ID gives "Device:null".
            return "Device:" + deviceId;
        }
    }

    /**
     * Refreshes the device list of the selected account and notifies the callback
     */
    public void refreshAndNotify(DeviceListCallback callback) {
        // The selected account ID is passed where refreshDevicesFor expects a gateway ID.
        refreshDevicesFor(account.getSelectedAccountId(), callback);
    }

    public void reloadDevices() {
        // Fire-and-forget refresh. Results only update the cache and state.
        refreshAndNotify(null);
    }

    /**
     * Marks the saved camera frame at the path as current (true) or stale (false)
     */
    public void setCachedFrameFlag(String path, boolean flag) {
        if (flag) {
            cachedFrames.add(path);
        } else {
            cachedFrames.remove(path);
        }
    }

    /**
     * True while the saved camera frame at the path is marked current
     */
    public boolean hasCachedFrame(String path) {
        return cachedFrames.contains(path);
    }

    // region The list names the device helper (screens) reads. Each one is one of the lists
    // above, named after what its repository filter keeps.

    /** Garage doors not in monitor-only mode. */
    public List<Device2> getGdoDevicesExcludeMonitorOnlyMode() {
        return getVisibleDevices();
    }

    /** Garage-door category devices of the selected account. */
    public List<Device2> getGdosDevices() {
        return getUngroupedDevices();
    }

    /** Video keypad cameras. */
    public List<Device2> getVkpCameras() {
        return getExtraDevices();
    }

    /** Hawkeye and Falcon cameras. */
    public List<Device2> getMyQCameras() {
        return getOrphanDevices();
    }

    /** Devices of the camera category (any camera type, Tend included). */
    public List<Device2> getCameras() {
        List<Device2> result = new ArrayList<>();
        for (Device2 device : getAccountDevices()) {
            if (myq.sdk.data.model.devices.property.DeviceKindPredicatesKt.isCamera(device)) {
                result.add(device);
            }
        }
        Collections.sort(result, nameComparator);
        return result;
    }

    /** Tend cameras. */
    public List<Device2> getTendCameras() {
        List<Device2> result = new ArrayList<>();
        for (Device2 device : getAccountDevices()) {
            if (DeviceProperties.isCameraTend(device)) {
                result.add(device);
            }
        }
        Collections.sort(result, nameComparator);
        return result;
    }

    /** Hawkeye cameras whose paired door is not in the list. */
    public List<Device2> getUnpairedHawkeyeCameras() {
        return getThermostatDevices();
    }

    /** Falcon cameras whose paired door is not in the list. */
    public List<Device2> getUnpairedFalconCameras() {
        return getHubDevices();
    }

    /** Hawkeye or Falcon cameras whose paired door is not in the list. */
    public List<Device2> getUnpairedSgcCameras() {
        return getRemoteDevices();
    }

    /** Lock-category devices. */
    public List<Device2> getLockDevices() {
        return getCameraDevices();
    }

    /** Locks not attached to a gateway. */
    public List<Device2> getUnpairedLockDevices() {
        return getSubDevices();
    }

    /** Garage doors without a built-in camera. */
    public List<Device2> getNonHawkeyeGDOs() {
        return getRootDevices();
    }

    /** Doors with a built-in camera whose camera serial matches a device in the list. */
    public List<Device2> getPairedHawkeyeGdosWithPhysicalCameras() {
        return getBridgeDevices();
    }

    /** Doors without a built-in camera whose camera serial matches a device in the list. */
    public List<Device2> getGdosWithCameras() {
        return getPriorityDevices();
    }

    /** Gateways that allow Bluetooth locks. */
    public List<Device2> getBleHubs() {
        return getHiddenDevices();
    }

    /** Non-gateway devices that are neither Tend cameras nor locks without a unique id. */
    public List<Device2> getDevicesSupportingAlerts() {
        return getControllableDevices();
    }

    /**
     * All device lists; with includeIvCameraDevices each paired camera is placed before its door.
     */
    public List<Device2> getMyQDevices(boolean includeIvCameraDevices) {
        return includeIvCameraDevices ? getAllDeviceListsB() : getAllDeviceListsA();
    }

    /** Gateway children followed by the secondary devices. */
    public List<Device2> getNonGatewayDevicesForListView() {
        return getGatewayChildDevices(true);
    }

    /** Gateway children only. */
    public List<Device2> getNonGatewayDevicesForGalleryView() {
        return getGatewayChildDevices(false);
    }

    /** The children of one gateway, by sort priority. */
    public List<Device2> getDevicesPerGateway(String gatewayId) {
        return getChildDevices(gatewayId);
    }

    /** True when the device reports supports_dealer_diagnostics. */
    public boolean isDeviceSupportingDealerDiagnostics(Device2 device) {
        com.veldetro.network.framework.model.deviceservice.DeviceAttributes state = device.getState();
        return state != null && Boolean.TRUE.equals(state.getSupportsDealerDiagnostics());
    }

    /** The serial number of the device with the id, or null. */
    public String getSerialNumberById(String id) {
        Device2 device = findDevice(id);
        return device != null ? device.getSerialNumber() : null;
    }

    private List<Device2> getAccountDevices() {
        List<Device2> result = new ArrayList<>();
        String accountId = account.getSelectedAccountId();
        for (Device2 device : deviceDataStore.getAllDevices()) {
            if (accountId != null && accountId.equals(device.getAccountId())) {
                result.add(device);
            }
        }
        return result;
    }
    // endregion
}
