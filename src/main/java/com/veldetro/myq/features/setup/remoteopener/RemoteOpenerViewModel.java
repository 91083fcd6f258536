package com.veldetro.myq.features.setup.remoteopener;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.veldetro.myq.common.SingleLiveEvent;

import java.util.List;

/**
 * View model for the remote opener setup flow. It holds the remote types as LiveData for the
 * views that subscribe to them.
 */
public final class RemoteOpenerViewModel extends ViewModel {
    private final SingleLiveEvent<List<RemoteType>> remoteTypeState = new SingleLiveEvent<>();
    /**
     * List order is the order in which subscribers receive the remote types.
     */
    private final List<RemoteType> remoteTypes = java.util.Arrays.asList(new RemoteType[]{RemoteType.UNIVERSAL,
            RemoteType.MAX,
            RemoteType.SINGLE_BUTTON_MAX,
            RemoteType.MINI_UNIVERSAL,
            RemoteType.MINI_BUTTON_MAX890});

    /**
     * Initialize the view model.
     */
    public RemoteOpenerViewModel() {
        // The value is set only here, in the constructor. Nothing else in this class changes it.
        remoteTypeState.setValue(remoteTypes);
    }

    /**
     * Gets the remote types as live data.
     */
    public LiveData<List<RemoteType>> getRemoteTypes() {
        return remoteTypeState;
    }
}
