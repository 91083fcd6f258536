/*
 * Keeps one video connection manager, one audio connection manager and one video call manager per
 * device alias in three concurrent maps. Get-or-create methods read first and then insert with
 * putIfAbsent, so callers racing on the same alias all receive the instance stored first. The
 * session's devices service resolves aliases and device ids, and methods that go through it return
 * null when the session is null. Removing a call manager also drops the alias's audio and video
 * connection managers.
 */
package com.renriza.mobilesdk;

import java.util.concurrent.ConcurrentHashMap;

public class MediaConnectionsService {
    private final ConcurrentHashMap<String, VideoConnectionManager> videoConnectionsLookup = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AudioConnectionManager> audioConnectionsLookup = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, VideoCallManager> videoCallManagersLookup = new ConcurrentHashMap<>();
    private final Session session;

    MediaConnectionsService(Session session) {
        this.session = session;
    }

    /**
     * An empty alias is ignored and a null alias throws NullPointerException from isEmpty; any
     * manager already stored for the alias is replaced.
     */
    void addAudioConnectionManager(String deviceAlias, AudioConnectionManager connectionManager) {
        if (deviceAlias.isEmpty())
            return;

        audioConnectionsLookup.put(deviceAlias, connectionManager);
    }

    void addVideoConnectionManager(String deviceAlias, VideoConnectionManager connectionManager) {
        if (deviceAlias.isEmpty())
            return;

        videoConnectionsLookup.put(deviceAlias, connectionManager);
    }

    public AudioConnectionManager audioConnectionManager(Device device) {
        String deviceAlias = device.getDeviceAlias();
        if (deviceAlias == null || deviceAlias.isEmpty())
            return null;

        return audioConnectionManager(deviceAlias);
    }

    /**
     * Returns the stored manager for the alias and creates one on first use. If another thread
     * stores its own between the get and the putIfAbsent, that stored one is returned and the
     * instance built here is discarded.
     */
    public AudioConnectionManager audioConnectionManager(String deviceAlias) {
        if (deviceAlias.isEmpty())
            return null;

        AudioConnectionManager audioConnectionManager = audioConnectionsLookup.get(deviceAlias);
        if (audioConnectionManager != null)
            return audioConnectionManager;

        audioConnectionManager = new AudioConnectionManager();
        AudioConnectionManager existingAudioConnectionManager = audioConnectionsLookup.putIfAbsent(deviceAlias, audioConnectionManager);
        if (existingAudioConnectionManager != null)
            return existingAudioConnectionManager;

        return audioConnectionManager;
    }

    void clearLookups() {
        videoConnectionsLookup.clear();
        audioConnectionsLookup.clear();
        videoCallManagersLookup.clear();
    }

    /**
     * Returns a manager only when the session knows a device with this alias; it never creates
     * one.
     */
    VideoCallManager existingVideoCallManagerWithDeviceAlias(String deviceAlias) {
        if (session == null)
            return null;

        DeviceInfo deviceInfo = session.getDevicesService().deviceInfoWithDeviceAlias(deviceAlias);
        if (deviceInfo == null)
            return null;

        return videoCallManagersLookup.get(deviceAlias);
    }

    VideoCallManager existingVideoCallManagerWithDeviceId(String deviceId) {
        if (session == null)
            return null;

        DeviceInfo deviceInfo = session.getDevicesService().deviceInfoWithDeviceId(deviceId);
        if (deviceInfo == null)
            return null;

        // The device id is turned into its alias because the map is keyed by alias; a device
        // without an alias yields null.
        String deviceAlias = deviceInfo.getDevice().getDeviceAlias();
        if (deviceAlias == null || deviceAlias.isEmpty())
            return null;

        return videoCallManagersLookup.get(deviceAlias);
    }

    void removeAudioConnectionManager(String deviceAlias) {
        if (deviceAlias.isEmpty())
            return;

        audioConnectionsLookup.remove(deviceAlias);
    }

    /**
     * Removes the call manager together with the audio and video connection managers under the
     * same alias, so those must be added again afterwards.
     */
    void removeVideoCallManager(VideoCallManager videoCallManager) {
        String deviceAlias = videoCallManager.getDevice().getDeviceAlias();
        if (deviceAlias == null || deviceAlias.isEmpty())
            return;

        videoCallManagersLookup.remove(deviceAlias);
        audioConnectionsLookup.remove(deviceAlias);
        videoConnectionsLookup.remove(deviceAlias);
    }

    void removeVideoConnectionManager(String deviceAlias) {
        if (deviceAlias.isEmpty())
            return;

        videoConnectionsLookup.remove(deviceAlias);
    }

    /**
     * The listeners are used only when a new call manager is built; an existing one for the alias
     * is returned with the listeners it was created with.
     */
    VideoCallManager videoCallManager(Device device, VideoConnectionManager.VideoConnectionListener videoConnectionListener, AudioConnectionManager.AudioConnectionListener audioConnectionListener) {
        String deviceAlias = device.getDeviceAlias();
        if (deviceAlias == null || deviceAlias.isEmpty())
            return null;

        VideoCallManager callManager = videoCallManagersLookup.get(deviceAlias);
        if (callManager != null)
            return callManager;

        callManager = new VideoCallManager(session, device, videoConnectionListener, audioConnectionListener);
        VideoCallManager existingCallManager = videoCallManagersLookup.putIfAbsent(deviceAlias, callManager);
        if (existingCallManager != null)
            return existingCallManager;

        return callManager;
    }

    /**
     * Unlike videoCallManager, this first requires the session to know the alias, and it takes the
     * Device from that lookup.
     */
    VideoCallManager videoCallManagerWithDeviceAlias(String deviceAlias, VideoConnectionManager.VideoConnectionListener videoConnectionListener, AudioConnectionManager.AudioConnectionListener audioConnectionListener) {
        if (session == null)
            return null;

        DeviceInfo deviceInfo = session.getDevicesService().deviceInfoWithDeviceAlias(deviceAlias);
        if (deviceInfo == null)
            return null;

        VideoCallManager callManager = videoCallManagersLookup.get(deviceAlias);
        if (callManager != null)
            return callManager;

        callManager = new VideoCallManager(session, deviceInfo.device, videoConnectionListener, audioConnectionListener);
        VideoCallManager existingCallManager = videoCallManagersLookup.putIfAbsent(deviceAlias, callManager);
        if (existingCallManager != null)
            return existingCallManager;

        return callManager;
    }

    VideoCallManager videoCallManagerWithDeviceId(String deviceId, VideoConnectionManager.VideoConnectionListener videoConnectionListener, AudioConnectionManager.AudioConnectionListener audioConnectionListener) {
        if (session == null)
            return null;

        DeviceInfo deviceInfo = session.getDevicesService().deviceInfoWithDeviceId(deviceId);
        if (deviceInfo == null)
            return null;

        // Delegates after resolving the id, so the empty-alias and get-or-create rules of
        // videoCallManager apply.
        return videoCallManager(deviceInfo.device, videoConnectionListener, audioConnectionListener);
    }

    public VideoConnectionManager videoConnectionManager(Device device) {
        String deviceAlias = device.getDeviceAlias();
        if (deviceAlias == null || deviceAlias.isEmpty())
            return null;

        return videoConnectionManager(deviceAlias);
    }

    /**
     * Mirrors audioConnectionManager(String): a get, then putIfAbsent, so concurrent callers share
     * one stored instance.
     */
    public VideoConnectionManager videoConnectionManager(String deviceAlias) {
        if (deviceAlias.isEmpty())
            return null;

        VideoConnectionManager videoConnectionManager = videoConnectionsLookup.get(deviceAlias);
        if (videoConnectionManager != null)
            return videoConnectionManager;

        videoConnectionManager = new VideoConnectionManager();
        VideoConnectionManager existingVideoConnectionManager = videoConnectionsLookup.putIfAbsent(deviceAlias, videoConnectionManager);
        if (existingVideoConnectionManager != null)
            return existingVideoConnectionManager;

        return videoConnectionManager;
    }
}
