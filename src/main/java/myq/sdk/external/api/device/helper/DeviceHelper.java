/*
 * Read and control surface over Device2 objects: many list queries return filtered device subsets,
 * single lookups take a string key and return one Device2, and the rest manage refresh, polling,
 * listeners and view callbacks. Loading state is exposed through isRefreshing, isLoaded and
 * hasDevices, so callers can check it before relying on the lists.
 */
package myq.sdk.external.api.device.helper;

import android.app.Activity;

import java.util.List;

import myq.sdk.common.misc.ErrorListener;
import myq.sdk.common.misc.view.LiveStreamView;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.device_data.DeviceRepository;

/**
 * Device lists and lookups over the shared device manager. The list queries are separate, so they
 * need not return the same list; findDeviceBySerial and findDeviceById both look a device up by
 * its id (the serial number the cloud lists it by).
 */
public interface DeviceHelper {
    List<Device2> getNonGatewayDevices();

    List<Device2> getGdoDevicesExcludeMonitorOnlyMode();

    List<Device2> getVkpCameras();

    List<Device2> getAllDevices();

    List<Device2> getPairedHawkeyeGdosWithPhysicalCameras();

    LiveStreamView getDetailView();

    LiveStreamView getViewAdapter();

    List<Device2> getDevicesSupportingAlerts();

    List<Device2> getDevicesByVisibility(boolean includeIvCameraDevices);

    List<Device2> getNonGatewayDevicesForListView();

    List<Device2> getBleHubs();

    List<Device2> getUnpairedHawkeyeCameras();

    List<Device2> getUnpairedSgcCameras();

    List<Device2> getUnpairedLockDevices();

    List<Device2> getDoorDevices();

    List<Device2> getTendCameras();

    List<Device2> getUnpairedFalconCameras();

    List<Device2> getLockDevices();

    List<Device2> getMyQCameras();

    List<Device2> getNonHawkeyeGDOs();

    List<Device2> getGdosWithCameras();

    List<Device2> getCameras();

    List<Device2> getNonGatewayDevicesForGalleryView();

    List<Device2> getGatewayDevices();

    boolean isRefreshing();

    boolean isLoaded();

    /**
     * Takes the serial string directly, so no Device2 lookup is needed first.
     */
    boolean isDeviceOnline(String serialNumber);

    Device2 findDeviceBySerial(String serialNumber);

    /**
     * Takes a broadcast id string, unlike the lookups keyed by serial number.
     */
    Device2 findDeviceByUrl(String broadcastId);

    Device2 findDeviceById(String serialNumber);

    boolean canControl(Device2 device);

    List<Device2> findDevicesByName(String deviceTypeForParing);

    void setStatusListener(ErrorListener listener);

    /**
     * Takes the same DeviceRepository.DeviceListener type that updateDeviceData accepts, so the
     * two calls work on the same kind of object.
     */
    void removeDeviceData(DeviceRepository.DeviceListener observer);

    void removeDevice(String deviceId);

    void refresh();

    void clearSelection();

    void resetState();

    void setAutoRefresh(boolean clear);

    /**
     * LiveStreamView is also the type that getDetailView and getViewAdapter return.
     */
    void setViewCallback(LiveStreamView callback);

    void setPollListener(ErrorListener listener);

    void addDeviceToGroup(Device2 gateway, String deviceId);

    void updateDeviceData(DeviceRepository.DeviceListener data);

    List<Device2> filterDevicesByType(String gatewayId);

    void stopPolling();

    boolean hasDevices();

    /**
     * Returns Object, so callers must cast the result to the type they expect.
     */
    Object openDeviceScreen(Device2 device, Activity activity);
}
