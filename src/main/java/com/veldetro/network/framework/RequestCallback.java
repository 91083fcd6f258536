/*
 * Request callback: onSuccess gets the typed response, onError the failure.
 */
package com.veldetro.network.framework;

import com.veldetro.network.framework.network.GenericNetworkResponse;

public abstract class RequestCallback<T> {
   public abstract void onSuccess(GenericNetworkResponse<T> response);

   public abstract void onError(Throwable error);
}
