package myq.sdk.external.api.device.helper;

import android.app.Activity;

import java.util.List;

import myq.sdk.data.model.device_data.DeviceListener;
import myq.sdk.common.misc.view.LiveStreamView;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.device_data.DeviceRepository;

public interface DeviceHelper {
    /**
     * getAllDevices, getDevices(includeHidden) and getCachedDevices are separate queries, so they
     * need not return the same list.
     */
    List<Device2> getAllDevices();

    List<Device2> getGarageDoorOpeners();

    List<Device2> getGateways();

    /**
     * This looks up by serial, while getDeviceById looks up by id, so the two keys are not
     * interchangeable.
     */
    Device2 getDeviceBySerial(String serial);

    List<Device2> getChildDevices(String parentSerial);

    boolean hasDevices();

    List<Device2> getLights();

    /**
     * Observers and listeners are two separate registrations, each removed by its own matching
     * method.
     */
    void addObserver(DeviceRepository.Observer observer);

    void renameDevice(Device2 device, String name);

    boolean isLoading();

    List<Device2> getCameras();

    List<Device2> getLocks();

    List<Device2> getGates();

    List<Device2> getHubs();

    void refresh();

    List<Device2> getLampModules();

    Device2 getDeviceById(String id);

    List<Device2> getCommercialDoors();

    List<Device2> getVideoKeypads();

    void clear();

    void addListener(DeviceListener listener);

    Object openDeviceDetails(Device2 device, Activity activity);

    List<Device2> getSharedDevices();

    List<Device2> getOnlineDevices();

    /**
     * Callers can set the flag that isLoading reports, so it need not reflect any actual load in
     * progress.
     */
    void setLoading(boolean loading);

    List<Device2> getDevicesByType(String type);

    List<Device2> getOfflineDevices();

    boolean isRefreshing();

    void removeListener(DeviceListener listener);

    List<Device2> getCachedDevices();

    void setLiveStreamView(LiveStreamView view);

    Device2 getParentDevice(String serial);

    List<Device2> getControllableDevices();

    void removeDevice(String id);

    LiveStreamView getLiveStreamView();

    LiveStreamView getActiveLiveStreamView();

    boolean isDeviceOnline(Device2 device);

    List<Device2> getSortedDevices();

    List<Device2> getFavoriteDevices();

    List<Device2> getWifiDevices();

    List<Device2> getBluetoothDevices();

    /**
     * Pair each call with stopUpdates so updates do not keep running.
     */
    void startUpdates();

    boolean containsDevice(String serial);

    void stopUpdates();

    List<Device2> getDevices(boolean includeHidden);

    void removeObserver(DeviceRepository.Observer observer);

    List<Device2> getActionableDevices();
}
