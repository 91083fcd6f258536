package myq.sdk.common.misc.helpers;

import myq.sdk.data.model.firebase_remote_config.ReminderPromptConfig;

/**
 * Single-method callback through which a ReminderPromptConfig result is handed over.
 */
public interface RemoteConfigFlagListener {
    void onResult(ReminderPromptConfig reminderPromptConfig);
}
