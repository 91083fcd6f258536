package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This TalkbackManager object is used to change a device's talkback
 * effect, start/stop the talkback, and get a reference to the
 * AudioConnectionManager object.
 */
@Deprecated
public class TalkbackManager {

    /**
     * These serialize to the JSON names "none" and "minion".
     */
    public enum TalkbackEffect {
        @Expose @SerializedName("none")
        NONE,
        @Expose @SerializedName("minion")
        MINION
    }

    private AudioConnectionManager m_audioConnectionManager;

    /**
     * The connection manager comes from the shared media connections service and may be null.
     * Every method below then does nothing or returns NONE/false instead of failing.
     */
    public TalkbackManager(String peerId) {
        m_audioConnectionManager = SdkConfig.getInstance().getMediaConnectionsService().audioConnectionManager(peerId);
    }

    /**
     * Only MINION carries over; every other value, including null, becomes NONE.
     */
    private AudioConnectionManager.TalkbackEffect mapTalkbackEffect(TalkbackEffect effect) {
        if (effect == TalkbackEffect.MINION) {
            return AudioConnectionManager.TalkbackEffect.MINION;
        }

        return AudioConnectionManager.TalkbackEffect.NONE;
    }

    /**
     * This is the reverse mapping, so any effect other than MINION reads back as NONE.
     */
    private TalkbackEffect mapTalkbackEffect(AudioConnectionManager.TalkbackEffect effect) {
        if (effect == AudioConnectionManager.TalkbackEffect.MINION) {
            return TalkbackEffect.MINION;
        }

        return TalkbackEffect.NONE;
    }

    /**
     * @return A reference to the AudioConnectionManager object.
     */
    @Deprecated
    public AudioConnectionManager audioConnectionManager() {
        return m_audioConnectionManager;
    }

    /**
     * @return The TalkbackEffect used for the talkback.
     */
    public TalkbackEffect getTalkbackEffect() {
        if (m_audioConnectionManager == null) {
            return TalkbackEffect.NONE;
        }
        return mapTalkbackEffect(m_audioConnectionManager.getTalkbackEffect());
    }

    /**
     * @return True if talkback has started streaming.
     */
    public boolean isRunning() {
        if (m_audioConnectionManager == null) {
            return false;
        }
        return m_audioConnectionManager.isTalkbackRunning();
    }

    /**
     * Set the TalkbackEffect you want to use for the talkback.
     *
     * @param   talkbackEffect A talkbackEffect that you want applied to the talkback.
     */
    public void setTalkbackEffect(TalkbackEffect talkbackEffect) {
        if (m_audioConnectionManager == null) {
            return;
        }
        m_audioConnectionManager.setTalkbackEffect(mapTalkbackEffect(talkbackEffect));
    }

    /**
     * After you've obtained a TalkbackManager object, call start() to
     * start the talkback from your device to the remote peer's device.
     */
    public void start() {
        if (m_audioConnectionManager == null) {
            return;
        }
        m_audioConnectionManager.startTalkback();
    }

    /**
     * Call stop() to stop the talkback.
     */
    public void stop() {
        if (m_audioConnectionManager == null) {
            return;
        }
        m_audioConnectionManager.stopTalkback();
    }
}
