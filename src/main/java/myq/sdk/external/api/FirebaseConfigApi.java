package myq.sdk.external.api;

import java.util.List;

import kotlin.coroutines.Continuation;
import myq.sdk.data.model.firebase_remote_config.WhatsNewItem;

public interface FirebaseConfigApi {
    void refreshRemoteConfig();

    /**
     * Kotlin suspend signature: the result is returned directly, or the continuation is resumed
     * later.
     */
    Object isRemoteConfigReady(Continuation<? super Boolean> continuation);

    Object getRemoteConfigs(Continuation<? super List<WhatsNewItem>> continuation);
}
