/*
 * Holds a remote configuration in mutable form: client identifiers (project, app, API key,
 * sender), a settings object, a fetched flag, three on/off switches and six separate value sets.
 * The settings and the value sets are created with the object and have getters but no setters, so
 * callers fill them in place through the returned references. The identifier strings start as null
 * until a setter runs. Nothing in this class chooses between the value sets.
 */
package myq.sdk.data.model.firebase_remote_config;

public final class RemoteConfig {

    private String projectId;

    private String appId;

    private String apiKey;

    private String senderId;

    /**
     * This field is never reassigned, so every getSettings call returns the same instance.
     */
    private RemoteConfigSettings settings = new RemoteConfigSettings();

    /**
     * Starts false and changes only through setFetched; nothing here ties it to the contents of
     * the value sets.
     */
    private boolean fetched;

    /**
     * Each of the six RemoteConfigItem fields is its own object per RemoteConfig, so a change made
     * through one getter does not show up through another.
     */
    private RemoteConfigItem defaultValues = new RemoteConfigItem();

    private RemoteConfigItem liveValues = new RemoteConfigItem();

    private RemoteConfigItem overrideValues = new RemoteConfigItem();

    private RemoteConfigItem pendingValues = new RemoteConfigItem();

    private RemoteConfigItem cachedValues = new RemoteConfigItem();

    private RemoteConfigItem fallbackValues = new RemoteConfigItem();
    /**
     * All three switches start true, so a new instance reports everything enabled until a setter
     * turns one off.
     */
    private boolean enabled = true;
    private boolean analyticsEnabled = true;
    private boolean crashReportingEnabled = true;

    public final RemoteConfigItem getCachedValues() {
        return this.cachedValues;
    }

    public final RemoteConfigItem getDefaultValues() {
        return this.defaultValues;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final RemoteConfigItem getFallbackValues() {
        return this.fallbackValues;
    }

    public final boolean getFetched() {
        return this.fetched;
    }

    public final RemoteConfigItem getLiveValues() {
        return this.liveValues;
    }

    public final RemoteConfigItem getOverrideValues() {
        return this.overrideValues;
    }

    public final RemoteConfigItem getPendingValues() {
        return this.pendingValues;
    }

    public final RemoteConfigSettings getSettings() {
        return this.settings;
    }

    public final void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
    }

    public final void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setCrashReportingEnabled(boolean crashReportingEnabled) {
        this.crashReportingEnabled = crashReportingEnabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setFetched(boolean fetched) {
        this.fetched = fetched;
    }

    public final void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public final void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public final boolean getAnalyticsEnabled() {
        return this.analyticsEnabled;
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final boolean getCrashReportingEnabled() {
        return this.crashReportingEnabled;
    }

    public final String getProjectId() {
        return this.projectId;
    }

    public final String getSenderId() {
        return this.senderId;
    }
}
