/*
 * Implements the partner contract on the security service API, scoped to the brand through
 * BrandSettings.buildId. Each reply is converted through ApiResult into a description and an error
 * code. List results become empty lists when the reply has no body or the request fails, so list
 * callbacks are not handed a missing model. Partner details are filtered before delivery, using
 * the rule in the private helper.
 */
package myq.sdk.common.misc.communication.method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.ServiceProvider;
import com.veldetro.network.framework.model.partnerservice.NewestPartnersResponse;
import com.veldetro.network.framework.model.partnerservice.PartnerAuthUrl;
import com.veldetro.network.framework.model.partnerservice.PartnerDetails;
import com.veldetro.network.framework.model.partnerservice.PartnerSummary;
import com.veldetro.network.framework.model.partnerservice.PartnersResponse;
import com.veldetro.network.framework.network.GenericNetworkResponse;

import myq.sdk.common.brand.BrandSettings;
import myq.sdk.data.model.communication.Communication.ApiResult;

public class PartnerService extends PartnerMethods {

	private final ServiceProvider serviceProvider;

	public PartnerService(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	// Drops automotive partners that offer no app link at all.
	private void removeIncompletePartners(ArrayList<PartnerDetails> partners) {
		// Iterates over a copy so that removing from the original list does not disturb the loop.
		// For example, an automotive partner with both URIs empty is removed, while one with only
		// a store URI, or any non-automotive partner, is kept.
		for (PartnerDetails wrapper : new ArrayList<>(partners)) {
			if (wrapper.isAutomotive() && (wrapper.getAndroidAppUri().isEmpty() && wrapper.getGooglePlayAppUri().isEmpty())) {
				partners.remove(wrapper);
			}
		}
	}

	/**
	 * Deletes a partner by id; the callback may be null, in which case the reply is dropped.
	 */
	@Override
	public void removePartner(String uid, final StatusCallback callback) {

		this.serviceProvider.getSecurityServiceApi().deletePartner(uid, new RequestCallback<Void>() {
			@Override
			public void onSuccess(GenericNetworkResponse<Void> response) {
				if (callback != null) {
					ApiResult result = new ApiResult(response);
					callback.onResult(result.getDescription(), result.getErrorCode());
				}
			}

			@Override
			public void onError(Throwable throwable) {
				if (callback != null) {
					ApiResult result = new ApiResult(throwable);
					callback.onResult(result.getDescription(), result.getErrorCode());
				}
			}
		});
	}

	@Override
	public void fetchPartners(final PartnersCallback callback) {

		// The newest-partners list is requested for the brand build id, converted to a string.
		this.serviceProvider.getSecurityServiceApi().getNewestPartners(String.valueOf(BrandSettings.buildId),
				new RequestCallback<NewestPartnersResponse>() {
					@Override
					public void onSuccess(GenericNetworkResponse<NewestPartnersResponse> response) {
						ApiResult result = new ApiResult(response);
						NewestPartnersResponse innerResponse = response.getModel();
						if (callback != null) {
							// A reply without a body yields an empty list instead of null; the
							// description and error code still tell the caller whether the request
							// failed.
							ArrayList<PartnerSummary> partners = (innerResponse != null) ? innerResponse.getNewestPartners() : new ArrayList<PartnerSummary>();
							callback.onResult(result.getDescription(), result.getErrorCode(), partners);
						}
					}

					@Override
					public void onError(Throwable throwable) {
						if (callback != null) {
							ApiResult result = new ApiResult(throwable);
							callback.onResult(result.getDescription(), result.getErrorCode(), new ArrayList<PartnerSummary>());
						}
					}
				}
		);
	}

	@Override
	public void fetchPartnerDetails(final PartnerDetailsCallback callback) {

		Map<String, String> params = new HashMap<>();
		// The details request carries the brand build id as the brandId parameter.
		params.put("brandId", String.valueOf(BrandSettings.buildId));

		this.serviceProvider.getSecurityServiceApi().getPartners(params,
				new RequestCallback<PartnersResponse>() {
					@Override
					public void onSuccess(GenericNetworkResponse<PartnersResponse> response) {
						ApiResult result = new ApiResult(response);
						PartnersResponse innerResponse = response.getModel();
						if (callback != null) {
							ArrayList<PartnerDetails> partners = (innerResponse != null) ? innerResponse.getPartners() : new ArrayList<PartnerDetails>();
							// Filtering runs after the fallback, so a reply with no body simply
							// yields an empty list.
							removeIncompletePartners(partners);
							callback.onResult(result.getDescription(), result.getErrorCode(), partners);
						}
					}

					@Override
					public void onError(Throwable throwable) {
						if (callback != null) {
							ApiResult result = new ApiResult(throwable);
							callback.onResult(result.getDescription(), result.getErrorCode(), new ArrayList<PartnerDetails>());
						}
					}
				}
		);
	}

	@Override
	public void fetchPartnerAuthUrl(String partnerId, final PartnerAuthUrlCallback callback) {

		this.serviceProvider.getSecurityServiceApi().getPartnerAuthUrl(partnerId,
				new RequestCallback<PartnerAuthUrl>() {
					@Override
					public void onSuccess(GenericNetworkResponse<PartnerAuthUrl> response) {
						if (callback != null) {
							ApiResult result = new ApiResult(response);
							PartnerAuthUrl authUrl = response.getModel();
							// An empty string, not null, stands for a missing URL, both here and
							// on network failure.
							String authorizationUrl = (authUrl != null) ? authUrl.getAuthenticationUrl() : "";
							callback.onResult(result.getDescription(), result.getErrorCode(), authorizationUrl);
						}
					}

					@Override
					public void onError(Throwable throwable) {
						ApiResult result = new ApiResult(throwable);
						callback.onResult(result.getDescription(), result.getErrorCode(), "");
					}
				}
		);
	}

}
