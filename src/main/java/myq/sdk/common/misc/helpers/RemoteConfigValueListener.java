package myq.sdk.common.misc.helpers;

import myq.sdk.data.model.firebase_remote_config.RemoteConfigPopUp;

/**
 * Single-method callback through which a RemoteConfigPopUp result is handed over.
 */
public interface RemoteConfigValueListener {
    void onResult(RemoteConfigPopUp remoteConfigPopUp);
}
