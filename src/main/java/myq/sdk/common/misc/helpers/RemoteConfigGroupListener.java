package myq.sdk.common.misc.helpers;

import myq.sdk.data.model.firebase_remote_config.SetupPromptConfig;

/**
 * Single-method callback through which a SetupPromptConfig result is handed over.
 */
public interface RemoteConfigGroupListener {
    void onResult(SetupPromptConfig firebaseRemoteConfigCJSetup);
}
