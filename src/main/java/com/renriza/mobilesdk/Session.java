/*
 * Declares the entry point of a session: its partner id, its environment, and its authentication,
 * device, event, face, media connection and service managers and services. It also declares ways
 * to get a VideoCallManager for a device id, a device alias or a Device object, to look up one
 * that already exists by alias or id, and to remove one.
 */
package com.renriza.mobilesdk;

public interface Session
{
    public String partnerId();

    /**
     * All three factory methods take both a video and an audio connection listener, and differ
     * only in how the device is identified.
     */
    public VideoCallManager videoCallManagerWithDeviceId(String deviceId, VideoConnectionManager.VideoConnectionListener videoConnectionListener, AudioConnectionManager.AudioConnectionListener audioConnectionListener);
    public VideoCallManager videoCallManagerWithDeviceAlias(String deviceAlias, VideoConnectionManager.VideoConnectionListener videoConnectionListener, AudioConnectionManager.AudioConnectionListener audioConnectionListener);
    public VideoCallManager videoCallManager(Device device, VideoConnectionManager.VideoConnectionListener videoConnectionListener, AudioConnectionManager.AudioConnectionListener audioConnectionListener);

    public AuthenticationManager getAuthenticationManager();

    public DevicesManager getDevicesManager();
    public DevicesService getDevicesService();

    public EventsService getEventsService();
    public EventsManager getEventsManager();

    public FacesService getFacesService();
    public FacesManager getFacesManager();

    public MediaConnectionsService getMediaConnectionsService();
    public ServicesService getServicesService();
    public ServicesManager getServicesManager();

    public Environment getEnvironment();
    public VideoCallManager existingVideoCallManagerWithDeviceAlias(String deviceAlias);
    public VideoCallManager existingVideoCallManagerWithDeviceId(String deviceId);
    public void removeVideoCallManager(VideoCallManager videoCallManager);

}
