/*
 * Sets up a server relay channel for either video or audio and keeps it fed. start asks the
 * ConnectionManager to set the channel in a background AsyncTask; the result is then reported to
 * the listener on the UI thread and, on success, a refresh thread and a keep-alive timer start.
 * The refresh thread repeatedly requests a refresh response and passes relayed chunk bytes to the
 * listener, counting consecutive failures; ten in a row end it and cancel the timer. m_running is
 * shared by the refresh thread, the response handler and stop, which deletes the channel and then
 * waits for the thread to end.
 */
package com.renriza.im;

import android.os.AsyncTask;

import com.renriza.mobilesdk.LogUtils;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ServerRelaySocketManager {
    /**
     * The first keep-alive and each later one come 60 seconds apart; none is sent at start.
     */
    protected static final int KEEP_ALIVE_EVERY_MS = 60 * 1000;

    protected boolean                            m_isForVideo = true;
    protected ServerRelayListener                m_serverRelayListener = null;

    /**
     * Volatile because the refresh thread reads it in its loop and in handleRefreshResponse while
     * stop clears it from another thread; the refresh thread also clears it itself after ten
     * failures.
     */
    protected volatile boolean                   m_running = false;
    /**
     * Stays non-null from a start until stopAVRefreshThread joins it, even after the thread has
     * ended on its own. A later start therefore creates no new thread until stop runs.
     */
    protected Thread                             m_avRefreshThread = null;
    protected Timer                              m_avKeepAliveTimer = null;

    public ServerRelaySocketManager(boolean isForVideo, ServerRelayListener serverRelayListener) {
        m_isForVideo = isForVideo;
        m_serverRelayListener = serverRelayListener;
    }

    /**
     * Synchronized with startKeepAliveTimer because the refresh thread and stop can both cancel
     * the timer while start is creating it.
     */
    private synchronized void cancelKeepAliveTimer() {
        if (m_avKeepAliveTimer != null) {
            m_avKeepAliveTimer.cancel();
            m_avKeepAliveTimer = null;
        }
    }

    /**
     * Cancels any earlier timer first so that at most one keep-alive timer runs. The timer sends
     * code 3 for video and 2 for audio, and skips a tick when no ConnectionManager instance
     * exists.
     */
    private synchronized void startKeepAliveTimer() {
        cancelKeepAliveTimer();

        TimerTask aliveTask = new TimerTask() {
            @Override
            public void run() {
                if(ConnectionManager.getInstance() != null) {
                    long now = System.currentTimeMillis();
                    LogUtils.println((m_isForVideo ?  "Video" : "Audio") + "ServerRelaySocketManager keep alive, current: " + now);
                    ConnectionManager.getInstance().sendKeepSocketAlive(m_isForVideo ? 3 : 2);
                }
            }
        };

        m_avKeepAliveTimer = new Timer();
        m_avKeepAliveTimer.scheduleAtFixedRate(aliveTask, KEEP_ALIVE_EVERY_MS, KEEP_ALIVE_EVERY_MS);
    }

    /**
     * Success needs a first element whose toString is "ACK". After it, elements whose getEncoding() is 3 or
     * 4 have getBytes() forwarded to the listener. A null response, any other first element or any
     * exception counts as a failure.
     */
    private boolean handleRefreshResponse(Vector<com.sysalor.cxs.net.TextChunk> response) {
        if(response == null) {
            return false;
        }

        try {
            Enumeration<com.sysalor.cxs.net.TextChunk> res = response.elements();
            if(res.hasMoreElements()) {
                com.sysalor.cxs.net.TextChunk e = res.nextElement();
                if(e != null && e.toString().equals("ACK")) {
                    // Forwarding stops as soon as m_running is cleared, yet the response still
                    // counts as a success.
                    while(m_running && res.hasMoreElements()) {
                        com.sysalor.cxs.net.TextChunk ce = res.nextElement();
                        if(ce.getEncoding() == 3 || ce.getEncoding() == 4) {
                            if(m_serverRelayListener != null) {
                                m_serverRelayListener.serverRelayReceived(ce.getBytes());
                            }
                        }
                    }

                    return true;
                }
            }
        } catch(Exception ex) {}

        return false;
    }

    /**
     * Starts only when nothing is running, no previous thread reference remains and a
     * ContactManager instance exists whose isDevice is false; otherwise the call does nothing.
     */
    private void startAVRefreshThread() {
        if(m_running == false && m_avRefreshThread == null) {
            if (ContactManager.getInstance() != null && !ContactManager.getInstance().isDevice()) {
                try {
                    // Set before the thread starts so that its loop condition is already true on
                    // entry.
                    m_running = true;
                    m_avRefreshThread = new Thread(new Runnable() {
                        // Counts consecutive failures and is reset by any successful response.
                        private int failureCount = 0;

                        @Override
                        public void run() {
                            LogUtils.println((m_isForVideo ? "Video" : "Audio") + "ServerRelaySocketManager::run() - start");
                            while (m_running) {
                                Vector<com.sysalor.cxs.net.TextChunk> refreshResponse = null;
                                // Without a ConnectionManager instance the response stays null and
                                // the pass counts as a failure, so ten such passes in a row end
                                // the thread.
                                if (ConnectionManager.getInstance() != null) {
                                    refreshResponse = m_isForVideo ?
                                            ConnectionManager.getInstance().sendVideoRefreshWait() :
                                            ConnectionManager.getInstance().sendAudioRefreshWait();
                                }

                                if(handleRefreshResponse(refreshResponse)) {
                                    this.failureCount = 0;
                                } else {
                                    this.failureCount++;
                                }

                                // The tenth consecutive failure clears m_running, which ends this
                                // loop, and cancels the keep-alive timer; the thread reference
                                // itself stays set.
                                if (this.failureCount >= 10) {
                                    m_running = false;
                                    cancelKeepAliveTimer();
                                }
                            }

                            LogUtils.println((m_isForVideo ? "Video" : "Audio") + "ServerRelaySocketManager::run() - ended");
                        }
                    });

                    m_avRefreshThread.setName(m_isForVideo ? "VideoRefreshThread" : "AudioRefreshThread");
                    m_avRefreshThread.start();

                    // The timer starts only after the thread has started.
                    startKeepAliveTimer();
                } catch (Exception ex) {
                    LogUtils.println((m_isForVideo ? "Video" : "Audio") + "ServerRelaySocketManager startAVRefreshThread failed: " + ex);
                }
            }
        }
    }

    /**
     * Clears m_running and cancels the timer, then join(0) waits without a time limit for the
     * refresh thread to finish its current request. An interrupt leaves the thread reference in
     * place.
     */
    private void stopAVRefreshThread() {
        m_running = false;
        cancelKeepAliveTimer();
        if(m_avRefreshThread != null) {
            try {
                m_avRefreshThread.join(0);
                m_avRefreshThread = null;
            } catch (InterruptedException ex) { }
        }
    }

    /**
     * Returns at once; the outcome reaches the listener through handleServerRelayConnResult.
     * Exceptions while creating or submitting the task are swallowed, and the listener then hears
     * nothing.
     */
    public void start(final String commHost, final String commToken) {
        try {
            AsyncTask<Void,Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                private Boolean setComm(Void... params) {
                    boolean ret;
                    // Reports false when no ConnectionManager instance exists.
                    ConnectionManager cm = ConnectionManager.getInstance();
                    if (cm == null) {
                        return false;
                    }
                    if (m_isForVideo) {
                        ret = cm.setCommVideo(commHost, commToken);
                    } else {
                        ret = cm.setCommAudio(commHost, commToken);
                    }

                    return ret;
                }

                // Runs on the UI thread through onPostExecute. The result is never null because
                // setComm returns a primitive boolean, and the listener is read once into a local
                // before the null check.
                private void onResult(Boolean result) {
                    if(result.booleanValue()) {
                        startAVRefreshThread();
                    }

                    ServerRelayListener l = m_serverRelayListener;
                    if(l != null) {
                        l.handleServerRelayConnResult(result.booleanValue());
                    }
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return setComm(voids);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    onResult(aBoolean);
                }
            };

            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
            // queueing behind them on the serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {}
    }

    /**
     * Deletes the video or audio channel first, then stops the refresh thread and the timer; the
     * call blocks until the thread exits.
     */
    public void stop() {
        LogUtils.println((m_isForVideo ? "Video" : "Audio") + "ServerRelaySocketManager::stop -1");

        if(ConnectionManager.getInstance() != null) {
            if(m_isForVideo) {
                ConnectionManager.getInstance().deleteCommVideo(true);
            } else {
                ConnectionManager.getInstance().deleteCommAudio(true);
            }
        }

        LogUtils.println((m_isForVideo ? "Video" : "Audio") + "ServerRelaySocketManager::stop -2");

        stopAVRefreshThread();

        LogUtils.println((m_isForVideo ? "Video" : "Audio") + "ServerRelaySocketManager::stopped");
    }
}
