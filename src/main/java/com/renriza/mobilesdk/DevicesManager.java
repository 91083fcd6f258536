package com.renriza.mobilesdk;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.renriza.im.ContactManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Holds the known devices keyed by standardized alias and splits them into mine and friends'. It
 * also tracks pending wake-ups until the DevicesService reports the device AVAILABLE, a failure
 * occurs, or the 90 second timeout fires.
 */
public class DevicesManager extends RequestTracker implements DevicesService.InternalListener {
    /**
     * Keys inside each wakingUpInfo entry.
     */
    private final static String WAKING_UP_INFO_DEVICE_KEY = "device";
    private final static String WAKING_UP_INFO_LISTENER_KEY = "listener";
    private final static String WAKING_UP_INFO_TIMER_KEY = "timer";

    // The devices, keyed by standardized alias
    private final Hashtable<String, Device> mDevices = new Hashtable<>();

    // The alias list contains the aliases of the devices owned by the current user.
    private final List<String> mMyDeviceAliasList = new ArrayList<>();

    // The friend device alias list contains the aliases of all the devices not owned by this user
    private final List<String> mFriendDeviceAliasList = new ArrayList<>();

    /**
     * Device id to standardized alias. Only non-empty ids get an entry.
     */
    private final Hashtable<String, String> mIdToAliasMap = new Hashtable<>();

    private DeviceUpdateListener deviceUpdateListener;
    private DeviceListChangeListener deviceListChangeListener;

    /**
     * Called in addition to deviceUpdateListener, chosen by the updated device's isMyDevice().
     */
    private DeviceUpdateListener myDeviceUpdateListener;
    private DeviceUpdateListener friendDeviceUpdateListener;

    private DeviceListListener deviceListListener;

    private static DevicesManager mDevicesManager;

    private Devices devicesRestApi;

    public enum DeviceOwner {
        ALL,
        MINE,
        FRIENDS
    }
    
    private DevicesManager() {}

    /**
     * Pending wake-ups, keyed by generateKey(). Each value holds the stored original device, the
     * listener and, once started, the timeout future. The timeout, the AVAILABLE update and the
     * checkAvailability result each act only on an entry they removed themselves. Among those
     * three paths, a listener is therefore notified once.
     */
    private final Hashtable<String, Hashtable<String,Object>> wakingUpInfo = new Hashtable<>();

    /**
     * Package access to the instance's REST client.
     */
    static Devices getDevicesRestApi(DevicesManager devicesManager) {
        return devicesManager.devicesRestApi;
    }

    /**
     * Package access to the pending wake-up table; the same map used by the methods below.
     */
    static Hashtable getWakingUpInfo(DevicesManager devicesManager) {
        return devicesManager.wakingUpInfo;
    }

    /**
     * Returns the same object as getInstance, or null before init.
     */
    static DevicesManager getSingletonInstance() {
        return mDevicesManager;
    }

    /**
     * Retrieves the singleton DevicesManager object. This object can be used throughout the app.
     * @return The singleton DevicesManager object
     */
    public static DevicesManager getInstance() {
        return mDevicesManager;
    }

    private void handleWakeupResponseTimeout(final String key) {
        // The entry is removed before anything else, so an availability update racing this timeout
        // cannot also notify the listener. This runs on the scheduler thread 90 seconds after
        // startWakeupResponseTimerWithKey.
        Hashtable<String,Object> info = wakingUpInfo.remove(key);
        LogUtils.println("><><><><>< DevicesManager wakeupDevice: 3 removeObjectForKey: " + key);
        if (info != null) {
            Object listenerObj = info.get(WAKING_UP_INFO_LISTENER_KEY);
            Object deviceObj = info.get(WAKING_UP_INFO_DEVICE_KEY);
            if (listenerObj instanceof DeviceWakeUpListener) {
                DeviceWakeUpListener listener = ((DeviceWakeUpListener) listenerObj);
                if (deviceObj instanceof Device) {
                    // Check the latest device information before reporting a timeout.
                    DevicesService devicesService = SdkConfig.getInstance().getDevicesService();
                    Device latestDevice = (Device) deviceObj;
                    DeviceInfo deviceInfo = devicesService.deviceInfoForDevice(latestDevice);
                    // If the DevicesService already reports the device AVAILABLE, the wake-up is
                    // reported as completed, not as timed out. A null id becomes a placeholder
                    // string.
                    if (deviceInfo != null && deviceInfo.getDevice().availability() == Device.Availability.AVAILABLE) {
                        String deviceId = latestDevice.getDeviceId();
                        listener.onWakeUpCallCompleted(deviceId == null ? "null deviceId in wakeupResponseTimedOut" : deviceId);
                        return;
                    }
                }

                ErrorResponse errorResponse = new ErrorResponse();
                List<Error> errorList = new ArrayList<>();
                Error error = new Error();
                error.setDescription("Wakeup timed out");
                errorList.add(error);
                errorResponse.setErrors(errorList);
                // The id falls back to "" when the entry held no Device.
                String deviceId = deviceObj instanceof Device ? ((Device) deviceObj).getDeviceId() : "";
                listener.onWakeUpCallFailed(deviceId, ErrorResponse.ErrorCode.WAKEUP_TIMEOUT.getErrorCode(), errorResponse);
            }
        }
    }

    /**
     * Initializes the DevicesManager singleton object. This object maintains the list of all devices.
     * @param deviceUpdateListener notified when a change occurs to any of these devices
     */
    public static void init(DeviceUpdateListener deviceUpdateListener) {
        // Each call replaces the singleton with a new, empty manager. getInstance returns null
        // before the first call.
        mDevicesManager = new DevicesManager(deviceUpdateListener, null);
    }

    /**
     * Initializes the DevicesManager singleton object. This object maintains the list of all devices.
     * @param deviceUpdateListener notified when a change occurs to any of these devices
     * @param deviceListChangeListener notified when a change occurs to the list of devices
     */
    public static void init(DeviceUpdateListener deviceUpdateListener, DeviceListChangeListener deviceListChangeListener) {
        // Each call replaces the singleton with a new, empty manager.
        mDevicesManager = new DevicesManager(deviceUpdateListener, deviceListChangeListener);
    }

    /**
     * ContactManager is initialised before anything else. This manager then registers with the
     * DevicesService, so onDeviceUpdated(DeviceInfo) receives its device updates.
     */
    private DevicesManager(DeviceUpdateListener deviceUpdateListener, DeviceListChangeListener deviceListChangeListener) {
        ContactManager.init();
        this.deviceUpdateListener = deviceUpdateListener;
        this.deviceListChangeListener = deviceListChangeListener;

        devicesRestApi = new Devices();

        DevicesService devicesService = SdkConfig.getInstance().getDevicesService();
        devicesService.clearDevicesManagersFromInternalListeners();

        LogUtils.println("><><><><>< DevicesManager addInternalListener(this)");
        devicesService.addInternalListener(this);
    }

    private void startWakeupResponseTimerWithKey(String key) {
        // The entry is absent when no listener was registered or when it was already resolved; no
        // timer starts then.
        Hashtable<String,Object> info = wakingUpInfo.get(key);
        if (info == null) {
            return;
        }
        // Each wake-up gets its own single-thread scheduler. 90 seconds is the wake-up timeout.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        ScheduledFuture<?> timer = scheduler.schedule(() -> handleWakeupResponseTimeout(key), 90, TimeUnit.SECONDS);
        scheduler.shutdown();
        // Stored in the entry so an AVAILABLE update can cancel it.
        info.put(WAKING_UP_INFO_TIMER_KEY, timer);
    }

    /**
     * Listeners receive the clone from this manager's map, never the object passed in. Devices
     * with no id, or an id not in mIdToAliasMap, are ignored.
     */
    private void onDeviceUpdated(Device device) {
        if (device == null) {
            return;
        }

        String deviceId = device.getDeviceId();
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }

        Device ourDeviceUpdate = getDeviceById(deviceId);
        if (ourDeviceUpdate == null) {
            return;
        }

        if (deviceUpdateListener != null) {
            deviceUpdateListener.onDeviceUpdated(ourDeviceUpdate);
        }

        // Routing to the mine or friends listener uses the passed device's isMyDevice(), not the
        // alias lists.
        boolean isMyDevice = device.isMyDevice();

        if (myDeviceUpdateListener != null && isMyDevice) {
            myDeviceUpdateListener.onDeviceUpdated(ourDeviceUpdate);
        } else if (friendDeviceUpdateListener != null && !isMyDevice) {
            friendDeviceUpdateListener.onDeviceUpdated(ourDeviceUpdate);
        }

        SdkConfig.getInstance().getServicesService().refreshItems();
    }

    private void stopWakeupResponseTimer(ScheduledFuture<?> scheduledFuture) {
        try {
            // cancel(true) also interrupts the timeout task if it has already begun running.
            scheduledFuture.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activates a free trial for a device.
     * @param target The alias of the target device
     * @param freeTrialActivationListener Notified when the network call is completed
     */
    public void activateFreeTrial(String target, FreeTrialActivationListener freeTrialActivationListener) {
        String requestKey = generateKey();
        devicesRestApi.activateFreeTrial(requestKey, target, freeTrialActivationListener);
    }

    /**
     * Adds a device to the list of devices managed by this DeviceManager object.
     * @param device The device object to be added
     */
    public void addDevice(Device device) {
        if (device == null) {
            return;
        }
        String deviceAlias = device.getDeviceAlias();
        if (deviceAlias == null || deviceAlias.isEmpty()) {
            return;
        }
        String standardizedAlias = ParseUtils.standardizedDeviceAlias(deviceAlias);

        // Replaces any device already stored under the same standardized alias. The alias lists
        // are kept free of duplicates.
        mDevices.put(standardizedAlias, device);
        boolean isMyDevice = device.isMyDevice();
        if (isMyDevice && !mMyDeviceAliasList.contains(standardizedAlias)) {
            mMyDeviceAliasList.add(standardizedAlias);
        } else if (!isMyDevice && !mFriendDeviceAliasList.contains(standardizedAlias)) {
            mFriendDeviceAliasList.add(standardizedAlias);
        }

        // A device without an id is stored but cannot be found by id.
        String deviceId = device.getDeviceId();
        if (deviceId != null && !deviceId.isEmpty()) {
            mIdToAliasMap.put(deviceId, standardizedAlias);
        }

        if (deviceListChangeListener != null) {
            // The listener gets the alias as passed, not standardized.
            deviceListChangeListener.onDeviceAdded(deviceAlias);
        }
    }

    /**
     * Adds a newly created activity schedule for a specific device.
     * @param deviceId Identification of the device
     * @param privacy The privacy level
     * @param target The access type
     * @param privacyAddListener Notified when the network call is completed
     */
    public void addPrivacy(String deviceId, DevicePrivacyLevel privacy, DeviceAccessType target, PrivacyAddListener privacyAddListener) {
        String requestKey = generateKey();
        devicesRestApi.addPrivacy(requestKey, deviceId, privacy, target, privacyAddListener);
    }

    /**
     * Grants access to a device for a specific user.
     * @param deviceId Identification of the device to which to grant access
     * @param accessType The type of access to grant
     * @param userAccessAddListener Notified when the network call is completed
     */
    public void addUserAccess(String deviceId, DeviceAccessType accessType, UserAccessAddListener userAccessAddListener) {
        String requestKey = generateKey();
        devicesRestApi.addUserAccess(requestKey, deviceId, accessType, userAccessAddListener);
    }

    /**
     * Reports through completion whether the device is still booting up. For a device that needs a
     * wake-up, a wake-up request is sent first, and the status is read 2 seconds after it
     * succeeds, on a scheduler thread. bootingUp true with a null errorResponse means the caller
     * should wait for a status update.
     */
    void checkAvailability(final Device device, final CheckAvailabilityCompletion completion) {
        LogUtils.println("><><><><>< checkAvailability");

        if (device.requiresWakeup()) {
            // Send wakeup, wait for updated status and completion.
            initiateWakeup(device, new DeviceWakeUpListener() {
                @Override
                public void onWakeUpCallCompleted(String deviceId) {
                    LogUtils.println("><><><><>< 1 checkAvailability initiateWakeup success :-)");
                    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                    scheduler.schedule(() -> {
                        // This reads the object passed in. wakeup passes the stored original, so
                        // status parsed into it in the meantime is seen.
                        Device.Availability availability = device.availability();
                        LogUtils.println("><><><><>< 1 availability: " + availability);

                        boolean bootingUp = true;
                        ErrorResponse errorResponse = null;
                        int errorCode = ErrorResponse.ErrorCode.NO_ERROR.getErrorCode();

                        // AVAILABLE means not booting. OFFLINE, SLEEPING and BOOTING_UP count as
                        // booting, with no error. UNKNOWN is an error.
                        switch (availability) {
                            case AVAILABLE:
                                LogUtils.println("><><><><>< 1 checkAvailability device is available");
                                bootingUp = false;
                                break;

                            case OFFLINE:
                                LogUtils.println("><><><><>< 1 checkAvailability device offline");
                                break;

                            case SLEEPING:
                                LogUtils.println("><><><><>< 1 checkAvailability device sleeping");
                                break;

                            case BOOTING_UP:
                                LogUtils.println("><><><><>< 1 checkAvailability device bootingUp");
                                break;

                            case UNKNOWN:
                                LogUtils.println("><><><><>< 1 checkAvailability device power status unknown");
                                errorResponse = new ErrorResponse();
                                List<Error> errorList = new ArrayList<>();
                                Error error = new Error();
                                error.setDescription("Device Power Status is unknown.");
                                errorList.add(error);
                                errorResponse.setErrors(errorList);
                                errorCode = ErrorResponse.ErrorCode.DEVICE_POWER_STATUS_UNKNOWN.getErrorCode();
                                bootingUp = false;
                                break;

                            // Any other availability returns without calling completion.
                            default:
                                return;
                        }
                        if (completion != null) {
                            completion.completed(bootingUp, errorCode, errorResponse);
                        }
                    },2, TimeUnit.SECONDS);
                    scheduler.shutdown();
                }

                @Override
                public void onWakeUpCallFailed(String deviceId, int errorCode, ErrorResponse errorResponse) {
                    LogUtils.println("><><><><>< 1 checkAvailability initiateWakeup failed!!!!!");
                    if (completion != null) {
                        completion.completed(false, errorCode, errorResponse);
                    }
                }
            });
        } else {
            // Without a wake-up requirement bootingUp is always false, and only AVAILABLE passes
            // without an error.
            Device.Availability availability = device.availability();
            boolean bootingUp = false;
            ErrorResponse errorResponse = null;
            int errorCode = ErrorResponse.ErrorCode.NO_ERROR.getErrorCode();
            switch (availability) {
                case AVAILABLE:
                    LogUtils.println("><><><><>< 2 checkAvailability device is available");
                    break;
                case OFFLINE:
                    LogUtils.println("><><><><>< 2 checkAvailability device offline");
                    errorResponse = new ErrorResponse();
                    List<Error> errorList = new ArrayList<>();
                    Error error = new Error();
                    error.setDescription("Device is offline");
                    errorList.add(error);
                    errorResponse.setErrors(errorList);
                    errorCode = ErrorResponse.ErrorCode.DEVICE_OFFLINE.getErrorCode();

                    break;

                default:
                    LogUtils.println("><><><><>< 2 checkAvailability device power status unknown");
                    errorResponse = new ErrorResponse();
                    errorList = new ArrayList<>();
                    error = new Error();
                    error.setDescription("Availability is unrecognized: " + availability);
                    errorList.add(error);
                    errorResponse.setErrors(errorList);
                    errorCode = ErrorResponse.ErrorCode.DEVICE_POWER_STATUS_UNKNOWN.getErrorCode();
            }
            if (completion != null) {
                completion.completed(bootingUp, errorCode, errorResponse);
            }
        }
    }

    /**
     * Empties all device maps and lists and the service items. Pending wake-up entries are not
     * touched.
     */
    void clear() {
        mDevices.clear();
        mMyDeviceAliasList.clear();
        mFriendDeviceAliasList.clear();
        mIdToAliasMap.clear();

        DevicesService devicesService = SdkConfig.getInstance().getDevicesService();
        // Drops the DevicesService internal listeners.
        devicesService.clearInternalListeners();

        SdkConfig.getInstance().getServicesService().clearItems();
    }

    /**
     * A non-null errorResponse means failure. Otherwise bootingUp decides, in wakeup, between
     * waiting for a status update and completing at once.
     */
    interface CheckAvailabilityCompletion {
        void completed(boolean bootingUp, int errorCode, ErrorResponse errorResponse);
    }

    /**
     * Deletes a device from the list of devices.
     * @param deviceId The identification of the device
     * @param deviceDeleteListener Notified when the network call is completed
     */
    public void deleteDevice(String deviceId, DeviceDeleteListener deviceDeleteListener) {
        String requestKey = generateKey();
        devicesRestApi.deleteDevice(requestKey, deviceId, deviceDeleteListener);
    }

    /**
     * Removes a rule from the list of activity schedules.
     * @param deviceId Identification of the device
     * @param privacyId Identification of the privancy object
     * @param privacyDeleteListener Notified when the network call is completed
     */
    public void deletePrivacy(String deviceId, String privacyId, PrivacyDeleteListener privacyDeleteListener) {
        String requestKey = generateKey();
        devicesRestApi.deletePrivacy(requestKey, deviceId, privacyId, privacyDeleteListener);
    }

    /**
     * Removes access to a device for a specific user.
     * @param deviceId Identification of the device for which to grant access
     * @param userId Identification of the user
     * @param userAccessDeleteListener Notified when the network call is completed
     */
    public void deleteUserAccess(String deviceId, String userId, UserAccessDeleteListener userAccessDeleteListener) {
        String requestKey = generateKey();
        devicesRestApi.deleteUserAccess(requestKey, deviceId, userId, userAccessDeleteListener);
    }

    /**
     * Deletes a device invitation.
     * @param deviceId Identification of the device for which to grant access
     * @param invitationId Identification of the invitation
     * @param userInvitationDeleteListener Notified when the network call is completed.
     */
    public void deleteUserInvitation(String deviceId, String invitationId, UserInvitationDeleteListener userInvitationDeleteListener) {
        String requestKey = generateKey();
        devicesRestApi.deleteUserInvitation(requestKey, deviceId, invitationId, userInvitationDeleteListener);
    }

    /**
     * Retrieves device aliases.
     * @param deviceOwner Indicates if the owner must be me, one of my friends, or both.
     * @param onlineOnly If true, the list only contains devices that are currently online and available.
     * @return The list of device aliases
     */
    public List<String> getDeviceAliasList(DeviceOwner deviceOwner, boolean onlineOnly) {
        List<String> deviceAliasList = new ArrayList<>();
        // deviceOwner must not be null; a switch on a null enum throws NullPointerException. ALL
        // falls through into FRIENDS, giving my aliases first, then friends'.
        switch (deviceOwner) {
            case ALL:
                deviceAliasList.addAll(mMyDeviceAliasList);
                //no break

            case FRIENDS:
                deviceAliasList.addAll(mFriendDeviceAliasList);
                break;

            case MINE:
                deviceAliasList.addAll(mMyDeviceAliasList);
                break;

            default:
                break;
        }

        List<String> deviceAliases = new ArrayList<>();
        for(String alias : deviceAliasList) {
            if (alias == null) {
                continue;
            }
            alias = ParseUtils.standardizedDeviceAlias(alias);
            Device device = getDeviceByAlias(alias);
            if (device == null) {
                continue;
            }

            DeviceStatus status = device.getStatus();
            // Deleted devices are always left out. With onlineOnly, a device also needs a status
            // that reports online.
            if ((status != null && status.isDeleted()) || (onlineOnly && (status == null || !status.isOnline()))) {
                continue;
            }

            deviceAliases.add(alias);
        }
        return deviceAliases;
    }

    /**
     * This method is less flexible than getDeviceAliasList(DeviceOwner deviceOwner, boolean onlineOnly). Use that method instead.
     */
    public List<String> getDeviceAliasList(boolean mine, boolean onlineOnly) {
        // false maps to FRIENDS, never to ALL.
        return getDeviceAliasList(mine ? DeviceOwner.MINE : DeviceOwner.FRIENDS, onlineOnly);
    }

    /**
     * Retrieves a clone of a device given its alias. If the device object is accessed by clone, the object can be modified without effecting the original. If the device is accessed using getOriginalDeviceByAlias() instead, the object can be modified which results in a modification to the original.
     * @param deviceAlias The device alias
     */
    public Device getDeviceByAlias(String deviceAlias) {
        if (deviceAlias == null || deviceAlias.isEmpty()) {
            return null;
        }
        deviceAlias = ParseUtils.standardizedDeviceAlias(deviceAlias);
        // Only TendDevice entries are returned, as clones. Any other Device stored by addDevice
        // yields null here, and so is also missing from getDeviceById, the list methods and update
        // notifications.
        if (mDevices.containsKey(deviceAlias)) {
            Device device = mDevices.get(deviceAlias);
            if (device instanceof TendDevice) {
                TendDevice tendDeviceClone = ((TendDevice) device).clone();
                return (Device) tendDeviceClone;
            }
        }
        return null;
    }

    /**
     * Retrieves a clone of a device given its deviceId. If a device object is accessed by clone, the object can be modified without effecting the original. If the device is accessed using getOriginalDeviceById() instead, the object can be modified which results in a modification to the original.
     * @param deviceId The device ID
     */
    public Device getDeviceById(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return null;
        }
        // Lookup errors are printed and reported as null.
        try {
            String alias = mIdToAliasMap.get(deviceId);
            if (alias == null) {
                return null;
            }
            return getDeviceByAlias(alias);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Retrieves the list of device IDs.
     * @param deviceOwner Indicates if the owner must be me, one of my friends, or both.
     * @param onlineOnly If true, the list only contains devices that are currently online and available
     * @return The list of device IDs
     */
    public List<String> getDeviceIdList(DeviceOwner deviceOwner, boolean onlineOnly) {
        List<String> deviceAliasList = new ArrayList<>();
        switch (deviceOwner) {
            case ALL:
                deviceAliasList.addAll(mMyDeviceAliasList);
                //no break

            case FRIENDS:
                deviceAliasList.addAll(mFriendDeviceAliasList);
                break;

            case MINE:
                deviceAliasList.addAll(mMyDeviceAliasList);
                break;

            default:
                break;
        }
        List<String> deviceIds = new ArrayList<>();
        for(String alias : deviceAliasList) {
            if (alias == null) {
                continue;
            }
            Device device = getDeviceByAlias(alias);
            if (device == null) {
                continue;
            }

            DeviceStatus status = device.getStatus();
            if ((status != null && status.isDeleted()) || (onlineOnly && (status == null || !status.isOnline()))) {
                continue;
            }

            // A listed device without an id contributes a null entry.
            deviceIds.add(device.getDeviceId());
        }
        return deviceIds;
    }

    /**
     * This method is less flexible than getDeviceIdList(DeviceOwner deviceOwner, boolean onlineOnly). Use that method instead.
     */
    public List<String> getDeviceIdList(boolean mine, boolean onlineOnly) {
        // false maps to FRIENDS, never to ALL.
        return getDeviceIdList(mine ? DeviceOwner.MINE : DeviceOwner.FRIENDS, onlineOnly);
    }

    /**
     * Retrieves the listener that is notified if a change is made to the list of devices.
     * @return The DeviceListChangeListener
     */
    public DeviceListChangeListener getDeviceListChangeListener() {
        return deviceListChangeListener;
    }

    public DeviceListListener getDeviceListListener() {
        return deviceListListener;
    }

    public DeviceUpdateListener getDeviceUpdateListener() {
        return deviceUpdateListener;
    }

    /**
     * Retrieves the list of devices.
     * @param deviceOwner Indicates if the owner must be me, one of my friends, or both.
     * @param onlineOnly If true, the list only contains devices that are currently online and available.
     * @return The list of device objects
     */
    public List<Device> getDevices(DeviceOwner deviceOwner, boolean onlineOnly) {
        List<Device> devices = new ArrayList<>();
        List<String> aliases = new ArrayList<>();
        switch (deviceOwner) {
            case ALL:
                aliases.addAll(mMyDeviceAliasList);
                aliases.addAll(mFriendDeviceAliasList);
                break;

            case FRIENDS:
                aliases = mFriendDeviceAliasList;
                break;

            case MINE:
                aliases = mMyDeviceAliasList;
                break;

            default:
                break;
        }
        for(String alias : aliases) {
            if (alias == null) {
                continue;
            }
            Device device = getDeviceByAlias(alias);
            if (device == null) {
                continue;
            }

            DeviceStatus status = device.getStatus();
            if ((status != null && status.isDeleted()) || (onlineOnly && (status == null || !status.isOnline()))) {
                continue;
            }

            devices.add(device);
        }
        return devices;
    }

    /**
     * This method is less flexible than getDevices(DeviceOwner deviceOwner, boolean onlineOnly). Use that method instead.
     */
    public List<Device> getDevices(boolean mine, boolean onlineOnly) {
        List<Device> devices = new ArrayList<>();
        List<String> aliases;
        if (mine) {
            aliases = mMyDeviceAliasList;
        } else {
            aliases = mFriendDeviceAliasList;
        }
        for(String alias : aliases) {
            if (alias == null) {
                continue;
            }
            Device device = getDeviceByAlias(alias);
            if (device == null) {
                continue;
            }

            DeviceStatus status = device.getStatus();
            if ((status != null && status.isDeleted()) || (onlineOnly && (status == null || !status.isOnline()))) {
                continue;
            }

            devices.add(device);
        }
        return devices;
    }

    /**
     * Retrieves the original device object when given an alias. This object is returned for synchronization purposes. If a change is made to this device, then the change is reflected in the DeviceManager.
     * @param deviceAlias The device alias
     */
    public Device getOriginalDeviceByAlias(String deviceAlias) {
        if (deviceAlias == null || deviceAlias.isEmpty()) {
            return null;
        }
        deviceAlias = ParseUtils.standardizedDeviceAlias(deviceAlias);
        if (mDevices.containsKey(deviceAlias)) {
            return mDevices.get(deviceAlias);
        }
        return null;
    }

    /**
     * Retrieves the original device object when given an deviceID. This object is returned for synchronization purposes. If a change is made to this device, then the change is reflected in the DeviceManager.
     * @param deviceId The device ID
     */
    public Device getOriginalDeviceById(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return null;
        }
        String alias = mIdToAliasMap.get(deviceId);
        if (alias == null) {
            return null;
        }
        return getOriginalDeviceByAlias(alias);
    }

    List<Device> getOriginalDevices(DeviceOwner deviceOwner, boolean onlineOnly) {
        List<Device> devices = new ArrayList<>();
        List<String> aliases = new ArrayList<>();
        switch (deviceOwner) {
            case ALL:
                aliases.addAll(mMyDeviceAliasList);
                aliases.addAll(mFriendDeviceAliasList);
                break;

            case FRIENDS:
                aliases = mFriendDeviceAliasList;
                break;

            case MINE:
                aliases = mMyDeviceAliasList;
                break;

            default:
                break;
        }
        for(String alias : aliases) {
            if (alias == null) {
                continue;
            }
            // Unlike getDevices, deleted devices are not filtered out, and the live originals are
            // returned.
            Device device = getOriginalDeviceByAlias(alias);
            if (device == null || (onlineOnly && (device.getStatus() == null || !device.getStatus().isOnline()))) {
                continue;
            }

            devices.add(device);
        }
        return devices;
    }

    /**
     * Grants direct access to a user by means of an access code.
     * @param accessGrant The object containing the access code and the expiration date
     * @param directAccessGrantListener Notified when the network call is completed
     */
    public void grantDirectAccess(AccessGrant accessGrant, DirectAccessGrantListener directAccessGrantListener) {
        String requestKey = generateKey();
        devicesRestApi.grantDirectAccess(requestKey, accessGrant, directAccessGrantListener);
    }

    public void handleDeviceStatusChange(String deviceAlias) {
        if (deviceAlias == null || deviceAlias.isEmpty()) {
            return;
        }
        deviceAlias = ParseUtils.standardizedDeviceAlias(deviceAlias);
        // Entries are cast to TendDevice. An unknown alias does nothing.
        TendDevice device = (TendDevice) mDevices.get(deviceAlias);
        if (device != null) {
            onDeviceUpdated((Device) device);
        }
    }

    /**
     * Initiates wake up of a device.
     * @param device The device
     * @param deviceWakeUpListener The listener that is notified if there is a call back to wake up the device
     */
    public void initiateWakeup(final Device device, final DeviceWakeUpListener deviceWakeUpListener) {
        String deviceId = device.getDeviceId();
        if (deviceId == null || deviceId.isEmpty()) {
            if (deviceWakeUpListener != null) {
                // A null or empty id fails at once with DEVICE_ID_EMPTY, and no request is sent.
                deviceWakeUpListener.onWakeUpCallFailed(deviceId, ErrorResponse.ErrorCode.DEVICE_ID_EMPTY.getErrorCode(), ErrorResponse.invalidDeviceId(deviceId));
            }
            return;
        }
        initiateWakeup(deviceId, deviceWakeUpListener);
    }

    /**
     * Initiates wake up of a device.
     * @param id The identification of the device to wake up
     * @param deviceWakeUpListener The listener that is notified when a call back to wake up the device occurs
     */
    public void initiateWakeup(String id, DeviceWakeUpListener deviceWakeUpListener) {
        // id must not be null; only the empty check is made here.
        if (id.isEmpty()) {
            if (deviceWakeUpListener != null) {
                deviceWakeUpListener.onWakeUpCallFailed(id, ErrorResponse.ErrorCode.DEVICE_ID_EMPTY.getErrorCode(), ErrorResponse.invalidDeviceId(id));
            }
            return;
        }

        String requestKey = generateKey();
        // This only sends the request; the listener is called from devicesRestApi.wakeUp.
        devicesRestApi.wakeUp(requestKey, id, deviceWakeUpListener);
    }

    /**
     * Checks whether the device is owned by the current user.
     * @param device The device being checked
     * @return True if the device is owned by the user
     */
    public boolean isDeviceMine(Device device) {
        if (device == null) {
            return false;
        }
        // Decided by membership in the alias lists, not by device.isMyDevice().
        String alias = ParseUtils.standardizedDeviceAlias(device.getDeviceAlias());
        return mMyDeviceAliasList.contains(alias);
    }

    @Override
    public void onDeviceUpdated(DeviceInfo deviceInfo) {
        // Called by the DevicesService as an internal listener. deviceInfo and its device must be
        // non-null.
        LogUtils.println(deviceInfo.getDevice().getDeviceId() == null ? "><><><><>< DevicesManager onDeviceUpdated deviceInfo.device.getDeviceId() is null!!!" : "><><><><>< DevicesManager onDeviceUpdated deviceId: " + deviceInfo.getDevice().getDeviceId() + " availability: " + deviceInfo.getDevice().availability());

        if (deviceInfo.getDevice().availability() == Device.Availability.AVAILABLE) {
            LogUtils.println("><><><><>< DevicesManager onDeviceUpdated device is available, deviceId: " + deviceInfo.getDevice().getDeviceId());
            // The keys are copied because matching entries are removed inside the loop.
            Set<String> keys = new HashSet<>(wakingUpInfo.keySet());

            LogUtils.println("><><><><>< DevicesManager devicesService:didUpdateDeviceInfo: keys count: " + keys.size());

            if (!keys.isEmpty()) {
                for (String key : keys) {
                    LogUtils.println("><><><><>< DevicesManager devicesService:didUpdateDeviceInfo: key: " + key);

                    Hashtable info = wakingUpInfo.get(key);
                    if (info != null) {
                        Object deviceObj = info.get(WAKING_UP_INFO_DEVICE_KEY);
                        Object listenerObj = info.get(WAKING_UP_INFO_LISTENER_KEY);
                        Object timerObj = info.get(WAKING_UP_INFO_TIMER_KEY);

                        LogUtils.println("><><><><>< DevicesManager onDeviceUpdated info: " + info);
                        LogUtils.println("><><><><>< DevicesManager onDeviceUpdated device: " + deviceObj);
                        LogUtils.println("><><><><>< DevicesManager onDeviceUpdated listener: " + listenerObj);

                        if (deviceObj instanceof Device) {
                            Device device = (Device) deviceObj;
                            // && binds tighter than ||, so this is an id match or an alias match.
                            // Aliases are compared as stored, not standardized. Every pending
                            // entry for the device is completed, not just the first.
                            if (deviceInfo.getDevice().getDeviceId() != null && deviceInfo.getDevice().getDeviceId().equals(device.getDeviceId())
                            || deviceInfo.getDevice().getDeviceAlias() != null && deviceInfo.getDevice().getDeviceAlias().equals(device.getDeviceAlias())) {
                                wakingUpInfo.remove(key);
                                LogUtils.println("><><><><>< DevicesManager onDeviceUpdated matched deviceInfo");

                                if (timerObj instanceof ScheduledFuture) {
                                    ScheduledFuture timer = (ScheduledFuture) timerObj;
                                    stopWakeupResponseTimer(timer);
                                    LogUtils.println("><><><><>< DevicesManager onDeviceUpdated stopped WakeupResponseTimer");
                                }

                                if (listenerObj instanceof DeviceWakeUpListener) {
                                    LogUtils.println("><><><><>< DevicesManager onDeviceUpdated calling listener");

                                    DeviceWakeUpListener listener = ((DeviceWakeUpListener) listenerObj);
                                    listener.onWakeUpCallCompleted(device.getDeviceId());
                                    LogUtils.println("><><><><>< DevicesManager onDeviceUpdated called listener");
                                }
                            }
                        }
                    }

                }
            }
        } else if (deviceInfo.getDevice().availability() == Device.Availability.SLEEPING) {
            LogUtils.println("><><><><>< DevicesManager onDeviceUpdated device is sleeping, deviceId: " + deviceInfo.getDevice().getDeviceId());
            // On a SLEEPING update, all pending entries for this device are collected and a single
            // wake-up request is sent for them. The entries stay registered, so a later AVAILABLE
            // update completes them.
            Set<Map.Entry<String, Hashtable<String, Object>>> entrySet = wakingUpInfo.entrySet();
            boolean deviceRequiresWakeup = false;
            List<DeviceWakeUpListener> listeners = new ArrayList<>();
            List<String> matchedKeys = new ArrayList<>();

            for (Map.Entry<String,Hashtable<String,Object>> entry : entrySet) {
                String key = entry.getKey();
                Hashtable entryValue = entry.getValue();

                Object deviceObj = entryValue.get(WAKING_UP_INFO_DEVICE_KEY);
                Object listenerObj = entryValue.get(WAKING_UP_INFO_LISTENER_KEY);

                if (deviceObj instanceof Device) {
                    Device device = (Device) deviceObj;
                    if (deviceInfo.getDevice().getDeviceId() != null && deviceInfo.getDevice().getDeviceId().equals(device.getDeviceId())
                    || deviceInfo.getDevice().getDeviceAlias() != null && deviceInfo.getDevice().getDeviceAlias().equals(device.getDeviceAlias())) {
                        deviceRequiresWakeup = true;
                        matchedKeys.add(key);

                        if (listenerObj instanceof DeviceWakeUpListener) {
                            DeviceWakeUpListener listener = ((DeviceWakeUpListener)listenerObj);
                            listeners.add(listener);
                        }
                    }
                }
            }
            if (deviceRequiresWakeup) {
                // Success is left to the AVAILABLE branch of this method. On failure every
                // collected listener is told and the collected entries are dropped.
                initiateWakeup(deviceInfo.getDevice(), new DeviceWakeUpListener() {
                    @Override
                    public void onWakeUpCallCompleted(String deviceId) {
                        // Do nothing. Let onDeviceUpdated() handle the success.
                    }

                    @Override
                    public void onWakeUpCallFailed(String deviceId, int errorCode, ErrorResponse errorResponse) {
                        if (!listeners.isEmpty()) {
                            for (DeviceWakeUpListener listener : listeners) {
                                listener.onWakeUpCallFailed(deviceId, errorCode, errorResponse);
                            }
                        }
                        if (!matchedKeys.isEmpty()) {
                            for (String key : matchedKeys) {
                                wakingUpInfo.remove(key);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates or updates the stored device for alias from a device-info string and files a new
     * device as mine or a friend's. It then passes the update to the listeners and to the
     * DevicesService copy.
     */
    public void parseDeviceInfoString(String alias, String deviceInfoString) {
        if (alias == null || alias.isEmpty()) {
            LogUtils.println("><><><><>< parseDeviceInfoData alias is null or isEmpty.");
            return;
        }

        String standardizedAlias = ParseUtils.standardizedDeviceAlias(alias);

        // Entries are cast to TendDevice. An existing device is parsed in place, so clones handed
        // out earlier keep their old values.
        TendDevice device = (TendDevice) mDevices.get(standardizedAlias);
        boolean newDevice = false;
        if (device == null) {
            LogUtils.println("><><><><>< parseDeviceInfoData device is null. creating new TendDevice.");
            newDevice = true;
            device = new TendDevice();

            // The new device keeps the alias as given; only the map key is standardized.
            device.setDeviceAlias(alias);
        }
        device.parseDeviceInfoString(deviceInfoString, false);
        if (device.getStatus() == null) {
            LogUtils.println("><><><><>< parseDeviceInfoData device: " + device +" device.getStatus() is null!!!");
        } else if (device.getStatus().getPower() == null) {
            LogUtils.println("><><><><>< parseDeviceInfoData device: " + device + " device.getStatus().getPower() is null!!!");
        } else if (device.getStatus().getPower().getSleepMode() != null) {
            LogUtils.println("><><><><>< parseDeviceInfoData device: " + device + " sleepMode: " + device.getStatus().getPower().getSleepMode());
        } else {
            LogUtils.println("><><><><>< parseDeviceInfoData device: " + device + " device.getStatus().getPower().getSleepMode() is null!!!");
        }

        DeviceStatus status = device.getStatus();
        if (status != null) {
            DevicePowerStatus power = status.getPower();
            if (power != null) {
                DevicePowerStatus.SleepMode sleepMode = power.getSleepMode();
                // FULL_POWER forces the online flag on. Other sleep modes leave it as parsed.
                if (sleepMode == DevicePowerStatus.SleepMode.FULL_POWER) {
                    status.setOnline(true);
                }
            }
        }

        if (newDevice){
            RenrizaUser user = AuthenticationManager.getInstance().getCurrentUser();
            // Without a current user, a new device is not stored and no listener or service is
            // notified.
            if (user == null) {
                return;
            }
            // The device goes into mDevices and mIdToAliasMap before onDeviceUpdated, which looks
            // it up by id and does nothing if it is not found.
            mDevices.put(standardizedAlias, device);
            String username = user.getAlias();
            // The alias part before the first ':' is compared case-insensitively with the user's
            // alias. For example, "User1:cam" is mine for user alias "user1". An alias without ':'
            // is compared whole.
            boolean isMyDevice = username.equalsIgnoreCase(alias.split(":")[0]);

            if (isMyDevice && !mMyDeviceAliasList.contains(standardizedAlias)) {
                mMyDeviceAliasList.add(standardizedAlias);
            } else if (!isMyDevice && !mFriendDeviceAliasList.contains(standardizedAlias)) {
                mFriendDeviceAliasList.add(standardizedAlias);
            }

            String deviceId = device.getDeviceId();
            if (deviceId != null && !deviceId.isEmpty()) {
                mIdToAliasMap.put(deviceId, standardizedAlias);
            }

            if (deviceListChangeListener != null) {
                // Unlike addDevice, this passes the standardized alias.
                deviceListChangeListener.onDeviceAdded(standardizedAlias);
            }
        } else {
            // An id first parsed on a later update is mapped here.
            String deviceId = device.getDeviceId();
            if (deviceId != null && !deviceId.isEmpty()) {
                mIdToAliasMap.put(deviceId, standardizedAlias);
            }
        }

        // Listeners get a clone looked up by id, so a device without an id reaches no listener.
        // refreshItems below still runs either way.
        onDeviceUpdated((Device) device);

        SdkConfig.getInstance().getServicesService().refreshItems();

        DevicesService devicesService = SdkConfig.getInstance().getDevicesService();
        // The DevicesService keeps its own Device per alias. It is merged with this one only when
        // equals reports a difference, and then the service is told of the update.
        DeviceInfo deviceInfo = devicesService.deviceInfoWithDeviceAlias(standardizedAlias);
        if (deviceInfo != null) {
            if (!deviceInfo.getDevice().equals(device)) {
                ObjectMerger.overlay(deviceInfo.getDevice(), device);
                LogUtils.println("><><><><>< parseDeviceInfoData 1 merged devices");
            }
            if (deviceInfo.getDevice().getStatus() == null) {
                LogUtils.println("><><><><>< parseDeviceInfoData 1 deviceInfo.device: " + deviceInfo.getDevice() +" deviceInfo.getDevice().getStatus() is null!!!");
            } else if (deviceInfo.getDevice().getStatus().getPower() == null) {
                LogUtils.println("><><><><>< parseDeviceInfoData 1 deviceInfo.device: " + deviceInfo.getDevice() +" deviceInfo.getDevice().getStatus().getPower() is null!!!");
            } else if (deviceInfo.getDevice().getStatus().getPower().getSleepMode() != null) {
                LogUtils.println("><><><><>< parseDeviceInfoData 1 deviceInfo.device: " + deviceInfo.getDevice() + " sleepMode: " + deviceInfo.getDevice().getStatus().getPower().getSleepMode());
            } else {
                LogUtils.println("><><><><>< parseDeviceInfoData 1 deviceInfo.device: " + deviceInfo.getDevice() + " deviceInfo.getDevice().getStatus().getPower().getSleepMode() is null!!!");
            }

            devicesService.handleInternalOnDeviceUpdate(deviceInfo);
        }
    }

    /**
     * Play an audio track on your device.
     * @param deviceId The ID of the device on which to play the track
     * @param audioTrackId The ID of the audio track to play
     * @param audioTrackStatusListener Notified when the network call is completed
     */
    public void playAudioTrack(String deviceId, String audioTrackId, AudioTrackStatusListener audioTrackStatusListener) {
        String requestKey = generateKey();
        devicesRestApi.playAudioTrack(requestKey, deviceId, audioTrackId, audioTrackStatusListener);
    }

    /**
     * Removes the device from the locally managed devices.
     * @param deviceAlias The identification of the device
     */
    public void removeDevice(String deviceAlias) {
        if (deviceAlias == null || deviceAlias.isEmpty()) {
            return;
        }
        deviceAlias = ParseUtils.standardizedDeviceAlias(deviceAlias);
        // The clone is used only to find which id mapping to drop.
        Device device = getDeviceByAlias(deviceAlias);
        if (device != null && device.getDeviceId() != null) {
            mIdToAliasMap.remove(device.getDeviceId());
        }

        mMyDeviceAliasList.remove(deviceAlias);
        mFriendDeviceAliasList.remove(deviceAlias);
        // No DeviceListChangeListener callback is made here.
        mDevices.remove(deviceAlias);
    }

    /**
     * Retrieves the list of all toras' access codes.
     * @param accessGrantsForAllDeviceslListener Notified when the network call is completed
     */
    public void retrieveAccessGrantsForAllDevices(AccessGrantsForAllDevicesListener accessGrantsForAllDeviceslListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveAccessGrantsForAllDevices(requestKey, accessGrantsForAllDeviceslListener);
    }

    /**
     * Retrieves the list of audio tracks for a device.
     * @param deviceId The identification of the device
     * @param audioTrackListListener Notified when the network call is completed
     */
    public void retrieveAudioTrackList(String deviceId, AudioTrackListListener audioTrackListListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveAudioTrackList(requestKey, deviceId, audioTrackListListener);
    }

    /**
     * Retrieves a single frame from the camera.
     * @param deviceId The identification of the device
     * @param cameraFrameRetrievalListener Notified when the network call is completed
     */
    public void retrieveCameraFrame(String deviceId, CameraFrameRetrievalListener cameraFrameRetrievalListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveCameraFrame(requestKey, deviceId, cameraFrameRetrievalListener);
    }

    /**
     * Retrieves the preview image from the camera.
     * @param device  The device from which to retrieve the preview image
     * @param options Options for the request
     * @param cameraRecentImageListener Notified when the network call is completed
     */
    public void retrieveCameraRecentImage(Device device, HashMap<String, Object> options, CameraRecentImageListener cameraRecentImageListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveCameraRecentImage(requestKey, device, options, cameraRecentImageListener);
    }

    void retrieveCapabilities(String deviceId, CapabilitiesListener capabilitiesListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveCapabilities(requestKey, deviceId, capabilitiesListener);
    }

    /**
     * Retrieves the latest information for the given device.
     * @param deviceId The identification of the device
     * @param deviceUpdateListener Notified when the network call is completed
     */
    public void retrieveDeviceById(String deviceId, DeviceUpdateListener deviceUpdateListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveDeviceById(requestKey, deviceId, deviceUpdateListener);
    }

    /**
     * Retrieves the latest information for the given device.
     * @param deviceId The identification of the device
     * @param httpResponseListener Notified when the network call is completed
     */
    public void retrieveDeviceById(String deviceId, HttpResponseListener httpResponseListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveDeviceById(requestKey, deviceId, httpResponseListener);
    }

    /**
     * Retrieves the list of devices.
     * @param deviceFilter The object containing the parameters for which to filter the search.
     * @param deviceListListener Notified when the network call is completed
     */
    public void retrieveDeviceList(DeviceFilter deviceFilter, DeviceListListener deviceListListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveDeviceList(requestKey, deviceFilter, deviceListListener);
    }

    /**
     * Package-level variant passing the device id, network id and listAll through to the REST
     * call.
     */
    void retrieveDeviceList(String deviceId, String networkId, boolean listAll, DeviceFilter deviceFilter, DeviceListListener deviceListListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveDeviceList(requestKey, deviceId, networkId, listAll, deviceFilter, deviceListListener);
    }

    void retrieveDeviceList(Map<String, Object> parameters, DeviceListListener deviceListListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveDeviceList(requestKey, parameters, deviceListListener);
    }

    /**
     * Retrieves a lightweight list of devices.
     * @param onDevicesLightweightInfoRetrievalFinishedListener Notified when the network call is completed.
     */
    public void retrieveDevicesLightweight(OnDevicesLightweightInfoRetrievalFinishedListener onDevicesLightweightInfoRetrievalFinishedListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveDeviceListLightweight(requestKey, onDevicesLightweightInfoRetrievalFinishedListener);
    }

    /**
     * Retrieves information about the firmware currently installed on a specific tora and available new firmware.
     * @param deviceId The identification of the device
     * @param firmwareInfoListener Notified when the network call is completed
     */
    public void retrieveFirmwareInfo(String deviceId, FirmwareInfoListener firmwareInfoListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveFirmwareInfo(requestKey, deviceId, firmwareInfoListener);
    }

    /**
     * Retrieves the list of your access levels for all of your devices.
     * @param myAccessLevelsListener Notified when the network call is completed
     */
    public void retrieveMyAccessLevels(MyAccessLevelsListener myAccessLevelsListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveMyAccessLevels(requestKey, myAccessLevelsListener);
    }

    /**
     * Retrieves the list of activity schedules.
     * @param deviceId The identification of the device
     * @param privacyListListener Notified when the network call is completed
     */
    public void retrievePrivacyList(String deviceId, PrivacyListListener privacyListListener) {
        String requestKey = generateKey();
        devicesRestApi.retrievePrivacyList(requestKey, deviceId, privacyListListener);
    }

    /**
     * Retrieves the list of capabilities of the service.
     * @param serviceId The identification of the service
     * @param serviceCapabilitiesListener Notified when the network call is completed
     */
    public void retrieveServiceCapabilities(String serviceId, ServiceCapabilitiesListener serviceCapabilitiesListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveServiceCapabilities(requestKey, serviceId, serviceCapabilitiesListener);
    }

    /**
     * Retrieves information about the service.
     * @param serviceId The identification of the service
     * @param serviceInfoListener Notified when the network call is completed
     */
    public void retrieveServiceInfo(String serviceId, ServiceInfoListener serviceInfoListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveServiceInfo(requestKey, serviceId, serviceInfoListener);
    }

    /**
     * Retrieves settings information.
     * @param deviceId The identification of the device
     * @param settingsRetrievalListener Notified when the network call is completed
     */
    public void retrieveSettings(String deviceId, SettingsRetrievalListener settingsRetrievalListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveSettings(requestKey, deviceId, settingsRetrievalListener);
    }

    /**
     * Retrieves the user access list of a device.
     * @param deviceId Identification of the device
     * @param userAccessListListener Notified when the network call is completed
     */
    public void retrieveUserAccessList(String deviceId, UserAccessListListener userAccessListListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveUserAccessList(requestKey, deviceId, userAccessListListener);
    }

    /**
     * Retrieves the list of all accessible users of all devices.
     * @param userAccessForAllDevicesListener Notified when the network call is completed
     */
    public void retrieveUserAccessListForAllDevices(UserAccessForAllDevicesListener userAccessForAllDevicesListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveUserAccessListForAllDevices(requestKey, userAccessForAllDevicesListener);
    }

    /**
     * Retrieves information about all device invitations.
     * @param invitationListForAllDevicesListener Notified when the network call is completed
     */
    public void retrieveUserInvitationListForAllDevices(InvitationListForAllDevicesListener invitationListForAllDevicesListener) {
        String requestKey = generateKey();
        devicesRestApi.retrieveUserInvitationListForAllDevices(requestKey, invitationListForAllDevicesListener);
    }

    /**
     * Sends a sharing invitation for the specified devices.
     * @param deviceList The list of devices to which access is being granted
     * @param userIds The users to whom access is being granted
     * @param userAccess The access level
     * @param sharingInvitationListener Notified when the network call is completed
     */
    public void sendSharingInvitation(List<String> deviceList, String userIds, String userAccess, SharingInvitationListener sharingInvitationListener) {
        String requestKey = generateKey();
        devicesRestApi.sendSharingInvitation(requestKey, deviceList, userIds, userAccess, sharingInvitationListener);
    }

    /**
     * Sends an invitation to a user.
     * @param userId The identification of the recipient user
     * @param userInvitation The UserInvitation object containing the access privacy settings
     * @param userInvitationListener Notified when the network call is completed
     */
    public void sendUserInvitation(String userId, UserInvitation userInvitation, UserInvitationListener userInvitationListener) {
        String requestKey = generateKey();
        devicesRestApi.sendUserInvitation(requestKey, userId, userInvitation, userInvitationListener);
    }

    /**
     * Sets the listener that is notified when a change is made to the list of devices.
     * @param deviceListChangeListener The listener that is notified when a change is made to the list of devices
     */
    public void setDeviceListChangeListener(DeviceListChangeListener deviceListChangeListener) {
        this.deviceListChangeListener = deviceListChangeListener;
    }

    public void setDeviceListListener(DeviceListListener deviceListListener) {
        this.deviceListListener = deviceListListener;
    }

    public void setDeviceUpdateListener(DeviceUpdateListener deviceUpdateListener) {
        this.deviceUpdateListener = deviceUpdateListener;
    }

    public void setFriendDeviceUpdateListener(DeviceUpdateListener friendDeviceUpdateListener) {
        this.friendDeviceUpdateListener = friendDeviceUpdateListener;
    }

    public void setMyDeviceUpdateListener(DeviceUpdateListener myDeviceUpdateListener) {
        this.myDeviceUpdateListener = myDeviceUpdateListener;
    }

    /**
     * Wakes up the device and then updates it.
     * @param device The device being updated
     * @param deviceUpdateListener Notified when the network call is completed
     */
    public void updateDevice(Device device, DeviceUpdateListener deviceUpdateListener) {
        updateDevice(null, null, true, device, deviceUpdateListener);
    }

    /**
     * Wakes the device through wakeup(Device) and then sends the update. baseUrlString and
     * authorizationKey are passed through to the REST call unchanged.
     */
    void updateDevice(final String baseUrlString, final String authorizationKey, final boolean shouldUpdateDevicesData, final Device device, final DeviceUpdateListener deviceUpdateListener) {
        LogUtils.println("><><><><>< updateSettings deviceId: " + device.getDeviceId());

        // A null id fails with 400 before any wake-up is tried.
        if (device.getDeviceId() == null) {
            if (deviceUpdateListener != null) {
                deviceUpdateListener.onDeviceUpdateFailed(device, 400, ErrorResponse.invalidDeviceId(null));
            }
            return;
        }

        // The update is sent only once the device is awake. An exception from the request is
        // printed, and the listener is not called.
        wakeup(device, new DeviceWakeUpListener() {
            @Override
            public void onWakeUpCallCompleted(String deviceId) {
                try {
                    String requestKey = generateKey();
                    devicesRestApi.updateDevice(requestKey, baseUrlString, authorizationKey, shouldUpdateDevicesData, device, deviceUpdateListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWakeUpCallFailed(String deviceId, int errorCode, ErrorResponse errorResponse) {
                if (deviceUpdateListener != null) {
                    // Looked up on the current singleton, which may be a newer manager if init ran
                    // again. Null when the id is unknown.
                    Device device = getSingletonInstance().getDeviceById(deviceId);
                    deviceUpdateListener.onDeviceUpdateFailed(device, errorCode, errorResponse);
                }
            }
        });
    }

    /**
     * Updates the privacy settings of a device.
     * @param deviceId The identification of the device
     * @param privacy The activity schedule to be updated into the device
     * @param privacyUpdateListener Notified when the network call is completed
     */
    public void updatePrivacy(String deviceId, DevicePrivacy privacy, PrivacyUpdateListener privacyUpdateListener) {
        String requestKey = generateKey();
        devicesRestApi.updatePrivacy(requestKey, deviceId, privacy, privacyUpdateListener);
    }

    /**
     * Updates a user's access settings.
     * @param deviceId Identification of the device
     * @param userAccess The object that controls user access
     * @param userAccessUpdateListener Notified when the network call is completed
     */
    public void updateUserAccess(String deviceId, UserAccess userAccess, UserAccessUpdateListener userAccessUpdateListener) {
        String requestKey = generateKey();
        devicesRestApi.updateUserAccess(requestKey, deviceId, userAccess, userAccessUpdateListener);
    }

    /**
     * Changes the view state.
     * @param deviceId The device ID
     * @param viewState The view state
     * @param viewStateUpdateListener Notified when the network call is completed
     */
    public void updateViewState(String deviceId, ViewState viewState, ViewStateUpdateListener viewStateUpdateListener) {
        String requestKey = generateKey();
        devicesRestApi.updateViewState(requestKey, deviceId, viewState, viewStateUpdateListener);
    }

    /**
     * Upgrades the firmware if a firmware upgrade is available for a specific device.
     * @param device The device
     * @param firmwareUpgradeListener Notified when the network call is completed
     */
    public void upgradeFirmware(Device device, FirmwareUpgradeListener firmwareUpgradeListener) {
        try {
            // Any non-null upgradeAvailable value sends the request, whatever that value is.
            // isNewFirmwareAvailable() being true also sends it.
            if ((device != null && device.getHardware() != null && device.getHardware().getFirmwareInfo() != null && device.getHardware().getFirmwareInfo().getUpgradeAvailable() != null)
                    || (device != null && device.isNewFirmwareAvailable())) {
                String requestKey = generateKey();
                devicesRestApi.upgradeFirmware(requestKey, device, firmwareUpgradeListener);
            } else {
                if (firmwareUpgradeListener != null) {
                    // A null device ends up here and is reported with a null id.
                    String deviceId = device != null ? device.getDeviceId() : null;
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setReason("Upgrade not available");
                    List<Error> errorList = new ArrayList<>();
                    Error error = new Error();
                    error.setField("description");
                    error.setDescription("There is no firmware upgrade available for this device.");
                    errorList.add(error);
                    errorResponse.setErrors(errorList);
                    firmwareUpgradeListener.onFirmwareUpgradeFailed(deviceId, ErrorResponse.ErrorCode.FIRMWARE_UPDATE_NOT_AVAILABLE.getErrorCode(), errorResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is reported to the listener as EXCEPTION_OCCURRED.
            if (firmwareUpgradeListener != null) {
                firmwareUpgradeListener.onFirmwareUpgradeFailed(device != null ? device.getDeviceId() : null, ErrorResponse.ErrorCode.EXCEPTION_OCCURRED.getErrorCode(), ErrorResponse.fromException(e));
            }
        }
    }

    /**
     * Wakes up the device if needed and notifies the listener once it is available.
     * @param device The device requesting wake up
     * @param deviceWakeUpListener The listener that is notified if there is a call back to wake up the device
     */
    public void wakeup(final Device device, final DeviceWakeUpListener deviceWakeUpListener) {
        // A null alias fails at once with DEVICE_ALIAS_NULL.
        String deviceAlias = device.getDeviceAlias();
        if (deviceAlias == null) {
            if (deviceWakeUpListener != null) {
                ErrorResponse errorResponse = new ErrorResponse();
                List<Error> errorList = new ArrayList<>();
                Error error = new Error();
                error.setDescription("deviceAlias is invalid");
                errorList.add(error);
                errorResponse.setErrors(errorList);
                deviceWakeUpListener.onWakeUpCallFailed(device.getDeviceId(), ErrorResponse.ErrorCode.DEVICE_ALIAS_NULL.getErrorCode(), errorResponse);
            }
            return;
        }

        // Resolves to the stored original rather than the passed object, so status parsed into it
        // later is what checkAvailability reads. An alias not in mDevices fails with the same
        // DEVICE_ALIAS_NULL code as a null alias.
        final Device deviceInfo = getOriginalDeviceByAlias(deviceAlias);
        if (deviceInfo == null) {
            if (deviceWakeUpListener != null) {
                ErrorResponse errorResponse = new ErrorResponse();
                List<Error> errorList = new ArrayList<>();
                Error error = new Error();
                error.setDescription("deviceAlias is invalid");
                errorList.add(error);
                errorResponse.setErrors(errorList);
                deviceWakeUpListener.onWakeUpCallFailed(device.getDeviceId(), ErrorResponse.ErrorCode.DEVICE_ALIAS_NULL.getErrorCode(), errorResponse);
            }
            return;
        }

        String key = generateKey();

        // Hashtable rejects null values, so an entry is only registered when there is a listener.
        // With no listener, nothing is tracked and no timeout timer starts. The entry is put in
        // before checkAvailability runs, so an AVAILABLE update arriving during the check can
        // already match it.
        if (deviceWakeUpListener != null) {
            Hashtable info = new Hashtable();
            info.put(WAKING_UP_INFO_DEVICE_KEY, deviceInfo);
            info.put(WAKING_UP_INFO_LISTENER_KEY, deviceWakeUpListener);
            wakingUpInfo.put(key, info);
            LogUtils.println("><><><><>< DevicesManager wakeupDevice wakingUpInfo.put() key: " + key);
            LogUtils.println("><><><><>< DevicesManager wakeupDevice: keys count: " + wakingUpInfo.keySet().size());
        }

        // Three outcomes. With an error, the listener fails now. If the device is booting up and
        // not yet AVAILABLE, a 90 second timer starts and the result waits for onDeviceUpdated or
        // the timeout. Otherwise the listener completes now.
        checkAvailability(deviceInfo, (isWakingUp, errorCode, errorResponse) -> {
            if (errorResponse != null) {
                Hashtable info = wakingUpInfo.remove(key);
                LogUtils.println("><><><><>< DevicesManager wakeupDevice: 1 removeObjectForKey: " + key);
                if (info != null) {
                    Object listenerObj = info.get(WAKING_UP_INFO_LISTENER_KEY);
                    if (listenerObj instanceof DeviceWakeUpListener) {
                        DeviceWakeUpListener listener = ((DeviceWakeUpListener) listenerObj);
                        listener.onWakeUpCallFailed(deviceInfo.getDeviceId(), errorCode, errorResponse);
                    }
                }
            } else {
                LogUtils.println("><><><><>< DevicesManager wakeupDevice device availability: " + device.availability());
                // Availability is read again from the stored device, since it may have turned
                // AVAILABLE during the 2 second delay in checkAvailability.
                if (isWakingUp && deviceInfo.availability() != Device.Availability.AVAILABLE) {
                    // Start the timer for the wakeup timeout.
                    startWakeupResponseTimerWithKey(key);
                    LogUtils.println("><><><>< isWakingup && deviceInfo.device.availability() != Device.Availability.AVAILABLE");
                } else {
                    Hashtable info = wakingUpInfo.remove(key);
                    LogUtils.println("><><><><>< DevicesManager wakeupDevice: 2 removeObjectForKey: " + key);
                    if (info != null) {
                        Object listenerObj = info.get(WAKING_UP_INFO_LISTENER_KEY);
                        if (listenerObj instanceof DeviceWakeUpListener) {
                            DeviceWakeUpListener listener = ((DeviceWakeUpListener) listenerObj);
                            String deviceId = deviceInfo.getDeviceId();
                            // When the device has no id, the listener receives this placeholder
                            // text instead of null.
                            listener.onWakeUpCallCompleted(deviceId == null ? "null deviceId in originalDevice" : deviceId);
                        }
                    }
                }
            }
        });

    }

    /**
     * Wakes up the device if needed and notifies the listener once it is available.
     * @param deviceId The ID of the device requesting wake up
     * @param deviceWakeUpListener The listener that is notified if there is a call back to wake up the device
     */
    public void wakeup(String deviceId, DeviceWakeUpListener deviceWakeUpListener) {
        // The id is resolved through the DevicesService, then wakeup(Device) looks the device up
        // again by alias in this manager. It must therefore be known to both.
        DevicesService devicesService = SdkConfig.getInstance().getDevicesService();
        DeviceInfo deviceInfo = devicesService.deviceInfoWithDeviceId(deviceId);
        if (deviceInfo == null) {
            if (deviceWakeUpListener != null) {
                ErrorResponse errorResponse = new ErrorResponse();
                List<Error> errorList = new ArrayList<>();
                Error error = new Error();
                error.setDescription("deviceId is invalid");
                errorList.add(error);
                errorResponse.setErrors(errorList);
                deviceWakeUpListener.onWakeUpCallFailed(deviceId, ErrorResponse.ErrorCode.DEVICE_ID_NULL.getErrorCode(), errorResponse);
            }
            return;
        }
        Device device = deviceInfo.getDevice();
        wakeup(device, deviceWakeUpListener);
    }

    /**
     * Callback used when a network call to wake a device is completed.
     */
    public interface DeviceWakeUpListener extends RestApiResponseListener {
        /**
         * Called when a call to wake up a device is successful.
         * @param deviceId The device ID
         */
        void onWakeUpCallCompleted(String deviceId);
        /**
         * Called when a call to wake up a device is unsuccessful.
         * @param deviceId The device ID
         * @param errorCode The error code
         * @param errorResponse The error response object
         */
        void onWakeUpCallFailed(String deviceId, int errorCode, ErrorResponse errorResponse);
    }

    public interface InvitationListForAllDevicesListener extends RestApiResponseListener {
        void onInvitationListForAllDevicesRetrievalFailed(int errorCode, ErrorResponse errorResponse);
        void onInvitationListForAllDevicesRetrievalSucceeded();
    }

    /**
     * Callback called when a request for your access levels is completed.
     */
    public interface MyAccessLevelsListener extends RestApiResponseListener {
        void onMyAccessLevelsRetrievalFailed(int errorCode, ErrorResponse errorResponse);
        void onMyAccessLevelsRetrievalSucceeded();
    }

    /**
     * Callback called when a direct access grant request is completed.
     */
    public interface DirectAccessGrantListener extends RestApiResponseListener {
        void onDirectAccessGrantFailed(int errorCode, ErrorResponse errorResponse);
        void onDirectAccessGrantSucceeded();
    }

    public interface UserInvitationDeleteListener extends RestApiResponseListener{
        void onUserInvitationDeleteFailed(int errorCode, ErrorResponse errorResponse);
        void onUserInvitationDeleteSucceeded();
    }

    public interface UserInvitationListener extends RestApiResponseListener {
        void onUserInvitationSendFailed(int errorCode, ErrorResponse errorResponse);
        void onUserInvitationSendSucceeded();
    }

    /**
     * Callback called when a sharing invitation request is completed.
     */
    public interface SharingInvitationListener extends RestApiResponseListener {
        void onSharingInvitationSendFailed(int errorCode, ErrorResponse errorResponse);
        void onSharingInvitationSendSucceeded();
    }

    public interface AccessGrantsForAllDevicesListener extends RestApiResponseListener {
        void onAccessGrantsForAllDevicesRetrievalFailed(int errorCode, ErrorResponse errorResponse);
        void onAccessGrantsForAllDevicesRetrievalSucceeded();
    }

    public interface UserAccessForAllDevicesListener extends RestApiResponseListener {
        void onUserAccessForAllDevicesRetrievalFailed(int errorCode, ErrorResponse errorResponse);
        void onUserAccessForAllDevicesRetrievalSucceeded();
    }

    /**
     * Callback called when a user access delete request is completed.
     */
    public interface UserAccessDeleteListener extends RestApiResponseListener {
        void onUserAccessDeleteFailed(int errorCode, ErrorResponse errorResponse);
        void onUserAccessDeleteSucceeded(String response);
    }

    /**
     * Callback called when a user access update request is completed.
     */
    public interface UserAccessUpdateListener extends RestApiResponseListener {
        void onUserAccessUpdateFailed(int errorCode, ErrorResponse errorResponse);
        void onUserAccessUpdateSucceeded(String response);
    }

    /**
     * Callback called when a user access add request is completed.
     */
    public interface UserAccessAddListener extends RestApiResponseListener {
        void onUserAccessAddFailed(int errorCode, ErrorResponse errorResponse);
        void onUserAccessAddSucceeded(String response);
    }

    /**
     * Callback called when the user access list of a device is retrieved.
     */
    public interface UserAccessListListener extends RestApiResponseListener {
        void onUserAccessListRetrievalFailed(int errorCode, ErrorResponse errorResponse);
        void onUserAccessListRetrievalSucceeded(String response);
    }

    /**
     * Callback called when a privacy delete request is completed.
     */
    public interface PrivacyDeleteListener extends RestApiResponseListener {
        void onPrivacyDeleteFailed(int errorCode, ErrorResponse errorResponse);
        void onPrivacyDeleteSucceeded(String response);
    }

    /**
     * Callback called when a privacy update request is completed.
     */
    public interface PrivacyUpdateListener extends RestApiResponseListener {
        void onPrivacyUpdateFailed(int errorCode, ErrorResponse errorResponse);
        void onPrivacyUpdateSucceeded(String response);
    }

    /**
     * Callback called when a privacy add request is completed.
     */
    public interface PrivacyAddListener extends RestApiResponseListener {
        void onPrivacyAddFailed(int errorCode, ErrorResponse errorResponse);
        void onPrivacyAddSucceeded(String response);
    }

    /**
     * Callback called when the privacy list of a device is retrieved.
     */
    public interface PrivacyListListener extends RestApiResponseListener {
        void onPrivacyListRetrievalFailed(int errorCode, ErrorResponse errorResponse);
        void onPrivacyListRetrievalSucceeded(String response);
    }

    /**
     * Callback called when an audio track status change request is completed.
     */
    public interface AudioTrackStatusListener extends RestApiResponseListener {
        void onAudioTrackStatusChangeFailed(int errorCode, ErrorResponse errorResponse);
        void onAudioTrackStatusChanged(String audioTrackId, AudioTrackStatus audioTrackStatus);
    }

    /**
     * Callback called when the audio track list of a device is retrieved.
     */
    public interface AudioTrackListListener extends RestApiResponseListener {
        void onAudioTrackListRetrievalFailed(int errorCode, ErrorResponse errorResponse);
        void onAudioTrackListRetrievalSucceeded(String response);
    }

    /**
     * Callback called when a camera frame request is completed.
     */
    public interface CameraFrameRetrievalListener extends RestApiResponseListener {
        void onCameraFrameRetrievalFailed(int errorCode, ErrorResponse errorResponse);
        void onCameraFrameRetrievalSucceeded(byte[] imageData);
    }

    /**
     * Callback called when a free trial activation request is completed.
     */
    public interface FreeTrialActivationListener extends RestApiResponseListener {
        void onFreeTrialFailed(String reason);
        void onFreeTrialSucceeded(String response);
    }

    /**
     * Callback called when a device delete request is completed.
     */
    public interface DeviceDeleteListener extends RestApiResponseListener {
        void onDeviceDeleteFailed(int errorCode, ErrorResponse errorResponse);
        void onDeviceDeleteSucceeded(Device device);
    }

    /**
     * Callback called when a recent camera image request is completed.
     */
    public interface CameraRecentImageListener extends RestApiResponseListener {
        void onCameraRecentImageRetrievalFailed(String deviceId, int errorCode, ErrorResponse errorResponse);
        void onCameraRecentImageRetrievalSucceeded(String deviceId, Bitmap bitmap);
    }

    public interface FirmwareInfoListener extends RestApiResponseListener{
        void onFirmwareInfoRetrievalFailed(String deviceId, int errorCode, ErrorResponse errorResponse);
        void onFirmwareInfoRetrievalSucceeded(String response);
    }

    /**
     * Callback called when a firmware upgrade request is completed.
     */
    public interface FirmwareUpgradeListener extends RestApiResponseListener {
        void onFirmwareUpgradeFailed(String deviceId, int errorCode, ErrorResponse errorResponse);
        void onFirmwareUpgradeSucceeded(String response);
    }

    /**
     * Callback called when a service info request is completed.
     */
    public interface ServiceInfoListener extends RestApiResponseListener {
        void onServiceInfoFailed(String serviceId, int errorCode, ErrorResponse errorResponse);
        void onServiceInfoRetrievalSucceeded(String response);
    }

    public interface ServiceCapabilitiesListener extends RestApiResponseListener {
        void onServiceCapabilitiesRetrievalFailed();
        void onServiceCapabilitiesRetrievalSucceeded();
    }

    public interface CapabilitiesListener extends RestApiResponseListener {
        void onCapabilitiesRetrievalFailed();
        void onCapabilitiesRetrievalSucceeded();
    }

    /**
     * Callback called when a view state update request is completed.
     */
    public interface ViewStateUpdateListener extends RestApiResponseListener {
        void onViewStateUpdateFailed(int errorCode, ErrorResponse errorResponse);
        void onViewStateUpdateSucceeded(String response);
    }

    public interface DeviceListChangeListener {
        void onDeviceAdded(String deviceAlias);

        void onDeviceRemoved(String deviceAlias);
    }

    public interface DeviceUpdateListener extends RestApiResponseListener {
        void onDeviceUpdated(Device device);
        void onDeviceUpdateFailed(Device device, int errorCode, ErrorResponse errorResponse);
    }

    /**
     * Callback called when a settings request is completed.
     */
    public interface SettingsRetrievalListener extends RestApiResponseListener {
        void onSettingsRetrievalFailed(int errorCode, ErrorResponse errorResponse);
        void onSettingsRetrievalSucceeded(String deviceId, DeviceSettings settings);
    }

    /**
     * Interface for listener that returns the result of the asynchronous operations performed by retrieveDevicesLightweight.
     */
    public interface OnDevicesLightweightInfoRetrievalFinishedListener extends RestApiResponseListener {
        void onDevicesLightweightInfoRetrievalFailed(int errorCode, ErrorResponse errorResponse);

        void onDevicesLightweightInfoRetrievalSucceeded(JsonObject info);
    }

    public interface DeviceListListener extends RestApiResponseListener {
        void onDeviceListRetrievalFailed(int errorCode, ErrorResponse errorResponse);

        void onDeviceListRetrievalSucceeded(List<Device> devices);
    }
}
