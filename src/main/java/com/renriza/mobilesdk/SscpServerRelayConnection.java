/*
 * Carries one audio or video stream through the server via ConnectionManager. start registers the
 * comm id and key on a background thread, then launches a refresh thread that repeatedly requests
 * media and forwards received chunks, alongside a timer that sends a keep-alive every minute.
 * m_running is shared between stop and the refresh thread and ends the loop, after which the
 * refresh thread reports the close with connection type 0.
 */
package com.renriza.mobilesdk;

import com.sysalor.cxs.net.TextChunk;
import com.renriza.im.ConnectionManager;
import com.renriza.im.ContactManager;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

class SscpServerRelayConnection {

    /**
     * Keep-alive period and initial delay, one minute.
     */
    private static final int KEEP_ALIVE_EVERY_MS = 60000;
    /**
     * Written by stop and by the refresh thread after too many failures, and read by both threads,
     * hence volatile.
     */
    private volatile boolean m_running = false;
    private boolean isForVideo;
    private MediaConnectionListener listener;
    private Thread m_avRefreshThread = null;
    private Timer m_avKeepAliveTimer = null;
    private long connectTimeoutInMS = 3000;

    SscpServerRelayConnection(boolean isForVideo, MediaConnectionListener listener) {
        this.isForVideo = isForVideo;
        this.listener = listener;
    }

    /**
     * Succeeds only when the first chunk's text is ACK; remaining chunks with encoding 3 or 4 go
     * to the listener and others are skipped. Returns false for null, empty or non-ACK responses
     * and on any exception, and true otherwise, even if forwarding stopped because m_running
     * turned false.
     */
    private boolean handleAVResponse(Vector<TextChunk> v) {
        if (v == null) {
            return false;
        }

        try
        {
            Enumeration<TextChunk> vEnum = v.elements();
            if (!vEnum.hasMoreElements()) {
                return false;
            }
            TextChunk nack = vEnum.nextElement();
            if (nack == null || !nack.toString().equals("ACK")) {
                return false;
            }
            while (m_running && vEnum.hasMoreElements()){
                TextChunk chunk = vEnum.nextElement();
                if (chunk.getEncoding() == 3 ||
                        chunk.getEncoding() == 4)
                {
                    listener.onConnectionData(new ReceivedMediaData(chunk.getBytes(), 0L, true));
                }
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void startAVKeepAliveTimer()
    {
        stopAVKeepAliveTimer();

        // The task sends 3 for video and 2 for audio, and does nothing when no ConnectionManager
        // instance exists.
        TimerTask keepAliveTask = new TimerTask() {
            @Override
            public void run() {
                if (ConnectionManager.getInstance() != null) {
                    long ts = System.currentTimeMillis();
                    LogUtils.println( (isForVideo ? "Video" : "Audio") +
                            "SscpServerRelayConnection keep alive, current: " + ts );
                    ConnectionManager.getInstance().sendKeepSocketAlive(
                            isForVideo ? 3 : 2);
                }
            }
        };
        m_avKeepAliveTimer = new Timer();
        // The first keep-alive fires after one full period, not immediately.
        m_avKeepAliveTimer.scheduleAtFixedRate(keepAliveTask, KEEP_ALIVE_EVERY_MS, KEEP_ALIVE_EVERY_MS);
    }

    private void startAVRefreshThread()
    {
        // Prevents a second loop while one runs or its thread reference is still held.
        if (m_running || m_avRefreshThread != null) {   // already started
            return;
        }
        // do not start session AV refresh thread for devices
        if (ContactManager.getInstance() == null || ContactManager.getInstance().isDevice()) {
            return;
        }

        try
        {
            m_running = true;
            // Each loop iteration is one blocking refresh request; a null response, as when no
            // ConnectionManager exists, counts as a failure.
            m_avRefreshThread = new Thread(new Runnable() {
                private int failureCount = 0;
                private int closeCode = 0;

                @Override
                public void run()
                {
                    LogUtils.println((isForVideo ? "Video" : "Audio") +"SscpServerRelayConnection::run() - start");
                    while (m_running) {
                        Vector<TextChunk> v = null;
                        if (ConnectionManager.getInstance() != null) {
                            v = isForVideo ?
                                    ConnectionManager.getInstance().sendVideoRefreshWait() :
                                    ConnectionManager.getInstance().sendAudioRefreshWait();
                        }
                        if (handleAVResponse(v))
                        {
                            failureCount = 0;
                        } else {
                            failureCount++;
                        }

                        // Ten consecutive failed responses end the loop with close code 2001; any
                        // success resets the count, so 9 failures then one ACK start over from
                        // zero.
                        if (failureCount >= 10){
                            m_running = false;
                            closeCode = 2001;
                        }
                    }
                    LogUtils.println((!isForVideo ? "Audio" : "Video") + "SscpServerRelayConnection::run() - ended");
                    stopAVKeepAliveTimer();
                    // Runs on every exit, so ending through stop also reports close, with code 0.
                    listener.onConnectionClose(0, closeCode);
                }
            }, isForVideo ? "VideoRefreshThread" : "AudioRefreshThread");
            // The timer starts before the thread so keep-alives cover the whole refresh loop.
            startAVKeepAliveTimer();
            m_avRefreshThread.start();
        }
        catch (Exception e) {
            LogUtils.println((isForVideo ? "Video" : "Audio") +
                    "SscpServerRelayConnection startAVRefreshThread failed: " + e);
        }
    }

    private void stopAVKeepAliveTimer()
    {
        if (m_avKeepAliveTimer != null) {
            m_avKeepAliveTimer.cancel();
            m_avKeepAliveTimer = null;
        }
    }

    /**
     * Clears m_running first so the loop exits after its current request, then join(0) waits
     * without a time limit for that request to return.
     */
    private void stopAVRefreshThread() {
        m_running = false;
        stopAVKeepAliveTimer();
        if (m_avRefreshThread != null) {
            try
            {
                m_avRefreshThread.join(0);
                m_avRefreshThread = null;
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    void setConnectTimeout(long timeoutInMS)
    {
        if (timeoutInMS > 0) {
            connectTimeoutInMS = timeoutInMS;
        }
    }

    /**
     * Returns immediately; open is reported with type 0, code 0 on success or 1000 if registration
     * fails or no ConnectionManager exists. For a device the open succeeds without a refresh
     * thread or keep-alive timer.
     */
    void start(final String commId, final String commKey)
    {
        try
        {
            Thread sscpThread = new Thread(() -> {
                ConnectionManager cm = ConnectionManager.getInstance();
                boolean result;
                if (cm == null) {
                    result = false;
                } else if (isForVideo) {
                    result = cm.setCommVideo(commId, commKey);
                } else {
                    result = cm.setCommAudio(commId, commKey);
                }
                if (result) {
                    startAVRefreshThread();
                    listener.onConnectionOpen(0, 0);
                } else {
                    listener.onConnectionOpen(0, 1000);
                }
            });
            sscpThread.setPriority(Thread.MAX_PRIORITY);
            sscpThread.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the comm registration before stopping the refresh thread; the join in
     * stopAVRefreshThread then blocks the caller until the pending request returns.
     */
    void stop()
    {
        LogUtils.println((isForVideo ? "Video" : "Audio") +
                "SscpServerRelayConnection::stop -1");
        if (ConnectionManager.getInstance() != null) {
            if (isForVideo) {
                ConnectionManager.getInstance().deleteCommVideo(true);
            } else {
                ConnectionManager.getInstance().deleteCommAudio(true);
            }
        }
        LogUtils.println((isForVideo ? "Video" : "Audio") +
                "SscpServerRelayConnection::stop -2");

        stopAVRefreshThread();
        LogUtils.println((!isForVideo ? "Audio" : "Video") +
                "SscpServerRelayConnection::stopped");
    }
}
