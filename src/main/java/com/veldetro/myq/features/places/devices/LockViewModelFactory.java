/*
 * Builds a LockDetailsViewModel for one lock and one DeviceRenamer, and takes the other
 * dependencies from MyQTools and ApiRegistry each time create is called. Any class that is not
 * LockDetailsViewModel or one of its supertypes throws IllegalArgumentException.
 */
package com.veldetro.myq.features.places.devices;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.veldetro.communication.common.DeviceRenamer;
import com.veldetro.myq.features.places.devices.locks.LockDetailsViewModel;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.devices.LockDevice;

public class LockViewModelFactory implements ViewModelProvider.Factory {

    private final LockDevice device;
    private final DeviceRenamer commandClient;

    public LockViewModelFactory(LockDevice device, DeviceRenamer commandClient) {
        this.device = device;
        this.commandClient = commandClient;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches supertypes; for example, create(ViewModel.class) also
        // returns a LockDetailsViewModel.
        if (modelClass.isAssignableFrom(LockDetailsViewModel.class)) {
            //noinspection unchecked
            return (T) new LockDetailsViewModel(device,
                    MyQTools.getNetworkClient(),
                    MyQTools.getEncryptedPipeManager(),
                    commandClient,
                    MyQTools.getBluetoothDeviceManager(),
                    ApiRegistry.accountApi,
                    MyQTools.getLockServiceHelper(),
                    ApiRegistry.getDeviceApi());
        }
        // Reached for any class that LockDetailsViewModel cannot be assigned to.
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
