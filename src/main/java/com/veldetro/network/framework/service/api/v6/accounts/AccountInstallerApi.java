package com.veldetro.network.framework.service.api.v6.accounts;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.model.accountservice.InstallerProgram;
import com.veldetro.network.framework.RequestCallback;

/**
 * The saved InstallerProgram comes back through the callback. DefaultImpls fills in
 * ApiVersion.v6_0 when version is left out.
 */
public interface AccountInstallerApi {
    void saveInstallerProgram(String accountId, InstallerProgram installerProgram, RequestCallback<InstallerProgram> callback, ApiVersion version);

    /**
     * Default-argument helper: when the version's bit is set in the mask, ApiVersion.v6_0 is used.
     */
    final class DefaultImpls {
        public static void saveInstallerProgramWithDefaults(AccountInstallerApi api, String accountId,
                InstallerProgram installerProgram, RequestCallback callback, ApiVersion version, int defaultsMask,
                Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: saveInstallerProgram");
            }
            // version is the fourth parameter, so its default bit is 8. A non-null marker has
            // already thrown before this call.
            api.saveInstallerProgram(accountId, installerProgram, callback, (defaultsMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }
    }
}
