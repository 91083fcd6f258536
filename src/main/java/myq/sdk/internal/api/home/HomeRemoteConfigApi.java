package myq.sdk.internal.api.home;

import java.util.List;

import kotlin.coroutines.Continuation;

import myq.sdk.data.model.firebase_remote_config.CarouselItem;

public interface HomeRemoteConfigApi {
    void applyKey(String featureKey);

    /**
     * From Kotlin this is a suspending call. Java callers get either the carousel item list or the
     * suspension marker, with the value delivered later through the continuation.
     */
    Object loadRemoteConfigs(Continuation<? super List<CarouselItem>> continuation);

    boolean isFeatureEnabled();

    boolean isKeyValid(String featureKey);
}
