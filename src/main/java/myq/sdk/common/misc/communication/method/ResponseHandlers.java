/*
 * Abstract communication base that adds two callback shapes. One delivers a result with a device
 * list, the other a success flag with a provider token, and subclasses must implement provider
 * token fetching.
 */
package myq.sdk.common.misc.communication.method;

import java.util.ArrayList;

import com.veldetro.network.framework.model.deviceservice.ProviderToken;

import myq.sdk.data.model.Device2;
import myq.sdk.data.model.communication.Communication.ApiResult;

public abstract class ResponseHandlers extends BaseCommunicationMethod {
	public interface ResponseCallback {
		public void onResult(ApiResult result, ArrayList<Device2> devices);
	}
	public interface TokenCallback {
		public void onResult(Boolean success, ProviderToken token);
	}
	public abstract void fetchProviderToken(String requestToken, TokenCallback callback);
}
