/*
 * Keeps one device card presenter per device id and returns the cached one while it is still
 * alive. Entries hold presenters only weakly, so a collected presenter is rebuilt on the next
 * request. refreshState drops entries whose device id no longer resolves, and resetState drops
 * them all. Only the nested Factory creates instances, supplying the account manager each new
 * presenter gets.
 */
package com.veldetro.android.liftmaster.myq;

import android.app.Activity;

import com.veldetro.myq.features.places.view.DeviceCardPresenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import myq.sdk.common.misc.AccountManager;
import myq.sdk.common.misc.DeviceHandler;
import myq.sdk.data.model.Device2;

public class PlaceViewCache implements DeviceHandler<DeviceCardPresenter> {

    private final AccountManager sdkContext;
    private final Map<String, WeakReference<DeviceCardPresenter>> backend;

    private PlaceViewCache(AccountManager sdkContext) {
        this.sdkContext = sdkContext;
        backend = new HashMap<>();
    }

    @Override
    public DeviceCardPresenter getDeviceHandler(Device2 device, Activity ctx) {
        String devId = device.getId();

        // A missing entry and a collected presenter both give null, which leads to a new presenter
        // replacing the entry.
        WeakReference<DeviceCardPresenter> presenterRef = backend.get(devId);
        DeviceCardPresenter presenter = presenterRef == null ? null : presenterRef.get();
        if (presenter == null) {
            presenter = new DeviceCardPresenter(device, ctx, sdkContext);
            backend.put(devId, new WeakReference<>(presenter));
        } else {
            //this can be a different activity instance!
            presenter.updateActivity(ctx);
        }
        return presenter;
    }

    @Override
    public void resetState() {
        backend.clear();
    }

    @Override
    public void refreshState() {

        Iterator<Map.Entry<String, WeakReference<DeviceCardPresenter>>> iterate = backend.entrySet().iterator();
        while (iterate.hasNext()) {
            String devId = iterate.next().getKey();
            // Removal goes through the iterator, the only way to delete entries during this loop
            // without a ConcurrentModificationException.
            if (Device2.findById(devId)==null) {
                iterate.remove();
            }
        }

    }

    static class Factory implements DeviceHandler.DeviceHandlerFactory<DeviceCardPresenter> {
        @Override
        public DeviceHandler<DeviceCardPresenter> createHandler(AccountManager sdkContext) {
            return new PlaceViewCache(sdkContext);
        }
    }

}
