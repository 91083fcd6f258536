/*
 * Declares credential operations keyed by a service string; every method except cancel hands an
 * ApiResult to an AndroidX Consumer, with CredentialsError on the failure side. cancel takes no
 * callback and returns nothing.
 */
package myq.sdk.external.api;

import androidx.core.util.Consumer;
import myq.sdk.external.api.credentials.model.CredentialsError;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.external.api.credentials.model.EmailConfirmResult;
import myq.sdk.external.api.credentials.model.EmailRequestResult;
import myq.sdk.external.api.credentials.model.NewEmail;

public interface CredentialsApi {
    void fetchCredentials(String service, Consumer<ApiResult<CredentialsError, EmailRequestResult>> callback);

    void fetchCredentialTypes(String service, Consumer<ApiResult<CredentialsError, NewEmail>> callback);

    /**
     * Success carries only a Boolean rather than a model object.
     */
    void checkCredential(String service, String url, Consumer<ApiResult<CredentialsError, Boolean>> callback);

    void cancel();

    /**
     * The result callback here is named login and carries an EmailConfirmResult on success.
     */
    void updateCredential(String service, String credential, Consumer<ApiResult<CredentialsError, EmailConfirmResult>> login);
}
