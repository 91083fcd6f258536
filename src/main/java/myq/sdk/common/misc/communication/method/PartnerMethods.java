/*
 * Declares the partner contract: listing partner summaries and details, removing a partner by id,
 * and fetching a partner's authorization URL. Each of these reports back through its own callback.
 * These callbacks carry a description and an error code rather than a success flag. Callback
 * shapes for authorization and key setup, which do take a success flag, are declared alongside.
 */
package myq.sdk.common.misc.communication.method;

import java.util.ArrayList;

import com.veldetro.network.framework.model.partnerservice.PartnerDetails;
import com.veldetro.network.framework.model.partnerservice.PartnerSummary;

public abstract class PartnerMethods {

	public interface PartnersCallback {
		void onResult(String description, String errorCode, ArrayList<PartnerSummary> partners);
	}

	public interface PartnerDetailsCallback {
		void onResult(String description, String errorCode, ArrayList<PartnerDetails> partners);
	}

	abstract public void fetchPartners(PartnersCallback callback);

	abstract public void fetchPartnerDetails(PartnerDetailsCallback callback);

	public interface StatusCallback {
		void onResult(String description, String errorCode);
	}

	abstract public void removePartner(String id, StatusCallback callback);

	public interface AuthCallback {
		void onResult(boolean success, String url, String context);

	}

	public interface KeySetupCallback {
		void onResult(boolean success, String description, String errorCode, String url);
	}

	public interface PartnerAuthUrlCallback {
		void onResult(String description, String errorCode, String url);
	}

	abstract public void fetchPartnerAuthUrl(String partnerId, PartnerAuthUrlCallback callback);
}
