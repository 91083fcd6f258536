package myq.sdk.common.misc.helpers;

import myq.sdk.data.model.firebase_remote_config.SetupScreenConfig;

/**
 * Single-method callback through which a SetupScreenConfig result is handed over.
 */
public interface RemoteConfigTypeListener {
    void onResult(SetupScreenConfig setupScreenConfig);
}
