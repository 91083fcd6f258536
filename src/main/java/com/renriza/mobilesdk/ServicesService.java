package com.renriza.mobilesdk;

import android.os.Handler;
import android.os.Looper;

import androidx.databinding.ObservableArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps one DeviceInfo per device the DevicesManager knows (deleted devices included), each with
 * its own copy of the device, and loads the services of those devices: the available prepay
 * products and the full service capabilities, through ServicesManager. Every change of the list is
 * mirrored to observableDeviceInfoList on the main thread.
 */
public class ServicesService {

    /**
     * Receives null when every request succeeded, else the errors of the failed ones.
     */
    public interface LoadServicesCompletion {
        void completed(ErrorResponse response);
    }

    public interface ServiceCapabilitiesFullCompletion {
        void completed(DeviceServiceCapabilitiesFull capabilities, Device device, ErrorResponse response);
    }

    private final Session session;

    /**
     * A synchronized list; iterating it must hold its monitor.
     */
    private final List<DeviceInfo> items = Collections.synchronizedList(new ArrayList<>());

    private volatile boolean hasRetrievedDeviceListOnLogin = false;

    /***
     * Observable list of the device infos, refreshed on the main thread
     */
    ObservableArrayList<DeviceInfo> observableDeviceInfoList = new ObservableArrayList<>();

    ServicesService(Session session) {
        this.session = session;
    }

    /**
     * True when the device with this id, or with a null id every device, has loaded both its
     * products and its full capabilities. An unknown id gives false.
     */
    boolean allDevicesHaveLoadedServices(String deviceId) {
        boolean found = false;
        synchronized (items) {
            for (DeviceInfo info : items) {
                if (deviceId != null && !deviceId.equals(info.getDevice().getDeviceId())) {
                    continue;
                }
                found = true;
                if (!info.getHasLoadedAvailableProducts() || !info.getHasLoadedServiceCapabilitiesFull()) {
                    return false;
                }
            }
        }
        return deviceId == null || found;
    }

    void clearItems() {
        items.clear();
        hasRetrievedDeviceListOnLogin = false;
        refreshObservableList();
    }

    public DeviceInfo deviceInfoWithDeviceAlias(String deviceAlias) {
        if (deviceAlias == null || deviceAlias.isEmpty()) {
            return null;
        }
        String standardizedAlias = ParseUtils.standardizedDeviceAlias(deviceAlias);
        synchronized (items) {
            for (DeviceInfo info : items) {
                String alias = info.getDevice().getDeviceAlias();
                if (alias != null && standardizedAlias.equals(ParseUtils.standardizedDeviceAlias(alias))) {
                    return info;
                }
            }
        }
        return null;
    }

    public DeviceInfo deviceInfoWithDeviceId(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return null;
        }
        synchronized (items) {
            for (DeviceInfo info : items) {
                if (deviceId.equals(info.getDevice().getDeviceId())) {
                    return info;
                }
            }
        }
        return null;
    }

    boolean getHasRetrievedDeviceListOnLogin() {
        return hasRetrievedDeviceListOnLogin;
    }

    /**
     * A copy of the list, safe to iterate.
     */
    public List<DeviceInfo> getItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    /**
     * Loads the full capabilities of one device and keeps them in its DeviceInfo.
     */
    void loadServiceCapabilitiesFull(final Device device, final ServiceCapabilitiesFullCompletion completion) {
        ServicesManager.getInstance().retrieveFullServiceStatus(device, new ServicesManager.DeviceServiceCapabilitiesFullListener() {
            @Override
            public void onRetrievalSucceeded(DeviceServiceCapabilitiesFull serviceCapabilitiesFull) {
                DeviceInfo info = deviceInfoWithDeviceId(device.getDeviceId());
                if (info != null) {
                    info.setServiceCapabilitiesFull(serviceCapabilitiesFull);
                    info.setHasLoadedServiceCapabilitiesFull(true);
                }
                if (completion != null) {
                    completion.completed(serviceCapabilitiesFull, device, null);
                }
            }

            @Override
            public void onRetrievalFailed(int responseCode, ErrorResponse errorResponse) {
                if (completion != null) {
                    completion.completed(null, device, errorResponse);
                }
            }
        });
    }

    /**
     * Refreshes the items, then loads products (filtered by productParams when given) and full
     * capabilities of every device. The completion runs once, after the last answer.
     */
    void loadServicesForAllDevices(Map<String, Object> productParams, final LoadServicesCompletion completion) {
        refreshItems();
        final List<DeviceInfo> infos = getItems();
        if (infos.isEmpty()) {
            if (completion != null) {
                completion.completed(null);
            }
            return;
        }

        final List<Error> errors = new ArrayList<>();
        final int[] pending = {infos.size() * 2};
        final ErrorCollector collector = errorResponse -> {
            boolean last;
            synchronized (errors) {
                if (errorResponse != null && errorResponse.getErrors() != null) {
                    errors.addAll(errorResponse.getErrors());
                } else if (errorResponse != null) {
                    Error error = new Error();
                    error.setDescription("request failed");
                    errors.add(error);
                }
                last = --pending[0] == 0;
            }
            if (last && completion != null) {
                ErrorResponse response = null;
                if (!errors.isEmpty()) {
                    response = new ErrorResponse();
                    response.setErrors(new ArrayList<>(errors));
                }
                completion.completed(response);
            }
        };

        for (final DeviceInfo info : infos) {
            final Device device = info.getDevice();
            ServicesManager.getInstance().retrieveProductsForDevice(device, productParams, new ServicesManager.AvailablePrepayProductsListener() {
                @Override
                public void onRetrievalSucceeded(List<AvailablePrepayProduct> availableProductList) {
                    info.updateAvailableProducts(availableProductList);
                    info.setHasLoadedAvailableProducts(true);
                    collector.add(null);
                }

                @Override
                public void onRetrievalFailed(int responseCode, ErrorResponse errorResponse) {
                    collector.add(errorResponse != null ? errorResponse : new ErrorResponse());
                }
            });
            loadServiceCapabilitiesFull(device, (capabilities, d, response) ->
                    collector.add(capabilities == null && response == null ? new ErrorResponse() : response));
        }
    }

    /**
     * Brings the items in line with the DevicesManager: a DeviceInfo for each new device, the
     * known ones updated from their originals, and those of devices it no longer has dropped.
     */
    public void refreshItems() {
        DevicesManager devicesManager = DevicesManager.getInstance();
        if (devicesManager == null) {
            return;
        }
        List<Device> devices = devicesManager.getOriginalDevices(DevicesManager.DeviceOwner.ALL, false);
        List<DeviceInfo> kept = new ArrayList<>();
        for (Device device : devices) {
            DeviceInfo info = deviceInfoWithDeviceId(device.getDeviceId());
            if (info == null) {
                info = new DeviceInfo(copyOf(device), this);
            } else if (!info.getDevice().equals(device)) {
                ObjectMerger.overlay(info.getDevice(), device);
            }
            kept.add(info);
        }
        synchronized (items) {
            items.clear();
            items.addAll(kept);
        }
        refreshObservableList();
    }

    void setHasRetrievedDeviceListOnLogin(boolean hasRetrievedDeviceListOnLogin) {
        this.hasRetrievedDeviceListOnLogin = hasRetrievedDeviceListOnLogin;
    }

    private static Device copyOf(Device device) {
        return device instanceof TendDevice ? ((TendDevice) device).clone() : device;
    }

    private void refreshObservableList() {
        // Observers are notified on the thread that changes the list, so the rebuild runs on the
        // main looper, from the items as they are when it runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            observableDeviceInfoList.clear();
            observableDeviceInfoList.addAll(getItems());
        });
    }

    private interface ErrorCollector {
        void add(ErrorResponse errorResponse);
    }
}
