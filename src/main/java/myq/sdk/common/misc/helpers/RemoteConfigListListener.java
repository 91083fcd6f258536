package myq.sdk.common.misc.helpers;

import java.util.List;

import myq.sdk.data.model.firebase_remote_config.CarouselItem;

/**
 * Single-method callback through which a list of CarouselItem entries is handed over.
 */
public interface RemoteConfigListListener {
    void onResultList(List<CarouselItem> remoteConfigList);
}
