package myq.sdk.external.api;

import java.util.List;

import kotlin.coroutines.Continuation;
import myq.sdk.data.model.firebase_remote_config.CarouselItem;

public interface RemoteConfigApi {
    /**
     * Suspends and yields CarouselItem entries. The other three methods answer or set values
     * synchronously.
     */
    Object fetchRemoteConfig(Continuation<? super List<CarouselItem>> continuation);

    boolean hasRemoteConfig();

    boolean isFeatureEnabled(String feature);

    void setConfigKey(String configKey);
}
