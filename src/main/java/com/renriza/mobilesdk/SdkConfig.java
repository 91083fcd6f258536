/*
 * Holds the SDK's process-wide settings in static fields set by prepareSdk and serves as the
 * Session through one static instance that owns one of each service object. Static setters forward
 * host and base-URL settings to ServerManager, RestApi and the device setup classes. Instance
 * methods hand out the services built with this session and the managers from their own
 * getInstance. Video call requests go to MediaConnectionsService after empty aliases or ids are
 * rejected. getAppContext, getPartnerId and getLanguageId stay null until prepareSdk succeeds.
 */
package com.renriza.mobilesdk;

import android.content.Context;

import com.renriza.im.ServerManager;

public class SdkConfig extends Session_Private implements Session {

    /**
     * Set only by prepareSdk; null until it succeeds, which RenrizaAccountManager treats as no
     * storage.
     */
    private static Context context;
    private static String languageId;
    private static String partnerId;

    public static class InvalidConfigException extends Exception {
        private static final long serialVersionUID = -4694259157256480032L;

        InvalidConfigException() {
            super("Sample Mobile SDK was not configured correctly.");
        }

        InvalidConfigException(String description) {
            super(description);
        }
    }

    public static Context getAppContext() {
        return context;
    }

    public static SdkConfig getInstance()  { return sdkConfig; }

    public static String getLanguageId() {
        return languageId;
    }

    public static String getPartnerId() {
        return partnerId;
    }

    public static String getRestApiBaseUrl() {
        return RestApi.getBaseUrl();
    }

    /**
     * All three arguments must be non-null, or InvalidConfigException with the default message is
     * thrown and no field changes. The application context is stored rather than the one passed,
     * so holding it statically does not keep an Activity alive.
     */
    public static void prepareSdk(Context appContext, String partnerIdIn, String languageIdIn)
            throws InvalidConfigException {
        if (null == appContext || null == partnerIdIn || null == languageIdIn) {
            throw new InvalidConfigException();
        }

        context = appContext.getApplicationContext();
        partnerId = partnerIdIn;
        languageId = languageIdIn;
    }

    public static void setApiHost(String host) {
        ServerManager.setApiHost(host);
    }

    public static void setRestApiBaseUrl(String baseUrl) {
        RestApi.setDefaultBaseUrl(baseUrl);
    }

    /**
     * Points the camera setup calls (DeviceWifiSetupManager, DeviceSetupManager) at another
     * address than the camera's fixed one, given as host or host:port.
     */
    public static void setDeviceSetupHost(String host) {
        DeviceWifiSetupConstants.HOST = "http://" + host;
        DeviceSetupManager.CAM_WIFI_GATEWAY = host.split(":")[0];
    }

    public static void setWebsiteHost(String host) {
        ServerManager.setWebsiteHost(host);
    }

    /**
     * Built once per SdkConfig with a fixed PROD type; getEnvironment and getServerEnvironment
     * return this same object.
     */
    private final ServerEnvironment serverEnvironment = new ServerEnvironment(Environment.Type.PROD);
    /**
     * Each service is built with this session and lives as long as it. getEventsService differs:
     * it builds a new EventsService on every call.
     */
    private final DevicesService devicesService = new DevicesService(this);
    private final EventsManager eventsManager = new EventsManager();
    private final FacesService facesService = new FacesService(this);
    private final ServicesService servicesService = new ServicesService(this);
    private final EventsMasterService eventsMasterService = new EventsMasterService(this);
    private final MediaConnectionsService mediaConnectionsService = new MediaConnectionsService(this);

    /**
     * The instance getInstance returns, created when the class is initialised.
     */
    private static final SdkConfig sdkConfig = new SdkConfig();

    @Override
    public VideoCallManager existingVideoCallManagerWithDeviceAlias(String alias) {
        // An empty alias gives null without asking MediaConnectionsService; a null alias throws
        // NullPointerException from isEmpty. The id and video call variants below follow the same
        // rule.
        if (alias.isEmpty()) return null;

        return getMediaConnectionsService().existingVideoCallManagerWithDeviceAlias(alias);
    }

    @Override
    public VideoCallManager existingVideoCallManagerWithDeviceId(String id) {
        if (id.isEmpty()) return null;

        return getMediaConnectionsService().existingVideoCallManagerWithDeviceId(id);
    }

    @Override
    public AuthenticationManager getAuthenticationManager() {
        return AuthenticationManager.getInstance();
    }

    @Override
    public DevicesManager getDevicesManager() {
        return DevicesManager.getInstance();
    }

    @Override
    public Environment getEnvironment() {
        return serverEnvironment;
    }

    @Override
    public EventsManager getEventsManager() {
        return eventsManager;
    }

    @Override
    protected EventsMasterService getEventsMasterService() {
        return eventsMasterService;
    }

    @Override
    public EventsService getEventsService() {
        return new EventsService(this);
    }

    @Override
    public FacesManager getFacesManager() { return FacesManager.getInstance(); }

    @Override
    public FacesService getFacesService() {
        return facesService;
    }

    @Override
    public MediaConnectionsService getMediaConnectionsService() {
        return mediaConnectionsService;
    }

    @Override
    public DevicesService getDevicesService() {
        return devicesService;
    }

    public ServerEnvironment getServerEnvironment() {
        return serverEnvironment;
    }

    @Override
    public ServicesManager getServicesManager() {
        return ServicesManager.getInstance();
    }

    @Override
    public ServicesService getServicesService() {
        return servicesService;
    }

    @Override public String partnerId() {
        return getPartnerId();
    }

    @Override
    public void removeVideoCallManager(VideoCallManager manager) {
        getMediaConnectionsService().removeVideoCallManager(manager);
    }

    @Override
    public VideoCallManager videoCallManager(Device device, VideoConnectionManager.VideoConnectionListener videoListener,
                                             AudioConnectionManager.AudioConnectionListener audioListener) {
        return getMediaConnectionsService().videoCallManager(device,videoListener,audioListener);
    }

    @Override
    public VideoCallManager videoCallManagerWithDeviceAlias(String alias,
                                                            VideoConnectionManager.VideoConnectionListener videoListener,
                                                            AudioConnectionManager.AudioConnectionListener audioListener) {
        if (alias.isEmpty()) return null;

        return getMediaConnectionsService().videoCallManagerWithDeviceAlias(alias,
                videoListener,audioListener);
    }

    @Override
    public VideoCallManager videoCallManagerWithDeviceId(String id,
                                                         VideoConnectionManager.VideoConnectionListener videoListener,
                                                         AudioConnectionManager.AudioConnectionListener audioListener) {
        if (id.isEmpty()) return null;

        return getMediaConnectionsService().videoCallManagerWithDeviceId(id,videoListener,audioListener);
    }

}
