/*
 * Stores six string attributes (client, region, account, user, locale, environment) and an enabled
 * flag, each with a plain getter and setter. The strings start null and enabled starts false, the
 * opposite of the switches in RemoteConfig, which start true.
 */
package myq.sdk.data.model.firebase_remote_config;

import java.io.Serializable;

/**
 * The class declares no serialVersionUID, so the JVM computes one from the class shape, and adding
 * or removing a field makes older serialized forms fail to load.
 */
public final class RemoteConfigSettings implements Serializable {

    private String clientId;

    private String region;

    private String accountId;

    private String userId;

    private String locale;

    private String environment;
    private boolean enabled;

    public final String getAccountId() {
        return this.accountId;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final String getEnvironment() {
        return this.environment;
    }

    public final String getLocale() {
        return this.locale;
    }

    public final String getRegion() {
        return this.region;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public final void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setEnvironment(String environment) {
        this.environment = environment;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getClientId() {
        return this.clientId;
    }
}
