/*
 * Keeps a process-wide cache of UI settings, one entry per device type id plus one user-level
 * entry, and starts server retrieval or update requests for them. Each public retrieve or update
 * call makes a fresh request key and hands it, with the caller's listener, to a single shared
 * UiSettings object. The getters only read the cache. The cache changes only through the
 * package-private setters and clearers. Results come back through the nested listener interfaces.
 */
package com.renriza.mobilesdk;

import java.util.Hashtable;

/*
 * This class manages the retrieval and updating of UI Settings data.
 */
public class UiSettingsManager extends RequestTracker {

    /**
     * Keyed by the same id that setUiSettingsForDevice receives. Hashtable synchronizes each call
     * and rejects null keys and values.
     */
    private Hashtable<String, UiSettingsForDevice> uiSettingsForDeviceMap;
    /**
     * Holds a single user-level settings object and stays null until setUiSettingsForUser stores
     * one.
     */
    private UiSettingsForUser uiSettingsForUser;

    /**
     * Created eagerly when the class loads. Because the constructor is private, getInstance always
     * returns this one object.
     */
    private static UiSettingsManager manager = new UiSettingsManager();
    /**
     * One UiSettings instance shared by all requests from this manager.
     */
    private static UiSettings uiSettings = new UiSettings();

    private UiSettingsManager() {
        uiSettingsForDeviceMap = new Hashtable<String, UiSettingsForDevice>();
        uiSettingsForUser = null;
    }

    public static UiSettingsManager getInstance() {
        return manager;
    }

    void clearUiSettingsForDeviceMap() {
        uiSettingsForDeviceMap.clear();
    }

    /**
     * Drops the cached user settings, so getUiSettingsForUser returns null until they are set
     * again.
     */
    void clearUiSettingsForUserMap() {
        uiSettingsForUser = null;
    }

    /**
     * Returns null for an id that was never stored or was cleared. A null id throws
     * NullPointerException from Hashtable.
     */
    public UiSettingsForDevice getUiSettingsForDevice(String deviceTypeId) {
        return uiSettingsForDeviceMap.get(deviceTypeId);
    }

    public UiSettingsForUser getUiSettingsForUser() {
        return uiSettingsForUser;
    }

    /**
     * Nothing is cached here. A new request key is made for every call, so two concurrent
     * retrievals for the same id carry different keys.
     */
    public void retrieveUiSettingsForDevice(String deviceTypeId, UiSettingsForDeviceRetrievalListener listener) {
        String requestKey = RequestTracker.generateKey();
        uiSettings.retrieveUiSettingsForDevice(requestKey, deviceTypeId, listener);
    }

    public void retrieveUiSettingsForUser(UiSettingsForUserRetrievalListener listener) {
        String requestKey = RequestTracker.generateKey();
        uiSettings.retrieveUiSettingsForUser(requestKey, listener);
    }

    void setUiSettingsForDevice(String deviceId, UiSettingsForDevice uiSettingsForDevice) {
        // A null value is ignored rather than stored, so any existing entry for that id stays in
        // place and Hashtable never sees a null value.
        if(uiSettingsForDevice == null) {
            return;
        }

        // Overwrites any earlier settings for this id. The id must not be null because Hashtable
        // rejects null keys.
        uiSettingsForDeviceMap.put(deviceId, uiSettingsForDevice);
    }

    /**
     * Unlike the device setter, null is accepted here and empties the user entry.
     */
    void setUiSettingsForUser(UiSettingsForUser uiSettingsForUser) {
        this.uiSettingsForUser = uiSettingsForUser;
    }

    /**
     * The passed settings are sent with the request but are not written into the local map by this
     * method.
     */
    public void updateUiSettingsForDevice(String deviceTypeId, UiSettingsForDevice uiSettingsForDevice,
                                   UiSettingsForDeviceUpdateListener listener) {
        String requestKey = RequestTracker.generateKey();
        uiSettings.updateUiSettingsForDevice(requestKey, deviceTypeId, uiSettingsForDevice, listener);
    }

    public void updateUiSettingsForUser(UiSettingsForUser uiSettingsForUser,
                                          UiSettingsForUserUpdateListener listener) {

        String requestKey = RequestTracker.generateKey();
        uiSettings.updateUiSettingsForUser(requestKey, uiSettingsForUser, listener);
    }

    /**
     * Success reports only the device type id and never the settings object itself.
     */
    public interface UiSettingsForDeviceRetrievalListener extends RestApiResponseListener {
        public void onUiSettingsForDeviceRetrievalSucceeded(String deviceTypeId);
        public void onUiSettingsForDeviceRetrievalFailed(String deviceTypeId,
                                                         int equipmentTypeViewResponseCode,
                                                         ErrorResponse errorResponse);
    }

    public interface UiSettingsForUserRetrievalListener extends RestApiResponseListener {
        public void onUiSettingsForUserRetrievalSucceeded();
        public void onUiSettingsForUserRetrievalFailed(int equipmentTypeViewResponseCode,
                                                         ErrorResponse errorResponse);
    }

    public interface UiSettingsForDeviceUpdateListener extends RestApiResponseListener {
        public void onUiSettingsForDeviceUpdateSucceeded(String deviceId);
        public void onUiSettingsForDeviceUpdateFailed(String deviceId, int httpResponseCode,
                                                      ErrorResponse errorResponse);
    }

    public interface UiSettingsForUserUpdateListener extends RestApiResponseListener {
        public void onUiSettingsForUserUpdateSucceeded();
        public void onUiSettingsForUserUpdateFailed(int httpResponseCode,
                                                    ErrorResponse errorResponse);
    }
}
