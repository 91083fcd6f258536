package myq.sdk.common.misc.features.setup.smartgaragehub;

import kotlin.coroutines.Continuation;
import myq.sdk.data.model.RequestState;

/**
 * A Kotlin suspend function seen from Java; it returns either the RequestState or the coroutine
 * suspension marker.
 */
public interface SmartGarageHubSetup {
    Object registerHub(String deviceNumber, Continuation<? super RequestState> continuation);
}
