package myq.sdk.common.misc.helpers;

import myq.sdk.data.model.firebase_remote_config.RemoteConfig;

/**
 * Single-method callback through which a RemoteConfig result is handed over.
 */
public interface RemoteConfigEntryListener {
    void onResult(RemoteConfig remoteConfig);
}
