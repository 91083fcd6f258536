/*
 * Runs echo checks through a SocketEchoConnection on a new background thread for each call. Each
 * check sends a token made from 8 random bytes as hex. It counts as a success only when the reply
 * has no NAK and returns the same token. The listener is called on that background thread, not on
 * the caller's thread.
 */
package com.renriza.mobilesdk;

import java.util.Properties;
import java.util.Random;

class SocketEchoManager
{
    SocketEchoConnection echoConnection;

    SocketEchoManager(String server, int port, boolean isSsl)
    {
        echoConnection = new SocketEchoConnection(server, port, isSsl);
    }

    void sendEcho(final Listener listener)
    {
        // A new thread is started on every call, so overlapping calls run at the same time and
        // their callbacks may arrive in any order.
        new Thread(() -> {
            Random random = new Random();
            byte[] randomBytes = new byte[8];
            random.nextBytes(randomBytes);

            String token = ParseUtils.bytesToHexString(randomBytes);

            Properties dataProperties = echoConnection.sendEcho(token);
            boolean hasNak = dataProperties.containsKey("NAK");
            // A missing or different token also counts as failure even without a NAK, and then
            // errorCode stays -1.
            boolean result = !hasNak && token.equals(dataProperties.getProperty("token"));
            if (result)
            {
                listener.onEchoSucceeded();
            }
            else   // Error
            {
                int errorCode = -1;

                if (hasNak)
                {
                    try
                    {
                        Object errorObject = dataProperties.get("ERROR_CODE");
                        // SocketEchoConnection stores ERROR_CODE as an Integer only for error
                        // replies; the unexpected-error path has none, so -1 is reported.
                        errorCode = errorObject instanceof Integer ? (Integer) errorObject : -1;
                    }
                    catch (Exception exp)
                    {
                        exp.printStackTrace();
                    }
                }

                listener.onEchoFailed(errorCode);
            }

        }).start();
    }

    interface Listener
    {
        void onEchoFailed(int errorCode);
        void onEchoSucceeded();
    }
}
