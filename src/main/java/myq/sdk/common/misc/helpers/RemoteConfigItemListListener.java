package myq.sdk.common.misc.helpers;

import java.util.List;

import myq.sdk.data.model.firebase_remote_config.WhatsNewModel;

/**
 * Single-method callback through which a list of WhatsNewModel entries is handed over.
 */
public interface RemoteConfigItemListListener {
    void onResultList(List<WhatsNewModel> remoteConfigList);
}
